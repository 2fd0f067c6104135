/*
 * Shows the user's transfer log for one direction at a time, chosen by a spinner, in a
 * pull-to-refresh list. Each selection loads the first 30 records and installs a refresh listener
 * bound to that direction's filter. GetTranslog does the initial load, GetTranslog1 a pull-down
 * reload and GetTranslog2 a load-more page; all POST the same parameters to getTranslog and turn
 * the JSON array into rows of amount, date and time. The field i tracks the next page offset and
 * shownItems holds the rows on screen, which load-more appends to.
 */
package com.zenrimex.liandongxunfu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Rollist extends Activity {
	/**
	 * All three tasks post to this one endpoint with M_ID, Top (page size), strWhere (filter
	 * clause) and start (offset).
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getTranslog";
	private Spinner mySpinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Spinner labels; index 0 is incoming and 1 outgoing, matching the position test in
	 * onItemSelected.
	 */
	private List<String> list = new ArrayList<String>();  
	/**
	 * Offset for the next load-more request. It starts at 30 because the first page holds 30 rows;
	 * each load-more then asks for 100 rows from i and adds 100, so the offsets go 30, 130, 230.
	 */
	private int i = 30;
	private String back;
	/**
	 * The list backing the current adapter; initial load and refresh replace it, load-more adds to
	 * it.
	 */
	private List<Map<String, Object>> shownItems = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.rollist); 
        SharedPreferences sp = getSharedPreferences("login", 0);
		final String M_ID = sp.getString("M_ID", "");
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list.add("转入"); 
		list.add("转出"); 
		mySpinner = (Spinner) findViewById(R.id.spiner_roll);
		//将可选内容与ArrayAdapter连接起来  
	    adapter = new ArrayAdapter<String>(this,android.R.layout.browser_link_context_header, list);  
	    
	    //设置下拉列表的风格  
	    adapter.setDropDownViewResource(android.R.layout.select_dialog_item);  
	      
	    //将adapter 添加到spinner中  
	    mySpinner.setAdapter(adapter);  
	    // These TextViews are looked up in the activity layout and handed to every task
	    // constructor.
	    final TextView money = (TextView) findViewById(R.id.trade_list_item_money);
		final TextView data = (TextView) findViewById(R.id.trade_list_item_date);
		final TextView time = (TextView) findViewById(R.id.trade_list_item_time);
	    mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
	        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
	                long arg3) {  
	            // A new direction starts from the first page, so the offset goes back to 30.
	            i = 30;
	            // Position 0 filters type 0 or 3; any other position filters type 1. Changing the
	            // filter here also means changing it in the matching refresh and load-more calls
	            // below.
	            if(arg2 == 0){
	            	GetTranslog getTranslog = new GetTranslog(money,data,time);
	    			getTranslog.execute(new String[]{M_ID,"30","and (type='0' or type = '3')","0"});
	    			PullToRefreshLayout refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
    				// The listener is created inside the selection branch so both callbacks carry
    				// the filter of the direction chosen at that moment.
    				refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
    					@Override
    					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    						GetTranslog1 getTranslog = new GetTranslog1(money, data, time);
    						getTranslog.execute(new String[]{M_ID,"30","and (type='0' or type = '3')","0"});
    						// A reload fetches the first 30 rows again, so the offset returns to
    						// 30.
    						i=30;
    					}

    					@Override
    					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    						String back = String.valueOf(i);
    						GetTranslog2 getTranslog = new GetTranslog2(money, data, time);
    						getTranslog.execute(new String[]{M_ID,"100","and (type='0' or type = '3')",back});
    			    		// The offset moves forward as soon as the request is started, not when
    			    		// it answers; a second pull before the first returns asks for the
    			    		// following page.
    			    		i=i+100;
    					}
    				});
	            } else {
	            	GetTranslog getTranslog = new GetTranslog(money,data,time);
	    			getTranslog.execute(new String[]{M_ID,"30","and type='1'","0"});
	    			PullToRefreshLayout refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
    				refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
    					@Override
    					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    						GetTranslog1 getTranslog = new GetTranslog1(money, data, time);
    						getTranslog.execute(new String[]{M_ID,"30","and type='1'","0"});
    						// Same reset as the incoming branch: after a reload the next page
    						// starts at 30.
    						i=30;
    					}

    					@Override
    					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    						String back = String.valueOf(i);
    						GetTranslog2 getTranslog = new GetTranslog2(money, data, time);
    						getTranslog.execute(new String[]{M_ID,"100","and type='1'",back});
    			    		// Advanced before the response, as in the incoming branch;
    			    		// GetTranslog2 takes the 100 back if the response cannot be parsed.
    			    		i=i+100;
    					}
    				});
	            }
	            arg0.setVisibility(View.VISIBLE);  
	        }  
	        public void onNothingSelected(AdapterView<?> arg0) {  
	        	arg0.setVisibility(View.VISIBLE); 
	        }  
	    }); 
	}
	public class GetTranslog extends AsyncTask<String, Integer, String>{
		private TextView money;
		private TextView data;
		private TextView time;
		/**
		 * Resolved from the activity when the task is constructed, so the task must be created on
		 * the UI thread after setContentView.
		 */
		private ListView listView = (ListView)findViewById(R.id.all_news_list);
		
		public GetTranslog(TextView money,TextView data,TextView time){
			this.money = money;
			this.data = data;
			this.time = time;
		}
		
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... args) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", args[0]);
			rawParams.put("Top", args[1]);
			rawParams.put("strWhere", args[2]);
			rawParams.put("start", args[3]);
			return Common.submitPostData(rawParams, "utf-8", SERVICE_URL);
		}
	 
		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}
			@Override
			protected void onPostExecute(final String result) {

				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();  
	    		Map<String, Object> items2 = new HashMap<String, Object>();  
	    		JSONArray jsArray = null;
	    		try {
	    			jsArray = new JSONArray(result);
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    			// On an unparseable response the list is emptied rather than left showing rows
	    			// from the other direction.
	    			listView.setAdapter(null);
	    			return;
	    		}
	    		// shownItems now points at the new list before it is filled, so a later load-more
	    		// appends to exactly these rows.
	    		shownItems = items;
	    		int len = jsArray.length();
	    		for (int j = 0; j < len; j++) { 
	    			Map<String, Object> map = new HashMap<String, Object>();  
	    			try {
	    				String data = jsArray.optJSONObject(j).getString("addtime");
	    				// addtime is split on a space: the first part goes to the date column, the
	    				// second to the time column.
	    				String times[] = data.split(" ");
	    				String amount = jsArray.optJSONObject(j).getString("amount");
	    				float bb=Float.parseFloat(amount);
	    				// The sign is dropped for display, e.g. amount "-50" becomes 50.0 and is
	    				// shown as "50.0元".
	    				float ba = Math.abs(bb);
	    				amount = String.valueOf(ba);
	    				map.put("c1", amount+"元");
	    				map.put("c2", times[0]);  
	    				map.put("c3", times[1]);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    			// The row is added even if a key was missing, so a bad record shows as a row
	    			// with the missing columns left blank.
	    			items.add(map);  
	    		}
            	// A new adapter is built each time because NewAdapter fixes its row count when
            	// constructed.
            	NewAdapter itemsSimpleAdapter4 = new NewAdapter(Rollist.this, items,  
                        R.layout.rollist_item, new String[] {"c1", "c2" ,"c3"},  
                        new int[] {R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time});
                listView.setAdapter(itemsSimpleAdapter4);
            }  
			
		class NewAdapter extends SimpleAdapter {
			 
	        /**
	         * Row count captured at construction; getView uses it to tell the first, middle and
	         * last rows apart.
	         */
	        int count;
	 
	        @SuppressWarnings("unchecked")
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
	                int resource, String[] from, int[] to) {
	            super(context, data, resource, from, to);
	            count = data.size();
	        }
	 
	        private int[] bg = new int[] {R.drawable.btn_update_selector,
	            R.drawable.btn_list_middle_selector};
	 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);
	 
	            // A single row gets its own background; otherwise the first row gets the head
	            // style, the last the foot style and the rest the middle style.
	            if (count == 1) {
	                view.setBackgroundResource(R.drawable.btn_update_selector);
	            } else {
	                if (position == 0) {
	                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
	                }
	 
	                // Example with count 4: position 0 head, 1 and 2 middle, 3 foot. With count 2
	                // there are no middle rows.
	                if (count > 2 && (position > 0 && position < count - 1)) {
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
	public class GetTranslog1 extends AsyncTask<String, Integer, String>{
		private TextView money;
		private TextView data;
		private TextView time;
		private ListView listView = (ListView)findViewById(R.id.all_news_list);
		
		public GetTranslog1(TextView money,TextView data,TextView time){
			this.money = money;
			this.data = data;
			this.time = time;
		}
		
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... args) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", args[0]);
			rawParams.put("Top", args[1]);
			rawParams.put("strWhere", args[2]);
			rawParams.put("start", args[3]);
			return Common.submitPostData(rawParams, "utf-8", SERVICE_URL);
		}
	 
		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}
			@Override
			protected void onPostExecute(final String result) {
				PullToRefreshLayout refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
				// The refresh indicator is stopped before parsing, so it closes even when the
				// response is unusable.
				refreshLayout.refreshFinish(0);
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();  
	    		Map<String, Object> items2 = new HashMap<String, Object>();  
	    		JSONArray jsArray = null;
	    		try {
	    			jsArray = new JSONArray(result);
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    			// Unlike the initial load, a failed reload keeps the rows already shown.
	    			return;
	    		}
	    		// The reloaded page replaces the shared list, discarding any pages added by
	    		// load-more.
	    		shownItems = items;
	    		int len = jsArray.length();
	    		for (int j = 0; j < len; j++) { 
	    			Map<String, Object> map = new HashMap<String, Object>();  
	    			try {
	    				String data = jsArray.optJSONObject(j).getString("addtime");
	    				String times[] = data.split(" ");
	    				String amount = jsArray.optJSONObject(j).getString("amount");
	    				float bb=Float.parseFloat(amount);
	    				float ba = Math.abs(bb);
	    				amount = String.valueOf(ba);
	    				map.put("c1", amount+"元");
	    				map.put("c2", times[0]);  
	    				map.put("c3", times[1]);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    			items.add(map);  
	    		}
            	// Rebuilt so the adapter's row count and list styling match the reloaded rows.
            	NewAdapter itemsSimpleAdapter4 = new NewAdapter(Rollist.this, items,  
                        R.layout.rollist_item, new String[] {"c1", "c2" ,"c3"},  
                        new int[] {R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time});
                listView.setAdapter(itemsSimpleAdapter4);
            }  
			
		class NewAdapter extends SimpleAdapter {
			 
	        int count;
	 
	        @SuppressWarnings("unchecked")
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
	                int resource, String[] from, int[] to) {
	            super(context, data, resource, from, to);
	            // Taken once here; a list that grows later needs a new adapter for the foot style
	            // to move.
	            count = data.size();
	        }
	 
	        private int[] bg = new int[] {R.drawable.btn_update_selector,
	            R.drawable.btn_list_middle_selector};
	 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);
	 
	            if (count == 1) {
	                view.setBackgroundResource(R.drawable.btn_update_selector);
	            } else {
	                if (position == 0) {
	                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
	                }
	 
	                if (count > 2 && (position > 0 && position < count - 1)) {
	                    // Rows strictly between the first and last get the middle style, so count
	                    // 3 styles only position 1 this way.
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
	public class GetTranslog2 extends AsyncTask<String, Integer, String>{
		private TextView money;
		private TextView data;
		private TextView time;
		private ListView listView = (ListView)findViewById(R.id.all_news_list);
		
		public GetTranslog2(TextView money,TextView data,TextView time){
			this.money = money;
			this.data = data;
			this.time = time;
		}
		
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... args) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", args[0]);
			rawParams.put("Top", args[1]);
			rawParams.put("strWhere", args[2]);
			rawParams.put("start", args[3]);
			return Common.submitPostData(rawParams, "utf-8", SERVICE_URL);
		}
	 
		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}
			@Override
			protected void onPostExecute(final String result) {
				PullToRefreshLayout refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
				// The load-more indicator is stopped first, whatever the response holds.
				refreshLayout.loadmoreFinish(0);
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();  
	    		Map<String, Object> items2 = new HashMap<String, Object>();  
	    		JSONArray jsArray = null;
	    		try {
	    			jsArray = new JSONArray(result);
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    			// The offset was advanced when the request started, so it is taken back: after
	    			// a failed request at start 130, i returns from 230 to 130 and the next pull
	    			// asks for the same page.
	    			i = i - 100;
	    			return;
	    		}
	    		// items is the same list object as shownItems, so the new rows are appended after
	    		// those already shown.
	    		items = shownItems;
	    		int len = jsArray.length();
	    		for (int j = 0; j < len; j++) { 
	    			Map<String, Object> map = new HashMap<String, Object>();  
	    			try {
	    				String data = jsArray.optJSONObject(j).getString("addtime");
	    				String times[] = data.split(" ");
	    				String amount = jsArray.optJSONObject(j).getString("amount");
	    				float bb=Float.parseFloat(amount);
	    				float ba = Math.abs(bb);
	    				amount = String.valueOf(ba);
	    				map.put("c1", amount+"元");
	    				map.put("c2", times[0]);  
	    				map.put("c3", times[1]);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    			items.add(map);  
	    		}
            	// A fresh adapter over the whole grown list makes the row count cover old and new
            	// rows, so the foot style moves to the new last row.
            	NewAdapter itemsSimpleAdapter4 = new NewAdapter(Rollist.this, items,  
                        R.layout.rollist_item, new String[] {"c1", "c2" ,"c3"},  
                        new int[] {R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time});
                listView.setAdapter(itemsSimpleAdapter4);
            }  
			
		class NewAdapter extends SimpleAdapter {
			 
	        int count;
	 
	        @SuppressWarnings("unchecked")
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
	                int resource, String[] from, int[] to) {
	            super(context, data, resource, from, to);
	            // Includes every row loaded so far, e.g. 30 from the first page plus 100 from one
	            // load-more gives 130.
	            count = data.size();
	        }
	 
	        private int[] bg = new int[] {R.drawable.btn_update_selector,
	            R.drawable.btn_list_middle_selector};
	 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);
	 
	            if (count == 1) {
	                view.setBackgroundResource(R.drawable.btn_update_selector);
	            } else {
	                if (position == 0) {
	                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
	                }
	 
	                // The middle test needs at least three rows; with two rows only the head and
	                // foot styles apply.
	                if (count > 2 && (position > 0 && position < count - 1)) {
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
}
