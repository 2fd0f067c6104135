/*
 * Shows the signed-in member's interest log as a list. onCreate starts Earn1 for the first 30
 * records. A pull-down refresh runs Earn2 to fetch those 30 again, and a pull-up load-more runs
 * Earn3 to fetch up to 100 more from the offset held in i. Each task posts its four parameters to
 * SERVICE_URL in the background, turns the returned JSON array into rows with keys c1 and c2, and
 * sets a fresh NewAdapter on the shared listView, whose rows get head, middle, foot or single-item
 * backgrounds.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.lezhikuaifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Earn extends Activity {
	/**
	 * The endpoint is built once from config.domain when the class is initialised, and all three
	 * tasks post to it.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getInterestlog";
	private String string;

	private ListView listView;
	/**
	 * Offset of the next load-more request: it starts at 30 because the first page fetches 30
	 * rows, and each load-more adds 100.
	 */
	private int i = 30;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn);
		listView = (ListView) findViewById(R.id.all_news_list);
		// 返回按钮
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						finish();

					}
				});
		// home按钮
		findViewById(R.id.home_head_home).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						// Starts MainActivity and then finishes this screen, so this screen is not
						// left on the back stack.
						Intent intent = new Intent(Earn.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
		SharedPreferences sharedPreferences = getSharedPreferences("login", 0);
		// The member id comes from the "login" preferences and is empty when it was never stored;
		// the tasks send it as given.
		final String M_ID = sharedPreferences.getString("M_ID", "");
		
		Earn1  earn1 = new Earn1(string);
		// Parameters in order are M_ID, Top (row count), strWhere (left empty) and start (offset);
		// doInBackground reads them by these positions.
		earn1.execute(M_ID,"30","","0");
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				Earn2  earn2 = new Earn2(string);
				earn2.execute(M_ID,"30","","0");
				// Resets the offset so the next load-more requests start=30 again after the first
				// 30 rows.
				i=30;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Trace: the first load-more sends start=30 and Top=100, then i becomes 130; the
				// next sends start=130.
				String start = String.valueOf(i);
						
				Earn3  earn3 = new Earn3(string);
				earn3.execute(M_ID,"100","",start);
				i=i+100;
			}

		});
	}
	 /**
	  * Loads the first page and replaces whatever the list holds.
	  */
	 public class Earn1  extends AsyncTask<String, Integer, String> {
		 
		 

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
			// 参数提交
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			// Common.submitPostData runs here on the worker thread; its returned string is handed
			// to onPostExecute on the UI thread.
			String json = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {	
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();

			JSONArray jSONArray = null;
			try {
				// A response that does not parse leaves jSONArray null, so the method returns and
				// the list keeps its current adapter.
				jSONArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jSONArray == null) {
				return;
			}
			int size = jSONArray.length();
			for (int i = 0; i < size; i++) {
				map = new HashMap<String, Object>();
				try {
					// optJSONObject gives null for an entry that is not an object, so the
					// getString call only works when each entry is a JSON object.
					String addtime = jSONArray.optJSONObject(i).getString(
							"addtime");
					// c2 keeps only the text before the first space of addtime; for "a b" it
					// stores "a".
					String[] addtimes = addtime.split(" ");
					map.put("c1", jSONArray.optJSONObject(i)
							.getString("interest") + "元");
					map.put("c2", addtimes[0]);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// If getString fails, the row is still added, holding whichever keys were already
				// put.
				list.add(map);
			}
			NewAdapter adapter = new NewAdapter(Earn.this, list,
					R.layout.earn_item, new String[] { "c1", "c2" },
					new int[] { R.id.interest,
							R.id.trade_list_item_date });
			
			listView.setAdapter(adapter);


		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * 更改样式 ---单条、首条、中间、末条使用不同背景
		 */
		class NewAdapter extends SimpleAdapter {

			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				// count is taken from the data size at construction, so backgrounds follow the
				// list as passed in.
				count = data.size();
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				view = super.getView(position, view, parent);
				// A single row gets bg[0]; otherwise row 0 gets the head drawable, the last row
				// gets the foot drawable, and rows in between get bg[1].
				if (count == 1) {
					view.setBackgroundResource(bg[0]);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					// With two rows there is no middle: position 0 is the head and position 1 the
					// foot.
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(bg[1]);
						}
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
	 * Same request as Earn1 but run by pull-to-refresh.
	 */
	public class Earn2  extends AsyncTask<String, Integer, String> {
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
			// 参数提交
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String json = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return json;
		}

		/**
		 * refreshFinish is called before parsing, so the refresh indicator stops even when the
		 * result cannot be parsed.
		 */
		@Override
		protected void onPostExecute(String result) {	
			((PullToRefreshLayout) findViewById(R.id.refresh_view))
					.refreshFinish(0);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();

			JSONArray jSONArray = null;
			try {
				jSONArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jSONArray == null) {
				return;
			}
			int size = jSONArray.length();
			for (int i = 0; i < size; i++) {
				map = new HashMap<String, Object>();
				try {
					String addtime = jSONArray.optJSONObject(i).getString(
							"addtime");
					String[] addtimes = addtime.split(" ");
					map.put("c1", jSONArray.optJSONObject(i)
							.getString("interest") + "元");
					map.put("c2", addtimes[0]);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				list.add(map);
			}
			NewAdapter adapter = new NewAdapter(Earn.this, list,
					R.layout.earn_item, new String[] { "c1", "c2" },
					new int[] { R.id.interest,
							R.id.trade_list_item_date });
			
			// Replaces the adapter with only the refreshed rows, dropping any rows added by
			// earlier load-more calls.
			listView.setAdapter(adapter);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * 更改样式 ---单条、首条、中间、末条使用不同背景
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
			public View getView(int position, View view, ViewGroup parent) {
				view = super.getView(position, view, parent);
				if (count == 1) {
					view.setBackgroundResource(bg[0]);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(bg[1]);
						}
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
	  * Fetches the next page for load-more and appends it after the rows already shown.
	  */
	 public class Earn3  extends AsyncTask<String, Integer, String> {
		 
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
			//提交给WebService
			Map<String, String> param = new HashMap<String, String>();
			//参数提交给WebService
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String json = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return json;
		}

		/**
		 * loadmoreFinish is called first, so the loading indicator stops on every result.
		 */
		@Override
		protected void onPostExecute(String result) {
			((PullToRefreshLayout) findViewById(R.id.refresh_view))
					.loadmoreFinish(0);		
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();

			JSONArray jSONArray = null;
			try {
				jSONArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Here i is the activity's offset field, not the loop variable declared below.
				// Subtracting 100 undoes the step taken in onLoadMore, so a failed page is
				// requested again next time.
				i = i - 100;
			}
			if (jSONArray == null) {
				return;
			}
			int size = jSONArray.length();
			for (int i = 0; i < size; i++) {
				map = new HashMap<String, Object>();
				try {
					
					String addtime = jSONArray.optJSONObject(i).getString(
							"addtime");
					String[] addtimes = addtime.split(" ");
					map.put("c1", jSONArray.optJSONObject(i)
							.getString("interest") + "元");
					map.put("c2", addtimes[0]);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				list.add(map);
			}
			// Rows from the current adapter are inserted at indices 0..n-1 in their original
			// order, ahead of the new page. For example, 30 old rows plus 100 new rows give 130
			// rows.
			ListAdapter old = listView.getAdapter();
			if (old != null) {
				for (int j = 0; j < old.getCount(); j++) {
					// The cast holds because every adapter set on listView here is a NewAdapter,
					// built from rows of type Map<String, Object>.
					list.add(j, (Map<String, Object>) old.getItem(j));
				}
			}
			NewAdapter adapter = new NewAdapter(Earn.this, list,
					R.layout.earn_item, new String[] { "c1", "c2" },
					new int[] { R.id.interest,
							R.id.trade_list_item_date });
			// A new adapter is set instead of updating the old one, so count and the head and foot
			// backgrounds are worked out again for the merged list.
			listView.setAdapter(adapter);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		class NewAdapter extends SimpleAdapter {

			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				// As in the other tasks' adapters, count includes the merged old rows, so the foot
				// background moves to the new last row.
				count = data.size();
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				view = super.getView(position, view, parent);
				if (count == 1) {
					view.setBackgroundResource(bg[0]);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(bg[1]);
						}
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
