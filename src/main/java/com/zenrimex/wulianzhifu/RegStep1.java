/*
 * Runs the first registration page, which collects an activation card number and password plus
 * merchant details and checks them against a code that this screen creates and sends by SMS. The
 * code button stores a code from Common.getNumr(4) and the phone number it went to. It then posts
 * an SMS request in the background and starts a 120-second countdown. The next button validates
 * the fields and checks that the typed code and phone still match those stored values, then posts
 * all eight fields. A reply with iserror "0" saves them to the "reg" preferences with regstep "1"
 * and opens RegStep2. Both tasks share one progress dialog.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一页 包含：开通卡片
 * */
public class RegStep1 extends Activity {
	static final String SERVICE_URL = "http://"+config.domain+ "/mclient/services.asmx/regStep1";
	static final String SERVICE_URL1 = "http://"+config.domain+ "/mclient/services.asmx/sendsms";
	/**
	 * Kept in a field so onDestroy can cancel a registration still in flight; the SMS task is not
	 * stored anywhere.
	 */
	private RegFrameTask regFrameTask = null;
	private MyProgressDialog progressDialog = null;
	private Button btnGetcode;
	private TimeCount time;// 倒计时
	/**
	 * Set together with codePhone when a code is requested. Until then both are null, so the
	 * comparison in the next handler fails and registration cannot proceed.
	 */
	private String vCode;// 验证码
	private String codePhone;
	/**
	 * Written by RegFrameTask.onPostExecute; ProgressBarAsyncTask declares locals with the same
	 * names and never touches these.
	 */
	private String errmsg;
	private String iserror;
	public static String TAG = "msg";
	//激活卡对象
	private EditText txtKeyID;
	private EditText txtKeyPwd;
	//用户对象
	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtMname;
	private EditText txtQQ;
	private EditText txtTel;
	private EditText txtIDcard;
	//激活卡ID
	private String keyID;
	//激活卡Pwd
	private String keyPwd;
	//商户ID
	private String M_ID;
	//商户用户名
	private String mUserName;
	//商户密码
	private String mPassword;
	//商户名称
	private String M_name;	
	//商户QQ
	private String QQ;
	//商户电话
	private String tel;
	//商户身份证
	private String IDcard;
	
	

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
		txtTel=(EditText)findViewById(R.id.reg_edtxt_phone_num);
		txtIDcard=(EditText)findViewById(R.id.reg_edtxt_icard_num);
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		Button btnNext = (Button) findViewById(R.id.reg_btn_reg1);
		btnNext.setOnClickListener(new btnNextClickListener());
		btnGetcode = (Button)findViewById(R.id.reg_btn_authcode);
		// 120000 ms total in 1000 ms steps; TimeCount uses btnGetcode, so it is built after that
		// button is looked up.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		btnGetcode.setOnClickListener(new OnClickListener() {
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
					// Replaces any earlier code, so only the most recently requested code is
					// accepted at the next step.
					vCode = Common.getNumr(4);
					codePhone = tel;
					// 发送短信验证码接口
					if (Common.CheckNetworkState(RegStep1.this,true)) {
			    		String content=vCode+"为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
			    		ProgressBarAsyncTask task=new ProgressBarAsyncTask();
						// Argument order must match the indexes read in
						// ProgressBarAsyncTask.doInBackground: phone, message text, send password.
						task.execute(tel, content, "YOUR_SMS_SEND_PWD");				
			    	}
					time.start();// 开始计时
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the result
		// never starts RegStep2 from a destroyed activity.
		if (regFrameTask != null && !regFrameTask.isCancelled()){
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	public void startProgressDialog(){
		// The dialog is created lazily and reused; stopProgressDialog nulls it, so the next start
		// builds a fresh one.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	//发送短信
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override	
		protected void onPreExecute() {			
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {		
			//httppost + json			
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String rtnstring = Common.submitPostData(param, "utf-8",SERVICE_URL1);
			return rtnstring;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();	
			String iserror = null;
			String errmsg = null;
			try {
				// A reply that is not JSON, or lacks either key, lands in the catch and shows
				// nothing. Only iserror "1" shows a toast; any other value is silent.
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if(iserror.equals("1"))
				{
					Common.normalToast(RegStep1.this, errmsg);
				}				 
			} catch (JSONException e) {
				e.printStackTrace();
			}

		
		}
	}
	
	//注册第一步
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			// Needed because onPostExecute, which normally dismisses the dialog, is skipped after
			// cancel.
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			// Indexes follow the execute call in btnNextClickListener: username, password, card
			// ID, card password, name, QQ, phone, ID card.
			param.put("_username", params[0]);
			param.put("_password", params[1]);
			param.put("_keyID", params[2]);
			param.put("_keyPwd", params[3]);
			param.put("_M_name", params[4]);
			param.put("_QQ",params[5]);				
			param.put("_tel",params[6]);				
			param.put("_IDcard",params[7]);	
			
			String rtnstring = Common.submitPostData(param, "utf-8",SERVICE_URL);
			return rtnstring;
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
				// Clearing iserror sends a parse failure into the else branch below, which then
				// shows this fallback message.
				iserror = null;
				errmsg = "注册失败，请稍后重试";
			}

		// Written as "0".equals so a null iserror counts as failure instead of throwing.
		if("0".equals(iserror))
		{
			// 保存到本地
			SharedPreferences sp = getSharedPreferences("reg",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("regstep", "1");
			editor.putString("keyID",keyID);
			editor.putString("keyPwd",keyPwd);
			editor.putString("mUserName", mUserName);			
			editor.putString("mPassword", mPassword);
			editor.putString("M_name", M_name);
			editor.putString("QQ", QQ);
			editor.putString("tel", tel);
			editor.putString("IDcard", IDcard);
			editor.commit();	
			
			//将完成的界面跳到第二页
			Intent intent=new Intent(RegStep1.this, RegStep2.class);
		    startActivity(intent);
		}
		else
		{
			Common.showToast(RegStep1.this, false,errmsg);
		}
		   
			
			
		}

	}

