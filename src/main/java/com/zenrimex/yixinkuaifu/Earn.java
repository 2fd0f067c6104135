/*
 * Shows a member's interest log in a pull-to-refresh list, fetched by POST from a web service.
 * onCreate reads the member id from the "login" preferences and runs Earn1 for the first 30 rows.
 * Pulling down runs Earn2, which reloads those 30 rows and resets the offset. Pulling up runs
 * Earn3, which asks for 100 rows from offset i and appends them to the rows already shown. Each
 * task sends the same four form fields, turns the JSON array reply into c1/c2 row maps and
 * installs a new adapter; listView and i are the state they share.
 */
package com.zenrimex.yixinkuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.yixinkuaifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Earn extends Activity{
	
	/**
	 * Earn1, Earn2 and Earn3 all post to this single endpoint and differ only in the Top and start
	 * values they send.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getInterestlog";
	private ListView listView;
	/**
	 * Offset of the next load-more page. It starts at 30 because the first load asks for 30 rows,
	 * so successive load-mores send start 30, 130, 230.
	 */
	private int i = 30;
	private String string;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn);
		listView = (ListView) findViewById(R.id.all_news_list);
		//返回首页
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Earn.this, MainActivity.class));
				Earn.this.finish();
			}
		});
		SharedPreferences sp = getSharedPreferences("login",0);
		// Read once and captured by the listener, so every request from this screen sends the same
		// id.
		final String M_ID = sp.getString("M_ID", "");
		
		Earn1 earn1 = new Earn1(string);
		// The argument order must match the params indexes in doInBackground: M_ID, Top, strWhere,
		// start.
		earn1.execute(M_ID, "30", "", "0");
		
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				//下拉刷新操作
				Earn2 newsAll = new Earn2(string);
				newsAll.execute(M_ID, "30", "", "0");
				// After a refresh the list holds only the first 30 rows again, so the next
				// load-more must begin at 30.
				i=30;
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				String start = String.valueOf(i);
				Earn3 newsAll = new Earn3(string);
				newsAll.execute(M_ID, "100", "", start);				
				// Advanced before the reply arrives. Earn3 subtracts 100 again if the reply does
				// not parse, so a failed page is requested again.
				i = i+100;
			}
		});
	}
	public class Earn1 extends AsyncTask<String, Integer, String> {
		private String string;
		public Earn1(String string) {
			this.string=string;
		}
		protected void onPreExecute() {
		}

		/**
		 * Runs on a worker thread; its return value is handed to onPostExecute on the UI thread.
		 */
		protected String doInBackground(String... params) {  //后台运行，可以通过方法更新UI，此方法执行完后调用	下面的方法
				Map<String, String> map = new HashMap<String, String>();
				map.put("M_ID", params[0]);
				map.put("Top", params[1]);
				map.put("strWhere", params[2]);
				map.put("start", params[3]);
				String value = Common.submitPostData(map, "utf-8", SERVICE_URL);
				return value;
		}
		
		protected void onPostExecute(String result) {
			List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray array = new JSONArray();
			try {
				// If the reply is not a JSON array, the empty array above is kept and the list is
				// replaced by an empty adapter.
				array = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int length = array.length();
			for(int j=0;j<length;j++){
				map = new HashMap<String, Object>();
				try {
					// If addtime or interest is missing, getString throws before any put, so an
					// empty map is still added below and shows as a blank row.
					String addtime = array.optJSONObject(j).getString("addtime");
					// Only the text before the first space is shown, e.g. "A B" becomes "A"; with
					// no space, split[0] is the whole string.
					String[] split = addtime.split(" ");
					// c1 and c2 are bound to R.id.interest and R.id.trade_list_item_date by the
					// from/to arrays passed to the adapter.
					map.put("c1", array.optJSONObject(j).getString("interest")+"元");
					map.put("c2", split[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.add(map);
			}
			NewAdapter adapter = new NewAdapter(Earn.this, data, R.layout.earn_item, new String[]{"c1","c2"}, 
					new int[]{R.id.interest,R.id.trade_list_item_date});
			listView.setAdapter(adapter);
		}
		/**
		 * Gives rows grouped-list backgrounds. count is fixed when the adapter is built, so a new
		 * adapter is made whenever the rows change.
		 */
		class NewAdapter extends SimpleAdapter {
			int count ;
			private int[] bg = {R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				this.count = data.size();
				
			}			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Example: with count 1 the single row gets the standalone background; with 2,
				// position 0 gets head and 1 gets foot; with 5, 0 is head, 1 to 3 are middle and 4
				// is foot. Every position is set, so a recycled view never keeps an old
				// background.
				if (count==1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position==0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);						
					}
					if(count>2&&position>0&&position<count-1){
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if (position==count-1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return view;
			}
			
		}  
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	/*
	 * 下拉刷新操作
	 */
        public class Earn2 extends AsyncTask<String, Integer, String> {
		
        	private String string;

			public Earn2(String s) {
				this.string=s;
			}
			protected void onPreExecute() {
			}

			protected String doInBackground(String... params) {  //后台运行，可以通过方法更新UI，此方法执行完后调用	下面的方法
					Map<String, String> map = new HashMap<String, String>();
					map.put("M_ID", params[0]);
					map.put("Top", params[1]);
					map.put("strWhere", params[2]);
					map.put("start", params[3]);
					String value = Common.submitPostData(map, "utf-8", SERVICE_URL);
					return value;
			}
			
			/**
			 * Stops the pull-down indicator before parsing, so it is cleared whatever the reply
			 * holds; the rows then replace the whole list.
			 */
			protected void onPostExecute(String result) {
				((PullToRefreshLayout) findViewById(R.id.refresh_view))
				.refreshFinish(0);
				List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				JSONArray array = new JSONArray();
				try {
					array = new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int length = array.length();
				for(int j=0;j<length;j++){
					map = new HashMap<String, Object>();
					try {
						String addtime = array.optJSONObject(j).getString("addtime");
						String[] split = addtime.split(" ");
						map.put("c1", array.optJSONObject(j).getString("interest")+"元");
						map.put("c2", split[0]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					data.add(map);
				}
				NewAdapter adapter = new NewAdapter(Earn.this, data, R.layout.earn_item, new String[]{"c1","c2"}, 
						new int[]{R.id.interest,R.id.trade_list_item_date});
				listView.setAdapter(adapter);
			}
			/**
			 * Same row backgrounds as Earn1's adapter, keyed on the row count fixed at
			 * construction.
			 */
			class NewAdapter extends SimpleAdapter {
				int count ;
				private int[] bg = {R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
				public NewAdapter(Context context,
						List<? extends Map<String, ?>> data, int resource,
						String[] from, int[] to) {
					super(context, data, resource, from, to);
					this.count = data.size();
					
				}			
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if (count==1) {
						view.setBackgroundResource(R.drawable.btn_update_selector);
					} else {
						if (position==0) {
							view.setBackgroundResource(R.drawable.btn_list_head_selector);						
						}
						// The count > 2 test keeps a two-row list from giving any row the middle
						// background.
						if(count>2&&position>0&&position<count-1){
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}
						if (position==count-1) {
							view.setBackgroundResource(R.drawable.btn_list_foot_selector);
						}
					}
					return view;
				}
				
			}  
			@Override
			protected void onProgressUpdate(Integer... values) {
			}
		}
    /*
     * 上拉加载操作
     */
	public class Earn3 extends AsyncTask<String, Integer, String> {
		
		private String string;
		
		public Earn3(String s) {
			this.string=s;
		}
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {  //后台运行，可以通过方法更新UI，此方法执行完后调用	下面的方法
				Map<String, String> map = new HashMap<String, String>();
				map.put("M_ID", params[0]);
				map.put("Top", params[1]);
				map.put("strWhere", params[2]);
				map.put("start", params[3]);
				String value = Common.submitPostData(map, "utf-8", SERVICE_URL);
				return value;
		}
		
		protected void onPostExecute(String result) {
			((PullToRefreshLayout) findViewById(R.id.refresh_view))
			.loadmoreFinish(0);
			List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
			// Existing rows are copied out of the current adapter, since SimpleAdapter.getItem
			// returns the map stored at that position. The new page is appended after them.
			if (listView.getAdapter() != null) {
				for (int k = 0; k < listView.getAdapter().getCount(); k++) {
					data.add((Map<String, Object>) listView.getAdapter().getItem(k));
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray array = new JSONArray();
			try {
				array = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Rolls back the increment made in onLoadMore, so the next pull-up asks for the
				// same start again.
				i = i - 100;
			}
			int length = array.length();
			for(int j=0;j<length;j++){
				map = new HashMap<String, Object>();
				try {
					String addtime = array.optJSONObject(j).getString("addtime");
					String[] split = addtime.split(" ");
					map.put("c1", array.optJSONObject(j).getString("interest")+"元");
					map.put("c2", split[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.add(map);
			}
			// The adapter is rebuilt over old plus new rows so count covers the full list; the
			// previous last row then turns from foot to middle.
			NewAdapter adapter = new NewAdapter(Earn.this, data, R.layout.earn_item, new String[]{"c1","c2"}, 
					new int[]{R.id.interest,R.id.trade_list_item_date});
			listView.setAdapter(adapter);
		}
		/**
		 * Identical to the other two adapters. Because it is rebuilt over the merged list, head,
		 * middle and foot follow the combined length.
		 */
		class NewAdapter extends SimpleAdapter {
			int count ;
			private int[] bg = {R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				this.count = data.size();
				
			}			
			/**
			 * Positions run from 0 to count - 1 over the merged list, so the appended rows take
			 * middle and foot backgrounds like the rest.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count==1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position==0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);						
					}
					if(count>2&&position>0&&position<count-1){
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if (position==count-1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return view;
			}
			
		}  
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
