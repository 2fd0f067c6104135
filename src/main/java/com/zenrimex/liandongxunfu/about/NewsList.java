/*
 * Shows the message list. On creation it runs ProgressBarAsyncTask, which shows a loading dialog
 * and posts a count of 10 and an empty filter to the getMessage service off the main thread. Back
 * on the main thread it closes the dialog, turns the JSON array into one map per message and binds
 * them to the list. Each row keeps the message id under c3 without displaying it, and tapping a
 * row opens NewsShow with that id. The dialog lives in one field that startProgressDialog creates
 * on demand and stopProgressDialog releases.
 */
package com.zenrimex.liandongxunfu.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MainActivity;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsList extends Activity {
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getMessage";
	/**
	 * Null while no dialog is open.
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this); // 在Activity竖直向上添加Activity

		setContentView(R.layout.activity_news_list);

		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// 当前界面标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_news_list));

		// 返回首页按钮
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		// 返回按钮
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		//消息列表展示
		ListView lvList = (ListView) findViewById(R.id.all_news_list);
		String num = "10";
		// Passed to execute in this order because doInBackground reads num from params[0] and
		// _strWhere from params[1].
		String strWhere = "";
		ProgressBarAsyncTask pTask = new ProgressBarAsyncTask(lvList);
		pTask.execute(num, strWhere);
	}

	/**
	 * 返回首页点击方法
	 */
	private class btnHistoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsList.this, MainActivity.class);
			NewsList.this.startActivity(intent);
			NewsList.this.finish();
		}
	}

	/**
	 * 返回（上一步）点击方法
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NewsList.this.finish();
		}
	}

	/**
	 * 异步加载消息列表并填充到列表控件
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private ListView listView;

		public ProgressBarAsyncTask(ListView lvList) {
			this.listView = lvList;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request, so the dialog is visible while
			// doInBackground works.
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("num", params[0]);
			param.put("_strWhere", params[1]);
			String jsContent = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return jsContent;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(final String result) {
			// Dismissed first so the dialog closes even when parsing fails and the method returns
			// early.
			stopProgressDialog();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();

			JSONArray jsonArray = null;
			try {
				// A response that is not a JSON array leaves jsonArray null, and the list gets no
				// adapter.
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonArray == null) {
				return;
			}
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				item = new HashMap<String, Object>();
				// If a key is missing, the map keeps the values read before it and is still added.
				// c3 may then be absent, and tapping that row passes a null MessageID.
				try {
					item.put("c1", jsonArray.optJSONObject(i).getString("M_Title"));
					item.put("c2", jsonArray.optJSONObject(i).getString("M_time"));
					item.put("c3", jsonArray.optJSONObject(i).getString("M_ID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}
			// Only title and time are displayed; c3 stays in each row map for the click listener.
			NewAdapter adapter = new NewAdapter(NewsList.this, items, R.layout.newslist_item,
					new String[] { "c1", "c2" }, new int[] {
							R.id.trade_list_item_state, R.id.trade_list_item_time });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this.clickListener);
		}

		/**
		 * 按行的位置设置列表项背景（首行、中间行、末行）
		 */
		class NewAdapter extends SimpleAdapter {
			private int[] bg = { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count = 0;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
							  int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);

				// Captured once. The list is not changed afterwards in this class, so the count
				// stays equal to the row count.
				count = data.size();
			}

			/**
			 * Example for 3 rows: row 0 gets head, row 1 middle, row 2 foot. A lone row gets
			 * btn_update_selector. Every position gets a background, so recycled views never keep
			 * a stale one.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}

					if (count > 2) {
						if (position > 0 && position < (count - 1)) {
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

		/**
		 * getItemAtPosition returns the row map built in onPostExecute, which is why the map cast
		 * and the c3 lookup work.
		 */
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
				String MessageID = map.get("c3");// M_ID
				Intent intent = new Intent(NewsList.this, NewsShow.class);
				intent.putExtra("MessageID", MessageID);
				NewsList.this.startActivity(intent);//不需要返回值
			}
		};

	}

	/**
	 * 异步加载对话框
	 */
	public void startProgressDialog() {
		// Created and given its message once per open cycle; calling again before a stop re-shows
		// the same dialog.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(NewsList.this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	/**
	 * 关闭加载对话框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next start build a new dialog rather than reuse the
			// dismissed one.
			progressDialog = null;
		}
	}
}
