/*
 * Login screen. A tap on the login button, after a network check and field validation, posts the
 * username and password through MainFrameTask. The reply carries "iserror" and "data"; "0" means
 * success, and "data" is then parsed for M_ID, M_tel and M_State. Those values are saved to the
 * "login" preferences, which other screens read M_ID from, and MainActivity is opened. onCreate
 * also prefills the username, runs update() to offer any new version flagged by IndexActivity, and
 * wires registration, password recovery and the support phone link.
 */
package com.zenrimex.yixinkuaifu;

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

import com.zenrimex.yixinkuaifu.update.VersionUpdate;
import com.zenrimex.yixinkuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/chk"; // 登陆提交到服务器进行验证的接口
	private static final int MSG_SUCCESS = 0;
	private MainFrameTask mMainFrameTask = null;
	private String M_ID;
	private String M_tel;
	private String M_State;
	private String back;
	private String data;
	private Thread mThread;
	public static String TAG = "msg";
	private String mUserName;// 用户名
	private String mPassword; // 密码
	private EditText mPasswordView;// 密码文本框
	private EditText mUsernameView;// 用户名文本框
	String transResult;
	private MyProgressDialog progressDialog = null;
	Boolean readSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		SharedPreferences readsp = getSharedPreferences("readcontacts", 0);
		readSuccess = readsp.getBoolean("success", false);

		mUsernameView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_pwd);
		SharedPreferences sp = getSharedPreferences("login", 0);
		// Prefills the saved username, which is empty if "remember" was off at the last login.
		mUsernameView.setText(sp.getString("username", ""));
		// ----------------------记住账号-------------------------
		CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
		// On a first run the key is absent, so the box starts checked.
		cb.setChecked(sp.getBoolean("chk", true));

		Button button = (Button) findViewById(R.id.login_bt);
		button.setOnClickListener(myOnClickListener);

		update();// 版本检测更新
		// ----------------------注册提交-------------------------
		Button buttonReg = (Button) findViewById(R.id.reg_bt);
		buttonReg.setOnClickListener(new reg());// 注册信息

		// ----------------------客服电话-------------------------
		TextView tvTel = (TextView) findViewById(R.id.tel);
		tvTel.setOnClickListener(new rTelClickListener());
		
		findViewById(R.id.find_pwd_text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ReLoginPwd.class));
            }
        });

	}

	// 客服电话
	private class rTelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView mTxtSix = (TextView) findViewById(R.id.tel);

			// ACTION_CALL dials the number shown in the tel TextView directly rather than opening
			// the dialer, which requires the CALL_PHONE permission.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + mTxtSix.getText().toString()));
			startActivity(intent);
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing happens past this check when it fails; the inputs are not even read.
			if (Common.CheckNetworkState(LoginActivity.this, true)) {
				mUserName = mUsernameView.getText().toString();// 得到输入的用户名
				mPassword = mPasswordView.getText().toString();// 得到输入的密码

				boolean cancel = false;
				String errMsg = null;
				if (TextUtils.isEmpty(mPassword) == true) {
					errMsg = "请输入密码";
					cancel = true;
				}

				// This check comes after the password check, so when both fields are empty the
				// account message is the one shown.
				if (TextUtils.isEmpty(mUserName) == true) {
					errMsg = "请输入账号";
					cancel = true;

				}

				if (cancel) {
					Common.normalToast(LoginActivity.this, errMsg);

				} else {
					mMainFrameTask = new MainFrameTask();
					mMainFrameTask.execute(mUserName, mPassword);
				}
			}
		}
	};

	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("username", params[0]);
			param.put("password", params[1]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		// 当后台任务执行完毕并通过Return语句进行返回时，这个函数就回被执行。由于doBackground已经执行完了，因此我们可以下载的数据展示的用户界面上
		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// A null or empty reply is treated as a server failure.
			if (result == null || result.equals("")) {
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");

			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					back = jsonObject.getString("iserror");
					data = jsonObject.getString("data");

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
					return;
				}
				// "0" means success and "1" means bad credentials or a frozen account; any other
				// value shows no message.
				if (back.equals("0")) {
					try {
						JSONObject jsonObjectdate = new JSONObject(data);
						M_ID = jsonObjectdate.getString("M_ID");
						M_tel = jsonObjectdate.getString("M_tel");
						M_State = jsonObjectdate.getString("M_State");

					} catch (JSONException e) {
						// If parsing fails here, the fields keep their earlier values and the flow
						// continues to the save and navigation below.
						e.printStackTrace();
						
					}
					// ----------------------记住用户-------------------------
					CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
					// Both branches store user, M_ID, M_tel and M_State. Only "username", which
					// prefills the field, and "chk" differ.
					if (cb.isChecked()) {
						SharedPreferences sp = getSharedPreferences("login", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", mUserName);
						editor.putString("user", mUserName);
						editor.putString("M_ID", M_ID);
						editor.putString("M_tel", M_tel);
						editor.putString("M_State", M_State);
						editor.putBoolean("chk", true);
						editor.commit();
					} else {
						SharedPreferences sp = getSharedPreferences("login", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", "");
						editor.putString("user", mUserName);
						editor.putString("M_ID", M_ID);
						editor.putString("M_tel", M_tel);
						editor.putString("M_State", M_State);
						editor.putBoolean("chk", false);
						editor.commit();
					}

					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class); // 登录成功后调到首页的activity
					startActivity(intent);
					// Finishing keeps Back in MainActivity from returning to login.
					finish();
				} else if (back.equals("1")) {
					Common.showToast(
							LoginActivity.this,
							false,
							"用户名或密码错误，或账户已冻结");
				}
			}
		}
	}

	private class reg implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, SimpleReg.class);
			startActivity(intent);
		}
	}

	/**
	 * 检测更新
	 */
	private void update() {
		SharedPreferences spup = getSharedPreferences("update", 0);
		String updateFlag = spup.getString("updateFlag", "");
		// updateFlag is "1" only when IndexActivity found a newer server version. Otherwise it has
		// been cleared and this reads as empty.
		if (updateFlag != null && updateFlag.length() > 0) {
			String nowVerName = spup.getString("nowVerName", "");
			String newVerName = spup.getString("newVerName", "");
			String verInfo = spup.getString("verInfo", "");
			String apkname = spup.getString("apkname", "");
			String mustUpdate = spup.getString("mustUpdate", "");

			// The APK download URL is the update domain plus the file name from the version JSON.
			String serverPath = "http://" + config.updateDomain + "/" + apkname;
			String descp = verInfo;
			String downloadUrl = serverPath;

			new VersionUpdate(LoginActivity.this).doNewVersionUpdate(nowVerName,
					newVerName, descp, downloadUrl, mustUpdate);
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) may interrupt the request; onCancelled then dismisses the dialog.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("登录中,请稍后...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		// The field is nulled so the next startProgressDialog creates and labels a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
