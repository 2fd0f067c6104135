/*
 * Verifies the stored phone number by SMS before setting or resetting the payment password. The
 * get-code button makes a code on the device and posts it to the sendsms endpoint with the stored
 * M_tel. It then starts a countdown that keeps the button unclickable while it runs. The next
 * button compares the typed code with the kept one. It opens SetPayPwd or RePayPwd depending on
 * "set_or_re" in the SET_OR_RE preferences.
 */
package com.zenrimex.wulianzhifu.pay;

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

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MainActivity;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhone extends Activity {
	/**
	 * Static handle set in onCreate so other code can reach the current screen.
	 */
	public static CheckPhone instance = null;
	/**
	 * Null until a code is requested, so pressing next first gives mess.equals(null), which is
	 * false and shows the error toast.
	 */
	private String vCode;
	private TimeCount time;
	private Button btnGetcode;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);
		instance = this;
		// 120000 ms in 1000 ms steps, so the label counts down from about 120 seconds to 1.
		time = new TimeCount(2 * 60 * 1000, 1000);
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean cancel = false;
				String errMsg = null;
				SharedPreferences s_tel = getSharedPreferences("login", Activity.MODE_PRIVATE);
				String tel = s_tel.getString("M_tel", "");
				// Rejects an empty stored number or one that Common.hanZi flags; no SMS is sent
				// and no countdown starts.
				if (TextUtils.isEmpty(tel) || Common.hanZi(tel)) {
					errMsg = "手机号码错误";
					cancel = true;
				}
				if (cancel) {
					Common.normalToast(CheckPhone.this, errMsg);
				} else {
					vCode = Common.getNumr(4);
					// 调用发送验证码的方法
					if (Common.CheckNetworkState(CheckPhone.this, true)) {
						String str = vCode + "为您的验证码，您正在进行设置支付密码操作。";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
						// Order must match doInBackground: tel, message content, then the send
						// password.
						asyncTask.execute(tel, str, "YOUR_SMS_SEND_PASSWORD");
					}
					time.start();
				}
			}
		});

		// 后退
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CheckPhone.this.finish();
			}
		});
		// 首页
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CheckPhone.this, MainActivity.class));
				CheckPhone.this.finish();
			}
		});
		// 下一步
		findViewById(R.id.make_order_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText et = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String mess = et.getText().toString();
				SharedPreferences setorre = getSharedPreferences(
						"SET_OR_RE", Activity.MODE_PRIVATE);
				String sor = setorre.getString("set_or_re", "");
				// Requires an exact string match. If "set_or_re" holds neither "set" nor "re", a
				// correct code does nothing.
				if (mess.equals(vCode)) {
					if (sor.equals("set")) {
						startActivity(new Intent(CheckPhone.this, SetPayPwd.class));
					} else if (sor.equals("re")) {
						startActivity(new Intent(CheckPhone.this, RePayPwd.class));
					}
				} else {
					Common.normalToast(CheckPhone.this, "验证码错误");
				}
			}
		});
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("重新获取验证码");
			// The button is clickable again only after the full countdown ends.
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}

		// 返回执行结果
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only iserror "1" surfaces errmsg; other replies, or a reply that fails parsing,
				// stay silent.
				if (iserror.equals("1")) {
					Common.normalToast(CheckPhone.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
