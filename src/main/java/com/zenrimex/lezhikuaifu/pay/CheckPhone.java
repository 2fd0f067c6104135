/*
 * Sends a four-digit code by text message to the phone number saved at login and checks what the
 * user types against it before opening the set or reset payment-password screen. The code is made
 * locally and kept in vCode; the background task only asks the SMS service to deliver it and shows
 * the service's error message when one is reported. A two-minute countdown disables the request
 * button, and the "set_or_re" preference decides which screen follows.
 */
package com.zenrimex.lezhikuaifu.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MainActivity;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhone extends Activity
{
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";
	/**
	 * Static reference to the most recently created instance; nothing here clears it.
	 */
	public static CheckPhone instance = null;
	private TimeCount time;
	private Button btnGetcode;
	private String vCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);
		instance = this;
		
		// 120000 ms in steps of 1000 ms gives 120 ticks of one second each.
		time = new TimeCount(120000, 1000);
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boolean cancel = false;
				String errMsg = null;
				String tel = getSharedPreferences("login", 0).getString("M_tel", "");
				// A stored number that is empty, or that Common.hanZi flags, is rejected before
				// any code is made.
				if (TextUtils.isEmpty(tel) || Common.hanZi(tel))
				{
					errMsg = "手机号码错误";
					cancel = true;
				}
				if (cancel)
				{
					Common.normalToast(CheckPhone.this, errMsg);
				}
				else
				{
					// Each request replaces the previous code, so only the latest message is
					// accepted.
					vCode = Common.getNumr(4);
					if (Common.CheckNetworkState(CheckPhone.this, true))
					{
						String message = vCode + "为您的验证码，您正在进行设置支付密码操作。";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
						asyncTask.execute(tel, message, "YOUR_SMS_SEND_PASSWORD");
					}
					// The countdown starts whether or not the network check passed.
					time.start();
				}
			}
		});
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(CheckPhone.this, MainActivity.class));
				finish();
			}
		});

		findViewById(R.id.make_order_btn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				EditText editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String sms = editText.getText().toString();

				// Empty when no screen has stored the mode; a correct code then opens nothing.
				String setorre = getSharedPreferences("SET_OR_RE", 0).getString("set_or_re", "");

				// Before any request vCode is null, and equals with null returns false, so the
				// error toast shows.
				if (sms.equals(vCode))
				{
					if (setorre.equals("set"))
					{
						startActivity(new Intent(CheckPhone.this, SetPayPwd.class));
					}
					else if (setorre.equals("re"))
					{
						startActivity(new Intent(CheckPhone.this, RePayPwd.class));
					}
				}
				else
				{
					Common.normalToast(CheckPhone.this, "验证码错误");
				}

			}
		});
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				// Both keys must be present or the parse fails and only a stack trace is printed;
				// only iserror "1" shows errmsg.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("1"))
				{
					Common.normalToast(CheckPhone.this, errmsg);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			// Re-enables the button after the last tick.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			// Worked example: with 45000 ms left the button reads "45秒后重新获取", because integer
			// division drops the remainder.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
