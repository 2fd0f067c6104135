/*
 * Shows one message in full. It reads the MessageID extra set by the list screen and parses it as
 * a long. Only if that succeeds does it run ProgressBarAsyncTask with a count of 1 and a filter on
 * that id. The task shows a loading dialog, posts to the getMessage service in the background,
 * then closes the dialog and fills the title, time and content views from the first element of the
 * returned JSON array. The dialog field is created on start and cleared on stop.
 */
package com.zenrimex.liandongxunfu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MainActivity;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/***********************************************************
 * 消息列表列表详情
 *
 */
public class NewsShow extends Activity {
	/**
	 * Raw id from the intent; null when the extra was not set.
	 */
	String MessageID;
	String M_Title;
	String M_time;
	
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getMessage";

	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this); // 在Activity竖直向上添加Activity

		setContentView(R.layout.activity_news_show);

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

		//  接收之前页面传来的参数
		Intent intent2 = getIntent();
		MessageID = intent2.getStringExtra("MessageID");

		TextView tvNewsTitle = (TextView) findViewById(R.id.news_txt_title);
		TextView tvNewsTime = (TextView) findViewById(R.id.news_txt_time);
		TextView tvNewsContent = (TextView) findViewById(R.id.news_txt_content);

		//消息详情展示
		long messageId;
		try {
			// Parsing to a long means only a number is put into the filter. A null or non-numeric
			// id throws NumberFormatException, and initView returns before any request, with no
			// dialog shown and the views left as laid out.
			messageId = Long.parseLong(MessageID);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		String num = "1";
		// For id 42 the filter is " and M_ID=42".
		String strWhere = " and M_ID=" + messageId;
		ProgressBarAsyncTask pTask = new ProgressBarAsyncTask(tvNewsTitle, tvNewsTime, tvNewsContent);
		pTask.execute(num,strWhere);

	}

	/**
	 * 返回首页点击方法
	 */
	private class btnHistoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsShow.this, MainActivity.class);
			NewsShow.this.startActivity(intent);
			NewsShow.this.finish();
		}
	}

	/**
	 * 返回（上一步）点击方法
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NewsShow.this.finish();
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {
		private TextView tvNewsTitle;
		private TextView tvNewsTime;
		private TextView tvNewsContent;

		public ProgressBarAsyncTask(TextView tvNewsTitle, TextView tvNewsTime, TextView tvNewsContent) {
			this.tvNewsTitle = tvNewsTitle;
			this.tvNewsTime = tvNewsTime;
			this.tvNewsContent = tvNewsContent;
		}

		@Override
		protected void onPreExecute() {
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
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(final String result) {
			// Closed before parsing so an empty or bad response never leaves the dialog on screen.
			stopProgressDialog();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty array means nothing matched; the text views then keep their layout text.
			if (jsonArray == null || jsonArray.length() == 0) {
				return;
			}

			String M_Content = null;
			try {
				// Only the first element is read, matching the count of 1 sent. If a key is
				// missing, values read before it are kept and the rest stay as they were.
				// M_Content then stays null, and setText(null) shows empty text.
				M_Title = jsonArray.optJSONObject(0).getString("M_Title").toString();
				M_time = jsonArray.optJSONObject(0).getString("M_time").toString();
				M_Content = jsonArray.optJSONObject(0).getString("M_content").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			tvNewsTitle.setText(M_Title);
			tvNewsTime.setText(M_time);
			tvNewsContent.setText(M_Content);
		}

	}

	/**
	 * 异步加载对话框
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(NewsShow.this);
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
			progressDialog = null;
		}
	}

}
