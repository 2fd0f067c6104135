/*
 * Lets a user recover a login password by phone. Pressing the code button saves the entered number
 * under the "REPWD" preferences, makes a code with Common.getNumr(4), posts it inside an SMS text
 * to the sendsms service from a background task, and starts a 120-second countdown on the button.
 * The reset button compares the typed code with the one held in this activity and opens
 * NewLoginPwd on a match. Server-reported errors come back from the task as toasts.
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

public class ReLoginPwd  extends Activity{
	/**
	 * Built once when the class loads, from config.domain.
	 */
	static  final String SERVICE_URL ="http://"+config.domain+ "/mclient/services.asmx/sendsms";
	private Button btnGetcode;
	private String telnumber;
	private EditText editText;
	// 倒计时
	private TimeCount time;
	// 验证码
	private String vCode;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reloginpwd);
		
				
		// 标题栏返回事件
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 获取短信验证码
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
				telnumber = editText.getText().toString();
				// 保存到本地
				SharedPreferences sp =getSharedPreferences("REPWD",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("telnumber",telnumber);
				// commit writes synchronously, and the number is stored before the emptiness
				// check, so an empty value is saved too.
				editor.commit();
				// 120000 ms in total with 1000 ms ticks gives a 120-second countdown.
				time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
				if (TextUtils.isEmpty(telnumber)) {
					Common.normalToast(ReLoginPwd.this, "请输入手机号");
				} else {
					// Each press replaces vCode, so only the most recently generated code will
					// match at the reset step.
					vCode = Common.getNumr(4);	
					// Without a network no SMS is sent, yet the countdown below still starts.
					if (Common.CheckNetworkState(ReLoginPwd.this,true)) {
			    		String content=vCode+"为您的验证码，您正在进行找回密码操作。";
			    		ProgressBarAsyncTask task=new ProgressBarAsyncTask();
						task.execute(telnumber, content, "YOUR_SMS_SEND_PWD");				
			    	}
					time.start();// 开始计时
				}
			}
		});
		
		// 重置密码
		findViewById(R.id.reg_btn_reg1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String etCode = editText.getText().toString();
				if (TextUtils.isEmpty(etCode)) {
					Common.normalToast(ReLoginPwd.this, "验证码错误");
				} else if (etCode.equals(vCode)) {
					startActivity(new Intent(ReLoginPwd.this, NewLoginPwd.class));
				} else {
					Common.normalToast(ReLoginPwd.this, "验证码错误");
				}
			}
		});

	}
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override	
		protected void onPreExecute() {			
			
		}

		@Override
		protected String doInBackground(String... params) {		
			//httppost + json			
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			// The raw response body is returned and is parsed on the UI thread in onPostExecute.
			String rtnstring = Common.submitPostData(param, "utf-8",SERVICE_URL);
			return rtnstring;
		}

		@Override
		protected void onPostExecute(String result) {
			String iserror = null;
			String errmsg = null;
			try {
				// A null or non-JSON response throws JSONException, which is only logged, so the
				// user sees no message.
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				// Only "1" produces a toast; any other value passes silently.
				if(iserror.equals("1"))
				{
					Common.normalToast(ReLoginPwd.this, errmsg);
				}				 
			} catch (JSONException e) {
				e.printStackTrace();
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
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// This is set on every tick, so the button stays blocked until onFinish makes it
			// clickable again.
			btnGetcode.setClickable(false);
			// Integer division turns, for example, 119400 ms into "119秒后重新获取".
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
