/*
 * Shows the member's transfer log, filtered by a two-entry spinner, with pull-to-refresh and
 * load-more. Each spinner selection loads the first 30 records for its filter through GetTranslog
 * and installs a refresh listener bound to the same filter: refresh reloads those 30 through
 * GetTranslog1, load-more asks for 100 more through GetTranslog2, which appends to the rows
 * already shown. The field i is the shared paging offset; it is reset to 30 on every selection and
 * refresh, raised by 100 with each load-more request and lowered by 100 again when that reply is
 * not a JSON array. Every task turns records into rows of absolute amount plus "元", date and time,
 * drawn by an adapter that picks head, middle or foot backgrounds by position.
 */
package com.zenrimex.qianlaibaopay;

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

import com.zenrimex.qianlaibaopay.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Rollist extends Activity {
	/**
	 * Posted with M_ID, Top (how many records), strWhere (a type filter clause) and start (the
	 * offset).
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getTranslog";
	private Spinner mySpinner;
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	/**
	 * Offset for the next load-more: after a selection it is 30, the first load-more sends 30 and
	 * sets 130, the next sends 130 and sets 230.
	 */
	private int i = 30;
	private String back; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollist);
		
		
		SharedPreferences sharedPreferences = getSharedPreferences("login", 0);
	    String idnum = sharedPreferences.getString("M_ID", "");

		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Rollist.this.finish();

					}
				});
		// Position 0 maps to the type 0 or 3 filter below, position 1 to type 1.
		list.add("转入");
		list.add("转出");
		mySpinner = (Spinner) findViewById(R.id.spiner_roll);// 转入转出列表
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.browser_link_context_header, list);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		mySpinner.setAdapter(adapter);
		
		final TextView money = (TextView) findViewById(R.id.trade_list_item_money);// 金额
		final TextView data = (TextView) findViewById(R.id.trade_list_item_date);// 日期
		final TextView time = (TextView) findViewById(R.id.trade_list_item_time);// 时间
		
		
		
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position,long id) 
			{
				// Reset so a load-more after switching filters starts right after the 30 rows just
				// requested.
				i = 30;
				if(position == 0){
					
					GetTranslog asyncTask = new GetTranslog(money,data,time);
					// Parameter order must match doInBackground: M_ID, Top, strWhere, start.
					asyncTask.execute(new String[] { idnum, "30","and (type='0' or type = '3')","0" });
					
					PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
					// A new listener replaces the old one on each selection, so refresh and
					// load-more always use the most recent filter.
					ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
							
							GetTranslog1 asyncTask = new GetTranslog1(money,data,time);
							asyncTask.execute(new String[] { idnum, "30","and (type='0' or type = '3')","0" });
							i = 30;

						}

						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							// The offset is read before the increment, and the increment happens
							// as soon as the request is sent, so a second pull before the first
							// reply asks for the following page.
							String start = String.valueOf(i);
							
							GetTranslog2 asyncTask = new GetTranslog2(money, data, time);
							asyncTask.execute(new String[] { idnum, "100","and (type='0' or type = '3')",start });
							i = i+100;
							
						}
					});
					//转入
				}else{
					GetTranslog asyncTask = new GetTranslog(money,data,time);
					asyncTask.execute(new String[] { idnum, "30","and type='1'","0" });
					
					PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
					ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
							
							GetTranslog1 asyncTask = new GetTranslog1(money,data,time);
							asyncTask.execute(new String[] { idnum, "30","and type='1'","0" });
							i = 30;

						}

						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							String start = String.valueOf(i);
							
							GetTranslog2 asyncTask = new GetTranslog2(money, data, time);
							asyncTask.execute(new String[] { idnum, "100","and type='1'",start });
							i = i+100;
							
						}
					});
					//转出
				}

				parent.setVisibility(View.VISIBLE);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				
				arg0.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/***********************************************列表 2 上拉加载 ***********************************************/
	public class GetTranslog2 extends AsyncTask<String, Integer, String>{
		/**
		 * Looked up when the task is constructed, which happens inside the listeners on the UI
		 * thread.
		 */
		private ListView listView = (ListView) findViewById(R.id.all_news_list);
		/* 金额 日期 时间 */
		private TextView money;
		private TextView data;
		private TextView time;
		public GetTranslog2(TextView money, TextView data, TextView time) {
			this.money = money;
			this.data  = data;
			this.time  = time;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String>map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("Top", params[1]);
			map.put("strWhere", params[2]);
			map.put("start", params[3]);
			return Common.submitPostData(map,"utf-8",SERVICE_URL);
		}
       @Override
       protected void onPostExecute(String result) {
    	 PullToRefreshLayout ptrll = (PullToRefreshLayout) findViewById(R.id.refresh_view);
    	 // Stopping the load-more indicator first means it stops even when the reply cannot be
    	 // parsed.
    	 ptrll.loadmoreFinish(0);
   		 List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
   		 // SimpleAdapter.getItem returns the row map, so the rows already shown are copied and new
   		 // ones are appended after them.
   		 if (listView.getAdapter() != null) {
   			 for (int k = 0; k < listView.getAdapter().getCount(); k++) {
   				 data.add((Map<String, Object>) listView.getAdapter().getItem(k));
   			 }
   		 }
   		 Map<String, Object> map = new HashMap<String, Object>();
   		JSONArray jsonArray = null;
   		try {
   			jsonArray = new JSONArray(result);
   		} catch (JSONException e) {
   			e.printStackTrace();
   			// Undoes the advance made when the request was sent, so the next load-more asks for
   			// the same page again.
   			i = i - 100;
   			return;
   		}
   		int sum = jsonArray.length();
   		// This loop's i shadows the paging offset field, which the loop never changes.
   		for (int i = 0; i < sum; i++) {
   			map = new HashMap<String, Object>();
   			try {
   					String addtime = jsonArray.optJSONObject(i).getString("addtime");
   					// Part 0 of the space-split addtime fills the date column, part 1 the time
   					// column.
   					String[] datee = addtime.split(" ");

   					/* 获取 转入 转出余额 */
   					String amount = jsonArray.optJSONObject(i).getString("amount");
   					// The sign is dropped for display, e.g. "-50" becomes -50.0, then 50.0, shown
   					// as "50.0元".
   					float amo = Float.parseFloat(amount);
   					amo = Math.abs(amo);
   					amount = String.valueOf(amo);
   					map.put("c1", amount+"元");
   					map.put("c2", datee[0]);
   					map.put("c3", datee[1]);

   			} catch (JSONException e) {
   				e.printStackTrace();
   			}
   			data.add(map);
   		}
   		// A fresh adapter holding old plus new rows replaces the old one, so its row count and
   		// backgrounds are worked out again.
   		NewAdapter adapter = new NewAdapter(Rollist.this, data, R.layout.rollist_item, new String[] { "c1", "c2", "c3" },
   				new int[] { R.id.trade_list_item_money, R.id.trade_list_item_date,R.id.trade_list_item_time });
   		listView.setAdapter(adapter);
       }

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		/**
		 * Backgrounds depend on the row count fixed at construction: one row gets its own style;
		 * otherwise the first row is head, the last is foot and any between are middle, e.g. with
		 * 3 rows positions 0, 1, 2 get head, middle, foot and with 2 rows head and foot.
		 */
		class NewAdapter extends SimpleAdapter {
			private int[] bg = new int[] { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}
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
	/***********************************************列表 1 下拉刷新 ***********************************************/

	public class GetTranslog1 extends AsyncTask<String, Integer, String> {

		/**
		 * Refresh results replace the list entirely rather than being appended.
		 */
		private ListView listView = (ListView) findViewById(R.id.all_news_list);
		/* 金额 日期 时间 */
		private TextView money;
		private TextView data;
		private TextView time;

		public GetTranslog1(TextView money, TextView data, TextView time) {
			this.money = money;
			this.data = data;
			this.time = time;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("Top", params[1]);
			map.put("strWhere", params[2]);
			map.put("start", params[3]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout ptrll = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Ends the refresh animation before parsing so it ends even on a bad reply.
			ptrll.refreshFinish(0);
			
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the rows already shown stay in place.
				return;
			}
			int sum = jsonArray.length();
			for (int i = 0; i < sum; i++) {
				map = new HashMap<String, Object>();
				try {
						String addtime = jsonArray.optJSONObject(i).getString("addtime");
						String[] datee = addtime.split(" ");

						/* 获取 转入 转出余额 */
						String amount = jsonArray.optJSONObject(i).getString("amount");
						float amo = Float.parseFloat(amount);
						amo = Math.abs(amo);
						amount = String.valueOf(amo);
						map.put("c1", amount+"元");
						map.put("c2", datee[0]);
						map.put("c3", datee[1]);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// As with load-more, a record that fails to parse still adds an empty row.
				data.add(map);
			}

			NewAdapter adapter = new NewAdapter(Rollist.this, data, R.layout.rollist_item, new String[] { "c1", "c2", "c3" },
					new int[] { R.id.trade_list_item_money, R.id.trade_list_item_date,R.id.trade_list_item_time });
			listView.setAdapter(adapter);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Same position-based background rule as the load-more adapter, with the count taken from
		 * the refreshed rows.
		 */
		class NewAdapter extends SimpleAdapter {
			private int[] bg = new int[] { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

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

	/***********************************************列表 开始状态 ***********************************************/

	public class GetTranslog extends AsyncTask<String, Integer, String> {

		/**
		 * Initial load for a selection; it does not touch the pull-to-refresh indicators.
		 */
		private ListView listView = (ListView) findViewById(R.id.all_news_list);
		/* 金额 日期 时间 */
		private TextView money;
		private TextView data;
		private TextView time;

		public GetTranslog(TextView money, TextView data, TextView time) {
			this.money = money;
			this.data = data;
			this.time = time;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("Top", params[1]);
			map.put("strWhere", params[2]);
			map.put("start", params[3]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike refresh, a failed initial load clears the list so rows from the previous
				// filter are not left showing.
				listView.setAdapter(null);
				return;
			}
			int sum = jsonArray.length();
			for (int i = 0; i < sum; i++) {
				map = new HashMap<String, Object>();
				try {
						String addtime = jsonArray.optJSONObject(i).getString("addtime");
						String[] datee = addtime.split(" ");

						/* 获取 转入 转出余额 */
						String amount = jsonArray.optJSONObject(i).getString("amount");
						float amo = Float.parseFloat(amount);
						amo = Math.abs(amo);
						amount = String.valueOf(amo);
						map.put("c1", amount+"元");
						map.put("c2", datee[0]);
						map.put("c3", datee[1]);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A record that fails to parse still becomes an empty row, so the row count always
				// equals the array length.
				data.add(map);
			}

			NewAdapter adapter = new NewAdapter(Rollist.this, data,
					R.layout.rollist_item, new String[] { "c1", "c2", "c3" },
					new int[] { R.id.trade_list_item_money,
							R.id.trade_list_item_date ,R.id.trade_list_item_time});
			listView.setAdapter(adapter);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Same background rule again; with an empty reply count is 0 and getView is never asked
		 * for a row.
		 */
		class NewAdapter extends SimpleAdapter {
			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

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

}
