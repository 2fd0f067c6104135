/*
 * Checks the merchant's phone by SMS before a pay password is set or reset. The code button makes
 * a new verification code and sends it in an SMS through the sendsms service in a background task.
 * It then locks itself for a 120 second countdown. The confirm button compares the typed text with
 * that code, and on a match it opens the set or reset screen named by the "set_or_re" value in the
 * "SET_OR_RE" preferences.
 */
package com.zenrimex.yixinkuaifu.pay;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MainActivity;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhone extends Activity {
	/**
	 * Holds the most recently created instance of this screen.
	 */
	public static CheckPhone instance = null;
	private Button btnGetcode;
	/**
	 * The code last generated on this screen. It is null until the code button is first used, so
	 * no input can match before then.
	 */
	private String vCode;
	private TimeCount time;
	final static String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);
		instance = this;
		// 120000 ms in steps of 1000 ms gives a 120 second countdown with one tick per second.
		time = new TimeCount(120000, 1000);
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean cancel = false;
				String errmsgString = null;
				SharedPreferences sp = getSharedPreferences("login", 0);
				String tel = sp.getString("M_tel", "");
				// The number comes from the "login" preferences, not from user input. Empty values
				// and values flagged by Common.hanZi are rejected.
				if (TextUtils.isEmpty(tel) || Common.hanZi(tel)) {
					errmsgString = "手机号码错误";
					cancel = true;
				}
				if (cancel) {
					// 错误提示
					Common.normalToast(CheckPhone.this, errmsgString);
				} else {
					vCode = Common.getNumr(4);
					// The SMS is sent only when the network check passes, but the countdown starts
					// either way.
					if (Common.CheckNetworkState(CheckPhone.this, true)) {
						String content = vCode + "为您的验证码，您正在进行设置支付密码操作。";
						ProgressBarAsyncTask mTask = new ProgressBarAsyncTask();
						mTask.execute(tel,content,"SMS_SEND_PASSWORD");
					}
					time.start();
				}

			}
		});

		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckPhone.this.finish();
					}
				});
		findViewById(R.id.home_head_home).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(CheckPhone.this,
								MainActivity.class));
						CheckPhone.this.finish();
					}
				});

		findViewById(R.id.make_order_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
						String sms = editText.getText().toString();
						SharedPreferences sp = getSharedPreferences("SET_OR_RE", 0);
						String setorre=sp.getString("set_or_re", "");
						if (sms.equals(vCode)) {
							// If the flag is neither "set" nor "re", a matching code opens
							// nothing.
							if(setorre.equals("set")) {
								startActivity(new Intent(CheckPhone.this, SetPayPwd.class));
							}else if(setorre.equals("re")) {
								startActivity(new Intent(CheckPhone.this, RePayPwd.class));
							}
						} else {
							Common.normalToast(CheckPhone.this, "验证码错误");
						}
					}
				});

	}

	/**
	 * 异步执行类 获取验证码
	 * 
	 **/
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			String results = null;
			Map<String, String> param = new HashMap<String, String>();
			// The third argument goes out under the "sendpwd" key.
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			results = Common.submitPostData(param, "utf-8", SERVICE_URL);// 带数据提交
			return results;
		}

		@Override
		protected void onPostExecute(String results) {
			try {
				JSONObject jsonObject = new JSONObject(results);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only an "iserror" of "1" is shown to the user; a success reply shows nothing.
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
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetcode.setClickable(false);
			// Integer division drops the remainder, so 119400 ms left shows as 119.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
