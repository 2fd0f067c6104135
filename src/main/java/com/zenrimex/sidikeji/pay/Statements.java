/*
 * Shows a member's account statement as a paged list, fetched from the mdaybook web service ten
 * rows at a time. onCreate reads the member ID saved under "login" and starts a GetTranslog task
 * for the first page. The pull-to-refresh layout then starts a new task either to reload from
 * offset 0 or to fetch the next page. Each task posts in the background, and on the main thread it
 * parses the JSON array into rows in the shared items list, which NewAdapter binds with head,
 * middle or foot backgrounds. The fields i and flag carry the current page offset and the kind of
 * pull between the listener and the task's onPostExecute.
 */
package com.zenrimex.sidikeji.pay;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Statements extends Activity {
	static final String SERVICE_URL = "http://"+ config.domain +"/mclient/services.asmx/mdaybook";
	private MyProgressDialog progressDialog = null;
	/**
	 * Reset to 0 by a refresh, and rolled back by 10 when a load-more reply is not a JSON array,
	 * so the next pull asks for the same page again.
	 */
	private int i = 0 ; 	//数据加载起始位置，每次上拉 +10
	/**
	 * Stays 0 for the first load in onCreate, so onPostExecute then finishes neither pull
	 * indicator.
	 */
	private int flag = 0 ;	//哪个拉动动作,1 为下拉刷新，2 为上拉加载更多
	private ListView listView ;
	/**
	 * Rebuilt by initAdapter, because NewAdapter fixes its row count when it is built.
	 */
	private NewAdapter adapter ;
	//新items集合
	private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statement);
        //获取列表控件
        listView=(ListView) findViewById(R.id.trade_all_list);
        
        //返回触发
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
        startProgressDialog();
        
	    /* 获取登陆信息 */
		SharedPreferences spLogin = getSharedPreferences("login", MODE_PRIVATE);
		String M_ID = spLogin.getString("M_ID", "");
		
		GetTranslog gt = new GetTranslog();
		// Arguments are M_ID, page size, filter and start offset, in the order doInBackground
		// reads them; the first page starts at 0.
		gt.execute(M_ID,"10","","0");
		
		//下拉加载
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            	// Resetting the offset and clearing the list before the fetch makes the refreshed
            	// page replace the old rows instead of being appended to them.
            	i=0;
            	items.clear();
            	// Binds an empty adapter at once, so the old rows disappear while the request
            	// runs.
            	initAdapter();
            	flag=1;
            	GetTranslog gt = new GetTranslog();
        		gt.execute(M_ID,"10","",i+"");
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            	String sss = String.valueOf(i);
            	// The offset moves forward before the request, so after the first page the first
            	// load-more asks for start=10.
            	i=i+10;
            	flag=2;
            	GetTranslog gt = new GetTranslog();
        		gt.execute(M_ID,"10","",i+"");
            }
        });
    }
    
	//适配数据
    private void initAdapter() {
        
        adapter = new NewAdapter(
            this,
            items,
            R.layout.statement_item,
            new String[] {"c1","c2","c3","c4","c5"},
            //将对应的控件
            new int[] {R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time}
        );

        //给ListView绑定适配器
        listView.setAdapter(adapter);
    }

    /**
     * Reuses the dialog if one is already showing, so the onCreate call and the task's
     * onPreExecute call give a single dialog.
     */
    public void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		
		progressDialog.show();
		
    }
    
    /**
     * Nulling the field after dismissing lets the next startProgressDialog build a fresh dialog.
     */
    private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
    }
    
	/**
	 * 
	 * @param <String>
	 *            输入参数类型(doInBackground输入类型)
	 * @param <Integer>
	 *            执行进度类型(onProgressUpdate参数类型)
	 * @param <String>
	 *            返回值类型(doInBackground返回类型,onPostExecute输入类型)
	 */
	
	public class GetTranslog extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String URL;
			Map<String, String> _params = new HashMap<String, String>();
				
				URL = SERVICE_URL;
				_params.put("M_ID", params[0]);
				_params.put("num", params[1]);
				_params.put("_strWhere", params[2]);
				_params.put("start", params[3]);

			// The request is sent as UTF-8 and the response body comes back as a string for
			// onPostExecute.
			return Common.submitPostData(_params, "utf-8",URL);
		}

		@Override
		// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
		protected void onPostExecute(String result) {
			// The dialog and the pull indicator are closed before parsing, so they also close when
			// the reply cannot be parsed.
			stopProgressDialog();
			if(flag==1){
				PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				ptrl.refreshFinish(0);	
			}
			else if(flag==2){
				PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				ptrl.loadmoreFinish(0);}

			// 集合数据
			Map<String, Object> item = new HashMap<String, Object>();

			JSONArray json = null;
			Log.e("result=", result);
			try {
				// A reply that is not a JSON array leaves json null, and the method returns
				// without touching the list.
				json = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				if (flag == 2) i = i - 10;
			}
			if (json == null) {
				return;
			}
			int itemLength = json.length();// json数组长度

			// 循环放入一个HashMap集合中，再将这个集合放到列表集合
			for (int i = 0; i < itemLength; i++) {
				item = new HashMap<String, Object>();
				try {
					String uptime = json.optJSONObject(i).getString("uptime");
					// uptime must contain a space between date and time, for example "2020-01-02
					// 10:30" gives c4 "2020-01-02" and c5 "10:30".
					String[] time = uptime.split(" ");
					String type = json.optJSONObject(i).getString("type");
					String jine = json.optJSONObject(i).getString("jine");
					String yue = json.optJSONObject(i).getString("yue");
					// Keys c1 to c5 match the from array in initAdapter, which maps them in order
					// to type, amount, balance, date and time.
					item.put("c1", type+":");
					item.put("c2", jine + "元");
					item.put("c3", yue + "元");
					item.put("c4", time[0]);
					item.put("c5", time[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A row is added even when a field was missing, holding only the keys set before
				// the exception.
				items.add(item);
				// Rebuilding after each row keeps the adapter's count equal to items.size(), so
				// the foot background moves to the newest last row.
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

    /*  
     * 适配器
     */
	class NewAdapter extends SimpleAdapter {
		int count ;
		private int[] bg = new int[]{R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
		public NewAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
			super(context,data,resource, from, to);
			count = data.size();
		}
	     @Override
         public View getView(int position, View convertView, ViewGroup parent) {
	       	 View view =super.getView(position,convertView,parent);
	       	 
	       	// With three rows, position 0 gets the head, 1 the middle and 2 the foot; with two
	       	// rows there is only a head and a foot.
	       	if(count == 1){
				//只有一条文字内容
				view.setBackgroundResource(R.drawable.btn_update_selector);
			}else{
				if(position == 0){
					//首
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				if(count > 2 && position > 0 && position < count-1){
					//中
					view.setBackgroundResource(R.drawable.btn_list_middle_selector);
				}
				if(position == count-1){
					//尾
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}
	         return view;   
	     }
	}
	
	/**
	 * Always fetches from offset 0 into a new local list and swaps in a fresh adapter, closing
	 * only the refresh indicator; the activity's items and i stay as they are.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String URL;
			Map<String, String> _params = new HashMap<String, String>();

			URL = SERVICE_URL;
			_params.put("M_ID", params[0]);
			_params.put("num", params[1]);
			_params.put("_strWhere", params[2]);
			// The start offset is fixed at "0", and any fourth argument is ignored.
			_params.put("start", "0");

			return Common.submitPostData(_params, "utf-8", URL);
		}

		@Override
		// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
		protected void onPostExecute(String result) {
			PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			ptrl.refreshFinish(0);

			// 集合数据
			List<Map<String,Object>> items = new ArrayList<Map<String,Object>>(); 
			Map<String, Object> item = new HashMap<String, Object>();

			JSONArray json = null;
			try {
				json = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null) {
				return;
			}
			int itemLength = json.length();// json数组长度

			// 循环放入一个HashMap集合中，再将这个集合放到列表集合
			for (int i = 0; i < itemLength; i++) {
				item = new HashMap<String, Object>();
				try {
					String uptime = json.optJSONObject(i).getString("uptime");
					String[] time = uptime.split(" ");
					String type = json.optJSONObject(i).getString("type");
					String jine = json.optJSONObject(i).getString("jine");
					String yue = json.optJSONObject(i).getString("yue");
							item.put("c1", type+":");
							item.put("c2", jine + "元");
							item.put("c3", yue + "元");
							item.put("c4", time[0]);
							item.put("c5", time[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}
			// The adapter is built after the loop, so its count equals the full number of parsed
			// rows.
			NewAdapter adapter = new NewAdapter(
		            Statements.this,
		            items,
		            R.layout.statement_item,
		            new String[] {"c1","c2","c3","c4","c5"},
		            //将对应的控件
		            new int[] {R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time}
		        );
			listView.setAdapter(adapter);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		//适配器
		class NewAdapter extends SimpleAdapter {
			int count ;
			private int[] bg = new int[]{R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
			public NewAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
				super(context,data,resource, from, to);
				count = data.size();
			}
		     @Override
	         public View getView(int position, View convertView, ViewGroup parent) {
		       	 View view =super.getView(position,convertView,parent);
		       	 
		       	if(count == 1){
					//只有一条文字内容
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if(position == 0){
						//首
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if(count > 2 && position > 0 && position < count-1){
						//中
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if(position == count-1){
						//尾
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
		         return view;   
		     } 
		}//适配器
		
	}

	/**
	 * Works like GetTranslog1, also from offset 0 into a fresh list, but it closes the load-more
	 * indicator instead of the refresh one.
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String URL;
			Map<String, String> _params = new HashMap<String, String>();

			URL = SERVICE_URL;
			_params.put("M_ID", params[0]);
			_params.put("num", params[1]);
			_params.put("_strWhere", params[2]);
			_params.put("start", "0");

			return Common.submitPostData(_params, "utf-8", URL);
		}

		@Override
		// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
		protected void onPostExecute(String result) {
			PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// On an unparsable reply the indicator is already closed and the current adapter stays
			// bound.
			ptrl.loadmoreFinish(0);

			// 集合数据
			List<Map<String,Object>> items = new ArrayList<Map<String,Object>>(); 
			Map<String, Object> item = new HashMap<String, Object>();

			JSONArray json = null;
			try {
				json = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null) {
				return;
			}
			int itemLength = json.length();// json数组长度

			// 循环放入一个HashMap集合中，再将这个集合放到列表集合
			for (int i = 0; i < itemLength; i++) {
				item = new HashMap<String, Object>();
				try {
					String uptime = json.optJSONObject(i).getString("uptime");
					String[] time = uptime.split(" ");
					String type = json.optJSONObject(i).getString("type");
					String jine = json.optJSONObject(i).getString("jine");
					String yue = json.optJSONObject(i).getString("yue");
							item.put("c1", type+":");
							item.put("c2", jine + "元");
							item.put("c3", yue + "元");
							item.put("c4", time[0]);
							item.put("c5", time[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}
			NewAdapter adapter = new NewAdapter(
		            Statements.this,
		            items,
		            R.layout.statement_item,
		            new String[] {"c1","c2","c3","c4","c5"},
		            //将对应的控件
		            new int[] {R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time}
		        );
			// Replacing the adapter shows only this page, so the rows from earlier pages are no
			// longer displayed.
			listView.setAdapter(adapter);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		//适配器
		class NewAdapter extends SimpleAdapter {
			int count ;
			private int[] bg = new int[]{R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
			public NewAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
				super(context,data,resource, from, to);
				count = data.size();
			}
		     @Override
	         public View getView(int position, View convertView, ViewGroup parent) {
		       	 View view =super.getView(position,convertView,parent);
		       	 
		       	if(count == 1){
					//只有一条文字内容
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if(position == 0){
						//首
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if(count > 2 && position > 0 && position < count-1){
						//中
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if(position == count-1){
						//尾
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
		         return view;   
		     } 
		}//适配器
		
	}
}
