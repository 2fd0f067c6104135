/*
 * Lists the member's transfer records, in-transfers or out-transfers as chosen in a two-entry
 * spinner, inside a pull-to-refresh layout. Choosing an entry loads the first 30 records and
 * installs refresh and load-more handlers bound to that entry's filter. Refresh reloads the first
 * 30; load-more fetches the next 100 from the offset kept in the field i and appends them to the
 * rows already shown. The three task classes post the same parameters to the same endpoint and
 * build the same rows, differing in whether they replace or append and which layout callback they
 * signal.
 */
package com.zenrimex.wulianzhifu;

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

import com.zenrimex.wulianzhifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 转入转出记录
 */
public class Rollist extends Activity {

	private Spinner mySpinner;
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Offset of the next load-more page, shared by the spinner handler, both listeners and
	 * GetTranslog2. It starts at 30 because the first page holds 30 records.
	 */
	private int i = 30;
	private String back;
	static final String SERVICE_URL = "http://" + config.domain+ "/mclient/services.asmx/getTranslog";


	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollist);
		
		SharedPreferences sp1 = getSharedPreferences("login", MODE_PRIVATE);
		final String M_ID = sp1.getString("M_ID", "");

		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		list.add("转入");
		list.add("转出");
		mySpinner = (Spinner) findViewById(R.id.spiner_roll);
		// Two fixed entries: position 0 is 转入 and position 1 is 转出, which the selection handler
		// maps to server filters.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.browser_link_context_header, list);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		mySpinner.setAdapter(adapter);
		final TextView money = (TextView) findViewById(R.id.trade_list_item_money);
		final TextView data = (TextView) findViewById(R.id.trade_list_item_date);
		final TextView time = (TextView) findViewById(R.id.trade_list_item_time);
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Every selection starts paging over, since the new list begins with a fresh first
				// page of 30.
				i = 30;
				if (arg2 == 0) {
					final GetTranslog gt = new GetTranslog(money, data, time);
					// Position 0 asks for types 0 or 3; the fourth argument is the start offset, 0
					// for the first page.
					gt.execute(M_ID, "30", "and (type='0' or type = '3')", "0");
					PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
					// Replacing the listener on each selection keeps refresh and load-more on the
					// same filter as the list now shown.
					ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
							// 下拉刷新操作
							GetTranslog1 gt1 = new GetTranslog1(money,data,time);
							gt1.execute(M_ID, "30", "and (type='0' or type = '3')", "0");
							i = 30;
						}

						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							// 加载操作
							String start = String.valueOf(i);
							GetTranslog2 gt2 = new GetTranslog2(money,data,time);
							gt2.execute(M_ID, "100", "and (type='0' or type = '3')", start);
							// i advances when the request is sent, not when it answers. Starting
							// at 30, the first load-more asks for 100 from 30 and sets i to 130;
							// the next asks from 130. GetTranslog2 subtracts 100 again if the
							// reply cannot be parsed.
							i = i + 100;
						}
					});

				} else {
					final GetTranslog gt = new GetTranslog(money, data, time);
					gt.execute(M_ID, "30", "and type='1'", "0");
					PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
					ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
							// 下拉刷新操作
							GetTranslog1 gt1 = new GetTranslog1(money,data,time);
							gt1.execute(M_ID, "30", "and type='1'", "0");
							i = 30;
						}

						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							// 加载操作
							String start = String.valueOf(i);
							GetTranslog2 gt2 = new GetTranslog2(money,data,time);
							gt2.execute(M_ID, "100", "and type='1'", start);
							i = i + 100;
						}
					});
				}
				// The spinner is made visible whichever entry is chosen, and also when nothing is
				// selected.
				arg0.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}
		});

	}

	/*
	 * 获取转入转出记录
	 */
	public class GetTranslog extends AsyncTask<String, Integer, String> {

		/**
		 * Looked up when the task is created, so the task must be constructed after
		 * setContentView.
		 */
		private ListView listView = (ListView) findViewById(R.id.all_news_list);
		private TextView money;
		private TextView data;
		private TextView time;

		public GetTranslog(TextView money, TextView data, TextView time) {

			this.money = money;
			this.data = data;
			this.time = time;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			String M_ID = arg0[0];
			String Top = arg0[1];
			String strWhere = arg0[2];
			String start = arg0[3];
			map.put("M_ID", M_ID);
			map.put("Top", Top);
			map.put("strWhere", strWhere);
			map.put("start", start);
			String result = Common.submitPostData(map, "utf-8",
					SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			String strTime;
			String[] timep;
			String strjine;
			float mmoney;
			float mmoney1;

			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not a JSON array empties the list, so the chosen entry never
				// shows rows left from the other one.
				listView.setAdapter(null);
				return;
			}

			int len = jsonArray.length();

			// The loop variable shadows the paging field i, so the offset is not touched here.
			for (int i = 0; i < len; i++) {
				Map<String, Object> listitem = new HashMap<String, Object>();
				try {

					// addtime is expected to hold two parts separated by a space: the text before
					// the first space goes to c2 and the text after it to c3.
					strTime = jsonArray.optJSONObject(i).getString("addtime");
					timep = strTime.split(" ");
					strjine = jsonArray.optJSONObject(i).getString("amount");
					// The sign is dropped, since the spinner entry already tells the direction: an
					// amount of "-12.5" is shown as "12.5元".
					mmoney = Float.parseFloat(strjine);
					mmoney1 = Math.abs(mmoney);
					strjine = String.valueOf(mmoney1);
					listitem.put("c1", strjine + "元");
					listitem.put("c2", timep[0]);
					listitem.put("c3", timep[1]);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// A record whose fields fail to read is still added, holding only the keys set
				// before the failure, so the row count matches the array length.
				listMap.add(listitem);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this, listMap,
					R.layout.rollist_item, new String[] { "c1", "c2", "c3" },
					new int[] { R.id.trade_list_item_money,
							R.id.trade_list_item_date, R.id.trade_list_item_time });
			listView.setAdapter(adapter);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Picks a background per row from its position so the list looks like one grouped block. A
		 * lone row gets its own drawable; otherwise the first row gets the head, the last the foot
		 * and the rest the middle one.
		 */
		class NewAdapter extends SimpleAdapter {
			int count;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				// The row count is fixed at construction; the adapter is rebuilt for every new
				// list rather than updated.
				count = data.size();
			}

			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector};

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count == 1) {// ---------------如果item的数目仅有1项---------------------
					view.setBackgroundResource(bg[0]);
				} else {// ------------------------否则-----------------------------------------
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					// With count 3, position 0 gets the head, 1 the middle and 2 the foot; with
					// count 2 no row takes the middle drawable.
					if (count > 2 && (position > 0 && position < count - 1)) {
						view.setBackgroundResource(bg[1]);
					}
					if (position == (count - 1)) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}

				return view;
			}
		}
	}

	/*
	 * 下拉刷新listview
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {
		private ListView listView = (ListView) findViewById(R.id.all_news_list);
		private TextView money;
		private TextView data;
		private TextView time;

		public GetTranslog1(TextView money, TextView data, TextView time) {

			this.money = money;
			this.data = data;
			this.time = time;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			String M_ID = arg0[0];
			String Top = arg0[1];
			String strWhere = arg0[2];
			String start = arg0[3];
			map.put("M_ID", M_ID);
			map.put("Top", Top);
			map.put("strWhere", strWhere);
			map.put("start", start);
			String result = Common.submitPostData(map, "utf-8",
					SERVICE_URL);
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
			// The refresh indicator is stopped before parsing, so it ends even when the reply
			// cannot be parsed; in that case the rows already shown stay.
			PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
			ptrl.refreshFinish(0);
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			String strTime;
			String[] timep;
			String strjine;
			float mmoney;
			float mmoney1;

			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			int len = jsonArray.length();

			for (int i = 0; i < len; i++) {
				Map<String, Object> listitem = new HashMap<String, Object>();
				try {
					strTime = jsonArray.optJSONObject(i).getString("addtime");
					timep = strTime.split(" ");
					strjine = jsonArray.optJSONObject(i).getString("amount");
					mmoney = Float.parseFloat(strjine);
					mmoney1 = Math.abs(mmoney);
					strjine = String.valueOf(mmoney1);
					listitem.put("c1", strjine + "元");
					listitem.put("c2", timep[0]);
					listitem.put("c3", timep[1]);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				listMap.add(listitem);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this, listMap,
					R.layout.rollist_item, new String[] { "c1", "c2", "c3" },
					new int[] { R.id.trade_list_item_money,
							R.id.trade_list_item_date, R.id.trade_list_item_time });
			// The new adapter replaces the old rows entirely, so after a refresh only the first 30
			// records remain and load-more continues from offset 30.
			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			int count;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count == 1) {// ---------------如果item的数目仅有1项---------------------
					view.setBackgroundResource(bg[0]);
				} else {// ------------------------否则-----------------------------------------
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2 && (position > 0 && position < count - 1)) {
						view.setBackgroundResource(bg[1]);
					}
					if (position == (count - 1)) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}

				return view;
			}
		}
	}

	/*
	 * 加载操作
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {
		private ListView listView = (ListView) findViewById(R.id.all_news_list);
		private TextView money;
		private TextView data;
		private TextView time;

		public GetTranslog2(TextView money, TextView data, TextView time) {

			this.money = money;
			this.data = data;
			this.time = time;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			String M_ID = arg0[0];
			String Top = arg0[1];
			String strWhere = arg0[2];
			String start = arg0[3];
			map.put("M_ID", M_ID);
			map.put("Top", Top);
			map.put("strWhere", strWhere);
			map.put("start", start);
			String result = Common.submitPostData(map, "utf-8",
					SERVICE_URL);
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
			PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
			// Load-more is ended first, so the footer stops spinning even if the reply is bad.
			ptrl.loadmoreFinish(0);
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			// Copies the rows already shown so the new page is appended rather than replacing
			// them; SimpleAdapter's getItem returns each row's own map.
			if (listView.getAdapter() != null) {
				for (int k = 0; k < listView.getAdapter().getCount(); k++) {
					listMap.add((Map<String, Object>) listView.getAdapter().getItem(k));
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			String strTime;
			String[] timep;
			String strjine;
			float mmoney;
			float mmoney1;
			
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// The listener already advanced i by 100 when it sent this request, so the step is
				// undone here and the next load-more asks for the same offset again.
				i = i - 100;
				return;
			}

			int len = jsonArray.length();

			// From here i is the loop index; the paging field was only adjusted in the catch
			// above.
			for (int i = 0; i < len; i++) {
				Map<String, Object> listitem = new HashMap<String, Object>();
				try {
					strTime = jsonArray.optJSONObject(i).getString("addtime");
					timep = strTime.split(" ");
					strjine = jsonArray.optJSONObject(i).getString("amount");
					mmoney = Float.parseFloat(strjine);
					mmoney1 = Math.abs(mmoney);
					strjine = String.valueOf(mmoney1);
					listitem.put("c1", strjine + "元");
					listitem.put("c2", timep[0]);
					listitem.put("c3", timep[1]);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				listMap.add(listitem);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this, listMap,
					R.layout.rollist_item, new String[] { "c1", "c2", "c3" },
					new int[] { R.id.trade_list_item_money,
							R.id.trade_list_item_date, R.id.trade_list_item_time });
			// A fresh adapter over the old rows plus the new ones recomputes the row backgrounds
			// for the new count. When new rows arrive, the former last row changes from foot to
			// middle.
			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			int count;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count == 1) {// ---------------如果item的数目仅有1项---------------------
					view.setBackgroundResource(bg[0]);
				} else {// ------------------------否则-----------------------------------------
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2 && (position > 0 && position < count - 1)) {
						view.setBackgroundResource(bg[1]);
					}
					if (position == (count - 1)) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}

				return view;
			}
		}

	}
}
