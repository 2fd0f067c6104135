/*
 * Shows the member's transfer history in a pull-to-refresh list filtered by a spinner: position 0
 * sends the condition for types 0 and 3, and position 1 the condition for type 1. Each selection
 * runs GetTranslog for the first 30 records and installs a refresh listener bound to that filter.
 * In that listener, pull-down runs GetTranslog1 to reload those 30, and pull-up runs GetTranslog2
 * to append 100 more starting at the offset kept in i. All three tasks post the same four fields
 * to getTranslog, turn each record into a row of unsigned amount, date and time, and install a
 * fresh NewAdapter that styles first, middle and last rows differently.
 */
package com.zenrimex.zhangguanzhifu;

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

import com.zenrimex.zhangguanzhifu.PullToRefreshAndLoad.PullToRefreshLayout;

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
	private String back;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getTranslog";
	/**
	 * Start offset for the next load-more. It is 30 after a selection or refresh because those ask
	 * for 30 records, it rises by 100 per load-more, and it falls back by 100 when that page fails
	 * to parse.
	 */
	private int i = 30;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollist);
		//从登录界面获取M_ID
		SharedPreferences shares = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		final String M_ID = shares.getString("M_ID", "");
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		list.add("转入");
		list.add("转出");
		mySpinner = (Spinner) findViewById(R.id.spiner_roll);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.browser_link_context_header, list);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		mySpinner.setAdapter(adapter);
		final TextView money = (TextView) findViewById(R.id.trade_list_item_money);
		final TextView data = (TextView) findViewById(R.id.trade_list_item_date);
		final TextView time = (TextView) findViewById(R.id.trade_list_item_time);
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// A new filter restarts paging, so the offset returns to the size of the first
				// page.
				i = 30;
				if (position == 0) {
					GetTranslog task = new GetTranslog(money, data, time);
					// Arguments map in order to M_ID, Top (the count asked for), strWhere (the
					// filter clause) and start (the offset).
					task.execute(M_ID, "30", "and (type='0' or type = '3')","0");
					PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
					// The listener is replaced on every selection, so pull actions always use the
					// filter of the latest choice; it captures M_ID and the three TextViews.
					ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshLayout ptrl) {
							// 下拉刷新操作
							GetTranslog1 task1 = new GetTranslog1(money, data,
									time);
							task1.execute(M_ID, "30","and (type='0' or type = '3')","0");
							i = 30;
						}

						@Override
						public void onLoadMore(PullToRefreshLayout ptrl) {
							// 加载操作
							String y = String.valueOf(i);
							GetTranslog2 task2 = new GetTranslog2(money, data,
									time);
							task2.execute(M_ID, "100", "and (type='0' or type = '3')", y);
							// The offset advances as soon as the task starts, not when it returns:
							// after the first page i is 30, the first pull-up asks from 30 and
							// leaves i at 130, and the next asks from 130.
							i = i + 100;
						}

					});
				} else {
					GetTranslog task = new GetTranslog(money, data, time);
					task.execute(M_ID, "30", "and type='1'","0");
					PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
					ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshLayout ptrl) {
							// 下拉刷新操作
							GetTranslog1 task1 = new GetTranslog1(money, data,
									time);
							task1.execute(M_ID, "30","and type='1'","0");
							i = 30;
						}

						@Override
						public void onLoadMore(PullToRefreshLayout ptrl) {
							// 加载操作
							String y = String.valueOf(i);
							GetTranslog2 task2 = new GetTranslog2(money, data,
									time);
							task2.execute(M_ID, "100", "and type='1'", y);
							// Same paging as the incoming branch, under the type 1 filter.
							i = i + 100;
						}

					});
				}
				// The spinner is made visible on every selection callback and also when nothing is
				// selected.
				parent.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

	}
	//上拉加载
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {
	
		/**
		 * Load-more task; the list is looked up when the task is built, and onPostExecute reads
		 * its current adapter to keep the existing rows before replacing it.
		 */
		private ListView listView;
		private TextView money, data, time;
		public GetTranslog2(TextView money, TextView data, TextView time) {
			listView = (ListView) findViewById(R.id.all_news_list);
			this.money = money;
			this.data = data;
			this.time = time;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// The load indicator is closed before parsing, so it stops even when the reply is bad.
			ptrl.loadmoreFinish(0);
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			// Existing rows are copied out of the current adapter so the new page goes after them;
			// with no adapter yet, the list starts empty.
			if (listView.getAdapter() != null) {
				for (int k = 0; k < listView.getAdapter().getCount(); k++) {
					listItems.add((Map<String, Object>) listView.getAdapter().getItem(k));
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray top = null;
			try {
				top = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Here i is the activity's offset, not the loop index below; undoing the 100 added
				// at start lets the next pull-up retry the same page, so 130 falls back to 30.
				i = i - 100;
				return;
			}
			int length = top.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				try {
					// addtime is split on spaces into date and time parts, and amount is shown
					// without its sign, so "-50.5" becomes "50.5元" and both directions display as
					// positive.
					String string = top.optJSONObject(i).getString("addtime");
					String[] spstring = string.split(" ");
					String amount = top.optJSONObject(i).getString("amount");
					float x = Float.parseFloat(amount);
					float y = Math.abs(x);
					amount = String.valueOf(y);
					map1.put("c1", amount + "元");
					map1.put("c2", spstring[0]);
					map1.put("c3", spstring[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// If addtime or amount is missing, the exception fires before any key is put, so
				// an empty row is still added.
				listItems.add(map1);
			}
			// A new adapter is built over the combined list, so its row count and first/last
			// styling cover the whole list.
			NewAdapter mScheduleList = new NewAdapter(Rollist.this, listItems,
					R.layout.rollist_item, new String[] { "c1", "c2", "c3" },// 显示的字段
					new int[] { R.id.trade_list_item_money,
							R.id.trade_list_item_date, R.id.trade_list_item_time });// items中的映射字段）
			listView.setAdapter(mScheduleList);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("Top", params[1]);
			map.put("strWhere", params[2]);
			map.put("start", params[3]);
			String data = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return data;
		}
	/**
	 * The row count is taken once in the constructor, so the styling is right only while the
	 * wrapped list stays unchanged.
	 */
	class NewAdapter extends SimpleAdapter {
		private int[] bg = { R.drawable.btn_update_selector,
				R.drawable.btn_list_middle_selector };
		int count;

		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			count = data.size();
		}

		/**
		 * A single row gets the update background; otherwise the first row gets head, the last
		 * gets foot and those between get middle, so count 3 gives head, middle, foot and count 2
		 * gives head, foot.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (count == 1) {
				view.setBackgroundResource(R.drawable.btn_update_selector);
			} else {
				if (position == 0) {
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				if ((count > 2) && (position > 0) && (position < count - 1)) {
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

	//下拉刷新
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {
	
		/**
		 * Refresh task: replaces the list with a fresh first page instead of appending to it.
		 */
		private ListView listView;
		private TextView money, data, time;
	
		public GetTranslog1(TextView money, TextView data, TextView time) {
			listView = (ListView) findViewById(R.id.all_news_list);
			this.money = money;
			this.data = data;
			this.time = time;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Ends the refresh animation before parsing, so a bad reply still stops it; that reply
			// then returns early and the old rows stay on screen.
			ptrl.refreshFinish(0);
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray top = null;
			try {
				top = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			int length = top.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				try {
					String string = top.optJSONObject(i).getString("addtime");
					String[] spstring = string.split(" ");
					String amount = top.optJSONObject(i).getString("amount");
					float x = Float.parseFloat(amount);
					float y = Math.abs(x);
					amount = String.valueOf(y);
					map1.put("c1", amount + "元");
					map1.put("c2", spstring[0]);
					map1.put("c3", spstring[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				listItems.add(map1);
			}
			NewAdapter mScheduleList = new NewAdapter(Rollist.this, listItems,
					R.layout.rollist_item, new String[] { "c1", "c2", "c3" },// 显示的字段
					new int[] { R.id.trade_list_item_money,
							R.id.trade_list_item_date, R.id.trade_list_item_time });// items中的映射字段）
			listView.setAdapter(mScheduleList);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("Top", params[1]);
			map.put("strWhere", params[2]);
			map.put("start", params[3]);
			String data = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return data;
		}
	/**
	 * Same position-based row styling as the load-more task's adapter.
	 */
	class NewAdapter extends SimpleAdapter {
		private int[] bg = { R.drawable.btn_update_selector,
				R.drawable.btn_list_middle_selector };
		int count;

		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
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
				if ((count > 2) && (position > 0) && (position < count - 1)) {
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

	// 将listView和数据加载
	public class GetTranslog extends AsyncTask<String, Integer, String> {
	
		/**
		 * Initial load for a spinner choice; unlike the other two tasks, it closes no
		 * pull-to-refresh indicator.
		 */
		private ListView listView;
		private TextView money, data, time;
		
		public GetTranslog(TextView money, TextView data, TextView time) {
			listView = (ListView) findViewById(R.id.all_news_list);
			this.money = money;
			this.data = data;
			this.time = time;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray top = null;
			try {
				top = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparseable reply empties the list, so rows from the previous filter do not
				// remain under the new one.
				listView.setAdapter(null);
				return;
			}
			int length = top.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				try {
					String string = top.optJSONObject(i).getString("addtime");
					
					String[] spstring = string.split(" ");
					String amount = top.optJSONObject(i).getString("amount");
					float x = Float.parseFloat(amount);
					float y = Math.abs(x);
					amount = String.valueOf(y);
					map1.put("c1", amount + "元");
					map1.put("c2", spstring[0]);
					map1.put("c3", spstring[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listItems.add(map1);
			}
			NewAdapter mScheduleList = new NewAdapter(Rollist.this, listItems,
					R.layout.rollist_item, new String[] { "c1", "c2", "c3" },// 显示的字段
					new int[] { R.id.trade_list_item_money,
							R.id.trade_list_item_date, R.id.trade_list_item_time });// items中的映射字段）
			listView.setAdapter(mScheduleList);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("Top", params[1]);
			map.put("strWhere", params[2]);
			map.put("start", params[3]);
			String data = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return data;
		}
	
	/**
	 * Same position-based styling as the adapters in the refresh and load-more tasks.
	 */
	class NewAdapter extends SimpleAdapter {
		private int[] bg = { R.drawable.btn_update_selector,
				R.drawable.btn_list_middle_selector };
		int count;

		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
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
				if ((count > 2) && (position > 0) && (position < count - 1)) {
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
