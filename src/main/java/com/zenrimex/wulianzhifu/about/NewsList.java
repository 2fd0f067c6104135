/*
 * Lists messages: on creation it starts a task that shows a loading dialog, posts a count and a
 * where fragment to the getMessage service, and parses the JSON reply into row maps. Only each
 * row's title and time are bound to the list, while the row's message ID is kept in the map under
 * c3. Tapping a row reads that ID back through the adapter and opens NewsShow with it as the
 * MessageID extra. The dialog is created in onPreExecute and dismissed at the start of
 * onPostExecute, so it stays up for the whole request.
 */
package com.zenrimex.wulianzhifu.about;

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

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MainActivity;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.SysApplication;
import com.zenrimex.wulianzhifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsList extends Activity {
	/**
	 * This is the same getMessage endpoint that NewsShow uses; the two screens differ only in the
	 * num and where values they send.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getMessage";
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_list);
		initView();

	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_news_list));

		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());


		ListView lvList = (ListView) findViewById(R.id.all_news_list);
		// Asks for 10 messages with an empty where fragment, passed to the task in that order.
		String num = "10";
		String strWhere = "";
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(lvList);
		asyncTask.execute(num, strWhere);
	}
	/**
	 * The dialog is created lazily and reused while the field is non-null; because
	 * stopProgressDialog clears the field, the next start builds a new one.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}
	/**
	 * A second call does nothing, because the field is already null after the first dismiss.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		private ListView listView;
		public ProgressBarAsyncTask(ListView lvList) {
			this.listView = lvList;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// request.
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			// params[0] becomes num and params[1] becomes _strWhere, matching the order of the
			// execute call in initView.
			param.put("num", params[0]);
			param.put("_strWhere", params[1]);
			String url = SERVICE_URL;
			String charset = "utf-8";
			String result = Common.submitPostData(param, charset, url);
			return result;
		}

		/**
		 * 这里的Result参数就是上面方法的返回值
		 */
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes even when the reply is empty or
			// not valid JSON.
			stopProgressDialog();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A failed parse leaves jsonArray null, which gives a count of 0 and an empty list
			// instead of an exception here.
			int count = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < count; i++) {
				item = new HashMap<String, Object>();
				try {
					item.put("c1", jsonArray.optJSONObject(i).getString("M_Title"));
					item.put("c2", jsonArray.optJSONObject(i).getString("M_time"));
					// c3 is not bound to any view, but it travels in the row map so that the click
					// listener can read the message ID.
					item.put("c3", jsonArray.optJSONObject(i).getString("M_ID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}


			// Only c1 and c2 are bound: the title goes to the state view and the time goes to the
			// time view of newslist_item.
			NewAdapter adapter = new NewAdapter(
					NewsList.this,
					items,
					R.layout.newslist_item, new String[] { "c1", "c2"}, new int[] {R.id.trade_list_item_state,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
			// The listener is set after the adapter, so a tap can only occur once rows exist.
			listView.setOnItemClickListener(clickListener);
		}

		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the row map built in onPostExecute; c3 holds the M_ID
				// string, which is passed to NewsShow as MessageID.
				String MessageID = (String) ((Map<String, String>) parent.getItemAtPosition(position)).get("c3");
				Intent intent = new Intent(NewsList.this, NewsShow.class);
				intent.putExtra("MessageID",MessageID);
				NewsList.this.startActivity(intent);
			}
		};

		class NewAdapter extends SimpleAdapter {
			private int[] bg={R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};//所有选项的背景
			int count;
			public NewAdapter(Context context,
							  List<? extends Map<String, ?>> data, int resource, String[] from,
							  int[] to) {
				super(context, data, resource, from, to);
				// The row count is fixed at construction and decides which background each
				// position gets in getView.
				count=data.size();
			}
			/**
			 * 加载view时调用此方法，按位置设置首、中、尾项的背景
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				// 调用父类的GetView方法
				View view = super.getView(position, convertView, parent);

				// For example, 4 rows give head at 0, middle at 1 and 2, and foot at 3; a single
				// row gets the single-row style.
				if(count==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else {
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

		/**
		 * 这里的Intege参数对应AsyncTask中的第二个参数
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/** 返回主页按钮监听事件 */
	private class btnHistoryClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(NewsList.this, MainActivity.class);
			NewsList.this.startActivity(intent);
			NewsList.this.finish();
		}
	}

	/** 返回按钮监听事件 */
	private class btnBackClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			NewsList.this.finish();
		}
	}


}
