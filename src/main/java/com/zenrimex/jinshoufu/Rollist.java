/*
 * Lists the user's transfer records, filtered by a spinner choice, with pull-to-refresh and
 * load-more paging. Each selection resets paging, loads the first 30 rows through GetTranslog and
 * installs a refresh listener bound to that filter. Refreshing reloads the first 30 through
 * GetTranslog1, and loading more fetches 100 rows from the shared offset through GetTranslog2,
 * which appends them. All three tasks post the same four parameters to one service and turn each
 * JSON record into a row of amount, date and time, shown through an adapter that picks backgrounds
 * by position.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.jinshoufu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.jinshoufu.PullToRefreshAndLoad.PullToRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Rollist extends Activity {

	private Spinner mySpinner;
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getTranslog";
	/**
	 * Start row for the next load-more request. It begins at 30 because the first page holds 30
	 * rows. Each load-more adds 100, selection and refresh reset it to 30, and a failed load-more
	 * subtracts the 100 again.
	 */
	private int offset = 30;
	private String back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollist);
		SharedPreferences sharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
		final String M_ID = sharedPreferences.getString("M_ID", "");
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first entry maps to position 0 in the selection listener and the second to every
		// other position, so this order decides which filter each choice uses.
		list.add("转入");
		list.add("转出");
		mySpinner = (Spinner) findViewById(R.id.spiner_roll);
		adapter = new ArrayAdapter<String>(this, android.R.layout.browser_link_context_header, list);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		mySpinner.setAdapter(adapter);
		final TextView money = (TextView) findViewById(R.id.trade_list_item_money);
		final TextView data = (TextView) findViewById(R.id.trade_list_item_date);
		final TextView time = (TextView) findViewById(R.id.trade_list_item_time);
		mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				// Reset before any request so a new filter never continues paging from the
				// previous filter's position.
				offset = 30;
				if(position == 0){
					GetTranslog task = new GetTranslog(money, data, time);
					// Parameters are member id, row count, where-clause and start row, in the
					// order doInBackground reads them; position 0 selects types 0 and 3.
					task.execute(M_ID, "30", "and (type='0' or type = '3')", "0");
					PullToRefreshLayout view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
					// Replacing the listener on each selection keeps refresh and load-more on the
					// current choice's filter.
					view.setOnRefreshListener(new OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
							GetTranslog1 task = new GetTranslog1(money, data, time);
							task.execute(M_ID, "30", "and (type='0' or type = '3')", "0");
							offset = 30;
						}

						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							GetTranslog2 task = new GetTranslog2(money, data, time);
							// The offset advances as soon as the request starts, not when it
							// returns. With offset 30 this asks for rows from 30 and offset
							// becomes 130, so a second pull before the first returns asks from
							// 130.
							task.execute(M_ID, "100", "and (type='0' or type = '3')", String.valueOf(offset));
							offset = offset + 100;
						}
					});
				}else{
					GetTranslog task = new GetTranslog(money, data, time);
					// Every position other than 0 selects type 1 only.
					task.execute(M_ID, "30", "and type='1'", "0");
					PullToRefreshLayout view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
					view.setOnRefreshListener(new OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
							GetTranslog1 task = new GetTranslog1(money, data, time);
							task.execute(M_ID, "30", "and type='1'", "0");
							offset = 30;
						}

						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							GetTranslog2 task = new GetTranslog2(money, data, time);
							task.execute(M_ID, "100", "and type='1'", String.valueOf(offset));
							offset = offset + 100;
						}
					});
				}
				// The spinner is kept visible whether or not an item is selected.
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Initial load for a selection. It replaces the list with the returned rows, or with no
	 * adapter when the response is not a JSON array.
	 */
	public class GetTranslog extends AsyncTask<String, Integer, String> {
		/**
		 * Looked up when the task object is created, which happens on the UI thread inside the
		 * listeners.
		 */
		private ListView list1 = (ListView) findViewById(R.id.all_news_list);
		private TextView money;
		private TextView data;
		private TextView time;

		public GetTranslog(TextView money, TextView data, TextView time) {
			this.money = money;
			this.data = data;
			this.time = time;

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			rawParams.put("Top", params[1]);
			rawParams.put("strWhere", params[2]);
			rawParams.put("start", params[3]);
			String result = Common.submitPostData(rawParams, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {

				e1.printStackTrace();
				// Clearing the adapter empties the list, so a failed first load never shows rows
				// from the previous filter.
				list1.setAdapter(null);
				return;
			}
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				try {
					// Each record's "addtime" is split on spaces, so "A B" gives "A" as the date
					// and "B" as the time. A record missing a key leaves map1 empty, yet it is
					// still added, producing a row with blank fields.
					String addtime = jsonArray.optJSONObject(i).getString("addtime");
					String[] date = addtime.split(" ");
					String amount = jsonArray.optJSONObject(i).getString("amount");
					// The sign is dropped and the value reformatted as a float, so "-12.5" becomes
					// "12.5" and "100" becomes "100.0" before the unit is appended.
					amount = String.valueOf(Math.abs(Float.parseFloat(amount)));
					map1.put("c1", amount+"元");
					map1.put("c2", date[0]);
					map1.put("c3", date[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(map1);
			}
			// Keys c1, c2 and c3 are bound in order to the money, date and time views of each row
			// layout.
			NewAdapter adapter = new NewAdapter(Rollist.this,  items, R.layout.rollist_item, 
	                new String[] {"c1","c2","c3"}, new int[]{R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time});
			list1.setAdapter(adapter);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Chooses each row's background from its position and the list size captured at
		 * construction.
		 */
		class NewAdapter extends SimpleAdapter {
	        int count;
	        private int[] bg = new int[] {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
	        public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
	            super(context, data, resource, from, to);
	            count = data.size();
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {  
	            View view = super.getView(position, convertView, parent); 
	        
	            // A single row gets one standalone background. Otherwise row 0 gets the head, the
	            // last row the foot and rows between the middle. Three rows give head, middle,
	            // foot; two rows give head and foot, since the middle case needs more than two.
	            if (count ==1 ) {
	               view.setBackgroundResource(R.drawable.btn_update_selector); 
	            }else{
	            if (position ==0) {
	               view.setBackgroundResource(R.drawable.btn_list_head_selector); 
	            }
	            if (count > 2 && position > 0 && position < count -1 ) {
	               view.setBackgroundResource(R.drawable.btn_list_middle_selector); 
	            }
	            if (position ==count -1) {
	               view.setBackgroundResource(R.drawable.btn_list_foot_selector); 
	            }
	            }
	            return view;
	        }

	    }
	}
	/**
	 * Refresh variant of GetTranslog. It first ends the pull-to-refresh animation, then replaces
	 * the list with the first page; on unparsable JSON it returns with the previous rows still
	 * shown.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {
		private ListView list1 = (ListView) findViewById(R.id.all_news_list);
		private TextView money;
		private TextView data;
		private TextView time;

		public GetTranslog1(TextView money, TextView data, TextView time) {
			this.money = money;
			this.data = data;
			this.time = time;

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			rawParams.put("Top", params[1]);
			rawParams.put("strWhere", params[2]);
			rawParams.put("start", params[3]);
			String result = Common.submitPostData(rawParams, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Signalled before parsing so the refresh indicator stops even when the response
			// cannot be read.
			view.refreshFinish(PullToRefreshLayout.SUCCEED);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {

				e1.printStackTrace();
				return;
			}
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				try {
					String addtime = jsonArray.optJSONObject(i).getString("addtime");
					String[] date = addtime.split(" ");
					String amount = jsonArray.optJSONObject(i).getString("amount");
					amount = String.valueOf(Math.abs(Float.parseFloat(amount)));
					map1.put("c1", amount+"元");
					map1.put("c2", date[0]);
					map1.put("c3", date[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(map1);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this,  items, R.layout.rollist_item, 
	                new String[] {"c1","c2","c3"}, new int[]{R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time});
			list1.setAdapter(adapter);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		class NewAdapter extends SimpleAdapter {
	        int count;
	        private int[] bg = new int[] {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
	        public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
	            super(context, data, resource, from, to);
	            count = data.size();
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {  
	            View view = super.getView(position, convertView, parent); 
	        
	            if (count ==1 ) {
	               view.setBackgroundResource(R.drawable.btn_update_selector); 
	            }else{
	            if (position ==0) {
	               view.setBackgroundResource(R.drawable.btn_list_head_selector); 
	            }
	            if (count > 2 && position > 0 && position < count -1 ) {
	               view.setBackgroundResource(R.drawable.btn_list_middle_selector); 
	            }
	            if (position ==count -1) {
	               view.setBackgroundResource(R.drawable.btn_list_foot_selector); 
	            }
	            }
	            return view;
	        }

	    }
	}
	/**
	 * Load-more variant. It ends the load-more indicator, copies every map row from the current
	 * adapter, appends the new page and sets a new adapter over the combined list.
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {
		private ListView list1 = (ListView) findViewById(R.id.all_news_list);
		private TextView money;
		private TextView data;
		private TextView time;

		public GetTranslog2(TextView money, TextView data, TextView time) {
			this.money = money;
			this.data = data;
			this.time = time;

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			rawParams.put("Top", params[1]);
			rawParams.put("strWhere", params[2]);
			rawParams.put("start", params[3]);
			String result = Common.submitPostData(rawParams, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			ListAdapter old = list1.getAdapter();
			// SimpleAdapter's getItem returns each row's map, so existing rows carry over
			// unchanged; with no adapter yet the loop is skipped and only new rows appear.
			for (int k = 0; old != null && k < old.getCount(); k++) {
				if (old.getItem(k) instanceof Map) {
					items.add((Map<String, Object>) old.getItem(k));
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {

				e1.printStackTrace();
				// Undoes the advance made when this request started, so the next load-more asks
				// for the same start row again; the list keeps its existing rows.
				offset = offset - 100;
				return;
			}
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				try {
					String addtime = jsonArray.optJSONObject(i).getString("addtime");
					String[] date = addtime.split(" ");
					String amount = jsonArray.optJSONObject(i).getString("amount");
					amount = String.valueOf(Math.abs(Float.parseFloat(amount)));
					map1.put("c1", amount+"元");
					map1.put("c2", date[0]);
					map1.put("c3", date[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(map1);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this,  items, R.layout.rollist_item, 
	                new String[] {"c1","c2","c3"}, new int[]{R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time});
			list1.setAdapter(adapter);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		class NewAdapter extends SimpleAdapter {
	        int count;
	        private int[] bg = new int[] {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
	        public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
	            super(context, data, resource, from, to);
	            count = data.size();
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {  
	            View view = super.getView(position, convertView, parent); 
	        
	            if (count ==1 ) {
	               view.setBackgroundResource(R.drawable.btn_update_selector); 
	            }else{
	            if (position ==0) {
	               view.setBackgroundResource(R.drawable.btn_list_head_selector); 
	            }
	            if (count > 2 && position > 0 && position < count -1 ) {
	               view.setBackgroundResource(R.drawable.btn_list_middle_selector); 
	            }
	            if (position ==count -1) {
	               view.setBackgroundResource(R.drawable.btn_list_foot_selector); 
	            }
	            }
	            return view;
	        }

	    }
	}
}
