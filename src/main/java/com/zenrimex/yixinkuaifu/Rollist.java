/*
 * Transfer history screen. A spinner chooses between incoming records (type 0 or 3) and outgoing
 * ones (type 1). Each selection runs GetTranslog for the first 30 rows and installs a
 * pull-to-refresh listener for that type. Pulling down runs GetTranslog1, which reloads the first
 * 30 rows. Pulling up runs GetTranslog2, which fetches 100 rows from offset i and appends them to
 * the rows already shown. All three tasks post the same fields to getTranslog and turn each JSON
 * record into a row holding the absolute amount with 元, the date and the time. Each task has its
 * own adapter that picks a row background by position. Field i is the paging offset shared by
 * these handlers.
 */
package com.zenrimex.yixinkuaifu;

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

import com.zenrimex.yixinkuaifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/* 转账记录列表界面 */
public class Rollist extends Activity {

	private ArrayAdapter<String> adapter;
	/**
	 * Spinner labels; position 0 is 转入 and position 1 is 转出, matching the branches in
	 * onItemSelected.
	 */
	private List<String> list = new ArrayList<String>();
	private Spinner mySpinner;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getTranslog";
	private String back;
	/**
	 * Offset of the next load-more request. It starts at 30 because the first page is 30 rows. For
	 * example, after a selection i is 30; the first load-more asks for start=30 and i becomes 130;
	 * the next asks for start=130.
	 */
	private int i = 30;

	/**
	 * Pull-to-refresh variant. It ends the refresh animation and then replaces the list with
	 * freshly fetched rows.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {

		/**
		 * Field initialisers run when the task is constructed on the UI thread, so the list view
		 * is looked up then rather than in the background step.
		 */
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
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			// The four execute arguments map in order to member id, row count (Top), filter clause
			// (strWhere) and start offset.
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// refreshFinish runs before parsing, so the refresh indicator stops even when the
			// reply cannot be parsed. In that case the old rows stay on screen.
			pullToRefreshLayout.refreshFinish(0);
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {

				e.printStackTrace();
				return;
			}

			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, Object>();
				try {
					// addtime is split on spaces. The first piece is shown as the date and the
					// second as the time.
					String s = jsonArray.optJSONObject(i).getString("addtime");
					String date[] = s.split(" ");
					String str = jsonArray.optJSONObject(i).getString("amount");

					// The sign is dropped and the float is re-printed. For example, "-25.5"
					// becomes "25.5元" and "100" becomes "100.0元".
					float f = Float.parseFloat(str);
					float f1 = Math.abs(f);
					String g = String.valueOf(f1);// 交易金额

					map.put("c1", g + "元"); // 交易金额
					map.put("c2", (date[0])); // 交易日期
					map.put("c3", (date[1])); // 交易时间
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// The map is added even after a JSONException. A record missing addtime or amount
				// therefore shows as a blank row, because c1 to c3 are only put after both reads
				// succeed.
				list.add(map);

			}
			NewAdapter adapter = new NewAdapter(Rollist.this, list, R.layout.rollist_item,
					new String[] { "c1", "c2", "c3" },
					new int[] { R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_time });

