/*
 * Registration screen that sends an SMS verification code and then submits a new account. Tapping
 * the code button stores the phone number in the "login" preferences, makes a code with
 * Common.getNumr(4), posts it by SMS in the background and starts a 120-second countdown that
 * locks the button. The register button checks the inputs against the last generated code and the
 * phone it went to (vCode and codePhone), then posts the account and closes the screen on success.
 * So a code must be requested in the same activity instance before registration can pass.
 */
package com.zenrimex.qianlaibaopay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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
	 * Both endpoint URLs are built once, when the class loads, from config.domain.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/sendsms";

	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/simpleReg";
	private TimeCount time;
	private Button btnGetcode;
	private EditText editText;
	/**
	 * The last code generated here. It stays null until a code is requested, so
	 * vcode.equals(vCode) is false and registering first shows the code-error toast.
	 */
	private String vCode;
	/**
	 * Phone number the current vCode was sent to.
	 */
	private String codePhone;
	private String phonenum;
	/**
	 * The code the user typed, compared against vCode.
	 */
	private String vcode;
	private String username;
	private String logpwd;

	private String relogpwd;
    /**
     * Created on first show and set back to null on dismiss.
     */
    private MyProgressDialog progressDialog = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplereg);

		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 创建CountDownTimer对象 ，后面的属性，是对应的毫秒数
		time = new TimeCount(120000, 1000);
		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		// 获取验证码点击按钮事件
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = (EditText) SimpleReg.this
						.findViewById(R.id.reg_edtxt_phone_num);
				phonenum = editText.getText().toString();
				// 保存数据
				SharedPreferences sp = getSharedPreferences("login",
						MODE_PRIVATE); // 私有数据
				SharedPreferences.Editor editor = sp.edit();// 获取编辑器
				editor.putString("M_tel", phonenum);
				editor.commit();// 提交修改
				if (TextUtils.isEmpty(phonenum)) {
					Common.normalToast(SimpleReg.this, "请入手机号");
				} else {
					// Each tap replaces the previous code, so an earlier SMS code no longer
					// matches.
					vCode = Common.getNumr(4);
					codePhone = phonenum;
					// If the network check fails, no SMS is sent, but the new code is kept and the
					// countdown still starts.
					if (Common.CheckNetworkState(SimpleReg.this, true)) {
						String message = vCode
								+ "为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";

						/**
						 * 异步任务
						 */
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
						// Argument order must match the indices read in
						// ProgressBarAsyncTask.doInBackground: phone, message, send password.
						asyncTask.execute(phonenum, message, "YOUR_SMS_SEND_PASSWORD");
					}
					// 倒计时开始
					time.start();
				}
			}
		});
		// 注册按钮点击事件
		findViewById(R.id.reg_btn_reg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PackageManager pm = getPackageManager();
						// 查询程序的信息
						ApplicationInfo ai = getApplicationInfo();
						// The app's display label, sent as _AppName.
						String appName = ai.loadLabel(pm).toString();

						editText = (EditText) SimpleReg.this
								.findViewById(R.id.username);
						username = editText.getText().toString();
						editText = (EditText) SimpleReg.this
								.findViewById(R.id.logpwd);
						logpwd = editText.getText().toString();
						editText = (EditText) SimpleReg.this
								.findViewById(R.id.relogpwd);
						relogpwd = editText.getText().toString();
						editText = (EditText) SimpleReg.this
								.findViewById(R.id.reg_edtxt_phone_num);
						phonenum = editText.getText().toString();
						editText = (EditText) SimpleReg.this
								.findViewById(R.id.reg_edtxt_authcode);
						vcode = editText.getText().toString();
						// Checks run in this order and only the first failure is shown.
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
							/**
							 * 异步任务1
							 */
							ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
							// Order must match ProgressBarAsyncTask1.doInBackground: username,
							// password, phone, app name, platform.
							asyncTask1.execute(username,logpwd,phonenum,appName,"android");

						}
					}
				});

	}


    public void startProgressDialog() {
        // Reuses an existing dialog instead of creating a second one.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    /**
     * stop process dialog
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next startProgressDialog builds a new dialog.
            progressDialog = null;
        }
    }

    // 提交注册信息的异步任务，执行时显示进度对话框
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
            startProgressDialog();
        }

		@Override
		protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("_username", params[0]);
            param.put("_password", params[1]);
            param.put("_tel", params[2]);
            param.put("_AppName", params[3]);
            param.put("_platform", params[4]);
			// The response body is returned as text and parsed in onPostExecute on the UI thread.
			return Common.submitPostData(param, "utf-8", SERVICE_URL1);
		}

		@Override
		protected void onPostExecute(String result) {
            // Dismissed before parsing, so the dialog closes even when parsing fails.
            stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "0" means success. Any other value shows the server's errmsg and keeps the form
				// open.
				if (iserror.equals("0")) {

					Common.normalToast(SimpleReg.this, "注册信息已提交");
					finish();
				} else {
					Common.normalToast(SimpleReg.this, errmsg);
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and the user gets no message.
				e.printStackTrace();
			}
		}

	}

	// 发送短信验证码的异步任务
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only a failed send is reported. A successful send shows nothing.
				if (iserror.equals("1")) {
					Common.normalToast(SimpleReg.this, errmsg);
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
			// Repeated on every tick. onFinish makes the button clickable again.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
