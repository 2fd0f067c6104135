/*
 * Logs a user in and saves their identity for later screens. On create it prefills the remembered
 * username and wires up registration, password recovery and a hotline call link. It also runs
 * update(), which offers an upgrade if IndexActivity stored one. A login click validates both
 * fields, then MainFrameTask posts them to the chk service. On iserror "0" it saves M_ID, M_tel
 * and M_State to the login preferences, which Financial later reads, and opens MainActivity. A
 * progress dialog spans the request and is dismissed on completion, cancellation or destroy.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.update.VersionUpdate;
import com.zenrimex.lezhikuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends Activity {
	public static String TAG = "msg";
	private Thread mThread;
	private static final int MSG_SUCCESS = 0;

	// 登录
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/chk";
	private String mUserName;
	private String mPassword;
	private EditText mUsernameView;
	private EditText mPasswordView;
	private MainFrameTask mMainFrameTask = null;
	private MyProgressDialog progressDialog = null;

	private String back;
	private String data;
	private String M_ID;
	private String M_tel;
	private String M_State;

	String transResult;
	Boolean readSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		readSuccess = this.getSharedPreferences("readcontacts", 0).getBoolean(
				"success", false);

		mUsernameView = (EditText) findViewById(R.id.login_account); // 用户名
		mPasswordView = (EditText) findViewById(R.id.login_pwd); // 密码

		// 读取用户配置
		SharedPreferences sp = this.getSharedPreferences("login", 0);
		mUsernameView.setText(sp.getString("username", ""));
		// 确认勾选项
		CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
		// The remember box defaults to checked when no choice has been saved yet.
		cb.setChecked(sp.getBoolean("chk", true));
		Button button = (Button) findViewById(R.id.login_bt);
		button.setOnClickListener(myOnClickListener);// 登录按钮
		update();// 检查升级

		Button buttonReg = (Button) findViewById(R.id.reg_bt);
		buttonReg.setOnClickListener(new reg());

		TextView tvTel = (TextView) findViewById(R.id.tel);
		tvTel.setOnClickListener(new rTelClickListener());

		findViewById(R.id.find_pwd_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(LoginActivity.this,
								ReLoginPwd.class));
					}
				});
	}

	// 应用自动更新
	private void update() {

		// 读取更新配置数据

		SharedPreferences preUpdate = this.getSharedPreferences("update", 0);
		String updateFlag = preUpdate.getString("updateFlag", "");// 更新标识
		// IndexActivity writes updateFlag "1" only when the server's version code is higher, and
		// otherwise clears the file, so a non-empty flag signals a pending upgrade.
		if (updateFlag != null && updateFlag.length() > 0) {
			String nowVerName = preUpdate.getString("nowVerName", ""); // 版本的名称
			String newVerName = preUpdate.getString("newVerName", ""); // 新版本名称编号
			String verInfo = preUpdate.getString("verInfo", ""); // 升级的内容
			String apkname = preUpdate.getString("apkname", ""); // apk的编号
			String mustUpdate = preUpdate.getString("mustUpdate", ""); // 是否强制升级

			// The APK is fetched from the update host using the file name given in the version
			// info.
			String downloadUrl = "http://" + config.updateDomain + "/"
					+ apkname;

			VersionUpdate vupdate = new VersionUpdate(LoginActivity.this);
			vupdate.doNewVersionUpdate(nowVerName, newVerName, verInfo,
					downloadUrl, mustUpdate);
		}

	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Nothing happens unless a network is available.
			if (Common.CheckNetworkState(LoginActivity.this, true)) {

				// 获取界面用户输入的验证信息
				mUserName = mUsernameView.getText().toString();
				mPassword = mPasswordView.getText().toString();

				boolean cancel = false;
				String errMsg = null;

				// 检测输入密码
				if (TextUtils.isEmpty(mPassword)) {
					errMsg = "请输入密码";
					cancel = true;
				}

				// 检测用户名
				if (TextUtils.isEmpty(mUserName)) {
					errMsg = "请输入账号";
					cancel = true;
				}

				if (cancel) {
					Common.normalToast(LoginActivity.this, errMsg);
				} else {
					// A new task is created for each click, because an AsyncTask can execute only
					// once.
					mMainFrameTask = new MainFrameTask();
					mMainFrameTask.execute(new String[] { mUserName, mPassword });
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling the running task on destroy means onPostExecute is not called on a finished
		// activity; onCancelled also dismisses the dialog.
		if (mMainFrameTask != null) {
			if (!mMainFrameTask.isCancelled())
				mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	// 登录异步任务
	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {

			stopProgressDialog();
			super.onCancelled();
		}

		protected String doInBackground(String... params) {
			Map<String, String> param1 = new HashMap<String, String>();
			param1.put("username", params[0]);
			param1.put("password", params[1]);
			return Common.submitPostData(param1, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// A null or empty reply means the request returned nothing, so the user is told the
			// server may be down.
			if (result == null || result.equals("")) {
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
				return;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					back = jsonObject.getString("iserror");
					// data holds a nested JSON string, which is parsed separately below for the
					// user fields.
					data = jsonObject.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
					return;
				}
			}

			// An iserror value other than "0" or "1" falls through with no message, after the
			// dialog has already closed.
			if ("0".equals(back)) {
				try {
					JSONObject jsonObjectdate = new JSONObject(data);
					M_ID = jsonObjectdate.getString("M_ID");
					M_tel = jsonObjectdate.getString("M_tel");
					M_State = jsonObjectdate.getString("M_State");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
				// Both branches save M_ID, M_tel, M_State and user. The box only decides whether
				// the username is kept for prefilling and what chk is restored to next time.
				if (cb.isChecked()) {
					SharedPreferences sp = LoginActivity.this
							.getSharedPreferences("login", 0);
					SharedPreferences.Editor editor = sp.edit();

					editor.putString("username", mUserName);

					editor.putString("user", mUserName);

					editor.putString("M_ID", M_ID); // 记住登录用户的M_ID值
					editor.putString("M_tel", M_tel); // 记住登录用户的M_tel值
					editor.putString("M_State", M_State); // 记住登录用户的M_State值
					editor.putBoolean("chk", true);
					editor.commit();
				} else {

					SharedPreferences sp = LoginActivity.this
							.getSharedPreferences("login", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", "");
					editor.putString("user", mUserName);
					editor.putString("M_ID", M_ID); // 记住登录用户的M_ID值
					editor.putString("M_tel", M_tel); // 记住登录用户的M_tel值
					editor.putString("M_State", M_State); // 记住登录用户的M_State值
					editor.putBoolean("chk", false);
					editor.commit();
				}
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing removes login from the back stack, so pressing back in MainActivity
				// does not return here.
				finish();

			} else if ("1".equals(back)) {
				Common.showToast(LoginActivity.this, false, "用户名或密码错误，或账户已冻结");
				return;
			}

		}

	}

	public void startProgressDialog() {
		// The dialog is created lazily and rebuilt after each stop, because stopProgressDialog
		// clears the reference.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("登录中,请稍后...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private class reg implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent localIntent = new Intent(LoginActivity.this,
					SimpleReg.class);
			startActivity(localIntent);
		}
	}

	private class rTelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dials the number currently shown in the tel view directly through ACTION_CALL,
			// rather than opening the dialler first.
			TextView mTxtSix = (TextView) findViewById(R.id.tel);
			Intent localIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + mTxtSix.getText().toString()));
			startActivity(localIntent);
		}
	};

}
