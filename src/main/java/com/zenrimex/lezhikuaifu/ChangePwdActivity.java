/*
 * Lets the logged-in member change their password. The submit click validates the current, new and
 * confirmation fields, then runs MainFrameTask, which posts M_ID, the old password and the new one
 * to changePwd. The task's UI-thread callbacks show the progress dialog before the request and
 * close it afterwards or on cancel. When iserror is "0", a toast asks the user to log in again,
 * LoginActivity opens and this screen finishes. onDestroy closes the dialog and cancels any
 * unfinished task.
 */
package com.zenrimex.lezhikuaifu;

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

/**
 * 
 * 修改密码界面
 * 
 * 
 */
public class ChangePwdActivity extends Activity {

	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/changePwd";

	/**
	 * Holds the most recent task so onDestroy can cancel it; each successful submit replaces it.
	 */
	private MainFrameTask mMainFrameTask = null;

	private String mUserName; //用户名
	private String mPassword; // 密码
	private String newPassword; // 新密码
	private String newPassword2; // 新密码2
	/**
	 * Filled from the reply in onPostExecute, and not read anywhere else.
	 */
	private String iserror;// 0 成功
	private String errmsg;// 失败原因

	private EditText mPasswordView;
	private EditText newPasswordView; // 新密码
	private EditText newPasswordView2; // 再次输入新密码

	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);// 保存此类
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {

		// 设置头部标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_change_pwd));

		// 点击主页标志
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		// 点击返回
		// 返回按键点击事件
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		
		Button btnChange = (Button) findViewById(R.id.com_update_pwd);
		btnChange.setOnClickListener(new btnChangeClick());

	}

	/**
	 * 销毁的时候
	 */
	@Override
	protected void onDestroy() {
		// Closes the dialog before the activity is destroyed, so its window is not left attached
		// to a dead activity.
		stopProgressDialog();

		// cancel(true) may interrupt the request thread; a cancelled AsyncTask then gets
		// onCancelled instead of onPostExecute, so no navigation happens from a destroyed screen.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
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

	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		/**
		 * 要运行在后台的代码，定义在此方法里面 不能直接操作UI，实际应用中常做联网下载操作
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("password", params[1]);
			param.put("newPassword", params[2]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		/**
		 * 任务取消时关闭进度框
		 */
		@Override
		protected void onCancelled() {
			// Needed because onPostExecute, which normally closes the dialog, is skipped after a
			// cancel.
			ChangePwdActivity.this.stopProgressDialog();
			super.onCancelled();
		}

		/**
		 * 该方法运行在UI线程当中 可以对UI空间进行设置
		 */
		@Override
		protected void onPreExecute() {
			ChangePwdActivity.this.startProgressDialog();
		}

		/**
		 * 该功能在doInBackground()之后被调用，运行在UI线程，可以对UI进行操作
		 * */
		@Override
		protected void onPostExecute(String result) {
			// Closed before parsing, so the dialog goes away even when the reply is not valid
			// JSON; that case is only logged.
			ChangePwdActivity.this.stopProgressDialog();
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				ChangePwdActivity.this.iserror = jsonObject.getString("iserror"); // 0  成功
				ChangePwdActivity.this.errmsg = jsonObject.getString("errmsg"); // 失败原因
				
				if (ChangePwdActivity.this.iserror.equals("0")) {
					Common.showToast(ChangePwdActivity.this, true, "修改成功，请重新登录");
					
					Intent intent = new Intent(ChangePwdActivity.this,
							LoginActivity.class);
					ChangePwdActivity.this.startActivity(intent);
					ChangePwdActivity.this.finish();
				} else {
					Common.showToast(ChangePwdActivity.this, false, ChangePwdActivity.this.errmsg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}
	}

	/**
	 * 
	 * 主页按钮点击
	 * 
	 */
	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChangePwdActivity.this,
					MainActivity.class);
			ChangePwdActivity.this.startActivity(intent);
			ChangePwdActivity.this.finish();

		}

	}

	/**
	 * 
	 * 返回点击
	 * 
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ChangePwdActivity.this.finish();
		}

	}

	/**
	 * 
	 * 确认修改 按钮点击
	 * 
	 */
	private class btnChangeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 获取当前用户名
			SharedPreferences sp = getSharedPreferences("login",
					Context.MODE_PRIVATE);
			mUserName = sp.getString("user", "");
			String M_ID = sp.getString("M_ID", "");

			mPasswordView = (EditText) ChangePwdActivity.this
					.findViewById(R.id.input_old_pwd);
			newPasswordView = (EditText) ChangePwdActivity.this
					.findViewById(R.id.input_new_pwd);
			newPasswordView2 = (EditText) ChangePwdActivity.this
					.findViewById(R.id.input_again_new_pwd);

			// 获取到当前密码，新密码，确认新密码
			mPassword = mPasswordView.getText().toString().trim();
			newPassword = newPasswordView.getText().toString().trim();
			newPassword2 = newPasswordView2.getText().toString().trim();

			// The checks do not stop at the first failure; each later failing check overwrites
			// errMsg, so the last one wins. For example, if all three fields are empty, the
			// confirm prompt is shown. If only the current password is empty and the two new ones
			// match, the current-password prompt is shown.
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

			// Runs even when the fields are empty; trimmed strings are never null, so equals is
			// safe here.
			if (!newPassword.equals(newPassword2)) {
				errMsg = "密码和确认密码不一致";
				cancel = true;
			}

			if (cancel) {
				Common.normalToast(ChangePwdActivity.this, errMsg);
			} else {
				mMainFrameTask = new MainFrameTask();
				// Argument order must match doInBackground: M_ID, current password, new password.
				mMainFrameTask.execute(M_ID,mPassword,newPassword);
			}
		}

	}
}
