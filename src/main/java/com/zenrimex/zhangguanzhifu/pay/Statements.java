/*
 * Shows a merchant's statement entries from a web service in a pull-to-refresh list, ten rows per
 * page. onCreate reads M_ID from the "login" preferences and starts a GetTranslog task for offset
 * 0. The refresh gesture resets the offset and clears the list, and load-more advances the offset
 * by 10. GetTranslog posts the form on a background thread, parses the JSON array on the UI
 * thread, appends rows to the shared items list and rebinds NewAdapter. The fields i (offset),
 * flag (which gesture made the request) and items are shared between the listener and every task
 * result.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Statements extends Activity {
	/**
	 * Endpoint built from config.domain; all three task classes post to it.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/mdaybook";

	private ListView listView;
	private NewAdapter adapter;
	private MyProgressDialog progressDialog = null;
	/**
	 * Offset sent as "start": reset to 0 on refresh, raised by 10 on load-more, and lowered by 10
	 * again when a load-more response is not a JSON array.
	 */
	private int i = 0;
	/**
	 * Gesture behind the latest request: 0 initial load, 1 refresh, 2 load-more;
	 * GetTranslog.onPostExecute reads it to pick refreshFinish or loadmoreFinish.
	 */
	private int flag = 0;
	/**
	 * Backing list of NewAdapter; GetTranslog appends to it and the refresh listener clears it.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement);
		listView = (ListView) findViewById(R.id.trade_all_list);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						finish();
					}
				});

		// onPreExecute calls startProgressDialog again, which reuses this dialog because the field
		// is already non-null.
		startProgressDialog();
		SharedPreferences sharedPrefs = getSharedPreferences("login", 0);
		final String M_ID = sharedPrefs.getString("M_ID", "");
		GetTranslog GetTranslog = new GetTranslog();
		// Arguments in order: M_ID, page size "10", empty "_strWhere" filter, start offset.
		GetTranslog.execute(M_ID, "10", "", "0");

		// 实例化刷新控件
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新的操作
				i = 0;
				// Clearing items and rebinding the adapter empties the visible list before the new
				// page arrives.
				items.clear();
				initAdapter();
				// Marks the request as a refresh so the result handler ends the refresh animation.
				flag = 1;
				GetTranslog GetTranslog1 = new GetTranslog();
				GetTranslog1.execute(M_ID, "10", "", i + "");
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				final String i1 = i + "";
				// The offset moves before the request: after the first page, i goes from 0 to 10
				// and "start" is sent as "10".
				i = i + 10;
				flag = 2;
				GetTranslog GetTranslog2 = new GetTranslog();
				GetTranslog2.execute(M_ID, "10", "", i + "");
			}
		});
	}

	/**
	 * SimpleAdapter that picks a head, middle, foot or single-item background from a row's
	 * position.
	 */
	class NewAdapter extends SimpleAdapter {
		private int[] bg = { R.drawable.btn_update_selector,
				R.drawable.btn_list_middle_selector };
		int count;

		public NewAdapter(final Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			// The size is captured once, so positions are classed against the list size at
			// construction; GetTranslog rebuilds the adapter after each appended row to keep this
			// current.
			count = data.size();
		}

		@Override
		public View getView(final int position, final View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// Example with count 4: position 0 gets head, 1 and 2 get middle, 3 gets foot; with
			// count 2 the rows get head and foot.
			if (count == 1) { // 如果只总共一项
				view.setBackgroundResource(bg[0]);
			} else {
				// 改变背景色
				if (position == 0) {
					view.setBackgroundResource(R.drawable.btn_list_head_selector); // 第一项
				}

				if (count > 2) { // 如果大于两项
					if (position > 0 && position < (count - 1)) { // 中间的项数
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
				}

				if (position == count - 1) { // 如果是最后一项
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}

			return view;
		}
	}

	private void initAdapter() {
		// Maps keys c1 to c5, filled in onPostExecute, to the five text views of statement_item.
		adapter = new NewAdapter(this, items, R.layout.statement_item,
				new String[] { "c1", "c2", "c3", "c4", "c5" }, new int[] { R.id.trade_list_item_type,
				R.id.trade_list_item_money, R.id.yue, R.id.trade_list_item_date, R.id.trade_list_item_time });

		listView.setAdapter(adapter);
	}

	public void startProgressDialog() {
		// The dialog is created lazily; stopProgressDialog nulls the field, so the next call
		// builds a new one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The task behind the initial load, refresh and load-more; args follow the order used at each
	 * execute call.
	 */
	public class GetTranslog extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(final String... args) {
			// Form field names sent to the service; the value for "start" is the caller's offset.
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("M_ID", args[0]);
			params1.put("num", args[1]);
			params1.put("_strWhere", args[2]);
			params1.put("start", args[3]);
			String result1 = Common.submitPostData(params1, "utf-8",
					SERVICE_URL);
			return result1;
		}

		@Override
		protected void onPostExecute(final String result) {
			stopProgressDialog();
			// Ends whichever pull animation started this request; flag 0, the initial load, ends
			// none.
			if (flag == 1) {
				PullToRefreshLayout ptrl1 = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
				ptrl1.refreshFinish(0);
			} else if (flag == 2) {
				PullToRefreshLayout ptrl2 = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
				ptrl2.loadmoreFinish(0);
			}
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray1 = null;
			Log.e("result=", result);
			// A body that is not a JSON array is logged, the load-more offset is rolled back so
			// the next pull asks for the same page, and nothing is added.
			try {
				jsonArray1 = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				if (flag == 2) i = i - 10;
			}
			// 返回内容不是有效的JSON数组时不再处理
			if (jsonArray1 == null) {
				return;
			}
			int leng1 = jsonArray1.length();
			// Each row becomes c1 type plus ":", c2 amount plus "元", c3 balance plus "元", and
			// c4/c5 the two halves of uptime split on a space, e.g. "d t" gives "d" and "t".
			for (int i = 0; i < leng1; i++) {
				item = new HashMap<String, Object>();
				try {
					final String uptime = jsonArray1.optJSONObject(i).getString("uptime");
					final String[] time = uptime.split(" ");
					final String type = jsonArray1.optJSONObject(i).getString("type");
					final String jine = jsonArray1.optJSONObject(i).getString("jine");
					final String yue = jsonArray1.optJSONObject(i).getString("yue");
					item.put("c1", type + ":");
					item.put("c2", jine + "元");
					item.put("c3", yue + "元");
					item.put("c4", time[0]);
					item.put("c5", time[1]);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				items.add(item);
				// The adapter is rebuilt after every row, so NewAdapter's count matches
				// items.size() for background selection.
				initAdapter();
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

	}

	/**
	 * Posts with "start" fixed at "0", ends the refresh animation and shows the result in a fresh
	 * list; it touches neither items nor i.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> { //下拉刷新

		@Override
		protected String doInBackground(final String... args) {
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("M_ID", args[0]);
			params1.put("num", args[1]);
			params1.put("_strWhere", args[2]);
			params1.put("start", "0");
			String result1 = Common.submitPostData(params1, "utf-8",
					SERVICE_URL);
			return result1;
		}

		@Override
		protected void onPostExecute(final String result) {
			PullToRefreshLayout ptrl1 = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
			ptrl1.refreshFinish(0);
			// This local list hides the items field, so the shared list and the offset stay as
			// they were.
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray1 = null;
			try {
				jsonArray1 = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int leng1 = jsonArray1.length();
			for (int i = 0; i < leng1; i++) {
				item = new HashMap<String, Object>();
				try {
					final String uptime = jsonArray1.optJSONObject(i).getString("uptime");
					final String[] time = uptime.split(" ");
					final String type = jsonArray1.optJSONObject(i).getString("type");
					final String jine = jsonArray1.optJSONObject(i).getString("jine");
					final String yue = jsonArray1.optJSONObject(i).getString("yue");
					item.put("c1", type + ":");
					item.put("c2", jine + "元");
					item.put("c3", yue + "元");
					item.put("c4", time[0]);
					item.put("c5", time[1]);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				items.add(item);
			}
			// Replacing the adapter drops any rows the previous adapter showed.
			NewAdapter adapter = new NewAdapter(Statements.this, items, R.layout.statement_item,
					new String[] { "c1", "c2", "c3", "c4", "c5" }, new int[] { R.id.trade_list_item_type,
					R.id.trade_list_item_money, R.id.yue, R.id.trade_list_item_date, R.id.trade_list_item_time });

			listView.setAdapter(adapter);

		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Same request as GetTranslog1, including "start" fixed at "0", but ends the load-more
	 * animation instead.
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> { //上拉加载

		@Override
		protected String doInBackground(final String... args) {
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("M_ID", args[0]);
			params1.put("num", args[1]);
			params1.put("_strWhere", args[2]);
			params1.put("start", "0");
			String result1 = Common.submitPostData(params1, "utf-8",
					SERVICE_URL);
			return result1;
		}

		@Override
		protected void onPostExecute(final String result) {
			PullToRefreshLayout ptrl2 = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
			ptrl2.loadmoreFinish(0);
			// Local list hiding the items field; the result replaces the rows on screen rather
			// than adding to them.
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray1 = null;
			try {
				jsonArray1 = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int leng1 = jsonArray1.length();
			for (int i = 0; i < leng1; i++) {
				item = new HashMap<String, Object>();
				try {
					final String uptime = jsonArray1.optJSONObject(i).getString("uptime");
					final String[] time = uptime.split(" ");
					final String type = jsonArray1.optJSONObject(i).getString("type");
					final String jine = jsonArray1.optJSONObject(i).getString("jine");
					final String yue = jsonArray1.optJSONObject(i).getString("yue");
					item.put("c1", type + ":");
					item.put("c2", jine + "元");
					item.put("c3", yue + "元");
					item.put("c4", time[0]);
					item.put("c5", time[1]);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				items.add(item);
			}
			NewAdapter adapter = new NewAdapter(Statements.this, items, R.layout.statement_item,
					new String[] { "c1", "c2", "c3", "c4", "c5" }, new int[] { R.id.trade_list_item_type,
					R.id.trade_list_item_money, R.id.yue, R.id.trade_list_item_date, R.id.trade_list_item_time });

			// Setting a new adapter makes the list show only this response's rows.
			listView.setAdapter(adapter);

		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
