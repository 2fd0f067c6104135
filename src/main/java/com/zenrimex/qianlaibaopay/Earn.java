/*
 * Shows the logged-in member's interest log as a list, fetched from the getInterestlog web
 * service. onCreate reads the member id from preferences and starts Earn1, which loads the first
 * 30 rows. The pull-to-refresh listener starts Earn2 to reload that first page, or Earn3 to fetch
 * the next 100 rows from the running offset `i`. All three tasks send the same four-field POST and
 * turn each JSON object into a two-column row. Each then installs a new NewAdapter on the shared
 * `listView`. Earn2 and Earn3 also end the layout's refresh or load-more indicator.
 */
package com.zenrimex.qianlaibaopay;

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

import com.zenrimex.qianlaibaopay.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

//收益列表模块
public class Earn extends Activity {
	/**
	 * Built once from config.domain when the class loads; every task posts to this one endpoint.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getInterestlog";
	private String string;
	/**
	 * Start offset for the next load-more request. It begins at 30 because the first page asks for
	 * 30 rows from offset 0, and each load-more then adds 100, giving offsets 30, 130, 230 and so
	 * on.
	 */
	private int i = 30;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn);

		listView = (ListView) findViewById(R.id.all_news_list); // 获取自定义布局文件中的listView

		// 返回
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();

					}
				});

		// home
		findViewById(R.id.home_head_home).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(Earn.this, MainActivity.class));
						finish();
					}
				});

		// The member id comes from the "login" preferences; when it is absent the empty string is
		// sent as M_ID.
		SharedPreferences sp = Earn.this.getSharedPreferences("login",
				Earn.this.MODE_PRIVATE);
		final String M_ID = sp.getString("M_ID", "");

		// First page: Top 30 rows starting at 0, with an empty filter; the result replaces
		// whatever the list shows.
		Earn1 earn = new Earn1(string);
		earn.execute(M_ID, "30", "", "0");

		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh repeats the first-page request and resets the offset, so the next
				// load-more continues right after those 30 rows again.
				Earn2 earn = new Earn2(string);
				earn.execute(M_ID, "30", "", "0");
				i = 30;

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				String s = String.valueOf(i);
				Earn3 earn = new Earn3(string);
				earn.execute(M_ID, "100", "", s);
				// The offset advances on the UI thread right after execute, before any response
				// arrives; Earn3 takes the 100 back off if its response does not parse as an
				// array.
				i = i + 100;
			}
		});

	}

	/**
	 * Initial load: posts the request off the UI thread, then builds a fresh row list and adapter
	 * on the UI thread.
	 */
	public class Earn1 extends AsyncTask<String, Integer, String> {
		private String string;

		public Earn1(String string) {
			this.string = string;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// The params are read by position: member id, row count, filter text, start offset,
			// each sent under the key the service expects.
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("Top", params[1]);
			map.put("strWhere", params[2]);
			map.put("start", params[3]);
			String json = Common.submitPostData(map, "utf-8", SERVICE_URL);

			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			Map<String, Object> map = null;

			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

			// 将从后台获取的数据拼成listView所需要的数据格式
			JSONArray jsonArray = null;
			try {
				// A response that is not a JSON array throws here, which leaves jsonArray null, so
				// the list keeps its current content.
				jsonArray = new JSONArray(result);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// 返回内容不是数组时不更新列表
			if (jsonArray == null) {
				return;
			}
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				map = new HashMap<String, Object>();
				try {
					// For each object, addtime keeps only the text before its first space and
					// interest gets "元" appended. If a key is missing, getString throws and the
					// map keeps only what was put before the failure.
					String addTime = jsonArray.optJSONObject(i).getString(
							"addtime");

					String[] dateString = addTime.split(" ");

					map.put("c1", jsonArray.optJSONObject(i)
							.getString("interest")
							+ "元");
					map.put("c2", dateString[0]);

				} catch (JSONException e) {

					e.printStackTrace();
				}

				// The map is added even when reading its fields failed, so the list has one row
				// per array element.
				data.add(map);
			}

			NewAdapter adapter = new NewAdapter(Earn.this, data,
					R.layout.earn_item, new String[] { "c1", "c2" },
					new int[] { R.id.interest, R.id.trade_list_item_date }); // 初始化返回一个新的adapter事例。
			listView.setAdapter(adapter); // 为listView添加数据集配器

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Chooses each row's background from its position so the rows draw as one grouped block;
		 * count is fixed from the list size at construction.
		 */
		class NewAdapter extends SimpleAdapter {

			private int[] bg = { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count = 0;

			public NewAdapter(Context context, List<? extends Map<String, ?>> d,
					int resource, String[] from, int[] to) {
				super(context, d, resource, from, to);
				count = d.size();
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				// With one row it gets the single-row style. With two rows, position 0 gets the
				// head style and position 1 the foot style. With three rows, 0 is head, 1 is
				// middle and 2 is foot.
				if (count == 1) {
					v.setBackgroundResource(R.drawable.btn_update_selector);
				} else {

					if (position == 0)
						v.setBackgroundResource(R.drawable.btn_list_head_selector);
					if (count > 2 && position > 0 && position < count - 1) {
						v.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					;
					if (position == count - 1)
						v.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
				;
				return v;
			}

		}
	}

	/**
	 * Pull-to-refresh reload: the same request as Earn1, and its result also replaces the list.
	 */
	public class Earn2 extends AsyncTask<String, Integer, String> {
		private String string;

		public Earn2(String string) {
			this.string = string;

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
			String json = Common.submitPostData(map, "utf-8", SERVICE_URL);

			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			// The refresh indicator is ended before parsing, so it stops even when the response
			// cannot be used.
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			pullToRefreshLayout.refreshFinish(0);

			Map<String, Object> map = null;

			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

			// 将从后台获取的数据拼成listView所需要的数据格式
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// 返回内容不是数组时不更新列表
			if (jsonArray == null) {
				return;
			}
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				map = new HashMap<String, Object>();
				try {
					String addTime = jsonArray.optJSONObject(i).getString(
							"addtime");

					String[] dateString = addTime.split(" ");

					map.put("c1", jsonArray.optJSONObject(i)
							.getString("interest")
							+ "元");
					map.put("c2", dateString[0]);

				} catch (JSONException e) {

					e.printStackTrace();
				}

				data.add(map);
			}

			NewAdapter adapter = new NewAdapter(Earn.this, data,
					R.layout.earn_item, new String[] { "c1", "c2" },
					new int[] { R.id.interest, R.id.trade_list_item_date }); // 初始化返回一个新的adapter事例。
			listView.setAdapter(adapter); // 为listView添加数据集配器

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		class NewAdapter extends SimpleAdapter {

			private int[] bg = { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count = 0;

			public NewAdapter(Context context, List<? extends Map<String, ?>> d,
					int resource, String[] from, int[] to) {
				super(context, d, resource, from, to);
				count = d.size();
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				if (count == 1) {
					v.setBackgroundResource(R.drawable.btn_update_selector);
				} else {

					if (position == 0)
						v.setBackgroundResource(R.drawable.btn_list_head_selector);
					if (count > 2 && position > 0 && position < count - 1) {
						v.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					;
					if (position == count - 1)
						v.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
				;
				return v;
			}

		}
	}

	/**
	 * Load-more: fetches the next page and appends it after the rows already shown.
	 */
	public class Earn3 extends AsyncTask<String, Integer, String> {
		private String string;

		public Earn3(String string) {
			this.string = string;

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
			String json = Common.submitPostData(map, "utf-8", SERVICE_URL);

			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			// The load-more indicator is ended first, whether or not the response parses.
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			pullToRefreshLayout.loadmoreFinish(0);

			Map<String, Object> map = null;

			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// Existing rows are copied in display order from the current adapter, so the new page
			// lands after them.
			if (listView.getAdapter() != null) {
				for (int k = 0; k < listView.getAdapter().getCount(); k++) {
					data.add((Map<String, Object>) listView.getAdapter().getItem(k));
				}
			}

			// 将从后台获取的数据拼成listView所需要的数据格式
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e2) {
				e2.printStackTrace();
				// This `i` is the activity's offset field, since the loop's own `i` is declared
				// later. Undoing the earlier +100 makes the next load-more retry the same start,
				// for example 30 again instead of 130.
				i = i - 100;
			}
			// 返回内容不是数组时不更新列表
			if (jsonArray == null) {
				return;
			}
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				map = new HashMap<String, Object>();
				try {
					String addTime = jsonArray.optJSONObject(i).getString(
							"addtime");

					String[] dateString = addTime.split(" ");

					map.put("c1", jsonArray.optJSONObject(i)
							.getString("interest")
							+ "元");
					map.put("c2", dateString[0]);

				} catch (JSONException e) {

					e.printStackTrace();
				}

				data.add(map);
			}

			// The new adapter counts old plus new rows, so the foot background moves to the new
			// last row.
			NewAdapter adapter = new NewAdapter(Earn.this, data,
					R.layout.earn_item, new String[] { "c1", "c2" },
					new int[] { R.id.interest, R.id.trade_list_item_date }); // 初始化返回一个新的adapter事例。
			listView.setAdapter(adapter); // 为listView添加数据集配器

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		class NewAdapter extends SimpleAdapter {

			private int[] bg = { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count = 0;

			public NewAdapter(Context context, List<? extends Map<String, ?>> d,
					int resource, String[] from, int[] to) {
				super(context, d, resource, from, to);
				count = d.size();
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				if (count == 1) {
					v.setBackgroundResource(R.drawable.btn_update_selector);
				} else {

					if (position == 0)
						v.setBackgroundResource(R.drawable.btn_list_head_selector);
					if (count > 2 && position > 0 && position < count - 1) {
						v.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					;
					if (position == count - 1)
						v.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
				;
				return v;
			}

		}
	}

}