	private class btnBackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class btnNextClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// 注册激活
			if (Common.CheckNetworkState(RegStep1.this,true)) {
				// Fields are copied into members here because RegFrameTask.onPostExecute later
				// saves these same members.
				keyID = txtKeyID.getText().toString();
				keyPwd = txtKeyPwd.getText().toString();
				mUserName = txtUserName.getText().toString();
				mPassword = txtPassword.getText().toString();
				M_name = txtMname.getText().toString();
				QQ = txtQQ.getText().toString();
				tel=txtTel.getText().toString();
				IDcard=txtIDcard.getText().toString();
								
				boolean cancel = false;
				String errMsg = null;
				// 验证码
				EditText txtAuthcode = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String authcode = txtAuthcode.getText().toString();
				if (TextUtils.isEmpty(authcode)) {
					errMsg = "请输入短信验证码";
					cancel = true;
				}
				// Checks run from the last field up to the first, and each overwrites errMsg. The
				// toast therefore names the topmost empty field; for example, with card ID and QQ
				// both empty it asks for the card ID.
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

				 // Runs last, so a code mismatch replaces any empty-field message. An empty code
				 // also ends here, because "" never equals a stored code.
				 if (!authcode.equals(vCode) || !tel.equals(codePhone)) {
				 errMsg = "验证码错误，请重新输入";
				 cancel = true;
				 }

				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				} else {
					regFrameTask = new RegFrameTask();
					regFrameTask.execute( mUserName,mPassword,  keyID,
							keyPwd, M_name, QQ, tel, IDcard);
					 }
			}
		}
	}

	// 发送验证码倒计时--内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕
			// Restores the button so a new code can be requested.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Repeated on every tick to keep the button disabled; a tick with 45500 ms left shows
			// 45 seconds, since the division truncates.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	
}
