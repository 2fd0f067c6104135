/*
 * Shows a signed-in user's transaction statement as a pull-to-refresh list that is filled from a
 * POST web service. onCreate reads M_ID from the "login" preferences and starts GetTranslog for 10
 * records from start 0. A pull-down re-runs it with offset reset to 0 and flag 1, and a pull-up
 * re-runs it with offset raised by 10 and flag 2. GetTranslog.onPostExecute reads flag to close
 * the matching gesture, clears the list on refresh, then parses a JSON array into maps keyed c1–c5
 * and appends them to the shared items list, which NewAdapter binds to row views.
 */
package com.zenrimex.lezhikuaifu.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的交易流水
 */
public class Statements extends Activity {

	private MyProgressDialog progressDialog = null;
	
	/**
	 * Every task in this class posts to this endpoint, which is built from config.domain.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/mdaybook";
	
	private NewAdapter adapter;
	private ListView listView;

	/**
	 * Start index of the next page request. Pages are 10 records, so after two pull-ups it is 20.
	 * It is stepped back by 10 when a pull-up response does not parse as a JSON array.
	 */
	private int offset=0;
	/**
	 * 0 means the first load, 1 a pull-down refresh and 2 a pull-up. It must be set before
	 * execute, because GetTranslog.onPostExecute reads it to decide which gesture to finish and
	 * whether to clear items.
	 */
	private int flag=0;

