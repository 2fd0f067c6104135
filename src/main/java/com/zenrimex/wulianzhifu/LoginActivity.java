/*
 * Handles sign-in. onCreate restores the saved username and the remember checkbox from the "login"
 * preferences, wires the login, register, phone and find-password views, and calls update() to
 * show any update that IndexActivity cached. A login tap checks the network and the inputs, then
 * runs MainFrameTask, which shows a dialog and posts the username and password to the chk service.
 * When the reply's iserror is "0", it parses the member fields from the nested data JSON and
 * writes them to "login", where Financial later reads M_ID. It then opens MainActivity and
 * finishes. onDestroy dismisses the dialog and cancels a running task.
 */
package com.zenrimex.wulianzhifu;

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

import com.zenrimex.wulianzhifu.update.VersionUpdate;
import com.zenrimex.wulianzhifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	public static String TAG = "msg";
	private static final int MSG_SUCCESS = 0;
	// 登录服务器地址
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/chk";
	
	private String mUserName;
	private String data;
	private String mPassword;
  
	// 验证字段
	private String M_ID;
	private String M_tel;
	private String M_State;
	
	private String back;
	
	// 登陆页面
	private EditText mUsernameView;
	private EditText mPasswordView;
	// 异步登陆
	private MainFrameTask mMainFrameTask = null;
	// 线程
	private Thread mThread;
	// 登陆中动画
	private MyProgressDialog progressDialog = null;

	String transResult;
	
	Boolean readSuccess=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		SharedPreferences getfouce = getSharedPreferences("readcontacts",Context.MODE_PRIVATE);
		  readSuccess = getfouce.getBoolean("success", false);  
	

		mUsernameView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_pwd);
		SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
		mUsernameView.setText(sp.getString("username", ""));
		CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
	    // The checkbox defaults to checked when nothing has been saved yet.
	    cb.setChecked(sp.getBoolean("chk", true));   
		Button button = (Button) findViewById(R.id.login_bt);
		button.setOnClickListener(myOnClickListener);
		update();

		Button button1 = (Button) findViewById(R.id.reg_bt);
		button1.setOnClickListener(new reg());
		TextView tvTel = (TextView) findViewById(R.id.tel);
		tvTel.setOnClickListener(new rTelClickListener());

		findViewById(R.id.find_pwd_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, ReLoginPwd.class));
			}
		});
	}

	private void update() {
		SharedPreferences sp = getSharedPreferences("update",Context.MODE_PRIVATE);
		String updateFlag = sp.getString("updateFlag", "");		
		// Any non-empty flag triggers the prompt; IndexActivity either writes "1" or clears the
		// file.
		if(updateFlag!=null&&updateFlag.length()>0){
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl = "http://"+config.updateDomain+"/"+apkname;
			VersionUpdate update = new VersionUpdate(this);
			update.doNewVersionUpdate(nowVerName, newVerName, verInfo, downloadUrl, mustUpdate);
		}		
	}

	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) may interrupt the request, and onCancelled then dismisses the dialog.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_bt:
				// Nothing happens on the tap unless CheckNetworkState reports a network.
				if (Common.CheckNetworkState(LoginActivity.this, true) == true) {
					mUserName = mUsernameView.getText().toString();
					mPassword = mPasswordView.getText().toString();
					String msg = null;
					boolean cancel = false;
					if (TextUtils.isEmpty(mPassword)) {
						msg = "请输入密码";
						cancel = true;
					}
					// The username is checked after the password, so when both are empty the
					// username message is the one shown.
					if (TextUtils.isEmpty(mUserName)) {
						msg = "请输入账号";
						cancel = true;
					}
					if (cancel) {
						Common.normalToast(LoginActivity.this, msg);
					} else {
						mMainFrameTask = new MainFrameTask();
						mMainFrameTask.execute(mUserName, mPassword);
					}
				}
				break;
			}

		}
	};

	
	/**
	 * 异步登陆
	 * 
	 */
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
			String transResult = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			return transResult;
		}

		@Override
		protected void onPreExecute() {
			// 显示登陆动画
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
		
			
			// A null or empty reply is treated as the request having failed.
			if (result == null || result.equals("")) {
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
				return;
			}
			try {
				JSONObject mainJson = new JSONObject(result);
				// 访问成功，从json中分析处访问结果和返回的数据
				back = mainJson.getString("iserror");
				data = mainJson.getString("data");
			
		
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
				return;
			}

			// An iserror value other than "0" or "1" produces no message and no navigation.
			if (back.equals("0")) {
				try {
					JSONObject jsonObjectdate = new JSONObject(data);
					// If a field is missing, the exception is only printed. The fields not yet
					// read keep their earlier values, null on the first attempt, and the login
					// still proceeds and saves them.
					M_ID = jsonObjectdate.getString("M_ID");
					M_tel = jsonObjectdate.getString("M_tel");
					M_State = jsonObjectdate.getString("M_State");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//保存登录信息,是否保存用户名
				CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
			    
				// Both branches save M_ID, M_tel, M_State and "user". Unchecked clears "username"
				// and stores chk false, so the next onCreate shows an empty account field and an
				// unchecked box.
				if(cb.isChecked()){
						SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
					    editor.putString("username", mUserName);	
					    editor.putString("user", mUserName);	
						editor.putString("M_ID", M_ID);
						editor.putString("M_tel", M_tel);
						editor.putString("M_State", M_State);
						editor.putBoolean("chk",true);
						editor.commit();
				}else{
					SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
				    editor.putString("username", "");	
					editor.putString("user", mUserName);	
					editor.putString("M_ID", M_ID);
					editor.putString("M_tel", M_tel);
					editor.putString("M_State", M_State);
					editor.putBoolean("chk",false);
					editor.commit();
				}

				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			} else if (back.equals("1")) {
				Common.showToast(LoginActivity.this, false, "用户名或密码错误，或账户已冻结");
			}

		}
	}

	private class reg implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent localIntent = new Intent(LoginActivity.this, SimpleReg.class);
			startActivity(localIntent);

		}

	}

	private class rTelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView mTxtSix = (TextView) findViewById(R.id.tel);
			// ACTION_CALL dials the number shown in the tel view directly rather than opening the
			// dialer, which requires the CALL_PHONE permission.
			Intent localIntent = new Intent("android.intent.action.CALL", Uri
					.parse("tel:" + mTxtSix.getText().toString()));
			startActivity(localIntent);
		}
	}

	/**
	 * 打开等待框
	 */
	public void startProgressDialog() {
		// An existing dialog is reused; a new one is created only after stopProgressDialog has
		// nulled the field.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("登录中,请稍后...");
		}
		// 显示登陆动画
		progressDialog.show();
	}

	/**
	 * 加载框关闭
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the field makes repeated stops harmless and lets the next login build a new
			// dialog.
			progressDialog = null;
		}
	}


}
