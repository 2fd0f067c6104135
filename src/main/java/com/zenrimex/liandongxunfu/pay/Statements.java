/*
 * Shows a paged list of records fetched from a web service and lets the user refresh it or load
 * more rows. onCreate reads M_ID from the "login" preferences and starts GetTranslog for the first
 * 10 rows. GetTranslog posts the form parameters on a background thread, then on the UI thread
 * parses the JSON array, appends one row map per element to the shared items list, and rebinds the
 * list through initAdapter. Pull-to-refresh clears items and resets the offset i to 0, while
 * load-more moves i forward by 10 and keeps the old rows. The flag field tells onPostExecute which
 * pull gesture to finish.
 */
package com.zenrimex.liandongxunfu.pay;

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

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Statements extends Activity {
	private MyProgressDialog progressDialog = null;
	/**
	 * Start offset of the page most recently requested by GetTranslog; it moves in steps of 10 to
	 * match the "num" value sent with every request.
	 */
	private int i = 0;
	// 1 = finishing a pull-to-refresh, 2 = finishing a load-more
	private int flag = 0;
	/**
	 * Rows shown by the list, shared across every GetTranslog run; each map holds keys c1 to c5,
	 * which initAdapter binds to the five item views.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Endpoint built once, when the class loads, from config.domain; every task posts to it.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/mdaybook";
	private ListView listView ;
	/**
	 * Rebuilt by each initAdapter call rather than updated, because NewAdapter fixes its row count
	 * when it is constructed.
	 */
	private NewAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement);
		
		listView = (ListView) findViewById(R.id.trade_all_list);
		
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		// The dialog is already showing when GetTranslog.onPreExecute calls startProgressDialog
		// again; because the field is non-null by then, no second dialog is created.
		startProgressDialog();
		
		// M_ID defaults to an empty string when nothing is stored, and that value is sent
		// unchanged.
		SharedPreferences settings = getSharedPreferences("login", 0);
		final String M_ID = settings.getString("M_ID", "");
		
		
		GetTranslog asyncTask = new GetTranslog();
		// Arguments are M_ID, num, _strWhere and start, in that order. flag is still 0 here, so
		// onPostExecute finishes neither gesture.
		asyncTask.execute(M_ID,"10","","0");
		
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				i = 0;
				items.clear();
				// Binding the emptied list at once clears the old rows from the screen before the
				// new page arrives. If the reply is an empty array, the list stays empty.
				initAdapter();
				flag = 1;
				GetTranslog asyncTask = new GetTranslog();
				asyncTask.execute(M_ID,"10","",i+"");				
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				String start = String.valueOf(i);
				// Load-more requests the next page: starting from i = 0, the first load-more sends
				// start "10" and the next sends "20". If the reply cannot be parsed, GetTranslog
				// undoes this step.
				i = i + 10;
				flag = 2;
				GetTranslog asyncTask = new GetTranslog();
				asyncTask.execute(M_ID,"10","",i+"");
				
			}

		});
	}
	
	/**
	 * Creates a new adapter over the shared items list so that its cached row count matches
	 * items.size() at this moment.
	 */
	private void initAdapter() {
		adapter = new NewAdapter(this,
				items, R.layout.statement_item, new String[]{
            "c1","c2","c3","c4","c5",}, new int[]{R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time });
		listView.setAdapter(adapter);
	}
	
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next startProgressDialog build a fresh dialog instead
			// of showing a dismissed one.
			progressDialog = null;
		}
	}
	
	/**
	 * Variant that always asks for the first page and ends a load-more gesture. It builds its own
	 * local list and adapter and leaves the shared items and offset untouched.
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {
		 
		  @Override
		  protected String doInBackground(String... params) {
		    Map<String, String> mapParams = new HashMap<String, String>();
		    mapParams.put("M_ID", params[0]);
		    mapParams.put("num", params[1]);
		    mapParams.put("_strWhere", params[2]);
		    // The start value is fixed at "0", whatever params[3] holds.
		    mapParams.put("start", "0");
		 
		    String str = Common.submitPostData(mapParams, "utf-8", SERVICE_URL);
		    return str;
		  }
		  
		  @Override
			protected void onPreExecute() {

			}

		  @Override
		  protected void onPostExecute(String result) {
		    ((PullToRefreshLayout) findViewById(R.id.refresh_view)).loadmoreFinish(0);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>() ;
			
			Map<String,Object> maps=new HashMap<String,Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				try {
					String uptime = jsonArray.optJSONObject(i).getString("uptime");
					String[] time = uptime.split(" ");
					String type = jsonArray.optJSONObject(i).getString("type");
					String jine = jsonArray.optJSONObject(i).getString("jine");
					String yue = jsonArray.optJSONObject(i).getString("yue");
					item.put("c1", type+":");
					item.put("c2", jine+"元");
					item.put("c3", yue+"元");
					item.put("c4", time[0]);
					item.put("c5", time[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}
			NewAdapter adapter = new NewAdapter(Statements.this,
					items, R.layout.statement_item, new String[]{
                "c1","c2","c3","c4","c5",}, new int[]{R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
		  }

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		/**
		 * Same head, middle and foot background rules as the outer NewAdapter.
		 */
		class NewAdapter extends SimpleAdapter{
			private int[] bg = new int[] {
					R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
			int count;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if(count==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					
					if(count > 2){
						if (position > 0 && position < count-1) {
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}	
					}
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				
				return view;
			}
		}
	}
	
	/**
	 * Same request and parsing as GetTranslog2, but it ends a refresh gesture instead of a
	 * load-more.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {
		 
		  @Override
		  protected String doInBackground(String... params) {
		    Map<String, String> mapParams = new HashMap<String, String>();
		    mapParams.put("M_ID", params[0]);
		    mapParams.put("num", params[1]);
		    mapParams.put("_strWhere", params[2]);
		    mapParams.put("start", "0");
		 
		    String str = Common.submitPostData(mapParams, "utf-8", SERVICE_URL);
		    return str;
		  }
		  
		  @Override
			protected void onPreExecute() {

			}

		  @Override
		  protected void onPostExecute(String result) {
		    ((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(0);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>() ;
			
			Map<String,Object> maps=new HashMap<String,Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				try {
					String uptime = jsonArray.optJSONObject(i).getString("uptime");
					String[] time = uptime.split(" ");
					String type = jsonArray.optJSONObject(i).getString("type");
					String jine = jsonArray.optJSONObject(i).getString("jine");
					String yue = jsonArray.optJSONObject(i).getString("yue");
					item.put("c1", type+":");
					item.put("c2", jine+"元");
					item.put("c3", yue+"元");
					item.put("c4", time[0]);
					item.put("c5", time[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}
			NewAdapter adapter = new NewAdapter(Statements.this,
					items, R.layout.statement_item, new String[]{
                "c1","c2","c3","c4","c5",}, new int[]{R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
		  }

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		class NewAdapter extends SimpleAdapter{
			private int[] bg = new int[] {
					R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
			int count;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if(count==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					
					if(count > 2){
						if (position > 0 && position < count-1) {
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}	
					}
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				
				return view;
			}
		}
	}
	
	/**
	 * Gives each row a background that depends on its place in the list. The row count is captured
	 * in the constructor, so any growth of the data list needs a new adapter.
	 */
	class NewAdapter extends SimpleAdapter{
		private int[] bg = new int[] {
				R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
		int count;

		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			count = data.size();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// With count = 3, row 0 gets the head background, row 1 the middle one and row 2 the
			// foot one. With count = 2 there is only a head and a foot, and a single row gets
			// btn_update_selector.
			if(count==1){
				view.setBackgroundResource(R.drawable.btn_update_selector);
			}else{
				if (position == 0) {
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				
				if(count > 2){
					if (position > 0 && position < count-1) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}	
				}
				if (position == count - 1) {
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}
			
			return view;
		}
	}
	
	/**
	 * The paging task started by onCreate, onRefresh and onLoadMore. Unlike GetTranslog1 and
	 * GetTranslog2, it sends the caller's start offset and appends to the shared items list.
	 */
	public class GetTranslog extends AsyncTask<String, Integer, String> {
		 
	  @Override
	  protected String doInBackground(String... params) {
	    Map<String, String> mapParams = new HashMap<String, String>();
	    mapParams.put("M_ID", params[0]);
	    mapParams.put("num", params[1]);
	    mapParams.put("_strWhere", params[2]);
	    mapParams.put("start", params[3]);
	 
	    String str = Common.submitPostData(mapParams, "utf-8", SERVICE_URL);
	    return str;
	  }
	  
	  @Override
		protected void onPreExecute() {
		  // Shows the dialog for refresh and load-more too, not only for the first load.
		  startProgressDialog();
		}

	  @Override
	  protected void onPostExecute(String result) {
		stopProgressDialog();
		// flag keeps its last value, so the first load leaves it at 0 and skips both finish calls.
		if(flag==1){
			((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(0);
		}else if(flag==2){
			((PullToRefreshLayout) findViewById(R.id.refresh_view)).loadmoreFinish(0);
		}
		
		Map<String,Object> maps=new HashMap<String,Object>();
		JSONArray jsonArray = null;
		Log.e("result=", result);
		try {
			jsonArray = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed load-more moves i back by 10 so the next load-more asks for the same page
			// again; a failed refresh leaves i at 0.
			if (flag == 2) i = i - 10;
			return;
		}
		
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			try {
				// uptime is split at its space, with the part before it going to c4 and the part
				// after it to c5.
				String[] time = jsonArray.optJSONObject(i).getString("uptime").split(" ");
				String type = jsonArray.optJSONObject(i).getString("type");
				String jine = jsonArray.optJSONObject(i).getString("jine");
				String yue = jsonArray.optJSONObject(i).getString("yue");
				item.put("c1", type+":");
				item.put("c2", jine+"元");
				item.put("c3", yue+"元");
				item.put("c4", time[0]);
				item.put("c5", time[1]);
			} catch (JSONException e) {
				// When a key is missing, the row map keeps whatever fields were set before the
				// exception, and it is still added below.
				e.printStackTrace();
			}
			items.add(item);
			// Rebinding after each appended row keeps the adapter's cached count equal to
			// items.size() once the loop ends.
			initAdapter();
			adapter.notifyDataSetChanged();	
		}
	  }

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
	}
}
