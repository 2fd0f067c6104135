/*
 * Lets the logged-in member change the password. The change button validates the three fields,
 * then MainFrameTask posts M_ID with the old and new password to the changePwd service. The task
 * shows the progress dialog in onPreExecute and dismisses it in onPostExecute or onCancelled, and
 * onDestroy dismisses it and cancels a running task. On success the user is sent to the login
 * screen; otherwise the server's message or a parse-failure notice is toasted.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity {

	static final String SERVICE_URL = "https://" + config.domain
			+ "/mclient/services.asmx/changePwd";

	private MainFrameTask mMainFrameTask = null;
	/**
	 * iserror and errmsg hold the most recent server reply and are set only in onPostExecute.
	 */
	private String iserror;
	private String errmsg;
	private String mUserName;
	private String mPassword;
	private String newPassword;
	private String newPassword2;
	private EditText mPasswordView;
	private EditText newPasswordView;
	private EditText newPasswordView2;
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_change_pwd));

		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		Button btnChange = (Button) findViewById(R.id.com_update_pwd);
		btnChange.setOnClickListener(new btnChangeClick());
		
	}

	private class btnHistoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChangePwdActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	private class btnChangeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
			mUserName = sp.getString("user", "");
			final String M_ID = sp.getString("M_ID", "");

			mPasswordView = (EditText) findViewById(R.id.input_old_pwd);
			newPasswordView = (EditText) findViewById(R.id.input_new_pwd);
			newPasswordView2 = (EditText) findViewById(R.id.input_again_new_pwd);
			// Inputs are trimmed, so a field containing only spaces counts as empty.
			mPassword = mPasswordView.getText().toString().trim();
			newPassword = newPasswordView.getText().toString().trim();
			newPassword2 = newPasswordView2.getText().toString().trim();

			boolean cancel = false;
			String errMsg = null;

			// Every check runs and overwrites errMsg, so the last failing one wins: with all three
			// fields empty the toast says 请输入确认新密码, because two empty strings pass the equality
			// check.
			if (TextUtils.isEmpty(mPassword)) {
				errMsg = "请输入当前密码";
				cancel = true;
			}
			if (TextUtils.isEmpty(newPassword)) {
				errMsg = "请输入新密码";
				cancel = true;
			}
			if (TextUtils.isEmpty(newPassword2)) {
				errMsg = "请输入确认新密码";
				cancel = true;
			}
			// Empty strings compare equal, so this check fires only when the two trimmed new
			// passwords differ.
			if (!newPassword.equals(newPassword2)) {
				errMsg = "密码和确认密码不一致";
				cancel = true;
			}

			if (cancel) {
				Common.normalToast(ChangePwdActivity.this, errMsg);
			}else {
				mMainFrameTask = new MainFrameTask();
				// Argument order matches doInBackground: M_ID, old password, new password; the
				// confirmation is not sent.
				mMainFrameTask.execute(M_ID, mPassword, newPassword);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the result is
		// never delivered to a destroyed activity.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	// 启动对话框
	public void startProgressDialog() {
		// The dialog is kept while non-null and recreated after stopProgressDialog clears it, so
		// repeated starts reuse one instance.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 停止对话框
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("password", params[1]);
			param.put("newPassword", params[2]);
			String json = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return json;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog(); // 显示进度条
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();

			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				
				if (iserror.equals("0")) {
					Common.showToast(ChangePwdActivity.this,true, "修改成功，请重新登录");
					
					Intent intent = new Intent(ChangePwdActivity.this,LoginActivity.class);
					startActivity(intent);
					// This screen is finished after opening login, so pressing back from login
					// does not return to the form.
					finish();
				} else {
					Common.showToast(ChangePwdActivity.this,false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparseable reply leaves the outcome unknown, because the request may already
				// have changed the password on the server.
				Common.showToast(ChangePwdActivity.this,false, "服务器返回异常，无法确认密码是否已修改");
			}
		}
	}

}
