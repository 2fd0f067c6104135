/*
 * Login screen. It prefills the username from "login" prefs and, on creation, shows any pending
 * update that the splash screen stored in "update" prefs. After a local check that both fields are
 * filled, MainFrameTask posts the credentials to the chk endpoint behind a progress dialog. When
 * "iserror" is "0", it reads M_ID, M_tel and M_State from the nested "data" JSON, saves them to
 * "login" prefs (which Financial later reads), and opens MainActivity. onDestroy dismisses the
 * dialog and cancels a running task.
 */
package com.zenrimex.xingfubao;

import android.app.Activity;
import android.content.Context;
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

import com.zenrimex.xingfubao.update.VersionUpdate;
import com.zenrimex.xingfubao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述：登陆</b><br>
 */
public class LoginActivity extends Activity {
	public static String TAG = "msg";
	private EditText mPasswordView;
	private EditText mUsernameView;
	private String mPassword;
	private String mUserName;
	private static final int MSG_SUCCESS = 0;
	static final String SERVICE_URL =  "http://" + config.domain  + "/mclient/services.asmx/chk";
	private MainFrameTask mMainFrameTask = null;
	private MyProgressDialog progressDialog = null;
	/**
	 * Hold the "iserror" and "data" fields of the most recent login reply.
	 */
	private String back, data;
	private String M_ID, M_State, M_tel;
	Boolean readSuccess=false;
	String transResult;
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SharedPreferences localcontact = getSharedPreferences("readcontacts", 0);
		readSuccess = localcontact.getBoolean("success", false);
		mUsernameView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_pwd);
		SharedPreferences sp = getSharedPreferences("login", 0);
		mUsernameView.setText(sp.getString("username", ""));

		CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
		// The remember-account box is checked by default when no preference has been saved.
		cb.setChecked(sp.getBoolean("chk", true));

		Button button = (Button) findViewById(R.id.login_bt);
		button.setOnClickListener(myOnClickListener);
		update();
		Button bt = (Button) findViewById(R.id.reg_bt);
		bt.setOnClickListener(new reg());
		TextView textView = (TextView) findViewById(R.id.tel);
		textView.setOnClickListener(new rTelClickListener());
        findViewById(R.id.find_pwd_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   startActivity(new Intent(LoginActivity.this,ReLoginPwd.class));
                }
        });
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) may interrupt the background post; onCancelled then closes the dialog as
		// well.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	private class reg implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent localIntent = new Intent(LoginActivity.this,
					SimpleReg.class);
			LoginActivity.this.startActivity(localIntent);
		}
	}
	/**
	 * 拨打客户电话事件
	 */
	private class rTelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView mTxtSix = (TextView) findViewById(R.id.tel);
			// Uses ACTION_CALL with the number shown in the tel view, which places the call
			// directly rather than opening the dialer.
			Intent localIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + mTxtSix.getText().toString()));
			LoginActivity.this.startActivity(localIntent);
		}
	}

	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		/**
		 * Dismisses the dialog when the task is cancelled, because onPostExecute is not called
		 * after cancel.
		 */
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... strings) {
			Map<String, String> param1 = new HashMap<String, String>();
			param1.put("username", strings[0]);
			param1.put("password", strings[1]);

			return Common.submitPostData(param1, "utf-8",SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String str) {
			stopProgressDialog();
			// A null or empty reply from Common.submitPostData is treated as a server failure and
			// shown as a toast.
			if(str == null || str.equals("")){
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(str);
				// getString throws when a key is missing, which routes to the same failure toast.
				back = jsonObject.getString("iserror");
				data = jsonObject.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
				return;
			}
			// "0" means success and "1" means wrong credentials or a frozen account; any other
			// value does nothing after the dialog closes.
			if (back.equals("0")) {
				try {
					// If this inner parse fails, M_ID and the other fields keep their earlier
					// values (null on a first attempt), and login still proceeds.
					JSONObject jsonObjectdate = new JSONObject(data);
					M_ID = jsonObjectdate.getString("M_ID");
					M_tel = jsonObjectdate.getString("M_tel");
					M_State = jsonObjectdate.getString("M_State");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				CheckBox cb = (CheckBox) findViewById(R.id.remind_account);

				// Both branches save user, M_ID, M_tel, M_State and chk; only "username", which
				// prefills the field next time, differs between the typed name and "".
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
						MainActivity.class);
				startActivity(intent);
				finish();
			} else if (back.equals("1")) {
				Common.showToast(LoginActivity.this,false, "用户名或密码错误，或账户已冻结");
			}
		}
	}


	/**
	 * Reuses one dialog until stopProgressDialog nulls it.
	 */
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

	/**
	 * Any non-empty updateFlag triggers the prompt, and the download path is built from the stored
	 * apkname under config.updateDomain.
	 */
	private void update() {

		SharedPreferences sp = getSharedPreferences("update",
				Context.MODE_PRIVATE);
		String updateFlag = sp.getString("updateFlag", "");
		if (updateFlag != null && updateFlag.length() > 0) {
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate =sp.getString("mustUpdate","");
			String verPath = "http://" + config.updateDomain + "/" + apkname;
			VersionUpdate versionUpdate = new VersionUpdate(LoginActivity.this);
			versionUpdate.doNewVersionUpdate(nowVerName, newVerName, verInfo,
					verPath,mustUpdate);
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The whole click is ignored unless Common.CheckNetworkState reports a network.
			if (Common.CheckNetworkState(LoginActivity.this, true)) {
				mUserName = mUsernameView.getText().toString();
				mPassword = mPasswordView.getText().toString();

				boolean cancel = false;
				String errMsg = null;

				// The password is checked before the username, so when both are empty the username
				// message is the one shown.
				if (TextUtils.isEmpty(mPassword)) {
					errMsg = "请输入密码";
					cancel = true;
				}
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

}
