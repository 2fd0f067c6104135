/*
 * Shows the signed-in user's transaction records as a pull-to-refresh, load-more list fed by a web
 * service. The user id comes from the "login" preferences, and each GetTranslog call posts it with
 * a page size of 10 and a start offset. On return, the JSON array is turned into five-column rows
 * and appended to the shared items list behind the outer NewAdapter. The fields i (offset) and
 * flag (request kind) are shared between the refresh listener and GetTranslog, so they must be set
 * before each execute. GetTranslog1 and GetTranslog2 instead always request offset 0 and swap in a
 * fresh adapter over a list of their own.
 */
package com.zenrimex.xingfubao.pay;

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

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 交易记录
 */
public class Statements extends Activity {

	private ListView listView;
	/**
	 * Every task posts to this one endpoint, built from config.domain.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/mdaybook";
	private MyProgressDialog progressDialog = null;
	private NewAdapter adapter;
	/**
	 * Start offset of the next page; it moves in steps of 10 to match the "10" page size sent with
	 * each request.
	 */
	private int i = 0;
	/**
	 * Kind of the request in flight: 0 for the first load, 1 for pull-to-refresh, 2 for load-more;
	 * GetTranslog reads it to know which pull gesture to finish.
	 */
	private int flag = 0;
	/**
	 * Rows on screen, kept across requests so that load-more appends; only refresh clears it.
	 */
	private List<Map<String,Object>> items=new ArrayList<Map<String,Object>>();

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
		
		// The dialog is shown here and again in GetTranslog.onPreExecute; startProgressDialog
		// reuses the existing instance, so the second call does not stack a new dialog.
		startProgressDialog();
		
		//读取配置信息
		SharedPreferences login = this.getSharedPreferences("login", MODE_PRIVATE);
		// Falls back to an empty id when no login data was saved; the request is sent either way.
		final String M_ID = login.getString("M_ID", "");
		
