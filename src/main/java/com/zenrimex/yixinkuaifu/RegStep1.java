/*
 * Collects merchant registration details, sends an SMS verification code, and submits the first
 * registration step to the server. Pressing the code button stores the code and the phone number
 * it went to, posts them through ProgressBarAsyncTask and starts a 120-second TimeCount that locks
 * that button. Pressing Next checks every field, and checks that the typed code and the phone
 * still match the stored pair. Only then does RegFrameTask post the form; on an iserror of "0" the
 * entered values are saved to the "reg" preferences and RegStep2 is opened. Both tasks share one
 * progress dialog field.
 */
package com.zenrimex.yixinkuaifu;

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
	public static String TAG = "msg";
	/**
	 * Both endpoints are built from config.domain when the class loads; SERVICE_URL receives the
	 * registration form and SERVICE_URL1 the SMS request.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/regStep1";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/sendsms";
	private EditText txtKeyID;		//激活卡卡号
	private EditText txtKeyPwd;		//激活卡密码
	private EditText txtUserName;	//用户名
	private EditText txtPassword;	//密码
	private EditText txtMname;		//商户名称
	private EditText txtQQ;			//QQ
	private EditText txtTel;		//手机
	private EditText txtIDcard;		//身份证
	private RegFrameTask regFrameTask = null;
	/**
	 * iserror and errmsg are written only by RegFrameTask.onPostExecute, from the server reply or
	 * the parse-failure fallback, and are read there straight after.
	 */
	private String iserror;
	private String errmsg;
	private String keyID;		//激活卡卡号
	private String keyPwd;		//激活卡密码
	private String mUserName;	//用户名
	private String mPassword;	//密码
	private String M_name;		//商户名称
	private String QQ;			//QQ
	private String tel;			//手机
	private String IDcard;		//身份证
	private String M_ID;
	private TimeCount time;
	private Button btnGetcode;
	/**
	 * vCode and codePhone are set together each time a code is requested and stay null until the
	 * first request.
	 */
	private String vCode;
	private String codePhone;
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_reg_step1);
		
		this.initView();
	}
	
	private void initView() {
		txtUserName = (EditText) this.findViewById(R.id.UserName);
		txtPassword = (EditText) this.findViewById(R.id.UserPwd);
		txtKeyID = (EditText) this.findViewById(R.id.CardNumber);
		txtKeyPwd = (EditText) this.findViewById(R.id.CardPass);
		txtMname = (EditText) this.findViewById(R.id.Name);
		txtQQ = (EditText) this.findViewById(R.id.regQQ);
		txtTel = (EditText) this.findViewById(R.id.reg_edtxt_phone_num);
		txtIDcard = (EditText) this.findViewById(R.id.reg_edtxt_icard_num);
		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		Button btnNext = (Button) this.findViewById(R.id.reg_btn_reg1);
		btnNext.setOnClickListener(new btnNextClickListener());
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		// 120000 ms in total with a 1000 ms tick gives a two-minute lockout of the code button,
		// with its label updated once a second.
		time = new TimeCount(120000, 1000);//构造CountDownTimer对象 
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
				} else {
					// The code is made on the device and kept in vCode, so each new request
					// replaces it and only the latest code passes the check on Next.
					vCode = Common.getNumr(4);
					codePhone = tel;
		            if (Common.CheckNetworkState(RegStep1.this, true)) {
		                String content = vCode+"为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
		                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		                asyncTask.execute(tel,content,"YOUR_SMS_SEND_PASSWORD");
		            }

					// The countdown starts even when the network check fails and no SMS is sent.
					time.start();
				}		
			}	
		});
	}
	
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Parameter order from execute is phone number, message text, send password.
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String response = Common.submitPostData(param, "utf-8",RegStep1.SERVICE_URL1);

			return response;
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
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only an iserror of "1" is reported; any other value shows nothing, and a reply
				// that is not valid JSON is only logged.
				if (iserror.equals("1")) { 
					Common.normalToast(RegStep1.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	@Override
	protected void onDestroy(){
		stopProgressDialog();
		// Only the registration task is tracked here; cancelling it runs onCancelled, which
		// dismisses the dialog.
		if(regFrameTask != null && !regFrameTask.isCancelled()) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/*显示ProgressDialog*/
	public void startProgressDialog(){
		// The dialog is created lazily and shared by both tasks; stopProgressDialog sets it to
		// null, so the next start builds a fresh one.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/* 停止ProgressDialog*/
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
	        super.onCancelled();
	    }

		@Override
		protected String doInBackground(String... params) {
			// params must arrive in the order btnNextClickListener passes them: username,
			// password, card number, card password, merchant name, QQ, phone, ID card.
			Map<String, String> param = new HashMap<String, String>();
			param.put("_username", params[0]);
			param.put("_password", params[1]);
			param.put("_keyID", params[2]);
			param.put("_keyPwd", params[3]);
			param.put("_M_name",params[4]);
			param.put("_QQ", params[5]);
			param.put("_tel", params[6]);
			param.put("_IDcard", params[7]);
			String response = Common.submitPostData(param, "utf-8",RegStep1.SERVICE_URL);

			return response;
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
				// Clearing iserror makes the "0" check below fail, so a reply that cannot be
				// parsed shows this fixed retry message.
				iserror = null;
				errmsg = "注册失败，请稍后重试";
			}
			if ("0".equals(iserror)) {
				// The values saved are the ones read when Next was pressed, held in the activity
				// fields, and regstep records that step one succeeded.
				SharedPreferences sp = RegStep1.this.getSharedPreferences("reg", MODE_PRIVATE);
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
				// commit writes synchronously, so the values are stored before RegStep2 is
				// started.
				editor.commit();
				
				Intent intent = new Intent(RegStep1.this, RegStep2.class);
				RegStep1.this.startActivity(intent);				
			} else {
				Common.showToast(RegStep1.this, false, errmsg);
			}
		}
	}	
	private class btnNextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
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
				String errMsg = null;
				// Each failing check overwrites errMsg, so only the message of the last failing
				// check in this order is shown. A code mismatch wins over any empty field, and
				// among empty fields the card number wins. For example, with the username and QQ
				// both empty and a correct code, the username message appears.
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
				if (TextUtils.isEmpty(keyID)) {
					errMsg = "请输入激活卡卡号";
					cancel = true;
				}
				// If the phone number was edited after the code was sent, tel no longer equals
				// codePhone and the code is refused even though it matches. If no code was ever
				// requested, vCode is null, equals returns false, and the code is refused.
				if (!authcode.equals(vCode) || !tel.equals(codePhone)) {
					errMsg = "验证码错误，请重新输入";
					cancel = true;
				}
				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				} else {
					regFrameTask = new RegFrameTask();
					regFrameTask.execute(mUserName, mPassword,keyID,keyPwd,M_name,QQ,tel,IDcard);	
				}
			}
		}
	}
    /*定义一个倒计时的内部类*/ 
    class TimeCount extends CountDownTimer { 
        public TimeCount(long millisInFuture, long countDownInterval) { 
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔 
        } 
        @Override 
        public void onFinish() {//计时完毕时触发 
            // Once the full 120 seconds have run out, the button is relabelled and can be pressed
            // again.
            btnGetcode.setText("重新获取验证码"); 
            btnGetcode.setClickable(true); 
        } 
        @Override 
        public void onTick(long millisUntilFinished){//计时过程显示 
            // Each tick keeps the button unclickable, and the label shows whole seconds left by
            // integer division, so 119500 ms remaining shows 119.
            btnGetcode.setClickable(false); 
            btnGetcode.setText(millisUntilFinished /1000 + "秒后重新获取"); 
        } 
    }  	
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// finish closes only this screen; nothing typed here is saved.
			RegStep1.this.finish();
		}
	}

}
