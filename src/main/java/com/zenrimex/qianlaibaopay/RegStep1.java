/*
 * Registers a merchant in the first of several steps: the user enters account, activation card and
 * contact details, asks for an SMS code, and submits. The get-code button makes a four-digit code
 * locally, sends it through the sendsms service, and remembers the code and the phone number it
 * went to. The Next button checks the fields and requires that code and phone number to match
 * before RegFrameTask posts everything to regStep1. On success the answer saves the fields in the
 * "reg" preferences and opens RegStep2. Both tasks share the one progress dialog.
 */
package com.zenrimex.qianlaibaopay;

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

/**
 * 注册第一步:商户基本信息录入
 */
public class RegStep1 extends Activity {
	public static String TAG = "msg";
	/**
	 * Built once, when the class loads, from config.domain; SERVICE_URL1 works the same way.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/regStep1";
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/sendsms";
	/**
	 * The Next listener fills these just before submitting, and RegFrameTask.onPostExecute reads
	 * them back when saving; the get-code button also overwrites tel.
	 */
	private String keyID, keyPwd, mUserName, mPassword, M_name, QQ,
			tel,
			IDcard;
	/**
	 * Hold the result of the last registration response; a parse failure sets them to null and a
	 * generic message.
	 */
	private String iserror, errmsg;
	private EditText txtUserName, txtPassword, txtKeyID, txtKeyPwd, txtMname,
			txtTel, txtIDcard, txtQQ;
	/**
	 * Kept so onDestroy can cancel a registration still in flight.
	 */
	private RegFrameTask regFrameTask = null;
	/**
	 * Created lazily and set to null on dismiss, so the next startProgressDialog builds a fresh
	 * dialog.
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reg_step1);
		initView();
	}

	private void initView() {
		txtUserName = (EditText) findViewById(R.id.UserName);
		txtPassword = (EditText) findViewById(R.id.UserPwd);
		txtKeyID = (EditText) findViewById(R.id.CardNumber);
		txtKeyPwd = (EditText) findViewById(R.id.CardPass);
		txtMname = (EditText) findViewById(R.id.Name);
		txtQQ = (EditText) findViewById(R.id.regQQ);
		txtTel = (EditText) findViewById(R.id.reg_edtxt_phone_num);
		txtIDcard = (EditText) findViewById(R.id.reg_edtxt_icard_num);

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		Button btnNext = (Button) findViewById(R.id.reg_btn_reg1);
		btnNext.setOnClickListener(new btnNextClickListener());

		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		// 120000 ms in all with a tick every 1000 ms; onTick does integer division, so 119500 ms
		// left shows as 119.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象，总共120秒
		btnGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean cancel = false;
				String errMsg = null;

				tel = txtTel.getText().toString();
				if (TextUtils.isEmpty(tel)) {
					cancel = true;
					errMsg = "请输入手机号码";
				}

				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				} else {
					// The code is generated on the device and paired with the phone number, so
					// Next can require both to match.
					vCode = Common.getNumr(4);
					codePhone = tel;
					if (Common.CheckNetworkState(RegStep1.this, true)) {
						String content = vCode
								+ "为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
						ProgressBarAsyncTask test = new ProgressBarAsyncTask();
						test.execute(tel, content,
								"SMS_SEND_PASSWORD");
					}
					// The countdown starts even when the network check fails and no SMS is sent.
					time.start();
				}

			}
		});

	}

	/**
	 * Stays null until the get-code button is pressed, so an earlier Next fails the code check,
	 * because equals(null) is false.
	 */
	private String vCode;
	private String codePhone;
	private TimeCount time;
	private Button btnGetcode;

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no navigation or
		// saving happens after destroy.
		if ((regFrameTask != null) && (!regFrameTask.isCancelled())) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Called by both tasks in onPreExecute.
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
	 * 注册第一步提交资料
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		/**
		 * Expects exactly eight strings, in the order the Next listener passes them: user name,
		 * password, key ID, key password, name, QQ, phone, ID card.
		 */
		@Override
		protected String doInBackground(String... params) {

			// 参数1 用户名 2 密码
			String userName = params[0];
			String userPass = params[1];
			String keyID = params[2];
			String keyPass = params[3];
			String M_name = params[4];
			String M_qq = params[5];
			String tel = params[6];
			String M_idCard = params[7];

			// 封装参数
			Map<String, String> param = new HashMap<String, String>();
			param.put("_username", userName);
			param.put("_password", userPass);
			param.put("_keyID", keyID);
			param.put("_keyPwd", keyPass);
			param.put("_M_name", M_name);
			param.put("_QQ", M_qq);
			param.put("_tel", tel);
			param.put("_IDcard", M_idCard);
			// Returns the raw response body, which onPostExecute parses as JSON.
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// A non-JSON body, or one missing either key, is treated as a failure with a generic
			// retry message.
			try {
				JSONObject jsona = new JSONObject(result);
				iserror = jsona.getString("iserror");
				errmsg = jsona.getString("errmsg");
			} catch (JSONException e) {
				e.printStackTrace();
				iserror = null;
				errmsg = "注册失败，请稍后重试";
			}
			// Only the string "0" counts as success; any other value shows errmsg.
			if ("0".equals(iserror)) {

				// 第一步注册成功后储存到 SharedPreferences
				SharedPreferences settings = getSharedPreferences("reg",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The value "1" records that step one is done.
				editor.putString("regstep", "1");
				editor.putString("keyID", keyID);
				editor.putString("keyPwd", keyPwd);
				editor.putString("mUserName", mUserName);
				editor.putString("mPassword", mPassword);
				editor.putString("M_name", M_name);
				editor.putString("QQ", QQ);
				editor.putString("tel", tel);
				editor.putString("IDcard", IDcard);
				editor.commit();

				// This activity is not finished, so back returns to it.
				Intent intent = new Intent(RegStep1.this, RegStep2.class);
				startActivity(intent);
			} else {
				Common.showToast(RegStep1.this, false, errmsg);

			}
		}
	}

