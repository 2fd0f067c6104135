/*
 * Checks the merchant with a code sent by SMS before setting or resetting the payment password.
 * Tapping the code button reads M_tel from the "login" preferences, builds the code with
 * Common.getNumr(4) and posts it to sendsms through ProgressBarAsyncTask. It then starts a
 * 120-second TimeCount that locks the button. The next button compares the typed text with vCode.
 * On a match it opens SetPayPwd or RePayPwd according to "set_or_re" in the "SET_OR_RE"
 * preferences.
 */
package com.zenrimex.zhangguanzhifu.pay;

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

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MainActivity;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhone extends Activity{
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static CheckPhone instance = null;// / 声明一个当前实例的引用
	private Button btnGetcode;// 获取验证码按钮
	private TimeCount time;
	/**
	 * Code last generated; null until the button is first tapped, so the next step's comparison
	 * fails until then.
	 */
	private String vCode;
	
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkphone);

		instance = this;// 当前实例赋值为自己
		// 120000 ms in total with 1000 ms ticks; e.g. 45000 ms left shows as 45 on the button.
		time = new TimeCount(120000, 1000);
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String errMsg = null;
				boolean cancel = false;
				
				SharedPreferences sp = getSharedPreferences("login", 0);
				String tel = sp.getString("M_tel", "");
				
				// Rejects an empty stored number or one that Common.hanZi flags.
				if (TextUtils. isEmpty(tel)||Common.hanZi(tel)) {
					// 手机号码为空或含汉字，提示
					errMsg = "手机号码错误";
					cancel = true;
				}
				if (cancel) {
					Common.normalToast(CheckPhone.this, errMsg);
				} else {
					 vCode=Common.getNumr(4);
						// time.start() is outside this check, so the button is locked for the full
						// period even when no SMS is sent.
						if(Common.CheckNetworkState(CheckPhone.this, true)){
							String message = vCode+"为您的验证码，您正在进行设置支付密码操作。";
							ProgressBarAsyncTask task = new ProgressBarAsyncTask();
							// Parameter order is tel, message content, send password, matching
							// doInBackground's params[0..2].
							task.execute(tel, message, "YOUR_SMS_SEND_PASSWORD");
						}
					time.start();// 开始计时
				}
			}
		});
		
		/*
		 * 返回键
		 */
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*
		 * home键
		 */
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckPhone.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		/* 下一步 */
		findViewById(R.id.make_order_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText textview = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String sms = textview.getText().toString();
				
				SharedPreferences sp = getSharedPreferences("SET_OR_RE", 0);
				String setorre = sp.getString("set_or_re", "");
				
				// When set_or_re is neither "set" nor "re", a matching code opens nothing.
				if (sms.equals(vCode)){
					if(setorre.equals("set")){
						Intent intent = new Intent(CheckPhone.this, SetPayPwd.class);
						startActivity(intent);
					}else if(setorre.equals("re")){
						Intent intent = new Intent(CheckPhone.this, RePayPwd.class);
						startActivity(intent);
					}
				}
				else {
					Common.normalToast(CheckPhone.this, "验证码错误");
				}
			}
		});
	}
	
	/* 倒计时 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			btnGetcode.setText("重新获取验证码");// 按钮文字
			btnGetcode.setClickable(true);// 按钮设置可用
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Clickability is turned off on every tick and restored only in onFinish.
			btnGetcode.setClickable(false);// 防止重复点击
			// 按钮呈现的字样
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String responseData = Common.submitPostData(param, "utf-8", SERVICE_URL);
			
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json1 = new JSONObject(result);
				String iserror = json1.getString("iserror");
				String errmsg = json1.getString("errmsg");
				if(iserror.equals("1")){
					Common.normalToast(CheckPhone.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

}
