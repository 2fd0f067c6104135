/*
 * Runs the login screen. It fills the account field and the remember checkbox from the "login"
 * preferences and offers any pending update that IndexActivity recorded. On submit, it posts the
 * account and password to the chk service in a background task. A reply with iserror "0" stores
 * the member id, phone and state in the "login" preferences, which Financial reads, and then opens
 * MainActivity; "1" shows a wrong-credentials message. The progress dialog appears before the
 * request and is dismissed when the request finishes, is cancelled, or the activity is destroyed.
 */
package com.zenrimex.kuaifu;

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

import com.zenrimex.kuaifu.update.VersionUpdate;
import com.zenrimex.kuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via userId/password.
 */
public class LoginActivity extends Activity {

	public static String TAG = "msg";
	static final String SERVICE_URL = ("http://" + config.domain + "/mclient/" + "services.asmx/chk");
	private static final int MSG_SUCCESS = 0;
	private String mUserName;
	private String mPassword;
	private EditText mUsernameView;
	private EditText mPasswordView;
	private MainFrameTask mMainFrameTask = null;
	private MyProgressDialog progressDialog = null;
	Boolean readSuccess = false;
	private String M_State;
	private String M_tel;
	private String M_ID;
	private String back;
	private String data;
	private Thread mThread;
	String transResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SharedPreferences sp = getSharedPreferences("readcontacts", MODE_PRIVATE);
		readSuccess = sp.getBoolean("success", false);
		// Set up the login form.
		mUsernameView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_pwd);
		SharedPreferences userName = getSharedPreferences("login",Activity.MODE_PRIVATE);
		mUsernameView.setText(userName.getString("username", ""));

		CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
		// The checkbox defaults to checked when nothing has been saved yet.
		cb.setChecked(userName.getBoolean("chk", true));

		Button button = (Button) findViewById(R.id.login_bt);
		button.setOnClickListener(myOnClickListener);
		
		//检查更新
		update();
		//注册按钮
		Button buttonReg = (Button) findViewById(R.id.reg_bt);
		buttonReg.setOnClickListener(new reg());
		
		//拨打电话
		TextView tvTel = (TextView)findViewById(R.id.tel);
		tvTel.setOnClickListener(new rTelClickListener());
		
		//找回密码
		findViewById(R.id.find_pwd_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ReLoginPwd.class));
			}
		});
	}
	
	/**
	 * Any non-empty updateFlag triggers the update dialog. IndexActivity writes "1" only when the
	 * server version code is higher, and clears the file otherwise. The download address is the
	 * update host followed by the stored apkname.
	 */
	private void update() {
		SharedPreferences sp = getSharedPreferences("update", Activity.MODE_PRIVATE);
		
		String updateFlag = sp.getString("updateFlag", "");
		
		if (updateFlag != null && updateFlag.length() > 0) {
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl = "http://" + config.updateDomain + "/" + apkname;
			VersionUpdate vu = new VersionUpdate(LoginActivity.this);
			vu.doNewVersionUpdate(nowVerName, newVerName, verInfo, downloadUrl, mustUpdate);
		}
	}
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is read or sent when the network check fails.
			if (Common.CheckNetworkState(LoginActivity.this, true)) {
				mUserName = mUsernameView.getText().toString();
				mPassword = mPasswordView.getText().toString();
				boolean cancel = false;
				String errMsg = null;
				if (TextUtils.isEmpty(mPassword)) {
					errMsg = "请输入密码";
					cancel = true;
				}
				// The username check runs second, so its message wins: with both fields empty, the
				// toast asks for the account.
				if (TextUtils.isEmpty(mUserName)) {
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

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute. As a result, a
		// late reply cannot save the session or start MainActivity after this screen is destroyed.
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
		protected String doInBackground(String... strings) {
			String param = "";
			Map<String, String> param1 = new HashMap<String, String>();
			param1.put("username", strings[0]);
			param1.put("password", strings[1]);
			param = Common.submitPostData(param1, "utf-8", SERVICE_URL);
			return param;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// A null or empty reply is treated as a server failure.
			if (result != null && !(result.equals(""))) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Both keys are required. If either is missing, the user sees the
					// server-failure toast and nothing is stored.
					back = jsonObject.getString("iserror");
					data = jsonObject.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
					return;
				}
				// An iserror value other than "0" or "1" produces no message and no navigation.
				if ("0".equals(back)) {
					JSONObject jsonObjectdate;
					try {
						// If "data" lacks a field, the JSONException is only logged and the login
						// still proceeds. The fields not yet read keep their values from any
						// earlier attempt in this activity, or stay null.
						jsonObjectdate = new JSONObject(data);
						M_ID = jsonObjectdate.getString("M_ID");
						M_tel = jsonObjectdate.getString("M_tel");
						M_State = jsonObjectdate.getString("M_State");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CheckBox cb = (CheckBox) findViewById(R.id.remind_account);

					// Both branches save the same session fields, and "user" always holds the
					// typed name. The checkbox only decides whether "username" keeps that name for
					// pre-filling the form next time, along with the saved "chk" state.
					if (cb.isChecked()) {
						SharedPreferences sp = getSharedPreferences("login",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", mUserName);
						editor.putString("user", mUserName);
						editor.putString("M_ID", M_ID);
						editor.putString("M_tel", M_tel);
						editor.putString("M_State", M_State);
						editor.putBoolean("chk", true);
						editor.commit();
					} else {
						SharedPreferences sp = getSharedPreferences("login",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", "");
						editor.putString("user", mUserName);
						editor.putString("M_ID", M_ID);
						editor.putString("M_tel", M_tel);
						editor.putString("M_State", M_State);
						editor.putBoolean("chk", false);
						editor.commit();
					}
					
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
				} else if ("1".equals(back)) {
					Common.showToast(LoginActivity.this, false,"用户名或密码错误，或账户已冻结");
				}
			} else {
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
			}
		}
	}  
	
	private class reg implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent localIntent = new Intent(LoginActivity.this,
					SimpleReg.class);
			LoginActivity.this.startActivity(localIntent);
		}
	}
	private class rTelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View paramView) {
			TextView mTxtSix = (TextView) findViewById(R.id.tel);
			// Dials the number shown in the tel view directly through ACTION_CALL, without a
			// dialer confirmation step.
			Intent localIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
							+ mTxtSix.getText().toString()));
			startActivity(localIntent);
		}
	}
}
