/*
 * Runs the phone-verification step of password recovery. The code-button handler saves the entered
 * phone number to the "REPWD" preferences, makes a new code from Common.getNumr(4), and posts it
 * by SMS through ProgressBarAsyncTask. It also starts a TimeCount that keeps the button disabled
 * for 120 seconds. The next-button handler compares the typed code with the last generated vCode
 * before opening NewLoginPwd.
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

public class ReLoginPwd extends Activity {
	/**
	 * vCode stays null until a code is generated, so an early "next" press never matches.
	 */
	private String vCode, telnumber;
	private EditText editText;
	private Button btnGetcode;
	private TimeCount time;
	/** 消息服务地址 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/sendsms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reloginpwd);

		// 返回
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		/** 短信验证码 */
		btnGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
				telnumber = editText.getText().toString();
				SharedPreferences settings = getSharedPreferences("REPWD",
						MODE_PRIVATE);// 获取对象
				SharedPreferences.Editor editor = settings.edit();// 获取编辑器
				// The number is saved before the empty check, so an empty entry also overwrites
				// the stored value.
				editor.putString("telnumber", telnumber);// 保存手机号
				editor.commit();// 提交
				time = new TimeCount(120000, 1000);
				if (TextUtils.isEmpty(telnumber)) {
					Common.normalToast(ReLoginPwd.this, "请输入手机号");
				} else {
					vCode = Common.getNumr(4);
					// When the network check fails, no SMS is sent, but vCode is still replaced
					// and the countdown still starts.
					if (Common.CheckNetworkState(ReLoginPwd.this, true)) {

						String message = vCode
								+ "为您的验证码，您正在进行找回密码操作。";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();

						/** 启动异步任务 */
						asyncTask.execute(telnumber, message,
								"YOUR_SMS_SEND_PASSWORD");
					}

					time.start();

				}

			}

		});
		/** 下一步 */
		findViewById(R.id.reg_btn_reg1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String etCode = editText.getText().toString();
				if (TextUtils.isEmpty(etCode)) {
					Common.normalToast(ReLoginPwd.this, "验证码错误");
				} else {
					// Only the code from the most recent click matches; each click replaces the
					// earlier code.
					if (etCode.equals(vCode)) {

						startActivity(new Intent(ReLoginPwd.this, NewLoginPwd.class));// 跳转到设置新密码
					} else
						Common.normalToast(ReLoginPwd.this, "验证码错误");

				}
			}

		});

	}

	/**
	 * Expects its arguments in the order phone number, message text and send password, matching
	 * the tel, content and sendpwd fields.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			/** 设置参数 */
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("tel", params[0]);
			rawParams.put("content", params[1]);
			rawParams.put("sendpwd", params[2]);

			/** 与远程服务器进行通信 */
			String json = Common.submitPostData(rawParams, "utf-8",
					SERVICE_URL);
			return json;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {

			String iserror, errmsg;

			try {
				// A result that is not valid JSON throws here and is only logged, so the user sees
				// nothing.
				JSONObject json = new JSONObject(result);
				iserror = json.getString("iserror");
				errmsg = json.getString("errmsg");

				// Only an "iserror" of "1" shows errmsg; a successful send stays silent.
				if (iserror.equals("1")) {
					Common.normalToast(ReLoginPwd.this, errmsg);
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
		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetcode.setClickable(false);
			// Integer division gives whole seconds, so 45500 ms left shows "45秒后重新获取".
			btnGetcode.setText((millisUntilFinished / 1000) + "秒后重新获取");// 防止重复点击等

		}
	}

}
