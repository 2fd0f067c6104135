/*
 * Android screen for getting back a lost password by SMS code. Tapping the code button saves the
 * phone number, makes a 4-digit code on the device, posts it to the sendsms service on a
 * background task and starts a 120-second lockout on that button. Tapping confirm compares the
 * typed code with the stored vCode and opens NewLoginPwd on a match, so a code must be requested
 * first.
 */
package com.zenrimex.kuaifu;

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

public class ReLoginPwd extends Activity{

	private Button btnGetcode;
	private EditText editText;
	private TimeCount time;
	private String telnumber;
	private String vCode;
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/" + "sendsms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reloginpwd);
		
		View backview = findViewById(R.id.home_head_back);
		backview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ReLoginPwd.this.finish();
			}
			
		});
				
		
		// 获取验证码
		this.btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		this.btnGetcode.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("null")
			public void onClick(View v) {
				
				// 电话时候为空
				editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
				telnumber = editText.getText().toString();

				// The number is saved under "telnumber" in the private "REPWD" preferences before
				// the empty check, so even an empty entry is stored.
				SharedPreferences sharedPreferences = getSharedPreferences("REPWD", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("telnumber", telnumber);
				editor.commit();
				// 倒计时
				time = new TimeCount(120000, 1000);
				
				if (TextUtils.isEmpty(telnumber)) {
					Common.normalToast(ReLoginPwd.this,
							"请输入手机号");
				} else {
					// The code stays in vCode for the confirm handler, and each request replaces
					// it.
					vCode = Common.getNumr(4);
					if (Common.CheckNetworkState(ReLoginPwd.this, true)) {
						String msgBody=vCode+"为您的验证码，您正在进行找回密码操作。";
				        String sp="SMS_SEND_PASSWORD";
				        
				   	    ProgressBarAsyncTask task = new ProgressBarAsyncTask();
				 	    // The argument order tel, message, flag matches params[0], params[1] and
				 	    // params[2] in doInBackground.
				 	    task.execute(  telnumber,msgBody,sp);
						
					}
					// 开始计时
					time.start();
					
				}
			}
		});
		
		 // 校验验证码
		View viewrecover=findViewById(R.id.reg_btn_reg1);
		viewrecover.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String editstr= editText.getText().toString();
				
				if (TextUtils.isEmpty(editstr)) {
					Common.normalToast(ReLoginPwd.this,
							"验证码错误");
				} else {

					// Before any request vCode is null, so equals returns false and the error
					// toast shows.
					if (editstr.equals(vCode)){
						Intent i = new Intent(ReLoginPwd.this, NewLoginPwd.class);
						startActivity(i);
						
					}else{
						Common.normalToast(ReLoginPwd.this,
								"验证码错误");
					}

				}
				
			}
			
		});
		
	}

	/** 计时器 **/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs once the 120 seconds end and makes the button tappable again.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetcode.setClickable(false);
			// Integer division gives the seconds shown; for example, 119500 ms left shows 119.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	

	/**
	 * 找回密码
	 *
	 */
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> postParameters = new HashMap<String, String>();
			postParameters.put("tel", params[0]); // 参数1
			postParameters.put("content", params[1]); // 参数2
			postParameters.put("sendpwd", params[2]); // 参数3
			
			// Runs off the UI thread, and its reply string goes on to onPostExecute.
			String result = Common.submitPostData(postParameters, "utf-8", SERVICE_URL);// 提交数据
			return result;
		}

		@Override
		protected void onPostExecute(String aResult) {

			String iserror;
			String errmsg;
			
			try {
				// The reply is read as JSON on the UI thread. Only iserror "1" shows errmsg, and
				// bad JSON is only logged.
				JSONObject jObject = new JSONObject(aResult);
				iserror = jObject.getString("iserror"); // 0 代表成功 ，1失败
				errmsg = jObject.getString("errmsg");

				// 只有当错误时弹出一个提示框显示服务器返回的错误信息。
				if (iserror.equals("1")) {
					Common.normalToast(ReLoginPwd.this,
							errmsg);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
