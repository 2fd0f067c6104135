/*
 * Shows one message's title, time and content, chosen by the MessageID extra that NewsList sends.
 * initView parses that id to a number and starts ProgressBarAsyncTask with a count of 1 and a
 * filter on M_ID. The task shows a progress dialog and posts to the same getMessage endpoint off
 * the main thread. It then dismisses the dialog and fills the three text views from the first
 * object in the returned JSON array.
 */
package com.zenrimex.xingfubao.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MainActivity;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.SysApplication;
import com.zenrimex.xingfubao.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsShow extends Activity {

	String MessageID;
	private MyProgressDialog progressDialog = null;
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getMessage";
	
	/**
	 * These are fields rather than locals, so they keep their earlier values, null at first, when
	 * a response has no usable first object.
	 */
	String M_Title;
	String M_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_show);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) this.findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_news_list));

		Button btnHistory = (Button) this.findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		MessageID = getIntent().getStringExtra("MessageID");

		TextView tvNewsTitle = (TextView) this.findViewById(R.id.news_txt_title);
		TextView tvNewsTime = (TextView) this.findViewById(R.id.news_txt_time);
		TextView tvNewsContent = (TextView) this.findViewById(R.id.news_txt_content);

		long messageId;
		try {
			// A null id passes null to parseLong, which throws NumberFormatException just as
			// non-numeric text does. Both cases return early, so no request is sent and the dialog
			// never appears.
			messageId = Long.parseLong(MessageID == null ? null : MessageID.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		String num = "1";
		// The parsed long is appended instead of the raw extra, so only a number reaches the
		// filter. An extra of " 12 " trims to 12 and gives " and M_ID=12".
		String strWhere = " and M_ID="+messageId;

		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(tvNewsTitle,tvNewsTime,tvNewsContent);

		asyncTask.execute(new String[] { num, strWhere });
	}

	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * Setting the field to null after dismiss lets startProgressDialog create a fresh dialog the
	 * next time.
	 */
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

		public ProgressBarAsyncTask(TextView tvNewsTitle,
				TextView tvNewsTime, TextView tvNewsContent) {

			this.tvNewsTitle = tvNewsTitle;
			this.tvNewsTime = tvNewsTime;
			this.tvNewsContent = tvNewsContent;
		}

		@Override
		protected void onPreExecute() {
			// when start init dailog
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... params) {

			// 准备POST数据
			Map<String, String> param = new HashMap<String, String>();
			param.put("num", params[0]);
			param.put("_strWhere", params[1]);
			return Common.submitPostData(param, "utf-8",
					SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			// when finish dailog destory
			stopProgressDialog();

			JSONArray jsonArray = null;

			try {
				// A null result skips parsing and leaves jsonArray null, so the lookups below are
				// skipped too.
				if (result != null)
					jsonArray = new JSONArray(result);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String M_Content = null;
			
			try {
				// Only the first object is read. A missing key throws and keeps whatever fields
				// were assigned before it.
				if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
				M_Title = jsonArray.optJSONObject(0)
						.getString("M_Title").toString();
				M_time = jsonArray.optJSONObject(0)
						.getString("M_time").toString();
				M_Content = jsonArray.optJSONObject(0)
						.getString("M_content").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The views are set even when nothing was read. In that case they show the title and
			// time kept from before (null on a first failed load) and null content.
			tvNewsTitle.setText(M_Title);
			tvNewsTime.setText(M_time);
			tvNewsContent.setText(M_Content);
		}
	}
	
	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsShow.this, MainActivity.class);
			NewsShow.this.startActivity(intent);
			NewsShow.this.finish();
		}
	}
	
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NewsShow.this.finish();
		}
	}
	
}
