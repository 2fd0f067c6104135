/*
 * Verifies the user's phone by text message before setting or resetting the payment password. The
 * get-code button reads M_tel from "login" and rejects it if empty or if Common.hanZi flags it. It
 * then generates a code into vCode, posts the phone, message text and "SMS_SEND_PASSWORD" to the
 * sendsms service, and starts a 120-second countdown that locks the button. The confirm button
 * compares the typed code with vCode and opens SetPayPwd or RePayPwd according to "set_or_re" in
 * the "SET_OR_RE" preferences.
 */
package com.zenrimex.kuaifu.pay;

import android.app.Activity;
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

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MainActivity;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhone extends Activity {
	static final String SERVICE_URL = ("http://"+config.domain+"/mclient/services.asmx/sendsms");	
	/**
	 * Set in onCreate to the most recently created screen; nothing here clears it.
	 */
	public static CheckPhone instance = null;
	private Button btnGetcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);
		instance=this;
		// Created before any click can happen: 120000 ms in 1000 ms steps gives a 120-second
		// lockout.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean cancel = false;
				String errMsg = null;
				SharedPreferences	num=getSharedPreferences("login", 0);				 
				// Despite its name, this holds the phone number read from M_tel.
				String pwd = num.getString("M_tel", "");				
				if (TextUtils.isEmpty(pwd) || Common.hanZi(pwd)) {
					errMsg = "\u624b\u673a\u53f7\u7801\u9519\u8bef";
					cancel = true;
				}
				if (cancel) {
					Common.normalToast(CheckPhone.this, errMsg);
				} else {
					// A new code replaces the old one before the network check, and the countdown
					// at 593 starts even when no message is sent.
					vCode=Common.getNumr(4);
					if (Common.CheckNetworkState(CheckPhone.this, true)) {
					String content = vCode+ "\u4e3a\u60a8\u7684\u9a8c\u8bc1\u7801\uff0c\u60a8\u6b63\u5728\u8fdb\u884c\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801\u64cd\u4f5c\u3002";
					ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
					// Parameter order is phone, message text, then the send flag, matching
					// doInBackground.
					asyncTask.execute(new String[] { pwd, content, "SMS_SEND_PASSWORD" });				
					}
					time.start();	
				}

			}
		});

		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.home_head_home).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(CheckPhone.this,MainActivity.class));
						finish();
					}
				});
		
		findViewById(R.id.make_order_btn).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
					    EditText vCode_edit = (EditText)findViewById(R.id.reg_edtxt_authcode);
						String vcode_text = vCode_edit.getText().toString();
						SharedPreferences	num=getSharedPreferences("SET_OR_RE", 0);				 
						String set_or_re = num.getString("set_or_re", "");
						// vCode is null until a code is requested, and equals(null) is false, so
						// every entry fails until then.
						if(vcode_text.equals(vCode)){
							// Any value other than "set" or "re" makes a correct code do nothing.
							if(set_or_re.equals("set")){
							Intent intent = new Intent(CheckPhone.this,SetPayPwd.class);
							startActivity(intent);
							}else if(set_or_re.equals("re")){
								Intent intent = new Intent(CheckPhone.this,RePayPwd.class);
								startActivity(intent);
							}
						}else{
							Common.normalToast(CheckPhone.this, "\u9a8c\u8bc1\u7801\u9519\u8bef");
						}
						
					}
		});
		
		
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
		
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Both keys are required, and a missing key throws and is only logged; only an
				// iserror of "1" shows errmsg, and success is silent.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("1")) {
					Common.normalToast(CheckPhone.this, errmsg);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	private String vCode;

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801");
			// The button becomes clickable again only when the full countdown ends.
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-disabled on every tick; for example 45300 ms remaining shows 45 before the
			// suffix.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "\u79d2\u540e\u91cd\u65b0\u83b7\u53d6");
		}
	}

	private TimeCount time;

}
