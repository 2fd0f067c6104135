/*
 * Registers a merchant account through phone verification. Tapping the code button stores the
 * typed number in the "login" preferences, generates a four-digit code locally, posts it as an SMS
 * request through one AsyncTask and starts a 120-second countdown on the button. Tapping register
 * checks the form fields in a fixed order, compares the typed code and number with the pair kept
 * in vCode and codePhone, then posts the account data through a second AsyncTask. Both tasks call
 * Common.submitPostData off the UI thread and read an iserror/errmsg JSON reply in onPostExecute.
 * Only the registration task shows the progress dialog and closes the activity on success.
 */
package com.zenrimex.zhangguanzhifu;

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
	
	//define connect URL
	static final String SERVICE_URL  = "http://"+config.domain+"/mclient/services.asmx/sendsms";
	/**
	 * Both URLs are built once, when the class loads, from config.domain.
	 */
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/simpleReg";
	
	private EditText editText; //获取输入框内容
	
	private String phonenum; //定义电话号码
	private String vcode; //定义验证码
	private String username; //商户账号
	private String logpwd; //商户密码
	private String relogpwd; //重复密码
	
	//生成并发送的验证码
	private String vCode;
	/**
	 * Both stay null until a code is requested, so a register tap before that fails the code check
	 * and shows the code error toast.
	 */
	private String codePhone;
	
	//自定义获取验证码btn
	private Button btnGetcode;
	private TimeCount time; //验证码计数
	
	/**
	 * Null whenever no dialog is showing; stopProgressDialog resets it, so the next
	 * startProgressDialog builds a fresh dialog.
	 */
	private MyProgressDialog progressDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplereg);
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		// Runs 120000 ms with a tick every 1000 ms, so the label counts down from about 119
		// seconds.
		time = new TimeCount(120000, 1000);
		//自定义获取验证码
		btnGetcode = (Button)findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText=(EditText)findViewById(R.id.reg_edtxt_phone_num);
				phonenum=editText.getText().toString();
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The number is saved before the empty check, so an empty entry also overwrites
				// the stored M_tel value.
				editor.putString("M_tel", phonenum);
				editor.commit();
				
				if(TextUtils.isEmpty(phonenum))
                {
					Common.normalToast(SimpleReg.this,"请入手机号");
					return;
                }else{
                	int count = 4; //验证码位数
                	vCode = Common.getNumr(count);
                	// The number is kept with the code, so changing the phone field after sending
                	// makes registration fail the match.
                	codePhone = phonenum;
                	
                	
                	
                	//提交验证码
                	if(Common.CheckNetworkState(SimpleReg.this, true)){
                		String receive_phone = phonenum;
                		String seckey = "SMS_SEND_PASSWORD";
                		String message=vCode+"为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
                		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        	           	
        	           	asyncTask.execute(receive_phone,message,seckey);
        	         }
                	
                	// The countdown starts even when the network check fails and no SMS is posted.
                	time.start();
					
                }
				
			}
		});
		
		//提交信息
		findViewById(R.id.reg_btn_reg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// AppName 
			    PackageManager pm=getPackageManager();
			    // The app label is sent as the _AppName field of the registration request.
			    String appName = getApplicationInfo().loadLabel(pm).toString();
			    
			    
			    
				editText=(EditText) findViewById(R.id.username);
				username=editText.getText().toString();
				editText=(EditText) findViewById(R.id.logpwd);
				logpwd=editText.getText().toString();
				editText=(EditText) findViewById(R.id.relogpwd);
				relogpwd=editText.getText().toString();
				editText=(EditText) findViewById(R.id.reg_edtxt_phone_num);
				phonenum=editText.getText().toString();
				editText=(EditText) findViewById(R.id.reg_edtxt_authcode);
				vcode=editText.getText().toString();
				if(TextUtils.isEmpty(username)){
	                Common.normalToast(SimpleReg.this,"账号不能为空");
					return;
	            }else if(TextUtils.isEmpty(logpwd)){
	            	Common.normalToast(SimpleReg.this,"密码不能为空");
					return;
	            }else if(TextUtils.isEmpty(relogpwd)){
	            	Common.normalToast(SimpleReg.this,"重复密码不能为空");
					return;
	            }else if(!logpwd.equals(relogpwd)){
	            	Common.normalToast(SimpleReg.this,"两次密码不一致，请重新输入");
					return;
	            }else if(TextUtils.isEmpty(phonenum)){
	            	Common.normalToast(SimpleReg.this,"手机号不能为空");
					return;
	            }else if(TextUtils.isEmpty(vcode)){
	            	Common.normalToast(SimpleReg.this,"验证码不能为空");
					return;
	            }else if(!vcode.equals(vCode) || !phonenum.equals(codePhone)){
	            	//判断验证码是否一致
	            	Common.normalToast(SimpleReg.this,"验证码错误");
					return;
	            }else{
	            	
	            	ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
	           	
	            	// Argument order must match the params indices read in
	            	// ProgressBarAsyncTask1.doInBackground.
	            	asyncTask1.execute(username,logpwd,phonenum,appName,"android");
	            }
			}
		});
	}
	
	public void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		
		// An existing dialog is reused instead of creating a second one.
		progressDialog.show();
	}
	
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	//async http submit
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			
			//参数 约定
			//params[0] 为 receive_phone 手机号
			//params[1] 为 message 发送短信
			//params[2] 为  seckey 验证密码
			
				Map<String, String> param = new HashMap<String, String>();
				param.put("tel", params[0]);
				param.put("content", params[1]);
				param.put("sendpwd", params[2]);

				// The raw response string goes to onPostExecute on the UI thread.
				String resultStr = Common.submitPostData(param, "utf-8",SERVICE_URL);
				return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A reply that is not JSON, or lacks either key, lands in the catch, which only
				// logs it without any toast.
				JSONObject jsonObject = new JSONObject(result);
				String iserror=jsonObject.getString("iserror");
				String errmsg=jsonObject.getString("errmsg");
				// Only failures produce a toast; a successful send stays silent.
				if(iserror.equals("1")){
					Common.normalToast(SimpleReg.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	//async http submit
		public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String>{
			@Override
			protected void onPreExecute() {
				
				// Runs on the UI thread before the request starts.
				startProgressDialog();
			}

			@Override
			protected String doInBackground(String... params) {
				
				//参数 约定
				//params[0] 为 _username 商户账号
				//params[1] 为 _password 密码
				//params[2] 为  _tel 手机号
				//params[3] 为  _AppName 应用名称
				//params[4] 为  _platform 平台
				
					Map<String, String> param = new HashMap<String, String>();
					param.put("_username", params[0]);
					param.put("_password", params[1]);
					param.put("_tel", params[2]);
					param.put("_AppName", params[3]);
					param.put("_platform", params[4]);

					String resultStr = Common.submitPostData(param, "utf-8",SERVICE_URL1);
					return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed before parsing, so it closes even when the reply cannot
				// be parsed.
				stopProgressDialog();
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					String iserror=jsonObject.getString("iserror");
					String errmsg=jsonObject.getString("errmsg");
					// "0" means success: show a confirmation and close this screen; any other
					// value shows the server's errmsg.
					if(iserror.equals("0")){
						Common.normalToast(SimpleReg.this, "注册信息已提交");
						finish();
					}else{
						Common.normalToast(SimpleReg.this, errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}

		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				// After the full 120 s, the button becomes clickable again for a new code.
				btnGetcode.setText("重新获取验证码");
				btnGetcode.setClickable(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				// Each tick keeps the button disabled and shows the remaining whole seconds, e.g.
				// 45300 ms gives 45.
				btnGetcode.setClickable(false);
				btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}
		}
}
