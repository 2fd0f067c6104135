/*
 * Runs the first step of password recovery. The user enters a phone number, and a code from
 * Common.getNumr(4) is made on the device and sent by SMS through a background POST. A 120-second
 * countdown then locks the request button. The next button compares the typed code with the vCode
 * field and opens NewLoginPwd only on a match.
 */
package com.zenrimex.lezhikuaifu;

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

	private EditText editText;
	private TimeCount time;
	private String telnumber; // 手机号
	private String vCode; // 验证码
	private Button btnGetcode;

	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/sendsms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reloginpwd);
		// home_head_back
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReLoginPwd.this.finish();
			}
		});
		// 获取验证码按钮
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
				telnumber = editText.getText().toString();
				SharedPreferences sharedPreferences = getSharedPreferences(
						"REPWD", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Saved before the empty check, so an empty entry also overwrites the stored
				// number.
				editor.putString("telnumber", telnumber);
				editor.commit();
				time = new TimeCount(120000, 1000);
				if (TextUtils.isEmpty(telnumber)) {
					Common.normalToast(ReLoginPwd.this, "请输入手机号");
				} else {
					// Each tap replaces the field, so only the most recent code is accepted.
					vCode = Common.getNumr(4);
					if (Common.CheckNetworkState(ReLoginPwd.this, true)) {
						// 发送验证码到手机
						String Msg = vCode + "为您的验证码，您正在进行找回密码操作。";
						ProgressBarAsyncTask proAsyncTask = new ProgressBarAsyncTask();
						proAsyncTask.execute(new String[] { telnumber, Msg,
								"SMS_SEND_PASSWORD" });
					}
					// Starts even when the network check fails, which locks the button for 120 s
					// with no SMS sent.
					time.start();
				}
			}
		});

		// 下一步接钮
		findViewById(R.id.reg_btn_reg1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String etCode = editText.getText().toString();
				// Before any request vCode is null, so equals returns false and every entry is
				// rejected.
				if (TextUtils.isEmpty(etCode)||!etCode.equals(vCode)) {
					Common.normalToast(ReLoginPwd.this, "验证码错误");
				} else {
					Intent intent = new Intent(ReLoginPwd.this, NewLoginPwd.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 
	 * @功能描述 发送短信异步类
	 * 
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// The positional params are phone, message text and send-type tag, in the order of the
			// execute call in onCreate.
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException if a key is missing; the catch below only prints
				// it, so no toast appears.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only "1" shows the server message; success gives no feedback.
				if (iserror.equals("1")) {
					Common.normalToast(ReLoginPwd.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/*
	 * 定义一个倒计时的内部类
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
			// Integer division truncates, so 119500 ms shows as 119.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
