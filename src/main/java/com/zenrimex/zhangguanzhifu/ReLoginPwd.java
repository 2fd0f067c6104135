/*
 * Drives a password-recovery screen. The typed phone number is saved under "telnumber" in the
 * "REPWD" preferences, and a code from Common.getNumr is kept in vCode. That code is posted to the
 * sendsms service by ProgressBarAsyncTask, while TimeCount locks the get-code button for 120
 * seconds. The confirm button compares the typed code with vCode and opens NewLoginPwd on a match.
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

public class ReLoginPwd extends Activity {
	/**
	 * Built from config.domain once, when the class loads.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";
	/**
	 * Null until the first send, so confirming before any request shows the error toast.
	 */
	private String vCode;
	private TimeCount time;
	private Button btnGetcode;
	private EditText editText;
	private String telnumber;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reloginpwd);
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReLoginPwd.this.finish();
			}
		});
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = (EditText)findViewById(R.id.reg_edtxt_phone_num);
				telnumber = editText.getText().toString();
				// Saved before the empty check, so an empty number is stored too.
				SharedPreferences sharedPreferences = getSharedPreferences("REPWD",MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("telnumber", telnumber);
				editor.commit();
				// The timer runs 120000 ms and ticks every 1000 ms. A new one is made on each
				// click.
				time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
				if (TextUtils.isEmpty(telnumber)){
					Common.normalToast(ReLoginPwd.this, "请输入手机号");
				} else {
					vCode = Common.getNumr(4);
					// If the network check fails, no SMS is sent, but vCode is still replaced and
					// the countdown still starts.
					if(Common.CheckNetworkState(ReLoginPwd.this, true)){
						String msg = vCode + "为您的验证码，您正在进行找回密码操作。";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
						asyncTask.execute(new String[]{ telnumber, msg, "YOUR_SMS_SEND_PWD" });
					}
					time.start();
				}
				
			}
		});
		
		findViewById(R.id.reg_btn_reg1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = (EditText)findViewById(R.id.reg_edtxt_authcode);
				String etCode = editText.getText().toString();
				if (TextUtils.isEmpty(etCode)){
					Common.normalToast(ReLoginPwd.this, "验证码错误");
				}else {
					// An exact string match is required, so surrounding spaces make it fail.
					if (etCode.equals(vCode)) {
						Intent intent = new Intent(ReLoginPwd.this,NewLoginPwd.class);
						startActivity(intent);
					} else {
						Common.normalToast(ReLoginPwd.this, "验证码错误");
					}
				}
			}
		});
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// Reads the parameters in the order passed to execute: phone, message text, send flag.
			Map<String, String> data = new HashMap<String, String>();
			data.put("tel", params[0]); 
			data.put("content", params[1]); 
			data.put("sendpwd", params[2]);
			return Common.submitPostData(data, "utf-8", SERVICE_URL);
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// A reply that isn't JSON, or lacks either key, throws JSONException, which is
				// only printed. Only an iserror of exactly "1" shows errmsg.
				JSONObject jsonobject = new JSONObject(result);
				String iserror = jsonobject.getString("iserror");
				String errmsg = jsonobject.getString("errmsg");
				if(iserror.equals("1")){
					Common.normalToast(ReLoginPwd.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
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
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set again on every tick. Only onFinish makes the button clickable again.
			btnGetcode.setClickable(false);
			// For example, 45500 ms left shows "45秒后重新获取".
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
		
	}
}
