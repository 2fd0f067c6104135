/*
 * Verifies the user with an SMS code sent to the phone number stored at login, then opens the
 * screen for setting or resetting the payment password. The code button makes the code locally
 * with Common.getNumr(4) into vCode, posts the number and message text to SERVICE_URL through
 * ProgressBarAsyncTask, and starts a 120-second TimeCount that keeps the button disabled. The
 * confirm button compares the typed text with vCode and picks SetPayPwd or RePayPwd from
 * "set_or_re" in the "SET_OR_RE" preferences.
 */
package com.zenrimex.jinshoufu.pay;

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

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MainActivity;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 验证手机号码是否与注册时的号码匹配
 *
 */
public class CheckPhone extends Activity {
	private Button btnGetcode;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static CheckPhone instance = null;
	private TimeCount time;
	/**
	 * Null until the first code is requested, so the confirm check fails until then.
	 */
	private String vCode;      //接受验证码
	/** 访问网络的URL  */
	static final String SERVICE_URL="http://" + config.domain + "/mclient/services.asmx/sendsms";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);
		instance = this;

		// 按钮看表【防用户频繁操作，2分钟内只允许获取一次验证码】
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象,设置总时间和计时单位,这里设置为120秒
		btnGetcode = (Button)findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean cancel=false;
				String errMsg=null;
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				String tel =sp.getString("M_tel","");

				// An empty number, or one that Common.hanZi flags, is rejected with a toast and
				// starts no timer.
				if (TextUtils.isEmpty(tel)||Common.hanZi(tel)) {
					errMsg="手机号码错误";
					cancel = true;
				}
				if (cancel) {
					Common.normalToast(CheckPhone.this,errMsg);
				} else {
					vCode=Common.getNumr(4);
					// If the network check fails no SMS task runs, but the timer below still
					// starts and locks the button.
					if (Common.CheckNetworkState(CheckPhone.this, true)) {
					String content=vCode+ "为您的验证码，您正在进行设置支付密码操作。";
					ProgressBarAsyncTask pba = new ProgressBarAsyncTask();
					pba.execute(tel, content, "YOUR_SMS_SEND_PASSWORD");
					}
					time.start();// 开始计时
				}
			}
		});
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckPhone.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		findViewById(R.id.make_order_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				EditText etCode=(EditText)findViewById(R.id.reg_edtxt_authcode);
				String sms=etCode.getText().toString();
				SharedPreferences sp1 = getSharedPreferences("SET_OR_RE", MODE_PRIVATE);
				String setorre =sp1.getString("set_or_re","");
				// A correct code opens a screen only when setorre is "set" or "re"; this activity
				// stays open in both cases.
				if (sms.equals(vCode)) {
					if (setorre.equals("set")) {
						startActivity(new Intent(CheckPhone.this, SetPayPwd.class));
					}
					else if (setorre.equals("re")){
						startActivity(new Intent(CheckPhone.this, RePayPwd.class));
					}
				}else Common.normalToast(CheckPhone.this,"验证码错误");
			}
		});
	}
	//异步任务   发送短信验证码
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			//将参数封装入Map集合中
			Map<String, String> paramsMap = new HashMap<String,String>();
			paramsMap.put("tel", params[0]);
			paramsMap.put("content", params[1]);
			paramsMap.put("sendpwd", params[2]);
			//访问网络，获取返回的数据
			String result = Common.submitPostData(paramsMap, "utf-8",SERVICE_URL);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// Only iserror "1" is reported, using the server's errmsg; any other value is silent,
			// and a reply that fails to parse only prints a stack trace.
			try {
				JSONObject jsonobject = new JSONObject(result);
				String iserror =jsonobject.getString("iserror");
				String errmsg =jsonobject.getString("errmsg");
				if (iserror.equals("1")) {
					Common.normalToast(CheckPhone.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drives the code button's lockout: every tick disables it and shows the seconds left, and
	 * finishing re-enables it with a retry label.
	 */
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
			// Integer division truncates; e.g. 119500 ms left displays as 119.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
