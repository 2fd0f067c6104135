/*
 * Shows one news message. It reads the message ID from the launching intent. Only if that ID is
 * all digits does it build a filter clause from it and request one row from the getMessage service
 * in the background, under a progress dialog. When the reply arrives, the first element of the
 * returned JSON array supplies the title, time and content that fill three text views.
 */
package com.zenrimex.lezhikuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MainActivity;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;
import com.zenrimex.lezhikuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsShow extends Activity {
	// 发送请求的地址
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getMessage";
	// 进度条
	private MyProgressDialog progressDialog = null;

	/**
	 * Title and time are fields that keep their earlier values if a later reply lacks them;
	 * content is a local in onPostExecute.
	 */
	String M_Title,M_time;
	String MessageID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_show);
		initView();
	}

	private void initView() {
		// 设置标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_news_list));

		// 主页点击事件
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		// 后退点击事件
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		Intent intentForMessageID = getIntent();
		// Same key NewsList uses when it puts the ID in; this is null if the activity was started
		// without that extra.
		MessageID = intentForMessageID.getStringExtra("MessageID");
		
		
		TextView tvNewsTitle = (TextView) findViewById(R.id.news_txt_title);
		TextView tvNewsTime=(TextView) findViewById(R.id.news_txt_time);
		TextView tvNewsContent=(TextView) findViewById(R.id.news_txt_content);
		
		// A missing, empty or non-digit ID stops here: no request runs, no dialog appears, and the
		// text views keep their layout content.
		if (!isNumericId(MessageID)) {
			return;
		}
		String num = "1";
		// The ID is joined into the filter, so ID 42 gives the clause " and M_ID=42"; the digit
		// check above limits what can appear after the equals sign.
		String _strWhere = " and M_ID="+MessageID;
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(tvNewsTitle,tvNewsTime,tvNewsContent);
		asyncTask.execute(new String[] { num, _strWhere });

	}

	/**
	 * Returns true only for a non-empty string of ASCII digits: "0042" passes, while "-1", "4 2"
	 * and "" fail.
	 */
	private static boolean isNumericId(String id) {
		if (id == null || id.length() == 0) {
			return false;
		}
		for (int i = 0; i < id.length(); i++) {
			char c = id.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	public void startProgressDialog() {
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
	 * 异步加载新闻详情并显示
	 * 
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {
		private TextView tvNewsTitle,tvNewsTime,tvNewsContent;
		

		public ProgressBarAsyncTask(TextView tvNewsTitle,TextView tvNewsTime,TextView tvNewsContent) {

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
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog closes before parsing, whatever the reply holds.
			stopProgressDialog();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
           String  M_Content= null;
			// Only the first element is read. An empty array or a failed parse leaves M_Content
			// null and the title and time fields as they were.
			if (jsonArray != null && jsonArray.length() > 0) {
			try {
				// If a key is missing, getString throws and the values after it in this block are
				// not set.
				M_Title= jsonArray.optJSONObject(0).getString("M_Title").toString();
				M_time= jsonArray.optJSONObject(0).getString("M_time").toString();
				M_Content= jsonArray.optJSONObject(0).getString("M_content").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
			// These three setText calls run even when nothing was parsed.
			tvNewsTitle.setText(M_Title);
			tvNewsTime.setText(M_time);
			tvNewsContent.setText(M_Content);
			

		}
	}

	// 设置“主页”图标点击事件
	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsShow.this, MainActivity.class);
			startActivity(intent);
			NewsShow.this.finish();
		}
	}

	// 设置“返回”图标点击事件
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NewsShow.this.finish();
		}
	}

}
