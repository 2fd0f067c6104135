/*
 * Changes the logged-in member's password. On the change click, M_ID is read from the "login"
 * preferences and the old, new and confirmation fields are trimmed and checked. If they pass,
 * MainFrameTask shows a progress dialog, posts M_ID, the old password and the new password to the
 * changePwd service, then dismisses the dialog and parses the reply. On success the user is sent
 * to LoginActivity to sign in again; otherwise the server's message is shown. onDestroy dismisses
 * the dialog and cancels a running task.
 */
package com.zenrimex.jinshoufu;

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

	/**
	 * Kept in a field so onDestroy can cancel the request if the screen closes first.
	 */
	private MainFrameTask mMainFrameTask = null;

	/**
	 * Values for editing the password.
	 */
	private String mUserName;
	private String mPassword;
	private String newPassword;
	private String newPassword2;
	// UI references.

	private EditText newPasswordView;
	private EditText newPasswordView2;
	private EditText mPasswordView;
	// Response from web handler
	private String iserror;
	private String errmsg;

	// REST service information
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/changePwd";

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

	// 点击修改
	private class btnChangeClick implements View.OnClickListener {
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
			mUserName = sp.getString("user", "");
			String M_ID = sp.getString("M_ID", "");

			mPasswordView = (EditText) findViewById(R.id.input_old_pwd);
			newPasswordView = (EditText) findViewById(R.id.input_new_pwd);
			newPasswordView2 = (EditText) findViewById(R.id.input_again_new_pwd);

			//读取用户输入内容
			mPassword = mPasswordView.getText().toString().trim();
			newPassword = newPasswordView.getText().toString().trim();
			newPassword2= newPasswordView2.getText().toString().trim();

			// Every check runs and each overwrites errMsg, so the last failure wins. For example,
			// an empty old password with new "a" and confirmation "b" shows the mismatch message,
			// not the empty-password one.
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
			// Two empty new-password fields count as equal, so the message stays "请输入确认新密码" from
			// the check above.
			if (!newPassword.equals(newPassword2)) {
				errMsg = "密码和确认密码不一致";
				cancel = true;
			}
			if (cancel) {
				Common.normalToast(ChangePwdActivity.this, errMsg);
			} else {//执行内部定义好的MainFrameTask
				//MainFrameTask继承了Ansyntask，这里点击修改的时候，执行AsyncTask的方法
				mMainFrameTask = new MainFrameTask();
				// The array order must match doInBackground's indexes: 0 M_ID, 1 old password, 2
				// new password.
				mMainFrameTask.execute(new String[] { M_ID, mPassword,
						newPassword });

			}
		}
	}
	// Uses AsyncTask to send the password change away from the main UI thread.
	// The execute method is passed 3 arguments:
	// 1) M_ID : The id of the logged in user
	// 2) mPassword : The current password
	// 3) newPassword : The new password

	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before the background request, so the dialog
			// appears before any network work starts.
			startProgressDialog();

		}

		@Override
		protected void onCancelled() {
			// After cancel, this runs in place of onPostExecute, so the dialog must be dismissed
			// here too.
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
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, so it closes whether or not the reply parses.
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");

				// If iserror = 0(false), change success, redirect to
				// LoginActivity
				if (iserror.equals("0")) {
					Common.showToast(ChangePwdActivity.this, true, "修改成功，请重新登录");
								Intent intent = new Intent(
										ChangePwdActivity.this,
										LoginActivity.class);
								startActivity(intent);
								// Finishing removes this screen from the back stack, so the user
								// has to log in with the new password.
								finish();
							
					
				} else {
					// Otherwise, display error
					// from server.
					// Pass three arguments: context(this), success or failure,
					// and
					// error msg, by default will stay on the same Activity
					Common.showToast(ChangePwdActivity.this, false, errmsg);
				}
			} catch (JSONException e) {
				// Default error if Json response is bad
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// stopProgressDialog is safe to call twice, because the field is cleared after the first
		// dismiss. The later onCancelled call then does nothing.
		stopProgressDialog();
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			// cancel(true) also interrupts the background thread, if one is running the request.
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	private MyProgressDialog progressDialog = null;// 把dialog变成类的变量，这样在类的所有方法中都可以使用

	// 启动MyProgressDialog进度条对话框,这是自定义的方法
	public void startProgressDialog() {// 定义方法用来启动对话框
		// Reusing the existing dialog avoids stacking a second one if a task is started again.
		if (progressDialog == null) { // 当dialog为空时再创建MyProgressDialog实例就会避免重复创建
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	// 停止MyProgressDialog进度条对话框
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next startProgressDialog create a fresh dialog.
			progressDialog = null;
		}
	}

	// 返回
	private class btnBackClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Only closes this screen and returns to the previous one in the back stack.
			finish();
		}
	}

	// 首页
	private class btnHistoryClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(ChangePwdActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
