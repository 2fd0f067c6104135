/*
 * Login screen. It prefills the account from the "login" preferences and shows an update prompt
 * when IndexActivity has stored newer version details. On a login tap it checks the network and
 * the fields, then runs MainFrameTask, which posts the username and password to the "chk" service.
 * A reply with iserror "0" carries a nested JSON "data" string with M_ID, M_tel and M_State. These
 * are saved to the "login" preferences, where Financial reads M_ID, before MainActivity opens.
 */
package com.zenrimex.jinshoufu;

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

import com.zenrimex.jinshoufu.update.VersionUpdate;
import com.zenrimex.jinshoufu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 * Activity which displays a login screen to the user, offering registration as
 * well.
 */
public class LoginActivity extends Activity {

	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/chk";

	// Values for username and password at the time of the login attempt.
	private String mUserName;
	private String mPassword;

	// UI references.
	private EditText mUsernameView;
	private EditText mPasswordView;

	private MainFrameTask mMainFrameTask = null;
	private MyProgressDialog progressDialog = null;
	
	// vars
	private String iserror;
	private String data;
	private String M_ID;
	private String M_State;
	private String M_tel;
	String transResult;
	Boolean readSuccess = false;
	private Thread mThread;
	private static final int MSG_SUCCESS = 0;
	public static String TAG = "msg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		SharedPreferences sp = getSharedPreferences("readcontacts", MODE_PRIVATE);
		readSuccess = sp.getBoolean("success", false);
		
		mUsernameView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_pwd);
		sp = getSharedPreferences("login",MODE_PRIVATE); //存在则打开它，否则创建新的Preferences  
		mUsernameView.setText(sp.getString("username", ""));
		
		CheckBox cb = (CheckBox)findViewById(R.id.remind_account);
		// The remember box is checked by default when nothing has been stored yet.
		cb.setChecked(sp.getBoolean("chk", true));
		
		Button button = (Button) findViewById(R.id.login_bt);
		button.setOnClickListener(myOnClickListener);
		
		update();
			
		Button buttonReg = (Button) findViewById(R.id.reg_bt);
		buttonReg.setOnClickListener(new reg());
			
		TextView tvTel = (TextView) findViewById(R.id.tel);
		tvTel.setOnClickListener(new rTelClickListener());
		
		findViewById(R.id.find_pwd_text).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						startActivity(new Intent(LoginActivity.this,ReLoginPwd.class));
					}
				});
			
	}
	
	/**
	 * Does nothing unless IndexActivity found a newer version, because it clears every "update"
	 * key otherwise.
	 */
	private void update() {
		SharedPreferences sp = getSharedPreferences("update", MODE_PRIVATE);
		String updateFlag = sp.getString("updateFlag", "");
		if (updateFlag != null && updateFlag.length() > 0) {
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl = "http://" + config.updateDomain + "/" + apkname;
			new VersionUpdate(LoginActivity.this).doNewVersionUpdate(nowVerName,
					newVerName, verInfo, downloadUrl, mustUpdate);
		}
	}
	

	@Override
	protected void onDestroy () {
		stopProgressDialog();
		// cancel(true) makes the task end in onCancelled instead of onPostExecute, so the dialog
		// is not touched and MainActivity is not opened after this screen is gone.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Reuses an undismissed dialog so a second call does not open another one.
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

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean res = Common.CheckNetworkState(LoginActivity.this, true);
			if (!res) {
				return;
			}

			// Password is checked before username, so when both are empty the account message
			// overwrites the password message and is the one shown.
			mUserName = mUsernameView.getText().toString();
			mPassword = mPasswordView.getText().toString();
			boolean cancel = false;
			String errMsg = null;

			// Check for a valid password, if the user entered one.
			if (TextUtils.isEmpty(mPassword)) {
				errMsg = "请输入密码";
				cancel = true;
			}

			// Check for a valid account.
			if (TextUtils.isEmpty(mUserName)) {
				errMsg = "请输入账号";
				cancel = true;
			}

			if (cancel) {
				// There was an error; don't attempt login.
				Common.normalToast(LoginActivity.this, errMsg);

			} else {
				// Show a progress spinner, and kick off a background task to
				// perform the user login attempt.
				mMainFrameTask = new MainFrameTask();
				mMainFrameTask.execute(mUserName, mPassword);

			}

		}
	};

	/**
	 * Represents an asynchronous login task used to authenticate the user.
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			// onPostExecute does not run after a cancel, so the dialog must be closed here.
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			String data = "";
			Map<String, String> param = new HashMap<String, String>();
			param.put("username", params[0]);
			param.put("password", params[1]);
			data = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return data;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();

			// An empty or null reply is treated as a failed request.
			if (result == null || result.equals("")) {
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					iserror = jsonObject.getString("iserror");
					data = jsonObject.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
					return;
				}

				// iserror "0" means success and "1" means bad credentials or a frozen account; any
				// other value does nothing.
				if ("0".equals(iserror)) {
					 // If the inner data fails to parse, M_ID, M_tel and M_State keep their
					 // previous values, null on the first try, and login still proceeds.
					 try {
						 JSONObject jsonObjectdate = new JSONObject(data); 
						 M_ID = jsonObjectdate.getString("M_ID");
						 M_tel = jsonObjectdate.getString("M_tel");
						 M_State = jsonObjectdate.getString("M_State");
					 }catch (JSONException e) {
							e.printStackTrace();
						}
					 CheckBox cb = (CheckBox)findViewById(R.id.remind_account);
					// Checked stores the username for prefill. Unchecked blanks "username" but
					// still stores "user" and the ids, so later screens get M_ID either way.
					if(cb.isChecked() ) {
						 // 存入数据
							SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("username", mUserName);
							editor.putString("user", mUserName);
							editor.putString("M_ID",M_ID); 
							editor.putString("M_tel",M_tel); 
							editor.putString("M_State",M_State); 
							editor.putBoolean("chk", true);
							editor.commit();
					} else {
						SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", "");
						editor.putString("user", mUserName);
						editor.putString("M_ID",M_ID); 
						editor.putString("M_tel",M_tel); 
						editor.putString("M_State",M_State); 
						editor.putBoolean("chk", false);
						editor.commit();
					}
					
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes login from the back stack, so Back from MainActivity does
					// not return here.
					finish();
					
				} else if ("1".equals(iserror)) {
					
					Common.showToast(LoginActivity.this, false, "用户名或密码错误，或账户已冻结");
				} 
			}
		}

	}

	private class reg implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this, SimpleReg.class));
		}
	}
	
	private class rTelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Calls the number shown in this view; ACTION_CALL dials it directly, without the
			// dialer step.
			TextView mTxtSix = (TextView) findViewById(R.id.tel);
			startActivity(new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + mTxtSix.getText().toString())));
		}
	}
}