		GetTranslog getTranslog = new GetTranslog();
		// Arguments are user id, page size, filter string and start offset, read in that order as
		// params[0..3].
		getTranslog.execute(M_ID,"10","","0");
		
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh restarts paging at offset 0 and empties the list, then binds an empty
				// adapter so old rows vanish before the reply arrives.
				i = 0;
				items.clear();
				initAdapter();
				flag = 1;
				GetTranslog getTranslog = new GetTranslog();
				getTranslog.execute(M_ID,"10","",i+"");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more moves the offset on by one page before asking; for example, after two
				// load-mores i is 20.
				i = i + 10;
				flag = 2;
				GetTranslog getTranslog = new GetTranslog();
				getTranslog.execute(M_ID,"10","",i+"");
			}
		});
		
	}
	
	/**
	 * Builds a new adapter over the shared items list, mapping keys c1..c5 to the type, amount,
	 * balance, date and time views; a new adapter is needed because NewAdapter fixes its row count
	 * when it is built.
	 */
	private void initAdapter() {
		adapter = new NewAdapter(Statements.this, this.items, R.layout.statement_item, new String[] { "c1", "c2", "c3", "c4","c5" }, new int[] { R.id.trade_list_item_type, R.id.trade_list_item_money , R.id.yue, R.id.trade_list_item_date,R.id.trade_list_item_time});
		listView.setAdapter(adapter);
	}

	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	/**
	 * Clearing the field makes the next startProgressDialog create a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

    /**
     * Fetches the first page (start is fixed at "0"), ends a load-more gesture, and replaces the
     * list's adapter with one over a list local to this task, leaving the shared items list and
     * offset untouched.
     */
    public class GetTranslog2 extends AsyncTask<String, Integer, String> {
    	
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("num", params[1]);
			map.put("_strWhere", params[2]);
			map.put("start", "0");
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			PullToRefreshLayout ptr = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Ends the load-more animation before parsing, so it stops even when the reply cannot
			// be parsed.
			ptr.loadmoreFinish(0);
			
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			JSONArray array = null;
			
			try {
				array = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// An unparsable reply leaves the list as it was.
			if (array == null) {
				return;
			}
			
			int recordNum = array.length();
			
			for (int i = 0; i < recordNum; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				
					try {
						String str = array.optJSONObject(i).getString("uptime");
						// uptime is split on a space: a value "A B" puts "A" in c4 and "B" in c5.
						String[] str0 = str.split(" ");
						
						String type = array.optJSONObject(i).getString("type");
						String jine = array.optJSONObject(i).getString("jine");
						String yue = array.optJSONObject(i).getString("yue");
						
						item.put("c1", type+":");
						item.put("c2",jine+"元");
						item.put("c3",yue+"元");
						item.put("c4",str0[0]);
						item.put("c5",str0[1]);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				// Only JSONException is caught, so a record missing a field is still added with
				// whatever keys were set before the failure, and it shows blanks there.
				items.add(item);
			}
			
			NewAdapter adapter = new NewAdapter(Statements.this, items, R.layout.statement_item, new String[] { "c1", "c2", "c3", "c4","c5" }, new int[] { R.id.trade_list_item_type, R.id.trade_list_item_money , R.id.yue, R.id.trade_list_item_date,R.id.trade_list_item_time});
			listView.setAdapter(adapter);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		//重写SimpleAdapter，按位置设置列表项背景
		class NewAdapter extends SimpleAdapter {
			/**
			 * Row count taken once from the data at construction, used to pick head, middle and
			 * foot backgrounds.
			 */
			int count;
			private int[] bg = new int[] {
					R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };

			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
	                          int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				// With a single row it gets the single-item background; for count 3, position 0
				// gets head, 1 middle, 2 foot; for count 2 there is no middle row.
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2 && position > 0 && position < count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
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
     * Same as GetTranslog2 except that it finishes a refresh gesture rather than a load-more.
     */
    public class GetTranslog1 extends AsyncTask<String, Integer, String> {
    	
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("num", params[1]);
			map.put("_strWhere", params[2]);
			map.put("start", "0");
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			PullToRefreshLayout ptr = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Ends the refresh animation first, whatever the reply holds.
			ptr.refreshFinish(0);
			
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			JSONArray array = null;
			
			try {
				array = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (array == null) {
				return;
			}
			
			int recordNum = array.length();
			
			for (int i = 0; i < recordNum; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				
					try {
						String str = array.optJSONObject(i).getString("uptime");
						String[] str0 = str.split(" ");
						
						String type = array.optJSONObject(i).getString("type");
						String jine = array.optJSONObject(i).getString("jine");
						String yue = array.optJSONObject(i).getString("yue");
						
						item.put("c1", type+":");
						item.put("c2",jine+"元");
						item.put("c3",yue+"元");
						item.put("c4",str0[0]);
						item.put("c5",str0[1]);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				items.add(item);
			}
			
			// The list shows only this reply; rows held in the shared items list are not shown by
			// this adapter.
			NewAdapter adapter = new NewAdapter(Statements.this, items, R.layout.statement_item, new String[] { "c1", "c2", "c3", "c4","c5" }, new int[] { R.id.trade_list_item_type, R.id.trade_list_item_money , R.id.yue, R.id.trade_list_item_date,R.id.trade_list_item_time});
			listView.setAdapter(adapter);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		//重写SimpleAdapter，按位置设置列表项背景
		class NewAdapter extends SimpleAdapter {
			int count;
			private int[] bg = new int[] {
					R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };

			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
	                          int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2 && position > 0 && position < count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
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
     * Main loader: posts the given offset, then appends the parsed records to the shared items
     * list.
     */
    public class GetTranslog extends AsyncTask<String, Integer, String> {
    	
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("num", params[1]);
			map.put("_strWhere", params[2]);
			map.put("start", params[3]);
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			stopProgressDialog();
			
			// The pull layout is told which gesture ended based on flag; for the first load (flag
			// 0) neither is called.
			if(flag == 1){
				PullToRefreshLayout ptr = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				ptr.refreshFinish(0);
			}else if(flag == 2){
				PullToRefreshLayout ptr = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				ptr.loadmoreFinish(0);
			}
			
			
			
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			Log.e("result=", result);
			
			JSONArray array = null;
			
			try {
				array = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// A failed load-more gives back its step so the next attempt asks for the same
				// page, e.g. i goes from 20 back to 10.
				if (flag == 2) i = i - 10;
			}
			
			if (array == null) {
				return;
			}
			
			int recordNum = array.length();
			
			// This loop index is local and does not change the paging offset field i.
			for (int i = 0; i < recordNum; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				
					try {
						String str = array.optJSONObject(i).getString("uptime");
						String[] str0 = str.split(" ");
						
						String type = array.optJSONObject(i).getString("type");
						String jine = array.optJSONObject(i).getString("jine");
						String yue = array.optJSONObject(i).getString("yue");
						
						item.put("c1", type+":");
						item.put("c2",jine+"元");
						item.put("c3",yue+"元");
						item.put("c4",str0[0]);
						item.put("c5",str0[1]);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				items.add(item);
				
				// The adapter is rebuilt after each appended record so its row count matches the
				// list; when the reply is an empty array this never runs, and after a refresh the
				// empty adapter bound in onRefresh stays.
				initAdapter();
				adapter.notifyDataSetChanged();
				
			}
			
		}

		@Override
		protected void onPreExecute() {
			// Shows the loading dialog for each request, including refresh and load-more.
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
    
    
    //重写SimpleAdapter，按位置设置列表项背景
  	class NewAdapter extends SimpleAdapter {
  		/**
  		 * Snapshot of the list size; rows appended later are not counted until a new adapter is
  		 * made.
  		 */
  		int count;
  		private int[] bg = new int[] {
  				R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };

  		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
  			super(context, data, resource, from, to);
  			count = data.size();
  		}

  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			View view = super.getView(position, convertView, parent);
  			
			// Background by position: one row gets the single-item selector, otherwise the first
			// gets head, the last gets foot and any rows between get middle; for count 4,
			// positions 1 and 2 are middle.
			if (count == 1) {
				view.setBackgroundResource(R.drawable.btn_update_selector);
			} else {
				if (position == 0) {
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				if (count > 2 && position > 0 && position < count - 1) {
					view.setBackgroundResource(R.drawable.btn_list_middle_selector);
				}
				if (position == count - 1) {
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}
  			return view;
  		}
  	}
}
