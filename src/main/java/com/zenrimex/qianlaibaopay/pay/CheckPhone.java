/*
 * Verifies the user's phone by SMS before they set or reset the payment password. Tapping the
 * get-code button takes the phone number stored in the "login" preferences, generates a code
 * locally and keeps it in vCode. It then posts the code inside a message text to the sendsms
 * service and starts a 120-second countdown that blocks the button. The confirm button compares
 * the typed code with vCode and opens the set or reset screen, chosen by the "set_or_re"
 * preference.
 */
package com.zenrimex.qianlaibaopay.pay;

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

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MainActivity;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhone extends Activity {

	/**
	 * Assigned the most recently created instance in onCreate.
	 */
	public static CheckPhone instance = null;

	/**
	 * Null until the first request, so confirming before any request always reports a wrong code,
	 * because equals(null) is false.
	 */
	private String vCode;
	private TimeCount time;
	private Button btnGetcode;
	final static String SERVICE_URL = "http://" + config.domain+"/mclient/services.asmx/sendsms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);
		instance = this;
		// 120000 ms in total with 1000 ms ticks gives a 120-second lockout.
		time = new TimeCount(120000, 1000);
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);		
		
		btnGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean cancel = false;
				String errMsg = null;
				// Check for a valid tel.

				// 获取用户的手机号
				SharedPreferences spEntrance = getSharedPreferences("login", 0);
				String Mtel = spEntrance.getString("M_tel", "");
				String tel = Mtel;
				if (TextUtils.isEmpty(tel)) {
					errMsg = "手机号码错误";
					cancel = true;
				} else if (Common.hanZi(tel)) {
					errMsg = "手机号码错误";
					cancel = true;
				}

				if (cancel) {
					Common.normalToast(CheckPhone.this, errMsg);

				} else {
					// 发送验证码时，通过生成随机数发送短信验证码
					vCode = Common.getNumr(4);

					// Without a network no SMS is sent, but the code is still replaced and the
					// countdown still starts.
					if (Common.CheckNetworkState(CheckPhone.this, true)) {
						String content = "" + vCode + "为您的验证码，您正在进行设置支付密码操作。";
						String sendpwd = "SMS_SEND_PASSWORD";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
						asyncTask.execute(tel, content, sendpwd);
					}
				
					time.start();
				}
			}
		});

		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.home_head_home).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CheckPhone.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				});

		findViewById(R.id.make_order_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 判断验证码是否输入正确
						EditText edAuthCode = (EditText) findViewById(R.id.reg_edtxt_authcode);
						String authcode = edAuthCode.getText().toString();
						SharedPreferences spSET = getSharedPreferences(
								"SET_OR_RE", 0);
						// Defaults to an empty string; in that case a correct code matches neither
						// branch and nothing happens.
						String set_or_re = spSET.getString("set_or_re", "");

						if (authcode.equals(vCode)) {
							if (set_or_re.equals("set")) {
								Intent intent = new Intent(CheckPhone.this,
										SetPayPwd.class);
								startActivity(intent);
							} else if (set_or_re.equals("re")) {
								Intent intent = new Intent(CheckPhone.this,
										RePayPwd.class);
								startActivity(intent);

							}
						} else {
							Common.normalToast(CheckPhone.this, "验证码错误");
						}
					}

				});

	}

	/** 后台异步获取数据. **/
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);

			String response = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			String iserror = null;
			String errmsg = null;
			try {
				JSONObject jsonObject = new JSONObject(result);

				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				// Only an "iserror" value of "1" shows the server's message; any other value gives
				// no feedback.
				if (iserror.equals("1")) {
					Common.normalToast(CheckPhone.this, errmsg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("重新获取验证码");
			// The button becomes tappable again only when the full countdown ends.
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetcode.setClickable(false);
			// Integer division drops the fraction; for example, 59500 ms left shows 59.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
