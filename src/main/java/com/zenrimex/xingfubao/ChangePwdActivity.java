/*
 * Lets a logged-in user change their password through the changePwd web service. The change button
 * reads M_ID from the login preferences, trims the three password fields and validates them. It
 * then either shows one error toast or starts MainFrameTask with M_ID, the old password and the
 * new one. The task shows a progress dialog before the request and closes it afterwards. On an
 * iserror of "0" it toasts success and sends the user to LoginActivity; otherwise it toasts the
 * server's errmsg. onDestroy closes the dialog and cancels a running task, whose onCancelled
 * closes the dialog as well.
 */
package com.zenrimex.xingfubao;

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

	private String mUserName;

	private String newPassword;
	private String newPassword2;
	private String mPassword;
	private EditText mPasswordView;

	private EditText newPasswordView;
	private EditText newPasswordView2;

	private String iserror;
	private String errmsg;
	private MainFrameTask mMainFrameTask = null;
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

	@Override
	protected void onDestroy() {
		stopProgressDialog();

		// Cancelling with true interrupts a running request, and onCancelled then runs instead of
		// onPostExecute, so no navigation happens after the screen is destroyed.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}

		super.onDestroy();
	}

	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			// 取消 请空不需要的对象
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("password", params[1]);
			param.put("newPassword", params[2]);

			String ret = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return ret;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(final String result) {

			stopProgressDialog();

			JSONObject jsonObject = null;
			try {
				// A reply that is not JSON, or that lacks iserror or errmsg, is only logged; the
				// dialog is already closed and the user stays on this screen.
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");

				if (iserror.equals("0")) {
					Common.showToast(ChangePwdActivity.this, true, "修改成功，请重新登录");
					Intent intent = new Intent(ChangePwdActivity.this,
							LoginActivity.class);
					ChangePwdActivity.this.startActivity(intent);
					ChangePwdActivity.this.finish();
				} else {
					Common.showToast(ChangePwdActivity.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class btnChangeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 获取存储信息
			SharedPreferences sp = getSharedPreferences("login",
					Activity.MODE_PRIVATE);
			mUserName = sp.getString("user", "");
			String M_ID = sp.getString("M_ID", "");

			// 获取输入的参数
			mPasswordView = (EditText) findViewById(R.id.input_old_pwd);
			newPasswordView = (EditText) findViewById(R.id.input_new_pwd);
			newPasswordView2 = (EditText) findViewById(R.id.input_again_new_pwd);

			mPassword = mPasswordView.getText().toString().trim();
			newPassword = newPasswordView.getText().toString().trim();
			newPassword2 = newPasswordView2.getText().toString().trim();

			// All four checks run, and each later failure overwrites ErrMsg, so only the last
			// failing message shows; for example, an empty current password with mismatched new
			// ones shows the mismatch message.
			boolean cancel = false;
			String ErrMsg = null;

			if (TextUtils.isEmpty(mPassword)) {
				ErrMsg = "请输入当前密码";
				cancel = true;
			}

			if (TextUtils.isEmpty(newPassword)) {
				ErrMsg = "请输入新密码";
				cancel = true;
			}

			if (TextUtils.isEmpty(newPassword2)) {
				ErrMsg = "请输入确认新密码";
				cancel = true;
			}

			// Two empty new passwords are equal, so this check passes for them and the
			// confirm-password message from the check above stands.
			if (!newPassword.equals(newPassword2)) {
				ErrMsg = "密码和确认密码不一致";
				cancel = true;
			}

			if (cancel) {
				// 显示错误信息
				Common.normalToast(ChangePwdActivity.this, ErrMsg);
			} else {
				mMainFrameTask = new MainFrameTask();
				mMainFrameTask.execute(M_ID, mPassword, newPassword);
			}
		}
	}

	private class btnHistoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChangePwdActivity.this,
					MainActivity.class);
			ChangePwdActivity.this.startActivity(intent);
			ChangePwdActivity.this.finish();
		}

	}

	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ChangePwdActivity.this.finish();
		}

	}

	/**
	 * The endpoint that MainFrameTask posts M_ID, password and newPassword to.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/changePwd";

	/**
	 * The dialog is created lazily and then shown; stopProgressDialog resets it to null, so each
	 * request gets a fresh dialog and repeated stops, as from onCancelled followed by onDestroy,
	 * do nothing.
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
}
