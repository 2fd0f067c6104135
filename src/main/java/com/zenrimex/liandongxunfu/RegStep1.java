/*
 * Runs the first step of a merchant registration. The code button makes a four-digit code on the
 * device, sends it by SMS through the sendsms service and starts a two-minute countdown that keeps
 * the button disabled. The next button checks every field, and checks that the typed code and
 * phone number match the last ones sent, before posting the form to regStep1. Both network tasks
 * share one progress dialog. On success the form values go to the "reg" preferences and RegStep2
 * opens.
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

public class RegStep1 extends Activity {
	public static String TAG = "msg";
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/regStep1";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/sendsms";

	/**
	 * These are filled from the text boxes on each next click and read again in
	 * RegFrameTask.onPostExecute, so the saved values are those of the latest submit.
	 */
	private String tel, M_name, QQ, keyID, keyPwd, IDcard, iserror, errmsg,
			mUserName, mPassword;
	
	private EditText txtTel,txtMname,txtQQ,txtKeyID,txtKeyPwd,txtUserName,txtPassword,txtIDcard;
	private Button btnGetcode;

	/**
	 * Stays null until the code button runs once with a non-empty phone number, so the check in
	 * the next handler fails for any input before then.
	 */
	private String vCode;// 生成的验证码
	private String codePhone;
	private TimeCount time;// 短信验证码计时器

	private RegFrameTask regFrameTask = null;
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 将Activity加入Activity管理器
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_reg_step1);

		initView();

	}

	private void initView() {
		
		//控件定义区
		txtUserName = (EditText) findViewById(R.id.UserName);
		txtPassword = (EditText) findViewById(R.id.UserPwd);
		txtKeyID = (EditText) findViewById(R.id.CardNumber);
		txtKeyPwd = (EditText) findViewById(R.id.CardPass);
		txtMname = (EditText) findViewById(R.id.Name);
		txtQQ = (EditText) findViewById(R.id.regQQ);
		txtTel = (EditText) findViewById(R.id.reg_edtxt_phone_num);
		txtIDcard = (EditText) findViewById(R.id.reg_edtxt_icard_num);
		
		// 返回键
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		// 下一步
		Button btnNext = (Button) findViewById(R.id.reg_btn_reg1);
		btnNext.setOnClickListener(new btnNextClickListener());

		btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
		// Runs 120000 ms with a tick every 1000 ms, showing the whole seconds left on the button.
		time = new TimeCount(2 * 60 * 1000, 1000);

		btnGetcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				boolean cancel = false;
				String errMsg = null;
				tel = txtTel.getText().toString();
				
				// 参数格式错误处理
				if (TextUtils.isEmpty(tel)) {
					errMsg = "请输入手机号码";
					cancel = true;
				}
				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				}
				// 格式没有错误
				else {

					// 生产验证码，四位随机数
					vCode = Common.getNumr(4);
					codePhone = tel;
					
					if (Common.CheckNetworkState(RegStep1.this, true)) {
						String content = vCode + "为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
						ProgressBarAsyncTask asy = new ProgressBarAsyncTask();
						// The third argument reaches the service as the "sendpwd" field.
						asy.execute(tel, content, "SMS_SEND_PASSWORD");
					}

					time.start();
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		// Only the registration task is held in a field, so it is the only task cancelled here.
		stopProgressDialog();
		if (regFrameTask != null && !regFrameTask.isCancelled()) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Reuses the dialog while it exists; stopProgressDialog clears the field, so the next call
	 * builds a new one.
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

	// 下一步点击事件监听
	private class btnNextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (Common.CheckNetworkState(RegStep1.this, true)) {
				//数据获取区
				keyID = txtKeyID.getText().toString();
				keyPwd = txtKeyPwd.getText().toString();
				mUserName = txtUserName.getText().toString();
				mPassword = txtPassword.getText().toString();
				M_name = txtMname.getText().toString();
				QQ = txtQQ.getText().toString();
				tel = txtTel.getText().toString();
				IDcard = txtIDcard.getText().toString();
				EditText txtAuthcode = (EditText) findViewById(R.id.reg_edtxt_authcode);
				String authcode = txtAuthcode.getText().toString();

				// 检验填写的内容


				boolean cancel = false;
				String errMsg = null;
				// The checks run from the bottom field up, and each one overwrites errMsg, so the
				// toast names the topmost empty field. For example, an empty card number and an
				// empty QQ give the card number message.
				if (TextUtils.isEmpty(authcode)) {
					errMsg = "请输入短信验证码";
					cancel = true;
				}

				if (TextUtils.isEmpty(IDcard)) {
					errMsg = "请输入身份证号码";
					cancel = true;
				}

				if (TextUtils.isEmpty(tel)) {
					errMsg = "请输入手机号码";
					cancel = true;
				}

				if (TextUtils.isEmpty(QQ)) {
					errMsg = "请输入QQ号码";
					cancel = true;
				}

				if (TextUtils.isEmpty(M_name)) {
					errMsg = "请输入商户名称";
					cancel = true;
				}

				if (TextUtils.isEmpty(mPassword)) {
					errMsg = "请输入密码";
					cancel = true;
				}

				if (TextUtils.isEmpty(mUserName)) {
					errMsg = "请输入用户名";
					cancel = true;
				}

				if (TextUtils.isEmpty(keyPwd)) {
					errMsg = "请输入激活卡密码";
					cancel = true;
				}

				if (TextUtils.isEmpty(keyID)) {
					errMsg = "请输入激活卡卡号";
					cancel = true;
				}

				// 注册验证码正确性验证
				if (!authcode.equals(vCode) || !tel.equals(codePhone)) {
					errMsg = "验证码错误，请重新输入";
					cancel = true;
				}

				if (cancel) {
					Common.normalToast(RegStep1.this, errMsg);
				} else {
					// 格式验证通过，提交注册信息

					regFrameTask = new RegFrameTask();
					// The argument order must match the indexes 0 to 7 read in doInBackground.
					regFrameTask.execute(mUserName, mPassword, keyID, keyPwd,
							M_name, QQ, tel, IDcard);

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
			// Runs once the 120 seconds run out, letting the user request a new code.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays disabled until onFinish.
			btnGetcode.setClickable(false);
			// For example, 65000 ms left shows 65.
			btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	public class RegFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			// After a cancel onPostExecute does not run, so the dialog must be dismissed here.
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			Map<String, String> postDatas = new HashMap<String, String>();
			postDatas.put("_username", params[0]);
			postDatas.put("_password", params[1]);
			postDatas.put("_keyID", params[2]);
			postDatas.put("_keyPwd", params[3]);
			postDatas.put("_M_name", params[4]);
			postDatas.put("_QQ", params[5]);
			postDatas.put("_tel", params[6]);
			postDatas.put("_IDcard", params[7]);

			// Runs off the main thread; the reply string is handed to onPostExecute.
			result = Common.submitPostData(postDatas, "utf-8", SERVICE_URL);

			return result;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				// A reply that is not JSON, or that lacks either key, lands in the catch and shows
				// a generic failure toast without moving on.
				JSONObject myJsonObject = new JSONObject(result);
				iserror = myJsonObject.getString("iserror");
				errmsg = myJsonObject.getString("errmsg");
			} catch (JSONException e) {
				e.printStackTrace();
				Common.normalToast(RegStep1.this, "注册失败，请稍后重试");
				return;
			}

			// Only "0" counts as success; any other value shows the server's errmsg.
			if (iserror.equals("0")) {
				SharedPreferences sp = getSharedPreferences(
						"reg", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Marks that step one is done. commit writes synchronously, so the values are
				// stored before RegStep2 starts.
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
				Intent intent = new Intent(RegStep1.this, RegStep2.class);
				// This activity is not finished here, so it stays under RegStep2 on the back
				// stack.
				startActivity(intent);
			} else {
				Common.showToast(RegStep1.this, false, errmsg);
			}
		}
	}

	// 返回键监听
	private class btnBackClickListener implements View.OnClickListener {

		public void onClick(View v) {
			RegStep1.this.finish();
		}
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;			
			Map<String, String> postDatas = new HashMap<String, String>();
			postDatas.put("tel", params[0]);
			postDatas.put("content", params[1]);
			// The third value comes from the code button as a fixed label.
			postDatas.put("sendpwd", params[2]);
			result = Common.submitPostData(postDatas, "utf-8", SERVICE_URL1);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog that onPreExecute opened; the registration task uses the same
			// dialog field.
			stopProgressDialog();
			try {
				JSONObject myJsonObject = new JSONObject(result);
				String iserror = myJsonObject.getString("iserror");
				String errmsg = myJsonObject.getString("errmsg");
				
				// Only "1" is reported to the user. Other values pass silently, and parse failures
				// are only logged while the countdown keeps running.
				if (iserror.equals("1")) {
					String toastText = errmsg;
					Common.normalToast(RegStep1.this, toastText);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}
	
}
