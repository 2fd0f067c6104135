/*
 * Confirms the merchant's phone number by sending it a four-digit code, then opens the
 * set-password or reset-password screen. The get-code button reads M_tel from the "login"
 * preferences and rejects it if it is empty or flagged by Common.hanZi. It then generates vCode
 * and, when the network check passes, sends it through ProgressBarAsyncTask. The next button
 * compares the typed code with vCode and picks SetPayPwd or RePayPwd from "set_or_re" in the
 * "SET_OR_RE" preferences. The static instance field points to the most recently created
 * CheckPhone.
 */
package com.zenrimex.liandongxunfu.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MainActivity;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认客户手机,发送验证码,跳转到输入密码界面
 * 
 */
public class CheckPhone extends Activity {
	/**
	 * SMS-sending endpoint; it answers with JSON containing "iserror" and "errmsg".
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/sendsms";
	// 验证码
	private String vCode;
	// 倒计时
	private TimeCount time;
	// 获取验证码按钮
	private Button btnGetcode;
	// 关闭依赖的Activity
	public static CheckPhone instance = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);
		// 关闭依赖的Activity
		instance = this;
		
		// A 120000 ms countdown ticking every 1000 ms. Ticks show whole seconds by integer
		// division, so 45600 ms shows 45.
		time = new TimeCount(120000, 1000);
		// 获取验证码按钮
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		// 设置获取验证码按钮监听事件
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean cancel = false;
				String errMsg = null;
				// 从配置文件中取出手机号码
				String tel = getSharedPreferences("login",
						Context.MODE_PRIVATE).getString("M_tel", "");

				// 判空
				if (TextUtils.isEmpty(tel) || Common.hanZi(tel)) {
					cancel = true;
					errMsg = "手机号码错误";

				}
				// The countdown starts whenever a code is generated, whether or not the network
				// check let the send go ahead.
				if (cancel) {
					Common.normalToast(CheckPhone.this, errMsg);
				} else {
					// 生成验证码
					vCode = Common.getNumr(4);
					// 判断网络状态
					if (Common.CheckNetworkState(CheckPhone.this, true)) {
						// 验证码信息
						String message = vCode + "为您的验证码，您正在进行设置支付密码操作。";

						ProgressBarAsyncTask asyncTask2 = new ProgressBarAsyncTask();
						// Argument order matches doInBackground: tel, message content, then
						// sending password.
						asyncTask2.execute(tel, message, "YOUR_SMS_SEND_PASSWORD");
					}
					// 开始倒计时
					time.start();
				}
			}

		});

		// 头部返回按钮:返回
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						CheckPhone.this.finish();
					}
				});

		// 头部主页按钮:跳转主页,关闭当前界面
		findViewById(R.id.home_head_home).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						CheckPhone.this.startActivity(new Intent(CheckPhone.this,
								MainActivity.class));
						// The main screen is started first, then this one is closed, so it does
						// not stay in the back stack.
						CheckPhone.this.finish();

					}
				});

		// 下一步按钮
		findViewById(R.id.make_order_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// 从界面上取出验证码
						EditText editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
						// This code is compared with vCode. Before any code is generated vCode is
						// null, so equals returns false and the error toast shows. A new request
						// replaces vCode, so only the latest code matches.
						String sms = editText.getText().toString();

						// 从配置文件中取出判断字节
						String setorre = getSharedPreferences("SET_OR_RE",
								Context.MODE_PRIVATE).getString("set_or_re", "");

						// 判断输入的验证码是否是发送到手机的验证码
						if (sms.equals(vCode)) {

							// 如果是set 转至设置密码界面，如果是re 转至重置密码界面
							if (setorre.equals("set")) {
								// The current screen is not finished here. A set_or_re value other
								// than "set" or "re", including the "" default, does nothing on a
								// correct code.
								CheckPhone.this.startActivity(new Intent(
										CheckPhone.this,SetPayPwd.class));
							} else if (setorre.equals("re")) {
								CheckPhone.this.startActivity(new Intent(
										CheckPhone.this,RePayPwd.class));
							}

						} else {
							Common.normalToast(CheckPhone.this,"验证码错误");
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

			// 调用Common方法与服务器进行连接
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				// Both keys are read before the check, so a missing "errmsg" throws JSONException
				// and no toast appears.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");

				// iserror=1时错误代表验证码发送不成功
				if (iserror.equals("1")) {
					// Only iserror "1" shows a toast; a successful send is silent.
					Common.normalToast(CheckPhone.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 验证码倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("重新获取验证码");
			// Re-enables the button that onTick disabled once the full 120 seconds have passed.
			btnGetcode.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays locked for the whole countdown.
			btnGetcode.setClickable(false);// 防止重复点击
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");

		}
	}

}
