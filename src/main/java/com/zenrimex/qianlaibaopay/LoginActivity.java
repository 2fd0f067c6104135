/*
 * Handles sign-in. It prefills the username and remember checkbox from the "login" preferences and
 * offers an update if IndexActivity stored one. The login button checks that both fields are
 * filled, then starts MainFrameTask, which posts them to the chk service. An "iserror" of "0"
 * means success: the task parses the nested "data" JSON for M_ID, M_tel and M_State, saves them to
 * "login" and opens MainActivity. A value of "1" shows an error toast. The progress dialog follows
 * the task's lifecycle, and onDestroy cancels a running task.
 */
package com.zenrimex.qianlaibaopay;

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

import com.zenrimex.qianlaibaopay.update.VersionUpdate;
import com.zenrimex.qianlaibaopay.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity {
	// UI references.
	private EditText mUsernameView;
	private EditText mPasswordView;
	public static String TAG = "msg";
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/chk";
	private static final int MSG_SUCCESS = 0;
	/**
	 * back and data hold the "iserror" and "data" fields of the latest login reply and are set
	 * only in onPostExecute.
	 */
	private String back;
	private String data;
	private String M_State;
	private String M_tel;
	private String M_ID;
	private Thread mThread;
	private String mPassword;
	private String mUserName;// 用户名和密码
	/**
	 * Kept so onDestroy can cancel a login still in flight.
	 */
	private MainFrameTask mMainFrameTask = null;
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// 读取缓存
		SharedPreferences sp = LoginActivity.this.getSharedPreferences(
				"readcontacts", Context.MODE_PRIVATE);
		readSuccess = sp.getBoolean("success", false);
		mUsernameView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_pwd);

		SharedPreferences sp1 = getSharedPreferences("login", MODE_PRIVATE);
		// 读取保存的用户名
		mUsernameView.setText(sp1.getString("username", ""));
		CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
		// Defaults to true, so the remember box starts checked on first run.
		cb.setChecked(sp1.getBoolean("chk", true)); // 登陆的账号 对号状态，按照上次的选择状态

		// 两个button点击监听
		Button button = (Button) findViewById(R.id.login_bt);
		button.setOnClickListener(myOnClickListener);
		//查找更新
		update();
		Button buttonReg = (Button) findViewById(R.id.reg_bt);
		buttonReg.setOnClickListener(new reg());

		TextView tvTel = (TextView) this.findViewById(R.id.tel);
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

	/**
	 * 版本更新
	 */
	private void update()
	{
		// updateFlag is "1" only when IndexActivity found a newer version. An absent flag reads as
		// empty and skips the prompt.
		SharedPreferences sp = getSharedPreferences("update", Activity.MODE_PRIVATE);
		String updateFlag = sp.getString("updateFlag", "");
		if(updateFlag!=null && updateFlag.length()>0)
		{
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			// The download location is config.updateDomain joined with the apk name from the
			// version reply.
			String downloadUrl = "http://" + config.updateDomain + "/" + apkname;
			new VersionUpdate(this).doNewVersionUpdate(nowVerName,newVerName,verInfo,downloadUrl,mustUpdate);
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no
		// MainActivity is started after this screen is gone.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled())
			mMainFrameTask.cancel(true);
		super.onDestroy();
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean networkAvaliable = Common.CheckNetworkState(
					LoginActivity.this, true);
			if (networkAvaliable) {
				mUserName = mUsernameView.getText().toString();
				mPassword = mPasswordView.getText().toString();
				// 密码判空
				boolean cancel = false;
				String errMsg = null;
				if (TextUtils.isEmpty(mPassword)) {
					errMsg = "请输入密码";
					cancel = true;
				}
				// 用户名判空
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
	String transResult;
	Boolean readSuccess = false;

	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... strings) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", strings[0]);
			map.put("password", strings[1]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		/**
		 * 返回0，登陆成功，跳转到主页面；返回1，用户名或密码错误，或者被冻结
		 */
		@Override
		protected void onPostExecute(String dataResult) {
			stopProgressDialog();
			// A null or empty reply is treated as a server failure.
			if (dataResult == null || dataResult.equals("")) {
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(dataResult);
					back = jsonObject.getString("iserror");
					data = jsonObject.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
					// Returns early so back and data are not compared when the outer reply failed
					// to parse.
					return;
				}
				if (back.equals("0")) {
					try {
						// The "data" field is itself a JSON string and is parsed a second time
						// here.
						JSONObject jsonObjectdate = new JSONObject(data);
						M_ID = jsonObjectdate.getString("M_ID");
						M_tel = jsonObjectdate.getString("M_tel");
						M_State = jsonObjectdate.getString("M_State");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
					// Both branches store user, M_ID, M_tel and M_State, so screens such as
					// Financial find the member id either way. Only the prefill username and the
					// chk state differ.
					if (cb.isChecked()) {
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE); // 保存的缓存名字
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", mUserName); // 保存用户名
						editor.putString("user", mUserName);
						editor.putString("M_ID", M_ID);
						editor.putString("M_tel", M_tel); // 保存手机号
						editor.putString("M_State", M_State);
						editor.putBoolean("chk", true); // 保存记住用户名的状态
						editor.commit(); // 提交
					} else {
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE); // 保存的缓存名字
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", ""); // 保存用户名
						editor.putString("user", mUserName);
						editor.putString("M_ID", M_ID);
						editor.putString("M_tel", M_tel); // 保存手机号
						editor.putString("M_State", M_State);
						editor.putBoolean("chk", false); // 保存不记住用户名的状态
						editor.commit(); // 提交
					}
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else if (back.equals("1")) {
					Common.showToast(LoginActivity.this, false,
							"用户名或密码错误，或账户已冻结");
				}
			}

		}
	}

	public void startProgressDialog() {
		// Created lazily and reused until stopProgressDialog nulls it.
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
		public void onClick(View v) {
			Intent localIntent = new Intent(LoginActivity.this, SimpleReg.class);
			LoginActivity.this.startActivity(localIntent);
		}
	}

	/**
	 * Uses ACTION_CALL with the number shown in the tel view, which places the call directly
	 * instead of opening the dialer, and needs the CALL_PHONE permission.
	 */
	private class rTelClickListener implements View.OnClickListener {
		public void onClick(View v) {
			TextView mTxtSix = (TextView) LoginActivity.this
					.findViewById(R.id.tel);
			Intent localIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + mTxtSix.getText().toString()));
			LoginActivity.this.startActivity(localIntent);
		}
	}

}