	/**
	 * Backing list shared by every adapter that initAdapter creates. GetTranslog grows it in
	 * place, so pulled-up pages are appended after the rows already shown.
	 */
	private List<Map<String,Object>> items =new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.statement);
		listView=(ListView) findViewById(R.id.trade_all_list);
		View back=findViewById(R.id.home_head_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Statements.this.finish();
			}
		});

		//在onCreate方法的一开始就调用一次  即可
		startProgressDialog();
		//获取当前用户id
		SharedPreferences sp=getSharedPreferences("login", Context.MODE_PRIVATE);
		//获取数据 M_ID:用户id值
		String M_ID=sp.getString("M_ID", "");
		// Parameters are, in order: M_ID, page size, filter string and start index, matching
		// params[0..3] in doInBackground. If nothing is stored under M_ID, an empty string is
		// sent.
		GetTranslog translog=new GetTranslog();
		translog.execute(M_ID,"10","","0");


		//上拉下拉刷新
		PullToRefreshLayout ptrl = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		//设置下拉刷新和上拉加载的监听
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				//下拉 上滑
				offset=0;
				// Offset is reset so the first page is fetched again, and flag 1 makes
				// onPostExecute replace the rows instead of appending to them.
				flag=1;
				GetTranslog translog=new GetTranslog();
				translog.execute(M_ID,"10","",""+offset);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				//上拉 下滑
				offset=offset+10;
				// For example, offset 0 becomes 10 and this requests the records from index 10
				// onward.
				flag=2;
				GetTranslog translog=new GetTranslog();
				translog.execute(M_ID,"10","",""+offset);
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initAdapter() {
		/**item的构成*/
		final String[] from ={"c1","c2","c3","c4","c5"};
		// Each key in from binds to the view at the same position in to, so c1 fills the type view
		// and c5 the time view.
		final int[] to ={R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time};

		// A new adapter is built over the same items list each time, so its count equals
		// items.size() at the moment of the call.
		adapter = new NewAdapter(Statements.this,items,R.layout.statement_item, from, to);
		//添加并且显示
		listView.setAdapter(adapter);

	}
	//显示对话框

	public void startProgressDialog(){
		// An existing dialog is reused. stopProgressDialog nulls the field, so the call after a
		// stop builds a new dialog. The call from onCreate followed by the one from onPreExecute
		// shows the same dialog, and one stop dismisses it.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}
	//关闭对话框

	private void stopProgressDialog(){
		// The null check lets this run when no dialog is open.
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	/**默认加载*/
	public class GetTranslog extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread. It sends the four parameters as form fields and hands the
			// response text unchanged to onPostExecute.
			String result="";
			Map<String, String> map1=new HashMap<String, String>();
			map1.put("M_ID",params[0]);
			map1.put("num",params[1]);
			map1.put("_strWhere",params[2]);
			map1.put("start",params[3]);
			result = Common.submitPostData(map1,"utf-8",SERVICE_URL);
			return result;
		}
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			//耗时任务完成后隐藏加载框
			stopProgressDialog();
			//上拉下拉刷新
			if (flag==1){//下拉
				((PullToRefreshLayout)findViewById(R.id.refresh_view)).refreshFinish(0);
				// Items are cleared only once the response arrives, so the old rows stay visible
				// while a refresh is in flight. The notify keeps the list in step with the emptied
				// data even if parsing below returns early.
				items.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}else if(flag==2){//上拉
				((PullToRefreshLayout)findViewById(R.id.refresh_view)).loadmoreFinish(0);
			}
			Map<String,Object> map = new HashMap<String,Object>();
			JSONArray jsonArray =null;
			String type;
			String jine;
			String yue;
			String uptime;
			String[] time;

			Log.e("result=",result);
			try {
				// An unparseable response adds no rows. On a pull-up the offset is rolled back,
				// for example from 20 to 10, so the next pull-up asks for the same page again.
				jsonArray =new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				if (flag == 2) offset = offset - 10;
				return;
			}
			// With an empty array no rows are added and no adapter is rebuilt, so a refresh leaves
			// the list empty.
			int len=jsonArray.length();
			for(int i=0;i<len;i++){
				map = new HashMap<String,Object>();
				try {
					// uptime is split on a space, with the first part going to c4 and the second
					// to c5. A missing key throws JSONException, which is caught below. The map is
					// still added, holding only the keys put before the failure.
					uptime=jsonArray.optJSONObject(i).getString("uptime");
					time=uptime.split(" ");
					type=jsonArray.optJSONObject(i).getString("type");
					jine=jsonArray.optJSONObject(i).getString("jine");
					yue=jsonArray.optJSONObject(i).getString("yue");

					//对每个子项进行赋值
					map.put("c1", type+":");
					// type gets a trailing colon, and both amounts get the 元 suffix before
					// binding.
					map.put("c2", jine+"元");
					map.put("c3", yue+"元");
					map.put("c4", time[0]);
					map.put("c5", time[1]);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				//每生成的一个map，就往items中添加一个该map
				items.add(map);
				// The adapter is rebuilt and reattached after each appended row, so its fixed
				// count matches items and the footer style lands on the real last row.
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches the first page of 10 (start is fixed at 0) into a local list and replaces the list's
	 * adapter, then finishes the refresh gesture. It leaves the items, offset and flag fields
	 * unchanged.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result="";
			Map<String, String> map1=new HashMap<String, String>();
			map1.put("M_ID",params[0]);
			map1.put("num",params[1]);
			map1.put("_strWhere",params[2]);
			map1.put("start","0");
			result = Common.submitPostData(map1,"utf-8",SERVICE_URL);
			return result;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			//刷新完成，执行 refreshFinish，此时头部会回弹至初始位置
			((PullToRefreshLayout)findViewById(R.id.refresh_view)).refreshFinish(0);
			// This local list hides the items field, so the shared list is never modified here.
			List<Map<String,Object>> items =new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String,Object>();
			JSONArray jsonArray =null;
			String type;
			String jine;
			String yue;
			String uptime;
			String[] time;

			try {
				jsonArray =new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int len=jsonArray.length();
			for(int i=0;i<len;i++){
				map = new HashMap<String,Object>();
				try {
					uptime=jsonArray.optJSONObject(i).getString("uptime");
					time=uptime.split(" ");
					type=jsonArray.optJSONObject(i).getString("type");
					jine=jsonArray.optJSONObject(i).getString("jine");
					yue=jsonArray.optJSONObject(i).getString("yue");
					//对每个子项进行赋值
					map.put("c1", type+":");
					map.put("c2", jine+"元");
					map.put("c3", yue+"元");
					map.put("c4", time[0]);
					map.put("c5", time[1]);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				//每生成的一个map，就往items中添加一个该map
				items.add(map);
			}
			/**item的构成*/
			final String[] from ={"c1","c2","c3","c4","c5"};
			final int[] to ={R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time};

			NewAdapter adapter = new NewAdapter(Statements.this,items,R.layout.statement_item, from, to);
			//添加并且显示
			listView.setAdapter(adapter);
		}

		/**
		 * Same row styling as the outer NewAdapter. Inside GetTranslog1 this nested class is the
		 * one the name refers to.
		 */
		class NewAdapter extends SimpleAdapter {
			int count;
			private int[] backgroundIds = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};

			public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// 注意view有复用
				if(count == 1){
					v.setBackgroundResource(R.drawable.btn_update_selector);
				} else{
					if (position == 0) {
						v.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2 && position > 0 && (position < count - 1)) {
						v.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if (position == count - 1) {
						v.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return v;
			}
		}

	}

	/**
	 * Identical to GetTranslog1 except that it finishes the pull-up gesture instead of the refresh
	 * one.
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result="";
			Map<String, String> map1=new HashMap<String, String>();
			map1.put("M_ID",params[0]);
			map1.put("num",params[1]);
			map1.put("_strWhere",params[2]);
			map1.put("start","0");
			result = Common.submitPostData(map1,"utf-8",SERVICE_URL);
			return result;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			//上拉下拉刷新
			((PullToRefreshLayout)findViewById(R.id.refresh_view)).loadmoreFinish(0);
			// This local list hides the items field, so the result replaces what is shown instead
			// of being appended.
			List<Map<String,Object>> items =new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String,Object>();
			JSONArray jsonArray =null;
			String type;
			String jine;
			String yue;
			String uptime;
			String[] time;

			try {
				jsonArray =new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int len=jsonArray.length();
			for(int i=0;i<len;i++){
				map = new HashMap<String,Object>();
				try {
					uptime=jsonArray.optJSONObject(i).getString("uptime");
					time=uptime.split(" ");
					type=jsonArray.optJSONObject(i).getString("type");
					jine=jsonArray.optJSONObject(i).getString("jine");
					yue=jsonArray.optJSONObject(i).getString("yue");
					//对每个子项进行赋值
					map.put("c1", type + ":");
					map.put("c2", jine+"元");
					map.put("c3", yue+"元");
					map.put("c4", time[0]);
					map.put("c5", time[1]);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				//每生成的一个map，就往items中添加一个该map
				items.add(map);
			}
			/**item的构成*/
			final String[] from ={"c1","c2","c3","c4","c5"};
			final int[] to ={R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time};

			NewAdapter adapter = new NewAdapter(Statements.this,items,R.layout.statement_item, from, to);
			//添加并且显示
			listView.setAdapter(adapter);
		}

		/**
		 * Same row styling as the outer NewAdapter. Inside GetTranslog2 this nested class is the
		 * one the name refers to.
		 */
		class NewAdapter extends SimpleAdapter {
			int count;
			private int[] backgroundIds = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};

			public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// 注意view有复用
				if(count == 1){
					v.setBackgroundResource(R.drawable.btn_update_selector);
				} else{
					if (position == 0) {
						v.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2 && position > 0 && (position < count - 1)) {
						v.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if (position == count - 1) {
						v.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return v;
			}
		}
	}
	/**
	 * Sets each row's background selector by its position. A single row gets the update selector.
	 * Otherwise the first row gets the head selector, the last gets the foot, and any rows between
	 * get the middle.
	 */
	class NewAdapter extends SimpleAdapter {

		int count;
		private int[] backgroundIds = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};

		public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			// The row count is captured once here, and getView styles against this value, not the
			// live list size.
			count = data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView binds the c1–c5 texts. With count 3, position 0 gets head, 1 gets
			// middle and 2 gets foot. With count 2, the middle branch is skipped, giving head then
			// foot. Every position is assigned a background, which matters because a recycled
			// convertView may still carry the background of another position.
			View v = super.getView(position, convertView, parent);
			// 注意view有复用
			if (count == 1) {
				v.setBackgroundResource(R.drawable.btn_update_selector);
			} else {
				if (position == 0) {
					v.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				if (count > 2 && position > 0 && (position < count - 1)) {
					v.setBackgroundResource(R.drawable.btn_list_middle_selector);
				}
				if (position == count - 1) {
					v.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}
			return v;
		}
	}

}
