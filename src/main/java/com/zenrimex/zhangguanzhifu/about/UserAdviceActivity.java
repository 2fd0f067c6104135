/*
 * Collects a feedback text and a contact string, then posts them with the stored member id and the
 * app name to the addIdea service on a background task while a progress dialog is shown. The JSON
 * reply decides the outcome: "iserror" equal to "0" thanks the user and returns to the main
 * screen, and any other value shows the server's "errmsg". Destroying the screen dismisses the
 * dialog and cancels a running task.
 */
package com.zenrimex.zhangguanzhifu.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MainActivity;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;
import com.zenrimex.zhangguanzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdviceActivity extends Activity {

	private String iserror;
	private String errmsg;
	private MainFrameTask mMainFrameTask = null;
	private MyProgressDialog progressDialog = null;
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/addIdea";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_advice);
		initView();
	}

	/**
	 * Wires the header's title, home and back buttons and the submit button; the input fields are
	 * looked up again on each submit click.
	 */
	private void initView() {
		// title bar
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_advice));
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		Button btnAdd = (Button) findViewById(R.id.advice_commit);
		btnAdd.setOnClickListener(new btnAddClick());

	}

	/**
	 * Cancelling the task makes AsyncTask call onCancelled instead of onPostExecute, so a late
	 * reply no longer starts MainActivity or shows toasts.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Reuses the dialog already held; stopProgressDialog clears the field, so the next call builds
	 * a fresh one.
	 */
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
	 * Expects six arguments in a fixed order: member id, content, contact, device info, domain and
	 * site name, each sent under the matching form key.
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("content", params[1]);
			param.put("contact", params[2]);
			param.put("deviceinfo", params[3]);
			param.put("domain", params[4]);
			param.put("sitename", params[5]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so a reply that throws JSONException only
			// logs the trace and leaves the user on this screen with the typed text.
			stopProgressDialog();
			// 这里的result就是上面doInBackground执行后的返回值

			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					Common.showToast(UserAdviceActivity.this, true, "谢谢您的反馈");
					Intent intent = new Intent(UserAdviceActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Common.showToast(UserAdviceActivity.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

	}

	// 事件监听器
	private class btnAddClick implements View.OnClickListener {
		public void onClick(View v) {
			String domain = "";
			EditText txtContent = (EditText) findViewById(R.id.user_advice);
			EditText txtContact = (EditText) findViewById(R.id.user_contact);
			String content = txtContent.getText().toString().trim();
			String contact = txtContact.getText().toString().trim();
			boolean cancel = false;
			String errMsg = null;

			// Both checks run; when both fields are empty the second message overwrites the first,
			// so the contact prompt is the one shown.
			if (TextUtils.isEmpty(content)) {
				errMsg = "请输入您的宝贵建议";
				cancel = true;
			}
			if (TextUtils.isEmpty(contact)) {
				errMsg = "请输入您的联系方式";
				cancel = true;
			}

			if (cancel) {
				Common.normalToast(UserAdviceActivity.this, errMsg);
			} else {
				SharedPreferences spLogin = getSharedPreferences("login",
						Context.MODE_PRIVATE);
				// Falls back to an empty string when no member id was stored, and that empty id is
				// still sent.
				String M_ID = spLogin.getString("M_ID", "");
				Common.collectDeviceInfo(UserAdviceActivity.this);
				String sitename = getString(R.string.app_name);
				mMainFrameTask = new MainFrameTask();
				// Device info and domain go out as empty strings; this order must match the
				// indexes read in doInBackground.
				mMainFrameTask.execute(M_ID, content, contact, "", domain,
						sitename);
			}
		}
	}

	// 事件监听器
	private class btnHistoryClickListener implements View.OnClickListener {
		/**
		 * Opens MainActivity and closes this screen, while the back button only closes it.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(UserAdviceActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// 事件监听器
	private class btnBackClickListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
}
