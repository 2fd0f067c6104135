/*
 * Runs a password-recovery screen: the user enters a phone number, a four-digit code is generated
 * on the device, sent inside an SMS text by posting to the sendsms service on a background task,
 * and a two-minute countdown locks the resend button. The code the user types back is compared
 * with the code held in memory, and a match opens NewLoginPwd. The phone number is written to the
 * "REPWD" preferences before it is checked, so even empty input is stored.
 */
package com.zenrimex.liandongxunfu;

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
		
	private Button btnGetcode;
	/**
	 * Kept only in this field, so it is gone if the activity is recreated and any entry then fails
	 * to match.
	 */
	private String vCode;// 生成的验证码
	private EditText editText;
	private String telnumber;
	private TimeCount time;// 短信验证码计时器
	
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reloginpwd);

		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
			btnGetcode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
					telnumber = editText.getText().toString();
					SharedPreferences sharedPreferences = getSharedPreferences(
							"REPWD", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("telnumber", telnumber);
					editor.commit();
					// A new timer on every click: 2 * 60 * 1000 = 120000 ms in total, ticking
					// every 1000 ms.
					time = new TimeCount(2 * 60 * 1000, 1000);

					if (TextUtils.isEmpty(telnumber)) {
						Common.normalToast(ReLoginPwd.this, "请输入手机号");
					} else {

						// 生产验证码，四位随机数
						vCode = Common.getNumr(4);

						if (Common.CheckNetworkState(ReLoginPwd.this, true)) {
							String content = vCode + "为您的验证码，您正在进行找回密码操作。";
							ProgressBarAsyncTask asy = new ProgressBarAsyncTask();
							asy.execute(telnumber, content, "SMS_SEND_PASSWORD");
						}

						// Starts even when the network check fails and no SMS is sent.
						time.start();
					}
				}
			});

		/**
		 * 验证第一步
		 */
		View regBtnReg1 = findViewById(R.id.reg_btn_reg1);
		regBtnReg1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String msg = editText.getText().toString();

				if (TextUtils.isEmpty(msg)) {
					Common.normalToast(ReLoginPwd.this, "验证码错误");
				} else {
					// If no code was generated yet, vCode is null and equals returns false, so the
					// error toast shows.
					if (msg.equals(vCode)) {
						Intent intent = new Intent(ReLoginPwd.this,
								NewLoginPwd.class);
						startActivity(intent);
					} else {
						Common.normalToast(ReLoginPwd.this, "验证码错误");
					}
				}
			}
		});

	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick; the button is clickable again only in onFinish.
			btnGetcode.setClickable(false);
			// Integer division truncates, so 119500 ms left shows as 119.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {			
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			
			Map<String, String> postDatas = new HashMap<String, String>();
			// The params order follows the execute call: phone, message text, then a type tag.
			postDatas.put("tel", params[0]);
			postDatas.put("content", params[1]);
			postDatas.put("sendpwd", params[2]);
			result = Common.submitPostData(postDatas, "utf-8", SERVICE_URL);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				// A reply that is not JSON is only printed; an iserror of "1" shows errmsg as a
				// toast, and any other value shows nothing.
				JSONObject myJsonObject = new JSONObject(result);
				String iserror = myJsonObject.getString("iserror");
				String errmsg = myJsonObject.getString("errmsg");
				
				if (iserror.equals("1")) {
					String toastText = errmsg;
					Common.normalToast(ReLoginPwd.this, toastText);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
