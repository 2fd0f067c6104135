/*
 * Runs the first registration screen: it sends an SMS verification code, checks the form locally
 * and then posts the registration to a web service. The "get code" button stores a code and the
 * phone number it was sent to, posts the SMS through ProgressBarAsyncTask and starts a 120-second
 * TimeCount lockout. The "next" button reads all fields and compares the typed code with the
 * stored code and phone. If they match, it runs RegFrameTask, which saves the fields to the "reg"
 * preferences on success and opens RegStep2. Both tasks share one progress dialog through
 * startProgressDialog and stopProgressDialog.
 */
package com.zenrimex.lezhikuaifu;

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
	 * Both URLs are built once, when the class loads, from config.domain; the first receives the
	 * registration form and the second sends the SMS.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/regStep1";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/sendsms";

	private RegFrameTask regFrameTask = null;
	private MyProgressDialog progressDialog = null;
	public static String TAG = "msg";
	private EditText txtUserName ,txtPassword ,txtKeyID ,txtKeyPwd ,txtMname ,txtQQ ,txtTel ,txtIDcard;
	private String mUserName,mPassword;
	private String keyID,keyPwd,M_name,QQ,tel,IDcard;
	private String errmsg,iserror;
	private String M_ID;
	private Button btnGetcode;
	/**
	 * vCode and codePhone are always set together when a code is requested, so the next step can
	 * require both the code and the unchanged phone number.
	 */
	private String vCode;// 验证码
	private String codePhone;
	private TimeCount time;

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
		// 120000 ms with 1000 ms ticks gives a 120-second lockout; with 45500 ms left, integer
		// division shows 45 on the button.
		time = new TimeCount(120000, 1000);
		btnGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean cancel = false;
				String txtError = null;// 默认
				tel = txtTel.getText().toString();
				if (TextUtils.isEmpty(tel)) {
					txtError = "请输入手机号码";
					cancel = true;
				}
				if (cancel) {
					Common.normalToast(RegStep1.this, txtError);
				} else {
					// The code is kept only in memory; it is stored before the network check, so
					// it is set even when no SMS goes out.
					vCode = Common.getNumr(4);
					codePhone = tel;
					if (Common.CheckNetworkState(RegStep1.this, true)) {
						// 发送验证码到手机
						String Msg = vCode + "为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";

						 ProgressBarAsyncTask proAsyncTask = new
						 ProgressBarAsyncTask();
						 // The three values must stay in this order, since doInBackground reads
						 // them by index as tel, content and sendpwd.
						 proAsyncTask.execute(new String[] { tel, Msg,
						 "SMS_SEND_PASSWORD" });

					}
					// The lockout starts whether or not the network check passed.
					time.start();
				}
			}
		});
	}

	/**
	 * Posts the eight form values and, on an exact "0" iserror, saves them and moves on to
	 * RegStep2.
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// Indices 0 to 7 must match the argument order of the execute call in
			// btnNextClickListener.
			Map<String, String> param = new HashMap<String, String>();
			param.put("_username", params[0]);
			param.put("_password", params[1]);
			param.put("_keyID", params[2]);
			param.put("_keyPwd", params[3]);
			param.put("_M_name", params[4]);
			param.put("_QQ", params[5]);
			param.put("_tel", params[6]);
			param.put("_IDcard", params[7]);

			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();

		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
			} catch (JSONException e) {
				e.printStackTrace();
				// Clearing iserror makes the "0" check fail, so the generic failure text in errmsg
				// is shown.
				iserror = null;
				errmsg = "注册失败，请稍后重试";
			}
			if ("0".equals(iserror)) {
				// regstep "1" and the saved fields stay in the private "reg" preferences so that
				// later steps can read them.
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
				// commit writes synchronously, so the values are stored before RegStep2 starts.
				editor.commit();
				// 启动后向导页
				 Intent intent = new Intent(RegStep1.this, RegStep2.class);
				 startActivity(intent);
			} else {
				Common.showToast(RegStep1.this,false, errmsg);

			}

		}
	}

	// 下一步
	private class btnNextClickListener implements View.OnClickListener {
		/**
		 * Nothing is read or checked when the network check fails.
		 */
		@Override
		public void onClick(View arg0) {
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
				// 初始化参数
				boolean cancel = false;
				// Each failing check overwrites txtError, so only the last failure is shown; for
				// example, with both username and card number empty, the card number message
				// appears.
				String txtError = null;// 默认

				// 对短信验证码进行非空验证
				if (TextUtils.isEmpty(authcode)) {
					txtError = "请输入短信验证码";
					cancel = true;
				}

				// 对身份证号码进行非空验证
				if (TextUtils.isEmpty(IDcard)) {
					txtError = "请输入身份证号码";
					cancel = true;
				}
				
				// 对手机号码进行非空验证
				if (TextUtils.isEmpty(tel)) {
					txtError = "请输入手机号码";
					cancel = true;
				}
				
				// 对QQ号码进行非空验证
				if (TextUtils.isEmpty(QQ)) {
					txtError = "请输入QQ号码";
					cancel = true;
				}
				// 对商户名称进行非空验证
				if (TextUtils.isEmpty(M_name)) {
					txtError = "请输入商户名称";
					cancel = true;
				}
				// 对用户密码进行合法性验证
				if (TextUtils.isEmpty(mPassword)) {
					txtError = "请输入密码";
					cancel = true;
				}

				// 对用户名进行合法性验证
				if (TextUtils.isEmpty(mUserName)) {
					txtError = "请输入用户名";
					cancel = true;
				}
				
				// 对激活卡密码进行非空验证
				if (TextUtils.isEmpty(keyPwd)) {
					txtError = "请输入激活卡密码";
					cancel = true;
				}
				// 对激活卡卡号进行非空验证
				if (TextUtils.isEmpty(keyID)) {
					txtError = "请输入激活卡卡号";
					cancel = true;
				}
				
				// Runs last, so a code mismatch overrides every other message; before any code is
				// requested vCode is null, equals returns false and the step is refused.
				if (!authcode.equals(vCode) || !tel.equals(codePhone)) {
					txtError = "验证码错误，请重新输入";
					cancel = true;
				}
				// 判断是否出错
				if (cancel) {
					Common.normalToast(RegStep1.this, txtError);
				} else {

					// A new task is made on each valid click because an AsyncTask instance can
					// only execute once; the field keeps it so onDestroy can cancel it.
					regFrameTask = new RegFrameTask();
					regFrameTask.execute(mUserName, mPassword, keyID, keyPwd,M_name,QQ,tel,IDcard);
				}

			}
		}
	}

	/**
	 * 开始进度滚动条
	 */
	public void startProgressDialog() {

		// The dialog is created lazily and reused until stopProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 结束进度滚动条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next start create a fresh dialog; it is shared with
			// both tasks.
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling leads to RegFrameTask.onCancelled rather than onPostExecute, so no
		// preferences are written and no new screen opens after destroy.
		if (regFrameTask != null && !regFrameTask.isCancelled()) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 
	 * @功能描述 发送短信异步类
	 * 
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// This dismisses the same shared dialog that RegFrameTask uses.
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only "1" produces a message; any other value leaves the user waiting for the SMS
				// with no feedback.
				if (iserror.equals("1")) {
					Common.normalToast(RegStep1.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

	}

	/*
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Clickability is restored only here, at the end of the full countdown.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Set on every tick so the button stays disabled for the whole countdown.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	
	// 返回
		private class btnBackClickListener implements View.OnClickListener {
			@Override
			public void onClick(View arg0) {
				// Closes this screen and returns to the previous activity; any running
				// RegFrameTask is cancelled in onDestroy.
				finish();
			}
		}

}
