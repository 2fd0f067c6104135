/*
 * Handles member login. It prefills the saved account name, checks that both fields are filled,
 * and then posts the username and password to the chk service in MainFrameTask. When iserror is
 * "0", the reply's data holds a nested JSON string with M_ID, M_tel and M_State. These are saved
 * to the "login" preferences, where Financial later reads M_ID, and MainActivity is started. On
 * creation it also offers a version update when IndexActivity has stored updateFlag, and it sets
 * up the register, forgot-password and phone links.
 */
package com.zenrimex.liandongxunfu;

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

import com.zenrimex.liandongxunfu.update.VersionUpdate;
import com.zenrimex.liandongxunfu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static final int MSG_SUCCESS = 0;
	public static String TAG = "msg";	
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/chk";
	private String M_tel ;
	private String M_State;
	String transResult;
	private String mUserName; // 帐号
	private String mPassword; // 密码
	
	private EditText mUsernameView ;
	private EditText mPasswordView ; 
	private String M_ID;
	private String back;
	Boolean readSuccess = false;
	private String data ;
	/** 异步登陆任务类 */
	private MainFrameTask mMainFrameTask = null;
	/** 加载动画 */
	private MyProgressDialog progressDialog = null;
	private Thread mThread;
	/**
	 * The remember-account box is checked by default when no "chk" value has been saved yet. The
	 * account field is prefilled from "username", which only has a value after a remembered login.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置login.xml文件为此activity的内容
		setContentView(R.layout.login);
		SharedPreferences sp = getSharedPreferences("readcontacts",
				Context.MODE_PRIVATE);
		readSuccess = sp.getBoolean("success", false);
		// 获取用户名与密码框的对象
		mUsernameView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_pwd);
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		mUsernameView.setText(sp.getString("username", ""));
		CheckBox cb=(CheckBox)findViewById(R.id.remind_account);
		cb.setChecked(sp.getBoolean("chk",true));
		//获取登陆按钮对象 
		Button button = (Button) findViewById(R.id.login_bt);
		// 为登陆按钮注册一个事件监听器
		button.setOnClickListener(myOnClickListener);
		// 检测版本更新
		update();
		// 为注册按钮注册事件监听器
		Button buttonReg = (Button) findViewById(R.id.reg_bt);
		buttonReg.setOnClickListener(new reg());
		//注册电话点击监听
		TextView tvTel = (TextView) findViewById(R.id.tel);
		tvTel.setOnClickListener(new rTelClickListener());
		//忘记密码监听
		findViewById(R.id.find_pwd_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(LoginActivity.this,
								ReLoginPwd.class));
					}
				});
	}

	// 登陆按钮监听事件
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		// Both checks run and the account check comes last, so when both fields are empty the
		// message asks for the account, not the password.
		public void onClick(View view) {

			if (Common.CheckNetworkState(LoginActivity.this, true)) {
				mUserName = mUsernameView.getText().toString(); // 用户名
				mPassword = mPasswordView.getText().toString(); // 密码
				boolean cancel = false; // 如果有异常为true
				String errMsg = null; // 异常原因

				// 检查密码，判空
				if (TextUtils.isEmpty(mPassword)) {
					errMsg = "请输入密码"; // 密码为空的原因
					cancel = true;
				}
				// 检查用户名，判空
				if (TextUtils.isEmpty(mUserName)) {
					errMsg = "请输入账号"; // 用户名为空的原因
					cancel = true; // 有异常
				}

				if (cancel) {// 如果有异常
					Common.normalToast(LoginActivity.this, errMsg);
				} else {
					// 否则启动异步任务登陆, 并传入两个参数：用户名，密码
					mMainFrameTask = new MainFrameTask();
					// The username and password arrive in doInBackground as str[0] and str[1], in
					// that order.
					mMainFrameTask.execute(mUserName, mPassword);
				}
			}
		}
	};
	
	/**
	 * Any non-empty updateFlag triggers the prompt. The download address joins config.updateDomain
	 * with the stored apk name.
	 */
	private void update() {
		SharedPreferences sp = getSharedPreferences("update",Context.MODE_PRIVATE);
		String updateFlag=sp.getString("updateFlag", "");
		if(updateFlag!= null && updateFlag.length()>0){
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo =  sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl ="http://"+config.updateDomain+"/"+apkname;
			VersionUpdate vu=new VersionUpdate(this);
			vu.doNewVersionUpdate(nowVerName,newVerName,verInfo,downloadUrl,mustUpdate);
		}
	}
	
	/*
	 * Activity即将销毁做清理工作 取消异步任务
	 */
	@Override
	protected void onDestroy() {
		// Dismisses the dialog and cancels a running login, so onPostExecute is not delivered to a
		// destroyed activity.
		stopProgressDialog();
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/*** 开始登录动画 */
	public void startProgressDialog() {
		// Creates the dialog the first time it is needed and reuses it until stopProgressDialog
		// clears the field.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("登录中,请稍后...");
		}
		progressDialog.show();
	}

	/*** 登陆动画停止 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/********* 以下是异步登陆任务模块 ********/
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		/*
		 * 异步任务取消
		 */
		@Override
		protected void onCancelled() {
			// Runs in place of onPostExecute after a cancel, so the dialog is closed here.
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... str) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("username", str[0]);
			param.put("password", str[1]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;   
		}

		@Override
		protected void onPreExecute() {
			// 启动加载动画
			startProgressDialog();

		}

		@Override
		protected void onPostExecute(String result) {
			 stopProgressDialog();  
			// A null or empty reply and a reply without JSON iserror and data fields both end with
			// the same failure toast.
			if(result ==null||result.equals("")){
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
			}else{
			try {
				JSONObject jsonObject = new JSONObject(result);
				back = jsonObject.getString("iserror");
				data=jsonObject.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
				return;
			}
				// Only "0" logs in, and "1" reports wrong credentials or a frozen account. Any
				// other iserror value shows nothing.
				if("0".equals(back)){
					try {
						JSONObject jsonObjectdate = new JSONObject(data);
						M_ID=jsonObjectdate.getString("M_ID");
						M_tel=jsonObjectdate.getString("M_tel");
						M_State = jsonObjectdate.getString("M_State");
					}catch(JSONException e){
						e.printStackTrace();
					}
											
						CheckBox cb=(CheckBox)findViewById(R.id.remind_account);					
						// Both branches save M_ID, M_tel, M_State and the name under "user". Only
						// a checked box keeps "username" for prefilling next time; an unchecked
						// box blanks it and stores chk as false.
						if(cb.isChecked()){
							SharedPreferences sp = getSharedPreferences(
									"login", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("username", mUserName);
							editor.putString("user", mUserName);
							editor.putString("M_ID", M_ID);
							editor.putString("M_tel", M_tel);
							editor.putString("M_State", M_State);
							editor.putBoolean("chk", true);
							editor.commit();
						}else{
							SharedPreferences sp = getSharedPreferences(
									"login", Context.MODE_PRIVATE);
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
						startActivity(intent);                                    
						// Finishing takes the login screen off the back stack, so pressing back in
						// MainActivity does not return here.
						finish();
				}else if("1".equals(back)){
					Common.showToast(LoginActivity.this,false,"用户名或密码错误，或账户已冻结");
				}
			}
		}
	}

	/** 注册按钮的监听器 */
	private class reg implements View.OnClickListener {
		@Override
		public void onClick(View v) {	
			// 注册简单版
			Intent localIntent = new Intent(LoginActivity.this,
							SimpleReg.class);
			startActivity(localIntent); 	
		}
	}
	// 打电话
	private class rTelClickListener implements View.OnClickListener {
		/**
		 * Reads the number from the tel view at the moment of the tap and starts a direct-call
		 * intent, which needs the CALL_PHONE permission.
		 */
		public void onClick(View paramView) {
			TextView mTxtSix = (TextView) findViewById(R.id.tel);
			Intent localIntent = new Intent(
					"android.intent.action.CALL", Uri.parse("tel:"
							+ mTxtSix.getText().toString()));
			startActivity(localIntent);
		}
	}

}
