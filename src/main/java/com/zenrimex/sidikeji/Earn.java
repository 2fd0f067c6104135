/*
 * Shows a member's interest log in a list filled from a web service over POST. On create it reads
 * the member id from the "login" preferences and fetches 30 records from offset 0. Pulling down
 * repeats that fetch, and pulling up fetches 100 more from the current offset and appends them.
 * Each of the three background tasks sends the same four fields, turns the JSON array reply into
 * rows holding the interest plus "元" and the date part of addtime, and installs a fresh adapter
 * that styles rows as head, middle or foot. The activity field i is the offset shared by the
 * load-more path.
 */
package com.zenrimex.sidikeji;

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

import com.zenrimex.sidikeji.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Earn extends Activity {
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getInterestlog"; // 收益明细
	private ListView listView;
	private String content;
	/**
	 * Start offset for the next load-more. It begins at 30 because the first page holds 30
	 * records, grows by 100 per load-more, is reset to 30 on refresh, and is lowered by 100 again
	 * in Earn3 when the reply does not parse.
	 */
	private int i = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn);
		listView = (ListView) findViewById(R.id.all_news_list);
		
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		findViewById(R.id.home_head_home).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Finishing after starting MainActivity removes this screen from the back
						// stack.
						startActivity(new Intent(Earn.this, MainActivity.class));
						finish();
					}
				});

		SharedPreferences sharedPreferences = getSharedPreferences("login",
				MODE_PRIVATE);
		// Falls back to an empty string when no id is stored, and the request is still sent with
		// it. It is final so the refresh listener can capture it.
		final String M_ID = sharedPreferences.getString("M_ID", "");
		
		Earn1 earn1 = new Earn1(content);
		// The arguments are positional: M_ID, Top, strWhere, start. Here that means 30 records
		// from offset 0 with an empty filter.
		earn1.execute(M_ID, "30", "", "0");
		
		((PullToRefreshLayout) findViewById(R.id.refresh_view))
		.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				Earn2 earn2 = new Earn2(content);
				// A refresh replaces the whole list with the first 30 records again, so paging
				// restarts below.
				earn2.execute(M_ID, "30", "", "0");
				
				i = 30;

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				
				// Example: the first load-more sends start "30" with Top "100", and i becomes 130,
				// so the next one asks for 100 records from 130.
				String j = String.valueOf(i);
				Earn3 earn3 = new Earn3(content);
				earn3.execute(M_ID, "100", "", j);
				// The offset is advanced before the reply arrives, and Earn3 takes the step back
				// if the reply cannot be parsed.
				i = i + 100;

			}
		});
	}
	/**
	 * Initial load. It replaces the list adapter and does not signal the refresh layout.
	 */
	public class Earn1 extends AsyncTask<String, Integer, String> {
		private String content;

		public Earn1(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// Maps the positional execute() arguments onto the form field names the service reads.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String response = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> listItem = new HashMap<String, Object>();
			JSONArray jsonArray = new JSONArray();
			// If the reply is not a JSON array, jsonArray stays empty and the list is set to an
			// adapter with no rows.
			try {
				
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; i++) {
				listItem = new HashMap<String, Object>();
				try {
					
					String addtime = jsonArray.optJSONObject(i).getString(
							"addtime");
					// Only the part before the first space is shown. A value with no space is used
					// whole.
					String[] strSplit = addtime.split(" ");

					listItem.put("c1", jsonArray.optJSONObject(i).getString(
							"interest")+"元");
					listItem.put("c2", strSplit[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The row is added even when a field was missing, so that entry shows up partly
				// filled or blank.
				listItems.add(listItem);

			}
			// Key c1 is bound to the interest view and key c2 to the date view of earn_item.
			NewAdapter newadapter = new NewAdapter(Earn.this,
					listItems, R.layout.earn_item, new String[] { "c1",
							"c2" }, new int[] { R.id.interest,
							R.id.trade_list_item_date });
			listView.setAdapter(newadapter);
			
			
		}

		/**
		 * Picks a background for each row by its position. count is fixed from the data size when
		 * the adapter is built.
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// 得到item的View视图
				View view = super.getView(position, convertView, parent);
				// 根据位置设置每一项的背景
				if (count == 1) {
					// A list of one row gets the standalone background.
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2) {
						// Middle rows exist only with three or more rows. With two rows, row 0
						// gets the head background and row 1 the foot.
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}
					}
					// Example with count 4: the rows come out head, middle, middle, foot.
					if (position == (count - 1)) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}

				}
				return view;
			}
		}
	}

	/**
	 * Pull-to-refresh reload. It matches Earn1 except that it first ends the layout's refresh
	 * state.
	 */
	public class Earn2 extends AsyncTask<String, Integer, String> {
		private String content;

		public Earn2(String content) {
			this.content = content;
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
			String response = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			((PullToRefreshLayout) findViewById(R.id.refresh_view))
					.refreshFinish(0);

			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> listItem = new HashMap<String, Object>();
			JSONArray jsonArray = new JSONArray();
			try {
				
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; i++) {
				listItem = new HashMap<String, Object>();
				try {
					
					String addtime = jsonArray.optJSONObject(i).getString(
							"addtime");
					String[] strSplit = addtime.split(" ");

					listItem.put("c1", jsonArray.optJSONObject(i).getString(
							"interest")+"元");
					listItem.put("c2", strSplit[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listItems.add(listItem);

			}
			NewAdapter newadapter = new NewAdapter(Earn.this,
					listItems, R.layout.earn_item, new String[] { "c1",
							"c2" }, new int[] { R.id.interest,
							R.id.trade_list_item_date });
			listView.setAdapter(newadapter);
			
			
		}

		/**
		 * Gives the same head, middle and foot styling as Earn1's adapter.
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// 得到item的View视图
				View view = super.getView(position, convertView, parent);
				// 根据位置设置每一项的背景
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}
					}
					if (position == (count - 1)) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}

				}
				return view;
			}
		}
	}

	/**
	 * Load-more task. It appends the fetched rows to the rows already shown.
	 */
	public class Earn3 extends AsyncTask<String, Integer, String> {
		private String content;

		public Earn3(String content) {
			this.content = content;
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
			String response = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			((PullToRefreshLayout) findViewById(R.id.refresh_view))
					.loadmoreFinish(0);

			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			// Copies the current rows out of the old adapter so the new page is appended rather
			// than replacing them. The cast relies on every earlier adapter having been built from
			// these maps.
			if (listView.getAdapter() != null) {
				for (int k = 0; k < listView.getAdapter().getCount(); k++) {
					listItems.add((Map<String, Object>) listView.getAdapter().getItem(k));
				}
			}
			Map<String, Object> listItem = new HashMap<String, Object>();
			JSONArray jsonArray = new JSONArray();
			try {
				
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// This i is the activity's offset field, because the loop variable is declared
				// further down. Rolling it back makes the next load-more ask for the same start
				// again.
				i = i - 100;
			}
			int arrayLength = jsonArray.length();
			// This loop variable shadows the activity field i only inside the loop.
			for (int i = 0; i < arrayLength; i++) {
				listItem = new HashMap<String, Object>();
				try {
					
					String addtime = jsonArray.optJSONObject(i).getString(
							"addtime");
					String[] strSplit = addtime.split(" ");

					listItem.put("c1", jsonArray.optJSONObject(i).getString(
							"interest")+"元");
					listItem.put("c2", strSplit[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listItems.add(listItem);

			}
			NewAdapter newadapter = new NewAdapter(Earn.this,
					listItems, R.layout.earn_item, new String[] { "c1",
							"c2" }, new int[] { R.id.interest,
							R.id.trade_list_item_date });
			// The old and new rows go into a new adapter, so count is recomputed and the foot
			// background moves to the new last row.
			listView.setAdapter(newadapter);
			
			
		}

		/**
		 * Gives the same position-based styling as the other two adapters, applied over the
		 * combined list.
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// 得到item的View视图
				View view = super.getView(position, convertView, parent);
				// 根据位置设置每一项的背景
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}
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
