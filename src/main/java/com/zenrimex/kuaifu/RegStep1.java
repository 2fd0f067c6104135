/*
 * Runs the first registration screen: the user enters activation-card, account, merchant and
 * contact fields, requests an SMS code, then submits. The code button makes a code, stores it with
 * the phone number in vCode and codePhone, posts an SMS request to the sendsms service and starts
 * a 120-second lock on the button. The next button checks every field and compares the typed code
 * and phone with those stored values, so a code must be requested first. Then it posts the form to
 * regStep1, and a response with iserror "0" saves the fields to the "reg" preferences and opens
 * RegStep2. Both tasks share one progress dialog.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Context;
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
	 * Endpoint that RegFrameTask posts the registration form to; SERVICE_URL1 is the one
	 * ProgressBarAsyncTask posts the SMS request to.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/" + "regStep1";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/" + "sendsms";
	private EditText txtKeyID;
	private EditText txtKeyPwd;
	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtMname;
	private EditText txtQQ;
	private EditText txtTel;
	private EditText txtIDcard;
	
	private Button btnGetcode;
	private String keyID;
	private String keyPwd;
	private String mUserName;
	private String mPassword;
	private String M_name;
	private String QQ;
	private String tel;
	private String IDcard;
	/**
	 * vCode and codePhone are set together only by the code button. They stay null until a code is
	 * requested, so the next button's comparison fails until then.
	 */
	private String M_ID;
	private String vCode;
	private String codePhone;

	private String iserror;
	private String errmsg;
	private RegFrameTask regFrameTask = null;
	private MyProgressDialog progressDialog = null;
	private TimeCount time;
	public static String TAG = "msg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);  
		setContentView(R.layout.activity_reg_step1);
		initView();// 调用自定义函数，初始化视图。
	}

	
	/**  初始化界面  **/
	private void initView() {
		//获取文本框
		this.txtUserName = (EditText) findViewById(R.id.UserName);
		this.txtPassword = (EditText) findViewById(R.id.UserPwd);
		this.txtKeyID = (EditText) findViewById(R.id.CardNumber);
		this.txtKeyPwd = (EditText) findViewById(R.id.CardPass);
		this.txtMname = (EditText) findViewById(R.id.Name);
		this.txtQQ = (EditText) findViewById(R.id.regQQ);
		this.txtTel = (EditText) findViewById(R.id.reg_edtxt_phone_num);
		this.txtIDcard = (EditText) findViewById(R.id.reg_edtxt_icard_num);
		
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		// 按钮注监听
		Button btnNext = (Button) findViewById(R.id.reg_btn_reg1);
		btnNext.setOnClickListener(new btnNextClickListener());

		// 获取验证码
		this.btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		// Counts down 120000 ms in 1000 ms ticks, so the button label counts down the remaining
		// seconds before it becomes clickable again.
		this.time = new TimeCount(120000, 1000);
		this.btnGetcode.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("null")
			public void onClick(View v) {
				String errMsg="";
				boolean cancel = false;
				
				tel = RegStep1.this.txtTel.getText().toString(); // 输入电话后点击验证码
				
				if (TextUtils.isEmpty(tel)) {
					errMsg = "请输入手机号码";
					cancel = true;
				} 
				// 有错误时提示错误原因
				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				} else {
					// The next button compares the typed code with this value. It also saves the
					// phone number, so editing the number after requesting a code makes the check
					// fail.
					vCode = Common.getNumr(4);
					codePhone = tel;

					if (Common.CheckNetworkState(RegStep1.this, true)) {
						String msgBody=vCode+"为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
				        String sp="SMS_SEND_PASSWORD";
				        
				   	    ProgressBarAsyncTask task = new ProgressBarAsyncTask();
				 	    task.execute(  tel,msgBody,sp);
					}
					// The timer starts even if the network check failed and no SMS was sent, so
					// the button is locked either way.
					time.start();
				}
			}
		});
	}
	
	/**
	 * 下一步按钮单击事件侦听器。
	 */
	private class btnNextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!Common.CheckNetworkState(RegStep1.this, true)) {
				return;
			}
			keyID = RegStep1.this.txtKeyID.getText().toString();
			keyPwd = RegStep1.this.txtKeyPwd.getText().toString();
			mUserName = RegStep1.this.txtUserName.getText().toString();
			mPassword = RegStep1.this.txtPassword.getText().toString();
			M_name = RegStep1.this.txtMname.getText().toString();
			QQ = RegStep1.this.txtQQ.getText().toString();
			tel = RegStep1.this.txtTel.getText().toString();
			IDcard = RegStep1.this.txtIDcard.getText().toString();
			EditText txtAuthcode = (EditText) findViewById(R.id.reg_edtxt_authcode);
			
			boolean cancel = false;
			String errMsg="";
			//-------------输入框检测内容是否为空--------------//
			String authcode=txtAuthcode.getText().toString();//验证码获取
			// Each failed check overwrites errMsg, so only the last failure is shown. The checks
			// run in reverse screen order: if both QQ and user name are empty, the user-name
			// message wins.
			if(TextUtils.isEmpty(authcode)){
				errMsg = "请输入短信验证码";
				cancel = true;
			}
			if (TextUtils.isEmpty(IDcard)) {
				errMsg = "请输入身份证号码";
				cancel = true;
			}
			if (TextUtils.isEmpty(tel)) {
				errMsg = "请输入手机号码";
				cancel = true;
			}
			if (TextUtils.isEmpty(QQ)) {
				errMsg = "请输入QQ号码";
				cancel = true;
			}
			if (TextUtils.isEmpty(M_name)) {
				errMsg = "请输入商户名称";
				cancel = true;
			}
			if (TextUtils.isEmpty(mPassword)) {
				errMsg = "请输入密码";
				cancel = true;
			}
			if (TextUtils.isEmpty(mUserName)) {
				errMsg = "请输入用户名";
				cancel = true;
			}
			if (TextUtils.isEmpty(keyPwd)) {
				errMsg = "请输入激活卡密码";
				cancel = true;
			}
			if (TextUtils.isEmpty(keyID)){
				errMsg = "请输入激活卡卡号";
				cancel = true;
			}
			//检测验证码是否正确
			if(!authcode.equals(vCode) || !tel.equals(codePhone)){
				errMsg = "验证码错误，请重新输入";
				cancel = true;
			}
			
			if (cancel) { // 有错误时提示错误原因

				Common.normalToast(RegStep1.this, errMsg);
			} else {
				// ----------------调用registStep1方法---------------//

				regFrameTask = new RegFrameTask();
				// Argument order must match the params indices read in doInBackground (0 user name
				// to 7 ID card).
				regFrameTask.execute(mUserName, mPassword, keyID, keyPwd,
						M_name, QQ, tel, IDcard);
			}
		}
	}

	/**
	 * 注册任务建
	 *
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			// Cancelling skips onPostExecute, so the dialog has to be closed here.
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {

			// Builds the form from the eight positional arguments passed by the next button.
			Map<String, String> postParameters = new HashMap<String, String>();
			postParameters.put("_username", params[0]); // 参数1
			postParameters.put("_password", params[1]);
			postParameters.put("_keyID", params[2]);
			postParameters.put("_keyPwd", params[3]);
			postParameters.put("_M_name", params[4]);
			postParameters.put("_QQ", params[5]);
			postParameters.put("_tel", params[6]);
			postParameters.put("_IDcard", params[7]);
			
			String result = Common.submitPostData(postParameters, "utf-8", SERVICE_URL);// 提交数据
			return result;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String aResult) {
			stopProgressDialog();
			try {
				JSONObject jObject = new JSONObject(aResult);
				iserror = jObject.getString("iserror");
				errmsg = jObject.getString("errmsg");
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that fails to parse sets iserror to null, so the "0" check below fails
				// and the generic failure text is shown.
				iserror = null;
				errmsg = "注册失败，请稍后重试";
			}

			// Only the exact string "0" counts as success; any other value shows the server's
			// errmsg.
			if ("0".equals(iserror)) {
				// 注册成功对数据进行存储，防止用户中途退出
				SharedPreferences sp = getSharedPreferences("reg", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.putString("regstep", "1");
				e.putString("keyID", keyID);
				e.putString("keyPwd", keyPwd);
				e.putString("mUserName", mUserName);
				e.putString("mPassword", mPassword);
				e.putString("M_name", M_name);
				e.putString("QQ", QQ);
				e.putString("tel", tel);
				e.putString("IDcard", IDcard);
				// commit writes the saved fields before RegStep2 starts, and "regstep" records
				// that step 1 is done.
				e.commit();
				
				Intent intent = new Intent(RegStep1.this, RegStep2.class);
				
				startActivity(intent);
				
			} else {
				Common.showToast(RegStep1.this, false, errmsg);
			}
		}
	}

	/**
	 * 发送短信验证码
	 *
	 */
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> postParameters = new HashMap<String, String>();
			postParameters.put("tel", params[0]); // 参数1
			postParameters.put("content", params[1]); // 参数2
			postParameters.put("sendpwd", params[2]); // 参数3
			
			String result = Common.submitPostData(postParameters, "utf-8", SERVICE_URL1);// 提交数据
			return result;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String aResult) {
			stopProgressDialog();
			
			String iserror;
			String errmsg;
			
			try {
				JSONObject jObject = new JSONObject(aResult);
				// Only "1" triggers a toast; any other value and any parse error (logged only)
				// leave the user with no message.
				iserror = jObject.getString("iserror"); // 0 代表成功 ，1失败
				errmsg = jObject.getString("errmsg");

				// 只有当错误时弹出一个提示框显示服务器返回的错误信息。
				if (iserror.equals("1")) {
					Common.normalToast(RegStep1.this,
							errmsg);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 开始显示进度条
	 */
	public void startProgressDialog() {
		// The dialog is created lazily and shared by both tasks. stopProgressDialog nulls it, so
		// the next start builds a new one. If both tasks overlap, the first to finish dismisses it
		// for both.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 进度条结束
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the registration task is cancelled here; a running SMS task is left to finish.
		this.stopProgressDialog();

		if (regFrameTask != null) {

			if (!regFrameTask.isCancelled()) {
				// cancel(true) makes the task call onCancelled instead of onPostExecute, so the
				// finished activity does not save data or start RegStep2.
				regFrameTask.cancel(true);
			}
		}

		super.onDestroy();
	}

	
	/** 计时器 **/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs once when the 120 seconds end, restoring the label and making the button
			// clickable again.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling on every tick keeps the button locked for the whole countdown.
			btnGetcode.setClickable(false);
			// millisUntilFinished / 1000 rounds down, so 119500 ms shows as 119 seconds.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	
	
	/** 返回按钮监听事件 **/
	private class btnBackClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Closes only this screen; it does not clear any saved registration preferences.
			finish();
		}

	}

}
