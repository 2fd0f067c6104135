/*
 * Runs the first registration screen: it collects account, activation-card, merchant and contact
 * fields, and sends an SMS verification code through the sendsms service. The code comes from
 * Common.getNumr(4) on the device and is kept in vCode, together with the phone number it was sent
 * to. On Next, the fields are checked, the typed code must match vCode and the phone must still
 * match codePhone, and then they are posted to regStep1. A reply with iserror "0" stores the
 * fields in the "reg" preferences and opens RegStep2. Both tasks share one progress dialog.
 */
package com.zenrimex.zhangguanzhifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegStep1 extends Activity {
	/**
	 * Both URLs are built once, when the class loads, from config.domain.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/regStep1";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/sendsms";
	public static String TAG = "msg";
	private String iserror, errmsg;
	private String keyID, keyPwd;
	private String mUserName, mPassword;
	private String M_name, QQ, tel, IDcard, M_ID;
	private EditText txtKeyID, txtKeyPwd, txtUserName, txtPassword, txtMname, txtQQ, txtTel, txtIDcard;
	/**
	 * vCode and codePhone are set only by the get-code click and read by the Next check, so Next
	 * fails until a code has been requested.
	 */
	private String vCode;
	private String codePhone;
	private Button btnGetcode;
	private TimeCount time;
	
	private RegFrameTask regFrameTask = null;
	private MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reg_step1);
		initView();
	}
	
	private void initView() {
		txtUserName = (EditText) findViewById(R.id.UserName);
		txtPassword = (EditText) findViewById(R.id.UserPwd);
		txtKeyID = (EditText) findViewById(R.id.CardNumber);
		txtKeyPwd = (EditText) findViewById(R.id.CardPass);
		txtMname = (EditText) findViewById(R.id.Name);
		txtQQ = (EditText) findViewById(R.id.regQQ);
		txtTel = (EditText) findViewById(R.id.reg_edtxt_phone_num);
		txtIDcard = (EditText) findViewById(R.id.reg_edtxt_icard_num);
		
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		Button btnNext = (Button) findViewById(R.id.reg_btn_reg1);
		btnNext.setOnClickListener(new btnNextClickListener());
		
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		// 120000 ms total with 1000 ms ticks gives about 120 countdown updates, during which the
		// button stays unclickable.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean cancel = false;
				String errorMsg = null;
				tel = txtTel.getText().toString();
				if (TextUtils.isEmpty(tel)) {
					errorMsg = "请输入手机号码";
					cancel = true;
				}
				if (cancel) { // 验证不通过，显示提示信息
					Common.normalToast(RegStep1.this, errorMsg);
				} else {
					vCode = Common.getNumr(4);
					// Remembering the number the code was sent to lets Next reject a phone number
					// edited after the code was requested.
					codePhone = tel;
					if (Common.CheckNetworkState(RegStep1.this, true)) {
						String msg = vCode + "为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
						// The order tel, message, send password must match the params indexes read
						// in ProgressBarAsyncTask.
						asyncTask.execute(new String[] { tel, msg, "YOUR_SMS_SEND_PWD" });
					}
					// The countdown starts even when the network check fails and nothing is sent.
					time.start();
				}
			}
		});
	}
	
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity; only the registration task
		// is cancelled, not an SMS request in flight.
		stopProgressDialog();
		if (regFrameTask != null && !regFrameTask.isCancelled())
			regFrameTask.cancel(true);
		super.onDestroy();
	}
	
	/** 启动进度条对话框 */
	public void startProgressDialog() {
		// The dialog is created lazily and reused until stopProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	/** 关闭进度条对话框 */
	private void stopProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		// Clearing the reference makes the next start build a new dialog rather than reshow a
		// dismissed one.
		progressDialog = null;
	}
	
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			// A cancelled task gets onCancelled instead of onPostExecute, so the dialog must be
			// closed here too.
			stopProgressDialog();
			super.onCancelled();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Indexes 0 to 7 follow the array built in btnNextClickListener: username, password,
			// keyID, keyPwd, M_name, QQ, tel, IDcard.
			Map<String, String> data = new HashMap<String, String>();
			data.put("_username", params[0]);
			data.put("_password", params[1]);
			data.put("_keyID", params[2]);
			data.put("_keyPwd", params[3]);
			data.put("_M_name", params[4]);
			data.put("_QQ", params[5]);
			data.put("_tel", params[6]);
			data.put("_IDcard", params[7]);
			return Common.submitPostData(data, "utf-8", SERVICE_URL);
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		
		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonobject = new JSONObject(result);
				iserror = jsonobject.getString("iserror");
				errmsg = jsonobject.getString("errmsg");
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON parse failure leaves iserror null, so the check below falls into the
				// error toast with this generic message.
				iserror = null;
				errmsg = "注册失败，请稍后重试";
			}
			// Calling equals on the literal keeps a null iserror from throwing.
			if ("0".equals(iserror)) {
				SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("regstep", "1");
				editor.putString("keyID", keyID);
				editor.putString("keyPwd", keyPwd);
				editor.putString("mUserName", mUserName);
				editor.putString("mPassword", mPassword);
				editor.putString("M_name", M_name);
				editor.putString("QQ", QQ);
				editor.putString("tel", tel);
				editor.putString("IDcard", IDcard);
				// commit writes synchronously, so the values are stored before RegStep2 starts;
				// this activity is not finished and stays on the back stack.
				editor.commit();
				
				Intent intent = new Intent(RegStep1.this, RegStep2.class);
				RegStep1.this.startActivity(intent);
			} else {
				Common.showToast(RegStep1.this, false, errmsg);
			}
		}
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("tel", params[0]);
			data.put("content", params[1]);
			data.put("sendpwd", params[2]);
			return Common.submitPostData(data, "utf-8", SERVICE_URL1);
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		
		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonobject = new JSONObject(result);
				String iserror = jsonobject.getString("iserror");
				String errmsg = jsonobject.getString("errmsg");
				// Only "1" shows the server message; other values pass silently, and parse errors
				// are only logged.
				if (iserror.equals("1")) {
					Common.normalToast(RegStep1.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/** 返回按钮监听事件 */
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			RegStep1.this.finish();
		}
	}
	
	private class btnNextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// When offline, nothing is read or validated.
			if (Common.CheckNetworkState(RegStep1.this, true)) {
				keyID = txtKeyID.getText().toString();
				keyPwd = txtKeyPwd.getText().toString();
				mUserName = txtUserName.getText().toString();
				mPassword = txtPassword.getText().toString();
				M_name = txtMname.getText().toString();
				QQ = txtQQ.getText().toString();
				tel = txtTel.getText().toString();
				IDcard = txtIDcard.getText().toString();
				EditText txtAuthcode = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String authcode = txtAuthcode.getText().toString();
				boolean cancel = false;
				String errorMsg = null;
				
				if (TextUtils.isEmpty(authcode)) {
					errorMsg = "请输入短信验证码";
					cancel = true;
				}
				if (TextUtils.isEmpty(IDcard)) {
					errorMsg = "请输入身份证号码";
					cancel = true;
				}
				if (TextUtils.isEmpty(tel)) {
					errorMsg = "请输入手机号码";
					cancel = true;
				}
				if (TextUtils.isEmpty(QQ)) {
					errorMsg = "请输入QQ号码";
					cancel = true;
				}
				if (TextUtils.isEmpty(M_name)) {
					errorMsg = "请输入商户名称";
					cancel = true;
				}
				if (TextUtils.isEmpty(mPassword)) {
					errorMsg = "请输入密码";
					cancel = true;
				}
				if (TextUtils.isEmpty(mUserName)) {
					errorMsg = "请输入用户名";
					cancel = true;
				}
				if (TextUtils.isEmpty(keyPwd)) {
					errorMsg = "请输入激活卡密码";
					cancel = true;
				}
				if (TextUtils.isEmpty(keyID)) {
					errorMsg = "请输入激活卡卡号";
					cancel = true;
				}
				// With no code requested, vCode is null, so authcode.equals(null) is false and the
				// check fails.
				if (!authcode.equals(vCode) || !tel.equals(codePhone)) {
					errorMsg = "验证码错误，请重新输入";
					cancel = true;
				}
				
				if (cancel) { // 验证不通过，显示提示信息
					Common.normalToast(RegStep1.this, errorMsg);
				} else {
					regFrameTask = new RegFrameTask();
					regFrameTask.execute(new String[] { mUserName, mPassword, keyID, keyPwd,
							M_name, QQ, tel, IDcard });
				}
			}
		}
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button once the 120 seconds have run out.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetcode.setClickable(false);
			// Integer division truncates, so 119999 ms remaining shows as 119 seconds.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
