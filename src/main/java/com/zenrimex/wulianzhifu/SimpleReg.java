/*
 * Registers an account in two steps sharing the vCode and codePhone fields. The code-button click
 * generates a 4-digit code, stores the typed phone number in the "login" preferences and asks the
 * sendsms service, through ProgressBarAsyncTask, to text the code, while TimeCount locks that
 * button. The register click checks the form fields in order and posts to simpleReg through
 * ProgressBarAsyncTask1 only when the typed code and phone number equal the ones remembered from
 * the last send in this activity instance.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

public class SimpleReg extends Activity {
	/**
	 * Both URLs are built from config.domain once, when the class is initialised; SERVICE_URL
	 * sends the text and SERVICE_URL1 registers.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/sendsms";
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/simpleReg";
	private String phonenum;
	/**
	 * Code generated by the last code-button click; while it is still null every registration
	 * attempt fails the code check.
	 */
	private String vCode;
	/**
	 * Phone number the last code was generated for, so a code cannot be reused after the number is
	 * edited.
	 */
	private String codePhone;
	private EditText editText;
	private TimeCount time;
	private Button btnGetcode;
	/**
	 * Code typed by the user, compared exactly against vCode.
	 */
	private String vcode;
	private String username;
	private String logpwd;
	private String relogpwd;
	/**
	 * Created lazily by startProgressDialog and set back to null on dismiss, so each registration
	 * request builds a new dialog.
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplereg);
		// 返回
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Runs for 120000 ms with 1000 ms ticks, so the button label counts down for about two
		// minutes.
		time = new TimeCount(120000, 1000);
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
				phonenum = editText.getText().toString();
				// 保存手机号码
				SharedPreferences sp = getSharedPreferences("login",
						MODE_PRIVATE); // 私有数据,指定操作的文件为login,权限为私有
				SharedPreferences.Editor editor = sp.edit(); // 创建编辑器对象
				// The number is stored even when empty, because this happens before the emptiness
				// check below.
				editor.putString("M_tel", phonenum);
				editor.commit();
				// 首先判断手机号码不能为空
				if (TextUtils.isEmpty(phonenum)) {
					Common.normalToast(SimpleReg.this, "请入手机号");
				} else {
					// 生成验证码
					vCode = Common.getNumr(4);
					// Remembered so the register click can reject a code that was sent to a
					// different number.
					codePhone = phonenum;
					// 请求网络
					if (Common.CheckNetworkState(SimpleReg.this, true)) {
						String message = vCode
								+ "为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
						String sendpwd = "YOUR_SMS_SEND_PASSWORD";
						asyncTask
								.execute(new String[] { phonenum, message, sendpwd });
					}
					// The countdown starts whether or not CheckNetworkState let the request go
					// out.
					time.start();
				}
			}
		});
		findViewById(R.id.reg_btn_reg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The application label is sent to the server as _AppName.
						PackageManager pm = SimpleReg.this.getPackageManager();
						String appName = SimpleReg.this.getApplicationInfo()
								.loadLabel(pm).toString();
						editText = (EditText) findViewById(R.id.username);
						username = editText.getText().toString();
						editText = (EditText) findViewById(R.id.logpwd);
						logpwd = editText.getText().toString();
						editText = (EditText) findViewById(R.id.relogpwd);
						relogpwd = editText.getText().toString();
						editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
						phonenum = editText.getText().toString();
						editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
						vcode = editText.getText().toString();

						// 依次校验输入
						if (TextUtils.isEmpty(username)) {
							Common.normalToast(SimpleReg.this, "账号不能为空");
						} else if (TextUtils.isEmpty(logpwd)) {
							Common.normalToast(SimpleReg.this, "密码不能为空");
						} else if (TextUtils.isEmpty(relogpwd)) {
							Common.normalToast(SimpleReg.this, "重复密码不能为空");
						} else if (!logpwd.equals(relogpwd)) {
							Common.normalToast(SimpleReg.this, "两次密码不一致，请重新输入");
						} else if (TextUtils.isEmpty(phonenum)) {
							Common.normalToast(SimpleReg.this, "手机号不能为空");
						} else if (TextUtils.isEmpty(vcode)) {
							Common.normalToast(SimpleReg.this, "验证码不能为空");
						} else if (!vcode.equals(vCode) || !phonenum.equals(codePhone)) {
							Common.normalToast(SimpleReg.this, "验证码错误");
						} else {
							ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
							// 传递参数：用户名、密码、手机号、AppName、platform
							asyncTask1
									.execute(new String[] { username, logpwd,
											phonenum, appName, "android" });
						}
					}
				});
	}

	/**
	 * Uses btnGetcode, which onCreate assigns before any click can call start().
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is cleared on every tick and restored only in onFinish.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	/**
	 * Sends the code request; params must arrive as phone, message text, send password, in that
	 * order.
	 */
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Text that is not JSON, or a reply lacking iserror or errmsg, throws
				// JSONException, which is only printed, so the user sees nothing.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only iserror "1" shows the server message; any other value stays silent.
				if (iserror.equals("1")) {
					Common.normalToast(SimpleReg.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses the dialog if one already exists, otherwise creates it and sets its message first.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Registration request; params must be username, password, phone, app name and platform,
	 * mapped in that order to the underscore-prefixed keys.
	 */
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("_username", params[0]);
			param.put("_password", params[1]);
			param.put("_tel", params[2]);
			param.put("_AppName", params[3]);
			param.put("_platform", params[4]);
			String result = Common
					.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// 关闭进度条
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "0" means success, which shows a toast and closes the activity; any other value
				// shows the server's errmsg and keeps the form open.
				if (iserror.equals("0")) {
					Common.normalToast(SimpleReg.this, "注册信息已提交");
					finish();
				} else {
					Common.normalToast(SimpleReg.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
