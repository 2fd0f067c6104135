/*
 * Shows a merchant's transaction statement as a list. It reads M_ID from the "login" preferences,
 * posts paged requests to the mdaybook service on a background task, and turns each returned JSON
 * record into a row map for a ListView. The rows are bound through a SimpleAdapter subclass that
 * picks head, middle and foot backgrounds. The paging state lives in the activity fields i (start
 * offset) and flag (refresh or load-more). The pull-to-refresh callbacks set these before starting
 * GetTranslog, and its onPostExecute reads them to close the matching pull indicator and append to
 * the shared items list.
 */
package com.zenrimex.yixinkuaifu.pay;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Statements extends Activity{

	/**
	 * Endpoint that all three request tasks post their form maps to, as UTF-8.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/mdaybook";

	private ListView listView;
	private NewAdapter adapter;
	private MyProgressDialog progressDialog = null;// 进度框
	/**
	 * Start offset sent as "start". It grows by 10 per load-more, resets to 0 on refresh, and
	 * drops back by 10 when a load-more response cannot be parsed.
	 */
	private int i = 0 ;
	/**
	 * Stays 0 for the first load, so GetTranslog then closes neither pull indicator.
	 */
	private int flag = 0 ;  // 1：下拉刷新，2：上拉加载
	/**
	 * Backing list shared by the adapter and GetTranslog. It is only changed on the UI thread: in
	 * the refresh callback and in onPostExecute.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement);
		listView = (ListView) findViewById(R.id.trade_all_list);
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Statements.this.finish();
			}
		});
		//启动进度框
		startProgressDialog();
		// 读取M_ID
		SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
		// Falls back to an empty string when no M_ID is stored, and the request is still sent.
		final String M_ID = shared.getString("M_ID", "");
		
		GetTranslog getTranslog = new GetTranslog();
		// Parameter order is M_ID, page size "10", an empty _strWhere filter and start offset "0".
		// doInBackground reads them by these positions.
		getTranslog.execute(M_ID,"10","","0");
		
		//刷新
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
            	// Clearing items and rebinding first empties the visible list at once; GetTranslog
            	// then appends the fresh first page.
            	i = 0 ;	// 用于判断开始 
            	items.clear();
            	initAdapter();
            	flag = 1;
            	GetTranslog getTranslog = new GetTranslog();
        		getTranslog.execute(M_ID,"10","",i+"");

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
        		// After the first page at start 0, the first load-more sends start=10 and the next
        		// sends 20.
        		i = i + 10 ;	// 用于判断开始 
        		flag = 2;
            	GetTranslog getTranslog = new GetTranslog();
        		getTranslog.execute(M_ID,"10","",i+"");
            }
        });

	}
	
	/**
	 * Rebuilds the adapter over items. This is needed whenever items changes size, because
	 * NewAdapter records the row count only when it is constructed.
	 */
	private void initAdapter() {
		 	adapter = new NewAdapter(this, items,
					R.layout.statement_item, new String[] {"c1", "c2", "c3","c4","c5" },
					new int[] { R.id.trade_list_item_type, R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time});
		 	listView.setAdapter(adapter);
	}

	
	/**
	 * 上拉加载时请求数据
	 */
public class	GetTranslog2 extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>(); 
			map.put("M_ID", params[0]);
			map.put("num", params[1]);
			map.put("_strWhere", params[2]);
			map.put("start","0");
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return result;
		}
		@Override

		protected void onProgressUpdate(Integer... values) {

		}
		
		@Override

		protected void onPostExecute(String result) {
			// 加载完成
			((PullToRefreshLayout)findViewById(R.id.refresh_view)).loadmoreFinish(0);

			// This local list shadows the activity field, so these results replace the displayed
			// rows instead of adding to them.
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			 Map<String, Object> item = new HashMap<String, Object>();

			JSONArray jsonArray = null ;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				}
			
			// If parsing fails, jsonArray stays null, n becomes 0, and an empty adapter is set.
			int n = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < n; i++) {
				item = new HashMap<String, Object>();
				String uptime ;
				String jine ;
				String yue ;
				String time[];
				String type ;
				try {
					// getString throws when a key is missing. The catch then leaves the row map
					// partly filled, and it is still added.
					uptime = jsonArray.optJSONObject(i).getString("uptime");
					 // The first space-separated token of uptime goes to c4 and the second to c5.
					 time = uptime.split(" ");
					 type = jsonArray.optJSONObject(i).getString("type");
					 jine = jsonArray.optJSONObject(i).getString("jine");
					 yue = jsonArray.optJSONObject(i).getString("yue");
						// Keys c1 to c5 bind, in order, to the type, amount, balance, date and
						// time views.
						item.put("c1",type+":");
						item.put("c2",jine+"元");
						item.put("c3",yue+"元");
						item.put("c4", time[0]);
						item.put("c5", time[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				items.add(item);
			}
		 	NewAdapter adapter1 = new NewAdapter(Statements.this, items,
					R.layout.statement_item, new String[] {"c1", "c2", "c3","c4","c5" },
					new int[] { R.id.trade_list_item_type, R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time});
		 	listView.setAdapter(adapter1); 
			
		}
		}
		
/**
 * 下拉刷新时
 *
 */
public class	GetTranslog1 extends AsyncTask<String, Integer, String>{

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>(); 
		map.put("M_ID", params[0]);
		map.put("num", params[1]);
		map.put("_strWhere", params[2]);
		map.put("start","0");
		String result = Common.submitPostData(map, "utf-8", SERVICE_URL);
		return result;
	}
	@Override

	protected void onProgressUpdate(Integer... values) {

	}
	
	@Override

	protected void onPostExecute(String result) {
		// 刷新完成
		((PullToRefreshLayout)findViewById(R.id.refresh_view)).refreshFinish(0);
		// This local list shadows the field, so a refresh here shows only the returned page.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		 Map<String, Object> item = new HashMap<String, Object>();
			
		JSONArray jsonArray = null ;
		try {
			jsonArray = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
			}
		
		int n = jsonArray == null ? 0 : jsonArray.length();
		for (int i = 0; i < n; i++) {
			item = new HashMap<String, Object>();
			String uptime ;
			String jine ;
			String yue ;
			String time[];
			String type ;
			try {
				uptime = jsonArray.optJSONObject(i).getString("uptime");
				 time = uptime.split(" ");
				 type = jsonArray.optJSONObject(i).getString("type");
				 jine = jsonArray.optJSONObject(i).getString("jine");
				 yue = jsonArray.optJSONObject(i).getString("yue");
				item.put("c1",type+":");
				item.put("c2",jine+"元");
				item.put("c3",yue+"元");
				item.put("c4", time[0]);
				item.put("c5", time[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			items.add(item);
		}
	 	NewAdapter adapter = new NewAdapter(Statements.this, items,
				R.layout.statement_item, new String[] {"c1", "c2", "c3","c4","c5" },
				new int[] { R.id.trade_list_item_type, R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time});
	 	// Replaces the list's adapter entirely; the activity's adapter field is left unchanged.
	 	listView.setAdapter(adapter); 
		
	}

	}

	
	
	/**
	 * 请求M_ID的交易明细
	 *
	 */
public class	GetTranslog extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			
			//启动进度框
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>(); 
			map.put("M_ID", params[0]);
			map.put("num", params[1]);
			map.put("_strWhere", params[2]);
			map.put("start",params[3]);
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return result;
		}
		@Override

		protected void onProgressUpdate(Integer... values) {

		}
		
		@Override

		protected void onPostExecute(String result) {
			//停止进度框
			 stopProgressDialog();
				
			 // flag 1 closes the refresh header and flag 2 closes the load-more footer. Either is
			 // reported as success whatever the response.
			 if(flag == 1)
		   	 {
				// 刷新完成
			((PullToRefreshLayout)findViewById(R.id.refresh_view)).refreshFinish(0);
		  	}
		   	
		   	 else if (flag == 2)
		   	 {
				// 加载完成
			((PullToRefreshLayout)findViewById(R.id.refresh_view)).loadmoreFinish(0);
		   	 }

			Map<String, Object> item = new HashMap<String, Object>();
			
			JSONArray jsonArray = null ;
			 Log.e("result=",result);
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Undoing the offset means the next load-more asks for the same page again.
				if (flag == 2) i = i - 10;
			}
			int n = jsonArray == null ? 0 : jsonArray.length();
			// This loop index shadows the offset field i, which is not touched here.
			for (int i = 0; i < n; i++) {
				item = new HashMap<String, Object>();
				String atime;
				String jine ;
				String yue ;
				String time[];
				String type ;
				
				try {
					atime = jsonArray.optJSONObject(i).getString("uptime");
					time = atime.split(" ");
					type = jsonArray.optJSONObject(i).getString("type");
					jine = jsonArray.optJSONObject(i).getString("jine");
					yue = jsonArray.optJSONObject(i).getString("yue");
					item.put("c1",type+":");
					item.put("c2",jine+"元");
					item.put("c3",yue+"元");
					item.put("c4", time[0]);
					item.put("c5", time[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The adapter is rebuilt after every appended row, so its recorded count matches
				// items and the head and foot backgrounds move to the new last row.
				items.add(item);
				initAdapter();
				adapter.notifyDataSetChanged();
			}
			
		}
		}

	/**
	 * listview 单元格不同的背景 *
	 */
	class NewAdapter extends SimpleAdapter {
		/**
		 * bg[0] is used when the list has a single row and bg[1] for middle rows.
		 */
		private int[] bg = { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
		int count;

		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			// The row count is fixed at construction; rows added to data later are not reflected
			// in the backgrounds.
			count=data.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// For count 5, position 0 gets the head, 1 to 3 the middle, and 4 the foot. For count
			// 2, there are only head and foot, since count > 2 fails.
			if(count == 1){
				view.setBackgroundResource(bg[0]);
			}else{
				if(position == 0){
				view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
			    if(count > 2 && position >0 && position <count -1)
			    {view.setBackgroundResource(bg[1]);}
				if(position == count - 1){
				view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}

			return view;
			}
	}
	
	/**
	 * 启动进度框
	 */
	public void startProgressDialog() {
		// Reuses one dialog instance across requests until stopProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	/**
	 * 结束进度框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that the next startProgressDialog builds a new dialog instead of showing
			// a dismissed one.
			progressDialog = null;
		}
	}
	
	}
