/*
 * Shows one news message chosen by the MessageID extra. initView builds a filter clause from that
 * id and starts a background request to the message service for one record, showing a progress
 * dialog meanwhile. When the reply arrives on the main thread, the first JSON object fills the
 * title, time and content views. The title and time are also kept in fields of the activity.
 */
package com.zenrimex.jinshoufu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MainActivity;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsShow extends Activity {
	// 请求后台服务器URL
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getMessage";

	// 进度条对话框
	private MyProgressDialog progressDialog = null;
	/**
	 * M_Title and M_time are filled by onPostExecute, and MessageID comes from the launching
	 * intent.
	 */
	String M_Title,M_time,MessageID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_show);
		initView();
	}

	/**
	 * View初始化
	 */
	private void initView()
	{
		TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
		// The header reuses the news-list title string.
		tvTitle.setText(getString(R.string.title_activity_news_list));
		Button btnHistory = (Button)findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		Button btnBack = (Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		MessageID = this.getIntent().getStringExtra("MessageID");
		TextView tvNewsTitle = (TextView)findViewById(R.id.news_txt_title);
		TextView tvNewsTime = (TextView)findViewById(R.id.news_txt_time);
		TextView tvNewsContent = (TextView)findViewById(R.id.news_txt_content);

		String num = "1";
		// The clause is sent to the service as _strWhere together with num 1, so only one record
		// is requested. For example, id 7 gives " and M_ID=7".
		String _strWhere = " and M_ID="+MessageID;
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(tvNewsTitle,tvNewsTime,tvNewsContent);
		asyncTask.execute(num,_strWhere);
	}
	public void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 异步处理数据
	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {
		private TextView tvNewsTitle;
		private TextView tvNewsTime;
		private TextView tvNewsContent;

		public ProgressBarAsyncTask(TextView tvNewsTitle,TextView tvNewsTime,TextView tvNewsContent) {
			this.tvNewsTitle =tvNewsTitle;
			this.tvNewsTime =tvNewsTime;
			this.tvNewsContent =tvNewsContent;
		}
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("num", params[0]);
			param.put("_strWhere", params[1]);
			String strReturn = Common.submitPostData(param, "utf-8", SERVICE_URL);

			return strReturn;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed before parsing, so it closes whatever the reply holds.
			stopProgressDialog();
			JSONArray jsonArray = null;
			try {
				if (result != null)
					jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String M_Content=null;
			try {
				// These checks skip the reads when the reply was null, unparsable or empty, or
				// when its first element is not an object. In that case M_Content stays null, and
				// the title and time views get whatever the fields already held, which is null on
				// the first load.
				if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
				M_Title=jsonArray.optJSONObject(0).getString("M_Title").toString();
				M_time=jsonArray.optJSONObject(0).getString("M_time").toString();
				M_Content=jsonArray.optJSONObject(0).getString("M_content").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tvNewsTitle.setText(M_Title);
			tvNewsTime.setText(M_time);
			tvNewsContent.setText(M_Content);
		}

	}

	private class btnHistoryClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Home opens MainActivity and finishes this screen, while back only finishes it.
			Intent intent = new Intent(NewsShow.this, MainActivity.class);
			NewsShow.this.startActivity(intent);
			NewsShow.this.finish();
		}
	}

	private class btnBackClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			NewsShow.this.finish();
		}
	}
}
