/*
 * Lets a logged-in member change the password. The click handler reads the old and new passwords,
 * checks them and starts MainFrameTask, which posts M_ID with both passwords to the changePwd
 * service. The task shows the shared progress dialog before the request and dismisses it on
 * completion or cancellation. On success, it opens LoginActivity and closes this screen;
 * otherwise, it toasts the server's message. onDestroy also dismisses the dialog and cancels a
 * running task, so onPostExecute does not run once the screen is gone.
 */
package com.zenrimex.liandongxunfu;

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

/**
 * 
 * 修改密码
 * 
 */
public class ChangePwdActivity extends Activity {
	private EditText mPasswordView, newPasswordView, newPasswordView2;
	private String mUserName, mPassword, newPassword, newPassword2;
	/**
	 * Kept so that onDestroy can cancel a request that is still running.
	 */
	private MainFrameTask mMainFrameTask = null;
	private MyProgressDialog progressDialog = null;
	/**
	 * Filled by onPostExecute from the most recent reply.
	 */
	private String iserror,errmsg;
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/changePwd";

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

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) may interrupt the background request; AsyncTask then calls onCancelled
		// instead of onPostExecute.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(ChangePwdActivity.this);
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

	private class btnChangeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			SharedPreferences sp = getSharedPreferences("login",0);
			mUserName = sp.getString("user", "");
			String M_ID = sp.getString("M_ID", "");

			mPasswordView = (EditText) findViewById(R.id.input_old_pwd);
			newPasswordView = (EditText) findViewById(R.id.input_new_pwd);
			newPasswordView2 = (EditText) findViewById(R.id.input_again_new_pwd);

			// Inputs are trimmed, so entries made only of spaces count as empty, and surrounding
			// spaces are not sent.
			mPassword = mPasswordView.getText().toString().trim();
			newPassword = newPasswordView.getText().toString().trim();
			newPassword2 = newPasswordView2.getText().toString().trim();
			
			String errMsg = null;
			boolean cancel = false;
			// The checks are independent, so each later failure overwrites errMsg and the toast
			// shows the last one. For example, an empty old password together with a confirmation
			// that differs from the new password shows only the mismatch message.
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

			// Two empty new-password fields are equal, so this check does not fire for them; the
			// empty checks above handle that case.
			if (!newPassword.equals(newPassword2)) {
				errMsg = "密码和确认密码不一致";
				cancel = true;
			}
			// 显示错误
			if (cancel) {
				Common.normalToast(ChangePwdActivity.this, errMsg);
			} else {
				mMainFrameTask = new MainFrameTask();
				// The argument order matches doInBackground's indexes: M_ID, current password, new
				// password.
				mMainFrameTask.execute(M_ID, mPassword, newPassword);
			}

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
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is showing before the
			// request starts.
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");

				// Success sends the user to LoginActivity to sign in with the new password; any
				// other iserror toasts the server's errmsg.
				if(iserror.equals("0"))
				{	
					Common.showToast(ChangePwdActivity.this, true, "修改成功，请重新登录");
					Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
				else
				{
					Common.showToast(ChangePwdActivity.this, false, errmsg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回首页
	 * 
	 * 
	 */
	private class btnHistoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens MainActivity and closes this screen, so back does not return to the form.
			Intent intent = new Intent(ChangePwdActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * 后退
	 * 
	 * 
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();

		}

	}

}