	private class btnNextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (Common.CheckNetworkState(RegStep1.this, true)) {

				keyID = txtKeyID.getText().toString();
				keyPwd = txtKeyPwd.getText().toString();

				mUserName = txtUserName.getText().toString();
				mPassword = txtPassword.getText().toString();
				M_name = txtMname.getText().toString();
				QQ = txtQQ.getText().toString();
				tel = txtTel.getText().toString();

				IDcard = txtIDcard.getText().toString();

				// 验证码
				EditText txtAuthcode = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String authcode = txtAuthcode.getText().toString();

				boolean cancel = false;
				String errMsg = null;

				// Each check overwrites errMsg, so only the last failing one is shown. For
				// example, with both ID card and user name empty, 请输入用户名 wins because it is
				// checked later.
				if (TextUtils.isEmpty(authcode)) {
					cancel = true;
					errMsg = "请输入短信验证码";
				}
				if (TextUtils.isEmpty(IDcard)) {
					cancel = true;
					errMsg = "请输入身份证号码";
				}
				if (TextUtils.isEmpty(tel)) {
					cancel = true;
					errMsg = "请输入手机号码";
				}
				if (TextUtils.isEmpty(QQ)) {
					cancel = true;
					errMsg = "请输入QQ号码";
				}
				if (TextUtils.isEmpty(M_name)) {
					cancel = true;
					errMsg = "请输入商户名称";
				}
				if (TextUtils.isEmpty(mPassword)) {
					cancel = true;
					errMsg = "请输入密码";
				}
				if (TextUtils.isEmpty(mUserName)) {
					cancel = true;
					errMsg = "请输入用户名";
				}
				if (TextUtils.isEmpty(keyPwd)) {
					cancel = true;
					errMsg = "请输入激活卡密码";
				}
				if (TextUtils.isEmpty(keyID)) {
					cancel = true;
					errMsg = "请输入激活卡卡号";
				}

				// Runs last, so a failure here replaces any empty-field message. Changing the
				// phone number after requesting a code also fails, since tel must equal codePhone.
				if (!authcode.equals(vCode) || !tel.equals(codePhone)) {
					cancel = true;
					errMsg = "验证码错误，请重新输入";
				}

				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				} else {

					// 提交资料
					regFrameTask = new RegFrameTask();
					// 传递参数
					regFrameTask.execute(new String[]{mUserName, mPassword,
							keyID, keyPwd, M_name, QQ, tel, IDcard});
				}
			}

		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button once the full 120 s have elapsed.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick to keep the button disabled while counting down.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// 任务启动，显示对话框
			startProgressDialog();
		}

		/**
		 * params holds the phone number, the SMS text and the send password label, in that order.
		 */
		@Override
		protected String doInBackground(String... params) {
			// 封装参数
			Map<String, String> param = new HashMap<String, String>();
			// 手机号
			param.put("tel", params[0]);
			// 短信内容
			param.put("content", params[1]);
			// 短信密码
			param.put("sendpwd", params[2]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL1);
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsona = new JSONObject(result);
				String iserror = jsona.getString("iserror");
				String errmsg = jsona.getString("errmsg");

				// Only iserror "1" is reported to the user; other values are silent, and a parse
				// failure is only logged.
				if (iserror.equals("1")) {
					Common.normalToast(RegStep1.this, errmsg);// 弹出错误提示
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes this step and returns to the previous screen.
			finish();
		}
	}
}
