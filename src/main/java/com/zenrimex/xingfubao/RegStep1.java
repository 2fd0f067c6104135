/*
 * Runs the first page of merchant registration: the user requests a verification code, which goes
 * through the sendsms service to the entered phone, then fills in the form and submits it to
 * regStep1. The code-button listener records the code it sent and the phone it went to in vCode
 * and codePhone. The next-step listener compares the entered code and the current phone against
 * those before starting RegFrameTask. Both background tasks share one progress dialog through
 * startProgressDialog and stopProgressDialog, and a successful submit saves the form to the "reg"
 * preferences and opens RegStep2.
 */
package com.zenrimex.xingfubao;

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

/**
 * 商家注册第一页
 */

public class RegStep1 extends Activity {
	/**
	 * Result of the last registration submit, set by RegFrameTask.onPostExecute; the SMS task uses
	 * locals of the same names instead.
	 */
	private String iserror, errmsg;
private Button btnGetcode;
/**
 * vCode is the code last sent; tel is overwritten by both the code-button and next-step listeners.
 */
private String vCode,tel;
/**
 * Phone the last code was sent to, so a code sent to one number cannot pass for another.
 */
private String codePhone;

/**
 * Locks the code button while counting down.
 */
private TimeCount time;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/regStep1";//注册第一页接口
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/sendsms";//获取验证码
	public static String TAG = "msg";
	private EditText txtKeyID, txtKeyPwd, txtUserName, txtPassword, txtQQ,txtTel,txtIDcard,txtMname;
	/**
	 * Kept so onDestroy can cancel a submit still running.
	 */
	private RegFrameTask regFrameTask = null;
	/**
	 * Created lazily and nulled on dismiss, so a start after a stop builds a fresh dialog.
	 */
	private MyProgressDialog progressDialog = null;
	private String  mPassword;
	private String mUserName;
	private String QQ;
	private String M_name;
	private String IDcard;
	private String keyID;
	private String keyPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 将本Activity对象加入到堆栈中
		setContentView(R.layout.activity_reg_step1);
		initView();
	}
	/**
	 * 初始化页面控件以及设定事件
	 */
	private void initView() {
		txtUserName = (EditText) findViewById(R.id.UserName);
		txtPassword = (EditText) findViewById(R.id.UserPwd);
		txtKeyID = (EditText) findViewById(R.id.CardNumber);
		txtKeyPwd = (EditText) findViewById(R.id.CardPass);
		txtMname= (EditText) findViewById(R.id.Name);
		txtQQ = (EditText) findViewById(R.id.regQQ);
		txtTel = (EditText) findViewById(R.id.reg_edtxt_phone_num);
		txtIDcard = (EditText) findViewById(R.id.reg_edtxt_icard_num);

		/** 返回关闭当前页面 */
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		/** 下一步 */
		Button btnNext = (Button) findViewById(R.id.reg_btn_reg1);
		btnNext.setOnClickListener(new btnNextClickListener());    
		
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		// 120000 ms in 1000 ms steps, so the button stays locked for two minutes and shows the
		// seconds left.
		time = new TimeCount(120000, 1000);
		/**短信验证码*/
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean cancel = false;
				String errMsg = null;
				tel = txtTel.getText().toString();
				if (TextUtils.isEmpty(tel)) {
					errMsg = "请输入手机号码";
					cancel = true;
				}
	
				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				}else{
					// The value from Common.getNumr(4) is held for the comparison in the next-step
					// listener, and codePhone ties it to this number.
					vCode = Common.getNumr(4);
					codePhone = tel;
					if (Common.CheckNetworkState(RegStep1.this, true)) {

						String message =vCode+"为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();

						/**启动异步任务*/
						asyncTask.execute(tel,message,"YOUR_SMS_SEND_PASSWORD");
					}
					// Started whether or not the network check passed, so the button locks in both
					// cases.
					time.start();
				}
			
			}
			
		});

	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Only the submit task is cancelled here; its onCancelled also stops the dialog.
		if (regFrameTask != null && !regFrameTask.isCancelled()) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the field lets the next startProgressDialog call create a new dialog.
			progressDialog = null;
		}
	}

	/**
	 * 提交商家注册第一页资料
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			/** 设置参数 */
			Map<String, String> rawParams = new HashMap<String, String>();
			// Indices follow the execute call in btnNextClickListener: user name, password, key
			// ID, key password, merchant name, QQ, phone, ID card.
			rawParams.put("_username", params[0]);
			rawParams.put("_password", params[1]);
			rawParams.put("_keyID", params[2]);
			rawParams.put("_keyPwd", params[3]);
			rawParams.put("_M_name", params[4]);
			rawParams.put("_QQ", params[5]);
			rawParams.put("_tel", params[6]);
			rawParams.put("_IDcard", params[7]);
			String json = Common.submitPostData(rawParams, "utf-8",
					SERVICE_URL);
			return json;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {

				JSONObject json = new JSONObject(result);
				iserror = json.getString("iserror");
				errmsg = json.getString("errmsg");

			} catch (JSONException e) {
				e.printStackTrace();
				// A null iserror fails the "0" check below, so an unparsable reply shows this
				// generic failure text.
				iserror = null;
				errmsg = "注册失败，请稍后重试";
			}

			// Only "0" counts as success; any other value shows the server's errmsg.
			if ("0".equals(iserror)) {
				SharedPreferences sp = getSharedPreferences("reg",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("regstep", "1");
				edit.putString("keyID", keyID);
				edit.putString("keyPwd", keyPwd);
				edit.putString("mUserName", mUserName);
				edit.putString("mPassword", mPassword);
				edit.putString("M_name", M_name);
				edit.putString("QQ", QQ);
				edit.putString("tel", tel);
				edit.putString("IDcard", IDcard);
				// commit writes synchronously, so the values are stored before RegStep2 starts.
				edit.commit();

				Intent intent = new Intent(RegStep1.this, RegStep2.class);
				startActivity(intent);
			} else {
				Common.showToast(RegStep1.this, false, errmsg);
			}
		}

	}
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			/**设置参数*/
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("tel", params[0]);
			rawParams.put("content", params[1]);
			rawParams.put("sendpwd", params[2]);

			/**与远程服务器进行通信*/
			String json = Common.submitPostData(rawParams, "utf-8", SERVICE_URL1);
			return json;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			String iserror, errmsg;

			try {
				JSONObject json = new JSONObject(result);
				iserror = json.getString("iserror");
				errmsg = json.getString("errmsg");

				// Only a "1" reply is reported; other values stay silent, and parse errors are
				// only logged.
				if (iserror.equals("1")) {
					Common.normalToast(RegStep1.this, errmsg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
        	// Re-enables the button once the full 120 seconds have passed.
        	btnGetcode.setText("重新获取验证码");
        	btnGetcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	btnGetcode.setClickable(false);
        	// Integer division floors, e.g. 119400 ms left shows 119.
        	btnGetcode.setText((millisUntilFinished / 1000)+"秒后重新获取");//防止重复点击等

        }
    }
	/**
	 * 返回关闭当前页面
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	/**
	 * 下一步
	 */
	private class btnNextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (Common.CheckNetworkState(RegStep1.this, true)) {
				//获取控件的值并且赋予全局变量
				keyID = txtKeyID.getText().toString();
				keyPwd = txtKeyPwd.getText().toString();
				mUserName = txtUserName.getText().toString();
				mPassword = txtPassword.getText().toString();
				M_name=txtMname.getText().toString();
				QQ = txtQQ.getText().toString();
				tel=txtTel.getText().toString();
				IDcard=txtIDcard.getText().toString();
				EditText txtAuthcode = (EditText)findViewById(R.id.reg_edtxt_authcode);
				String authcode = txtAuthcode.getText().toString();

				boolean cancel = false;
				String errMsg = null;
				// Each failing check overwrites errMsg, so only the last failing one is shown. A
				// wrong code outranks everything, then an empty card number, then the checks above
				// it in reverse order. For example, an empty user name and an empty card number
				// together show the card-number prompt.
				if (TextUtils.isEmpty(authcode)) {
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
				if (TextUtils.isEmpty(mPassword )) {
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
				if (TextUtils.isEmpty(keyID)) {
					errMsg = "请输入激活卡卡号";
					cancel = true;
				}
				// If no code was requested yet, vCode and codePhone are null and equals returns
				// false, so submitting is refused. Changing the phone after requesting a code also
				// fails here.
				if (!authcode.equals(vCode) || !tel.equals(codePhone)) {
					errMsg = "验证码错误，请重新输入";
					cancel = true;
				}
				
				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				}
				else {

          //开启异步任务使客户端与远程服务器进行交互
				regFrameTask = new RegFrameTask();
				// Argument order must match the params indices read in
				// RegFrameTask.doInBackground.
				regFrameTask.execute(mUserName, mPassword, keyID, keyPwd,
						M_name, QQ, tel, IDcard);
           }
				
			}
		}
	}
}
