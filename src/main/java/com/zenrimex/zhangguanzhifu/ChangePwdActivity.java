/*
 * Changes the logged-in user's password. The change button reads M_ID from the "login" preferences
 * and the three password fields, then validates them. If they are valid it runs MainFrameTask,
 * which shows the progress dialog in onPreExecute and posts M_ID with the old and new passwords to
 * changePwd. It then dismisses the dialog and parses the JSON reply. On iserror "0" the user is
 * sent to LoginActivity and this screen finishes; otherwise the server's errmsg is shown.
 * onDestroy dismisses the dialog and cancels a task that is still running.
 */
package com.zenrimex.zhangguanzhifu;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity {
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/changePwd";
	/**
	 * Holds the most recently started task so onDestroy can cancel it; each valid click replaces
	 * it with a new one.
	 */
	private MainFrameTask mMainFrameTask = null;
	private EditText mPasswordView;
	private EditText newPasswordView;
	private EditText newPasswordView2;
	private MyProgressDialog progressDialog = null;// 滚动提示框
	private String mUserName;
	private String mPassword;
	private String newPassword;
	private String newPassword2;
	private String iserror;

	/** 接口返回提示信息 */
	private String errmsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); 
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	/**
	 * initialize controls
	 */
	private void initView() {
		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_change_pwd));

		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		Button btnChange = (Button) findViewById(R.id.com_update_pwd);
		btnChange.setOnClickListener(new btnChangeClick());

	}

	/**
	 * 
	 * Button event handler
	 * 
	 */
	private class btnChangeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			SharedPreferences sp = getSharedPreferences("login",
					Context.MODE_PRIVATE);
			mUserName = sp.getString("user", "");
			String M_ID = sp.getString("M_ID", "");
			mPasswordView = (EditText) findViewById(R.id.input_old_pwd);
			newPasswordView = (EditText) findViewById(R.id.input_new_pwd);
			newPasswordView2 = (EditText) findViewById(R.id.input_again_new_pwd);
			// Inputs are trimmed, so a password made only of spaces counts as empty.
			mPassword = mPasswordView.getText().toString().trim();
			newPassword = newPasswordView.getText().toString().trim();
			newPassword2 = newPasswordView2.getText().toString().trim();

			// The checks are not chained: each one runs, and a later failure overwrites errMsg, so
			// the last failing check's message is shown. For example, an empty current password
			// plus mismatched new passwords reports only the mismatch.
			boolean cancel = false;
			String errMsg = null;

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
			// Two empty new-password fields are equal, so this check passes for them; the
			// emptiness checks above still cancel.
			if (!newPassword.equals(newPassword2)) {
				errMsg = "密码和确认密码不一致";
				cancel = true;
			}

			if (cancel) {
				Common.normalToast(ChangePwdActivity.this,errMsg);
			} else {
				mMainFrameTask = new MainFrameTask();
				// The confirmation is only checked locally; just M_ID, the old password and the
				// new password are sent, read by position in doInBackground.
				mMainFrameTask.execute(M_ID, mPassword, newPassword);
			}
		}
	}

	/**
	 * Sends the old and new password to the server and handles the JSON
	 * reply.
	 * 
	 */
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

			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			stopProgressDialog();

			try {
				JSONObject jsonObject = new JSONObject(result);

				iserror = jsonObject.getString("iserror");
				// errmsg is required even on success; if it is missing, the exception is only
				// printed and the user stays on this screen.
				errmsg = jsonObject.getString("errmsg");

				if (iserror.equals("0")) {

					Common.showToast(ChangePwdActivity.this,true,
					"修改成功，请重新登录");
					// On success the user is sent to LoginActivity to sign in with the new
					// password, and this screen closes.
					Intent intent = new Intent(ChangePwdActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Common.showToast(ChangePwdActivity.this,false,errmsg);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) may interrupt the thread running the post; on a task that has already
		// finished, cancel has no effect.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled())
			mMainFrameTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * 
	 * Button event handler
	 * 
	 */
	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChangePwdActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Reuses the open dialog; stopProgressDialog nulls the field, so the next start creates a new
	 * one.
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

	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}
}
