/*
 * Runs the first registration screen: it collects card, account, merchant and contact fields,
 * sends a four-digit SMS code, and submits the fields to a web service. The code is made on the
 * device by Common.getNumr and kept with the phone number it was sent to. ProgressBarAsyncTask
 * sends the code inside the SMS text. The Next button goes on only when the typed code and the
 * current phone both match. RegFrameTask posts the eight fields, and on an "iserror" of "0" it
 * saves them in the "reg" preferences and opens RegStep2. Both tasks share one progress dialog,
 * and TimeCount locks the code button for 120 seconds after each request.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Context;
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

public class RegStep1 extends Activity{
	/**
	 * Endpoint for the step-one submission, built once when the class loads from config.domain.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/regStep1";
	/**
	 * Endpoint that sends the SMS holding the verification code.
	 */
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/sendsms";
	//用户注册输入界面控件变量
	private EditText txtUserName,txtPassword,txtKeyID,txtKeyPwd,txtMname,txtQQ,txtTel,txtIDcard;
	//激活卡号,激活卡密码,用户名,密码,商户名称,QQ,手机号码,身份证号码
	private String keyID,keyPwd,mUserName,mPassword,M_name,QQ,tel,IDcard;
	
	/**
	 * Holds only the latest submission, so onDestroy can cancel it if it is still running.
	 */
	private RegFrameTask regFrameTask = null;
	// 注册异步返回的值
	private String iserror,errmsg;

	// 创建 MyProgressDialog 的对象
	private MyProgressDialog progressDialog = null;
	
	private Button btnGetcode;
	/**
	 * Stays null until a code is requested; before that the match check on Next always fails,
	 * because a non-empty string never equals null.
	 */
	private String vCode;
	/**
	 * The phone number the current vCode was sent to, so a code cannot be used with a different
	 * number.
	 */
	private String codePhone;
	/**
	 * 120000 ms in total with a tick every 1000 ms, so the button is locked for two minutes.
	 */
	private TimeCount time;
	@SuppressWarnings("unused")
	private String M_ID;
	
	public static String TAG = "msg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将活动加入SysApplication
		SysApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_reg_step1);
		
		initView();
	}
	
	/**初始化控件*/
	private void initView(){
		//用户输入框
		txtUserName = (EditText) findViewById(R.id.UserName);
		txtPassword = (EditText) findViewById(R.id.UserPwd);
		txtKeyID = (EditText) findViewById(R.id.CardNumber);
		txtKeyPwd = (EditText) findViewById(R.id.CardPass);
		txtMname = (EditText) findViewById(R.id.Name);
		txtQQ = (EditText) findViewById(R.id.regQQ);
		txtTel = (EditText) findViewById(R.id.reg_edtxt_phone_num);
		txtIDcard = (EditText) findViewById(R.id.reg_edtxt_icard_num);
		
		//返回按钮
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		//下一步按钮
		Button btnNext = (Button) findViewById(R.id.reg_btn_reg1);
		btnNext.setOnClickListener(new btnNextClickListener());
		
		//获取验证码按钮
		btnGetcode=(Button) findViewById(R.id.reg_btn_authcode);
		//找到发送验证码按钮控件
		time=new TimeCount(120000, 1000);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			boolean cancel = false;
			String errMsg = null;
			
			// 电话号码输入错误
			tel = txtTel.getText().toString();
			if (TextUtils.isEmpty(tel)) {
				errMsg = "请输入手机号码";
				cancel = true;
			}
			
			if (cancel) {
				Common.normalToast(RegStep1.this, errMsg);
			} else {
				//创建随机字符
				vCode = Common.getNumr(4);
				codePhone = tel;
				if (Common.CheckNetworkState(RegStep1.this, true)) { 
					String content = vCode+"为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
					ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
					progressBarAsyncTask.execute(tel,content,"SMS_SEND_PASSWORD");
				}
				// The timer starts even when the network check fails and no SMS is sent, so the
				// button still locks for 120 seconds.
				time.start();
			 }
		   }
	    });
	}
	
	/**返回按钮监听器*/
	private class btnBackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			RegStep1.this.finish();
		}
	}
	
	/**下一步按钮监听器*/
	private class btnNextClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//验证手机网络连接,并获取用户输入值
			if(Common.CheckNetworkState(RegStep1.this, true)){
			//获取用户各输入值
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
			
			// Each failed check overwrites errMsg, so only the last failing check shows. The
			// checks run from the bottom of the form upward. Example: if the username and QQ are
			// both empty, "请输入用户名" is shown.
			boolean cancel = false;
			String errMsg = null;
			
			//验证码输入错误
			if (TextUtils.isEmpty(authcode)) {
				errMsg = "请输入短信验证码";
				cancel = true;
			}
			// 身份证号码输入错误
			if (TextUtils.isEmpty(IDcard)) {
				errMsg = "请输入身份证号码";
				cancel = true;
			}
			// 电话号码输入错误
			if (TextUtils.isEmpty(tel)) {
				errMsg = "请输入手机号码";
				cancel = true;
			}
			// QQ号码输入错误
			if (TextUtils.isEmpty(QQ)) {
				errMsg = "请输入QQ号码";
				cancel = true;
			}
			// 商户姓名
			if (TextUtils.isEmpty(M_name)) {
				errMsg = "请输入商户名称";
				cancel = true;
			}
			// 密码输入错误
			if (TextUtils.isEmpty(mPassword)) {
				errMsg = "请输入密码";
				cancel = true;
			}
			// 用户名输入错误
			if (TextUtils.isEmpty(mUserName)) {
				errMsg = "请输入用户名";
				cancel = true;
			}
			// 激活卡密码输入错误
			if (TextUtils.isEmpty(keyPwd)) {
				errMsg = "请输入激活卡密码";
				cancel = true;
			}
			// 激活卡号输入错误
			if (TextUtils.isEmpty(keyID)) {
				errMsg = "请输入激活卡卡号";
				cancel = true;
			}
			
			//验证码不匹配
			if(!authcode.equals(vCode) || !tel.equals(codePhone)){
				errMsg = "验证码错误，请重新输入";
				cancel = true;
			}
			
			if (cancel) {
				Common.normalToast(RegStep1.this, errMsg);
			} else {
				//初始化注册异步任务类RegFrameTask对象
				regFrameTask = new RegFrameTask();
				//通过execute方法传入相应参数执行第一个步骤的实现
				regFrameTask.execute(mUserName, mPassword, keyID, keyPwd,M_name, QQ, tel, IDcard);
				}
			 }
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling calls onCancelled, which clears the dialog again; stopProgressDialog does
		// nothing once the dialog is null.
		if (regFrameTask != null && !regFrameTask.isCancelled()) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	// 实现 进度条的启动
	public void startProgressDialog() {
		// The dialog is made lazily and then reused. Because stop sets it to null, the next start
		// makes a new one. Tasks that overlap share it, so whichever finishes first dismisses it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 实现 进度条的关闭
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 内部类RegFrameTask
	 * 提交注册第一步的异步任务
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onCancelled() {
			// 异步任务取消时,要停止 dialog 进度条
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... arg) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("_username", arg[0]);
			params.put("_password", arg[1]);
			params.put("_keyID", arg[2]);
			params.put("_keyPwd", arg[3]);
			params.put("_M_name", arg[4]);
			params.put("_QQ", arg[5]);
			params.put("_tel", arg[6]);
			params.put("_IDcard", arg[7]);
			// Returns the raw response text; it is parsed later in onPostExecute on the UI thread.
			return Common.submitPostData(params, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			// 在 WebService 被调用之前,实现 dialog 进度条的启动
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// 在 WebService 的调用结束并获取到返回值后,执行 dialog 进度条的取消操作
			stopProgressDialog();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// getString throws JSONException if a key is missing, which sends control to the
				// generic failure message below.
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
			} catch (JSONException e) {
				e.printStackTrace();
				// Clearing iserror keeps a "0" from an earlier response from counting as success.
				iserror = null;
				errmsg = "注册失败，请稍后重试";
			}

			// 在调用 WebService 查询到返回数据并成功后在 onPostExecute 中进行调用显示
			if ("0".equals(iserror)) {
				//返回为0正常，并跳转到注册步骤二
				//定义共享参数类
				SharedPreferences sp = getSharedPreferences("reg",Context.MODE_PRIVATE);
				//获取共享参数编辑器
				SharedPreferences.Editor editor = sp.edit();
				//存储步骤
				editor.putString("regstep", "1");
				//存储第一步中骤用户输入的参数
				editor.putString("keyID", keyID);
				editor.putString("keyPwd", keyPwd);
				editor.putString("mUserName", mUserName);
				editor.putString("mPassword", mPassword);
				editor.putString("M_name", M_name);
				editor.putString("QQ", QQ);
				editor.putString("tel", tel);
				editor.putString("IDcard", IDcard);
				//提交存入
				editor.commit();
				//跳转至注册步骤二
				Intent intent = new Intent(RegStep1.this, RegStep2.class);
				// This screen is not finished, so pressing back on step two returns here with the
				// fields still filled in.
				RegStep1.this.startActivity(intent);
			} else {
				//返回不为0则注册不成功
				Common.showToast(RegStep1.this, false, errmsg);
			}
		}
	}
	
	//更新UI
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}
		@Override
		public void onTick(long millisUntilfinshed) {
			// Shows whole seconds left, using integer division; for example, 119500 ms shows
			// "119秒后重新获取".
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilfinshed/1000+"秒后重新获取");
		}

		@Override
		public void onFinish() {
			// onFinish is the only place that makes the button clickable again.
			btnGetcode.setText("重新获取验证码");
			btnGetcode.setClickable(true);
		}
		
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... arg) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("tel", arg[0]);
			params.put("content", arg[1]);
			// This carries the third execute argument, "SMS_SEND_PASSWORD".
			params.put("sendpwd", arg[2]);
			
			return Common.submitPostData(params, "utf-8", SERVICE_URL1);
		}

		@Override
		protected void onPreExecute() {
			// 在 WebService 被调用之前,实现 dialog 进度条的启动
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// 在 WebService 的调用结束并获取到返回值后,执行 dialog 进度条的取消操作
			stopProgressDialog();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// These locals hide the outer fields of the same names, so a send result never
				// changes the registration state.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only "1" shows a toast. Success and other values pass silently, and a parse
				// error is only printed.
				if (iserror.equals("1")) {
					Common.normalToast(RegStep1.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
