/*
 * Runs the first step of a password reset: the user enters a phone number, receives a code by SMS
 * and types it back. The get-code handler saves the number under "REPWD" in the preferences and
 * creates vCode. It then posts the code through ProgressBarAsyncTask and starts a 120-second
 * TimeCount that blocks the button. The confirm handler compares the typed text with vCode and
 * opens NewLoginPwd on a match.
 */
package com.zenrimex.jinshoufu;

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

public class ReLoginPwd extends Activity {
		private Button btnGetcode;
		private EditText editText;
		/**
		 * Null until a non-empty number is submitted; each new request replaces it, so only the
		 * latest code can match.
		 */
		private String vCode;
		private TimeCount time;
		private String telnumber;
		/**
		 * Built from config.domain when the class is loaded.
		 */
		static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/sendsms";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.reloginpwd);
			
			findViewById(R.id.home_head_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ReLoginPwd.this.finish();
						}
					});
			
			btnGetcode=(Button) findViewById(R.id.reg_btn_authcode);
			
			btnGetcode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				editText =(EditText)findViewById(R.id.reg_edtxt_phone_num);
				telnumber = editText.getText().toString();
				
				// The number is saved before the empty check, so an empty entry also overwrites
				// the stored value.
				SharedPreferences sharedPreferences = getSharedPreferences("REPWD",
						Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putString("telnumber", telnumber);

			 editor.commit();

				// A new timer is created on every click: 120000 ms in ticks of 1000 ms.
				time=new TimeCount(120000, 1000);
					
				if (TextUtils.isEmpty(telnumber)) {
					Common.normalToast(ReLoginPwd.this, "请输入手机号");
				} else {
					//创建随机字符
					vCode = Common.getNumr(4);
					// The SMS is sent only when this network check passes, but the timer below
					// starts either way.
					if (Common.CheckNetworkState(ReLoginPwd.this, true)) { 
						String content = vCode+"为您的验证码，您正在进行找回密码操作。";
						ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
						// The three values arrive in doInBackground as arg[0..2], in this order.
						progressBarAsyncTask.execute(telnumber,content,"SMS_SEND_PASSWORD");
					}
					time.start();
				 }				}
			});
			
			findViewById(R.id.reg_btn_reg1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText =(EditText)findViewById(R.id.reg_edtxt_authcode);
					String oCode = editText.getText().toString();
					if (TextUtils.isEmpty(oCode)) {
						Common.normalToast(ReLoginPwd.this, "验证码错误");
					}else {
				           // While vCode is null, equals returns false, so every entry is rejected
				           // until a code has been requested.
				           if (oCode.equals(vCode)) {
						Intent intent =new Intent(ReLoginPwd.this,NewLoginPwd.class);
						startActivity(intent);
					}else {
						Common.normalToast(ReLoginPwd.this, "验证码错误");
					}
				}
				}
			});
		}
		class TimeCount extends CountDownTimer{
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
				
			}
			@Override
			public void onTick(long millisUntilfinshed) {
				// The label shows whole seconds by integer division, e.g. 119400 ms becomes "119".
				btnGetcode.setClickable(false);
				btnGetcode.setText(millisUntilfinshed/1000+"秒后重新获取");
			}

			/*
			 * 定义：onFinish()方法的作用： 完成的时候操作的方法
			 * 翻译：当计时器完成的时候将会被调用
			 * ***/
			@Override
			public void onFinish() {
				btnGetcode.setText("重新获取验证码");
				btnGetcode.setClickable(true);
			}
			
		}
		

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... arg) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("tel", arg[0]);
			params.put("content", arg[1]);
			// The third value is sent under the "sendpwd" key.
			params.put("sendpwd", arg[2]);
			
			return Common.submitPostData(params, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				// Text that is not JSON, or that lacks iserror or errmsg, raises JSONException,
				// which is only printed.
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only "1" shows the server's message; any other value shows nothing.
				if (iserror.equals("1")) {
					Common.normalToast(ReLoginPwd.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