			listView.setAdapter(adapter);
		}

		/**
		 * Chooses each row's background from the row count taken at construction. A single row
		 * gets the update selector. Otherwise row 0 gets the head selector, the last row gets the
		 * foot selector and the rows between get the middle selector. For example, with 3 rows the
		 * order is head, middle, foot; with 2 rows it is head, foot.
		 */
		class NewAdapter extends SimpleAdapter {
			private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
					int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				if (count == 1) {
					v.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0)
						v.setBackgroundResource(R.drawable.btn_list_head_selector);
					// The count > 2 test is needed because with two rows there is no middle row.
					if ((count > 2) && (position > 0) && (position < count - 1))
						v.setBackgroundResource(R.drawable.btn_list_middle_selector);
					if (position == count - 1)
						v.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
				return v;
			}
		}

	}

	/**
	 * Load-more variant. It copies the rows already in the list, appends the fetched page, and
	 * installs a new adapter over the combined list.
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
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Ends the pull-up animation before parsing, so it stops even on a bad reply.
			pullToRefreshLayout.loadmoreFinish(0);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			if (listView.getAdapter() != null) {
				for (int k = 0; k < listView.getAdapter().getCount(); k++) {
					// SimpleAdapter.getItem returns the element of its data list, which here is
					// always one of the row maps built by these tasks, so the cast holds.
					list.add((Map<String, Object>) listView.getAdapter().getItem(k));
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {

				e.printStackTrace();
				// onLoadMore already advanced i by 100 before this task ran, so a failed parse
				// rolls it back. For example, a request for start=30 leaves i at 130, and the
				// failure returns it to 30 so the next pull asks for the same page.
				i = i - 100;
				return;
			}

			int count = jsonArray.length();
			// This loop variable shadows the paging field i; the field is not touched here.
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, Object>();
				try {
					String s = jsonArray.optJSONObject(i).getString("addtime");
					String date[] = s.split(" ");
					String str = jsonArray.optJSONObject(i).getString("amount");

					float f = Float.parseFloat(str);
					float f1 = Math.abs(f);
					String g = String.valueOf(f1);// 交易金额

					map.put("c1", g + "元"); // 交易金额
					map.put("c2", (date[0])); // 交易日期
					map.put("c3", (date[1])); // 交易时间
				} catch (JSONException e) {

					e.printStackTrace();
				}
				list.add(map);

			}
			NewAdapter adapter = new NewAdapter(Rollist.this, list, R.layout.rollist_item,
					new String[] { "c1", "c2", "c3" },
					new int[] { R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_time });

			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
					int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				if (count == 1) {
					v.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0)
						v.setBackgroundResource(R.drawable.btn_list_head_selector);
					if ((count > 2) && (position > 0) && (position < count - 1))
						v.setBackgroundResource(R.drawable.btn_list_middle_selector);
					if (position == count - 1)
						v.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
				return v;
			}
		}

	}

	/**
	 * Initial load for a spinner selection. Unlike the refresh and load-more variants, it never
	 * touches the pull-to-refresh layout.
	 */
	public class GetTranslog extends AsyncTask<String, Integer, String> {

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
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {

				e.printStackTrace();
				// Clearing the adapter on a bad reply keeps rows of the previously selected type
				// from staying on screen.
				listView.setAdapter(null);
				return;
			}

			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, Object>();
				try {
					String s = jsonArray.optJSONObject(i).getString("addtime");
					String date[] = s.split(" ");
					String str = jsonArray.optJSONObject(i).getString("amount");

					float f = Float.parseFloat(str);
					float f1 = Math.abs(f);
					String g = String.valueOf(f1);// 交易金额

					map.put("c1", g + "元"); // 交易金额
					map.put("c2", (date[0])); // 交易日期
					map.put("c3", (date[1])); // 交易时间
				} catch (JSONException e) {

					e.printStackTrace();
				}
				list.add(map);

			}
			NewAdapter adapter = new NewAdapter(Rollist.this, list, R.layout.rollist_item,
					new String[] { "c1", "c2", "c3" },
					new int[] { R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_time });

			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				if (count == 1) {
					v.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0)
						v.setBackgroundResource(R.drawable.btn_list_head_selector);
					if ((count > 2) && (position > 0) && (position < count - 1))
						v.setBackgroundResource(R.drawable.btn_list_middle_selector);
					if (position == count - 1)
						v.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
				return v;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollist);
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		// final so the anonymous listeners below can capture it.
		final String M_ID = sp.getString("M_ID", "");

		this.findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rollist.this.finish();
			}
		});

		list.add("转入");
		list.add("转出");

		mySpinner = (Spinner) findViewById(R.id.spiner_roll);
		// Both layouts are platform resources from android.R, not this app's own.
		adapter = new ArrayAdapter<String>(this, android.R.layout.browser_link_context_header, list);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		mySpinner.setAdapter(adapter);

		// These views are looked up in this activity's layout and handed to each task.
		final TextView money = (TextView) findViewById(R.id.trade_list_item_money);
		final TextView data = (TextView) findViewById(R.id.trade_list_item_date);
		final TextView time = (TextView) findViewById(R.id.trade_list_item_time);

		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Switching type restarts paging, matching the 30 rows the fresh GetTranslog
				// requests.
				i = 30;
				if (position == 0) {
					GetTranslog asyncTask = new GetTranslog(money, data, time);
					asyncTask.execute(M_ID, "30", "and (type='0' or type = '3')", "0");

					PullToRefreshLayout pl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
					// The listener is replaced on every selection, so refresh and load-more always
					// use the filter of the type currently selected.
					pl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
							// 下拉刷新操作
							GetTranslog1 asyncTask = new GetTranslog1(money, data, time);
							asyncTask.execute(M_ID, "30", "and (type='0' or type = '3')", "0");
							// Setting i right after starting the task is enough, because the
							// paging offset only matters to the next load-more.
							i = 30;

						}

						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							// 加载操作
							String start = String.valueOf(i);
							GetTranslog2 getTranslog = new GetTranslog2(money, data, time);
							getTranslog.execute(M_ID, "100", "and (type='0' or type = '3')", start);
							// i advances as soon as the request is sent, not when it succeeds.
							// GetTranslog2 subtracts 100 again if the reply fails to parse.
							i = i + 100;
						}
					});
				} else {
					GetTranslog asyncTask1 = new GetTranslog(money, data, time);
					// Outgoing records use the type='1' filter; the Top and start values match the
					// incoming branch.
					asyncTask1.execute(M_ID, "30", "and type='1'", "0");

					PullToRefreshLayout pl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
					pl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
							// 下拉刷新操作
							GetTranslog1 asyncTask1 = new GetTranslog1(money, data, time);
							asyncTask1.execute(M_ID, "30", "and type='1'", "0");

							i = 30;
						}

						@Override
						public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
							// 加载操作
							String start = String.valueOf(i);
							GetTranslog2 getTranslog2 = new GetTranslog2(money, data, time);
							getTranslog2.execute(M_ID, "100", "and type='1'", start);
							i = i + 100;

						}
					});
				}
				// Shows the spinner whenever any item is selected. onNothingSelected does the
				// same.
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

	}

}
