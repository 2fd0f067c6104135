/*
 * Fetches a member's interest log from a web service and shows it in a pull-to-refresh list.
 * onCreate reads M_ID from the "login" preferences and runs Earn1 for the first 30 rows. Pulling
 * down runs Earn2, which reloads those 30 rows and resets the offset. Pulling up runs Earn3, which
 * asks for 100 rows from offset i and appends them. Each task posts M_ID, Top, strWhere and start
 * off the UI thread, then on the UI thread turns the JSON array into rows keyed c1 and c2 and
 * installs a new adapter on the shared listView.
 */
package com.zenrimex.liandongxunfu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.liandongxunfu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.liandongxunfu.PullToRefreshAndLoad.PullToRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Earn extends Activity {
	private ListView listView;
	private String string;
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getInterestlog";
	/**
	 * Start offset for the next load-more request; it begins at 30 because the first load asks for
	 * 30 rows. After one load-more it is 130, so the next request starts at 130.
	 */
	private int i = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn);
		listView = (ListView) findViewById(R.id.all_news_list);

		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.home_head_home).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Earn.this, MainActivity.class));
						finish();
					}
				});
		SharedPreferences sharedPreferences = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no login value is stored, and that value is still
		// posted as M_ID.
		final String M_ID = sharedPreferences.getString("M_ID", "");
		Earn1 mTask1 = new Earn1(string);
		// Arguments are read by position in doInBackground: M_ID, Top (row count), strWhere (empty
		// here), start (offset).
		mTask1.execute(M_ID, "30", "", "0");

		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				Earn2 earn2 = new Earn2(string);
				earn2.execute(M_ID, "30", "", "0");
				// Set right after the task starts, not when it finishes, because the refresh
				// replaces the list with rows 0 to 29 again.
				i = 30;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				String s = String.valueOf(i);
				Earn3 earn3 = new Earn3(string);
				earn3.execute(M_ID, "100", "", s);
				// Advanced before the response arrives; Earn3 subtracts the 100 again if the reply
				// cannot be parsed, so a retry asks for the same page.
				i = i + 100;
			}
		});
	}

	/**
	 * Initial load: its onPostExecute replaces whatever adapter the list holds with the parsed
	 * rows.
	 */
	public class Earn1 extends AsyncTask<String, Integer, String> {
		private String string;

		public Earn1(String string) {
			super();
			this.string = string;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			// Whatever string this returns is handed to onPostExecute on the UI thread for
			// parsing.
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray1 = null;
			try {
				// Any exception here, such as a reply that is not a JSON array, leaves jsonArray1
				// null, so the method returns and the current list stays on screen.
				jsonArray1 = new JSONArray(result);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (jsonArray1 == null) {
				return;
			}
			int length = jsonArray1.length();
			for (int i = 0; i < length; i++) {
				map = new HashMap<String, Object>();
				// If a key is missing, getString throws JSONException before later puts run. The
				// half-filled map is still added, so the row shows blanks: without addtime the map
				// stays empty, and without interest neither c1 nor c2 is set.
				try {

					String s = jsonArray1.optJSONObject(i).getString("addtime");
					// Keeps only the text before the first space, so a value holding a date and
					// then a time shows just the date. With no space, the whole string is kept.
					String[] name = s.split(" ");
					map.put("c1", jsonArray1.optJSONObject(i).getString(
							"interest") + "元");
					map.put("c2", name[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(map);
			}
			NewAdapter adapter = new NewAdapter(Earn.this, list,
					R.layout.earn_item, new String[] { "c1", "c2"}, new int[] {
							R.id.interest, R.id.trade_list_item_date});
			listView.setAdapter(adapter);
		}

		/**
		 * Picks a row background by the row's place in the list, so the rows look like one grouped
		 * block.
		 */
		class NewAdapter extends SimpleAdapter {
			int count;
			private int bg[] = {R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				// Captured once. This works only because no task changes a list after passing it
				// here; each load builds a fresh adapter instead.
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// One row gets the single-row background. Otherwise row 0 gets the head, the last
				// row the foot, and rows in between the middle. With count 2, position 0 is head
				// and position 1 is foot, because the middle needs count above 2. getView is not
				// called for an empty list.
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

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

	/**
	 * Pull-to-refresh reload: the same request as Earn1, and the list is replaced rather than
	 * appended to.
	 */
	public class Earn2 extends AsyncTask<String, Integer, String> {
		private String string;

		public Earn2(String string) {
			super();
			this.string = string;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Called before parsing so the refresh indicator stops even when the reply is bad and
			// the method returns early.
			pullToRefreshLayout.refreshFinish(0);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray1 = null;
			try {
				jsonArray1 = new JSONArray(result);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (jsonArray1 == null) {
				return;
			}
			int length = jsonArray1.length();
			for (int i = 0; i < length; i++) {
				map = new HashMap<String, Object>();
				try {

					String s = jsonArray1.optJSONObject(i).getString("addtime");
					String[] name = s.split(" ");
					map.put("c1", jsonArray1.optJSONObject(i).getString(
							"interest") + "元");
					map.put("c2", name[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(map);
			}
			NewAdapter adapter = new NewAdapter(Earn.this, list,
					R.layout.earn_item, new String[] { "c1", "c2"}, new int[] {
							R.id.interest, R.id.trade_list_item_date});
			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			int count;
			private int bg[] = {R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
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

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

	/**
	 * Load-more: requests the next page and appends it to the rows already shown.
	 */
	public class Earn3 extends AsyncTask<String, Integer, String> {
		private String string;

		public Earn3(String string) {
			super();
			this.string = string;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Finishes the load-more indicator first, so it stops even on the early return below.
			pullToRefreshLayout.loadmoreFinish(0);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Copies the current rows into the new list so the new page is added after them. The
			// cast works because every adapter set by these tasks is a SimpleAdapter built on
			// maps, and its getItem returns those maps.
			if (listView.getAdapter() != null) {
				for (int j = 0; j < listView.getAdapter().getCount(); j++) {
					list.add((Map<String, Object>) listView.getAdapter().getItem(j));
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray1 = null;
			try {
				jsonArray1 = new JSONArray(result);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Rolls back the offset that onLoadMore advanced, e.g. from 130 to 30, so the next
				// pull-up asks for the same page again.
				i = i - 100;
			}
			if (jsonArray1 == null) {
				return;
			}
			int length = jsonArray1.length();
			// This loop index i hides the activity's offset field i, so the offset is not changed
			// inside the loop.
			for (int i = 0; i < length; i++) {
				map = new HashMap<String, Object>();
				try {

					String s = jsonArray1.optJSONObject(i).getString("addtime");
					String[] name = s.split(" ");
					map.put("c1", jsonArray1.optJSONObject(i).getString(
							"interest") + "元");
					map.put("c2", name[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(map);
			}
			NewAdapter adapter = new NewAdapter(Earn.this, list,
					R.layout.earn_item, new String[] { "c1", "c2"}, new int[] {
							R.id.interest, R.id.trade_list_item_date});
			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			int count;
			private int bg[] = {R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				// Counts the old rows plus the new page, so the head and foot backgrounds move to
				// the new first and last rows of the merged list.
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

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

}
