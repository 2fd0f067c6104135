/*
 * Confirms the merchant's phone by SMS code before opening the set or reset pay-password screen.
 * The get-code button reads M_tel from the "login" preferences, makes a 4-digit code, posts the
 * message to sendsms through ProgressBarAsyncTask and starts a 120-second TimeCount that keeps the
 * button unclickable. The confirm button compares the typed code with vCode, kept only in memory,
 * and chooses the next screen from "set_or_re" in the "SET_OR_RE" preferences.
 */
package com.zenrimex.sidikeji.pay;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MainActivity;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhone extends Activity {
	private Button btnGetcode;
	/**
	 * Null until a code is requested, so confirming before that always fails, because equals(null)
	 * is false.
	 */
	private String vCode;
	private TimeCount time;
	final static String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/sendsms";

	/**
	 * Set in onCreate, so it holds the most recently created CheckPhone.
	 */
	public static CheckPhone instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.checkphone);
		instance = this;
		// 120000 ms in 1000 ms steps; the label shows whole seconds left, so 45300 ms left reads
		// 45.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean cancel = false;
				String errMsg = null;
				SharedPreferences sp = CheckPhone.this.getSharedPreferences(
						"login", MODE_PRIVATE);
				String tel = sp.getString("M_tel", "");

				// 检查手机号是否有效
				if (TextUtils.isEmpty(tel) || Common.hanZi(tel)) {
					errMsg = "手机号码错误";
					cancel = true;
				}

				if (cancel) {// 有有参数未通过验证
					Common.normalToast(CheckPhone.this, errMsg);
				} else {
					// A new code replaces the old one, so only the latest code sent is accepted.
					vCode = Common.getNumr(4);// 产生4位数字
					if (Common.CheckNetworkState(CheckPhone.this, true)) {
						String message = vCode
								+ "为您的验证码，您正在进行设置支付密码操作。";
						ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
						progressBarAsyncTask.execute(tel, message,
								"YOUR_SEND_PASSWORD");
					}
					// Outside the network check, so the countdown starts even when no message is
					// sent.
					time.start();
				}
			}
		});

		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CheckPhone.this, MainActivity.class));
				finish();
			}
		});

		findViewById(R.id.make_order_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText codeEdt = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String sms = codeEdt.getText().toString();
				SharedPreferences spSORE = CheckPhone.this.getSharedPreferences("SET_OR_RE", MODE_PRIVATE);
				// Only "set" or "re" opens a screen; any other value, including the empty default,
				// does nothing on a correct code.
				String setORre = spSORE.getString("set_or_re", "");
				if (sms.equals(vCode)) {// 输入的验证码与发生给用户的验证一致
					if (setORre.equals("set")) {
						startActivity(new Intent(CheckPhone.this,
								SetPayPwd.class));
					} else if (setORre.equals("re")) {
						startActivity(new Intent(CheckPhone.this,
								RePayPwd.class));
					}
				} else {// 验证码错误
					Common.normalToast(CheckPhone.this, "验证码错误");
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
			// Parameters arrive in the order tel, content, sendpwd given to execute().
			param.put("sendpwd", params[2]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			String iserror, errmsg;

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");

				// Only a reply with iserror "1" shows a toast; success is silent, and a malformed
				// reply is only logged.
				if (iserror.equals("1")) {
					Common.normalToast(CheckPhone.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Makes the button clickable again once the countdown ends.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Repeated on each tick so the button stays unclickable for the whole countdown.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
