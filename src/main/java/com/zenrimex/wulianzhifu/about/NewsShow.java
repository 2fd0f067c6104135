/*
 * Shows one message: it reads the MessageID extra and appends it to a where fragment. It then
 * requests a single record from the getMessage service while a loading dialog is shown. Title,
 * time and content are taken from the first object of the JSON reply and placed in three text
 * views. The dialog is created in onPreExecute and dismissed first thing in onPostExecute.
 */
package com.zenrimex.wulianzhifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MainActivity;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.SysApplication;
import com.zenrimex.wulianzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 名称 ： Activity/NewsShow<br/>
 * 描述 ： 新闻详情页面<br/>
 */
public class NewsShow extends Activity {
	/**
	 * M_Title and M_time are filled only in onPostExecute and are null until a reply has been
	 * parsed.
	 */
	String MessageID;
	String M_Title,M_time;
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getMessage";
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_show);
		initView();

	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_news_list));
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		// If the activity is started without this extra, the value is null, and the concatenation
		// below yields " and M_ID=null".
		MessageID=this.getIntent().getStringExtra("MessageID");
		TextView tvNewsTitle = (TextView) findViewById(R.id.news_txt_title);
		TextView tvNewsTime = (TextView) findViewById(R.id.news_txt_time);
		TextView tvNewsContent = (TextView) findViewById(R.id.news_txt_content);
		String num = "1";
		// For example, a MessageID of "42" sends _strWhere " and M_ID=42" together with num "1".
		String strWhere = " and M_ID="+MessageID;
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(tvNewsTitle,tvNewsTime,tvNewsContent);
		asyncTask.execute(num, strWhere);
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
		protected void onPreExecute()
		{
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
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
			stopProgressDialog();
			JSONArray jsonArray = null;
			try {
				// A null result skips parsing, which leaves jsonArray null for the guard below.
				if (result != null)
					jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String M_Content = null;
			try {
				// The guard requires the first element to exist and be an object; otherwise the
				// title, time and content stay null.
				if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
				NewsShow.this.M_Title = jsonArray.optJSONObject(0).getString("M_Title").toString();
				NewsShow.this.M_time = jsonArray.optJSONObject(0).getString("M_time").toString();
				M_Content = jsonArray.optJSONObject(0).getString("M_content").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The text views are set even when loading failed; in that case they receive null,
			// which a TextView shows as empty text.
			tvNewsTitle.setText(NewsShow.this.M_Title);
			tvNewsTime.setText(NewsShow.this.M_time);
			tvNewsContent.setText(M_Content);
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}
	}

	/** 返回主页按钮监听事件 */
	private class btnHistoryClickListener implements android.view.View.OnClickListener {
		/**
		 * Opens the home page and finishes this detail screen.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(NewsShow.this, MainActivity.class);
			NewsShow.this.startActivity(intent);
			NewsShow.this.finish();
		}
	}

	/** 返回按钮监听事件 */
	private class btnBackClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			NewsShow.this.finish();
		}
	}
}
