/*
 * Registers an account from a form, using an SMS verification code that the app generates itself.
 * The get-code click stores the phone under M_tel in the "login" preferences. It then creates a
 * code with Common.getNumr(4), sends it through ProgressBarAsyncTask to the sendsms endpoint and
 * starts a two-minute TimeCount that keeps the button unclickable. The register click checks the
 * fields in a fixed order and shows a toast for the first failure only. When all pass it runs
 * ProgressBarAsyncTask1, which shows the shared progress dialog, posts to simpleReg and closes the
 * activity when the server's iserror is "0".
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Context;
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

	private String phonenum;
	private String logpwd;
	private String relogpwd;
	private String username;
	/**
	 * What the user typed into the code box, as opposed to vCode, which the app generated.
	 */
	private String vcode;
	/**
	 * Reused for each field lookup, so it holds whichever view was read last.
	 */
	private EditText editText;
	/**
	 * vCode and codePhone are captured together at the last get-code click, and registration must
	 * match both.
	 */
	private String vCode;
	private String codePhone;
	private Button btnGetcode;
	private TimeCount time;
	
	/**
	 * Created lazily and nulled on dismiss, so each start after a stop builds a fresh dialog.
	 */
	private MyProgressDialog progressDialog = null;
	
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/simpleReg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplereg);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						SimpleReg.this.finish();
					}
				});
		
		// 120000 ms total with 1000 ms ticks, so the button label counts down in whole seconds
		// over two minutes.
		time = new TimeCount(120000, 1000);
		btnGetcode = (Button)findViewById(R.id.reg_btn_authcode);
		btnGetcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
				phonenum = editText.getText().toString();
				// The phone is saved before the empty check, so an empty string is stored too.
				SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("M_tel", phonenum);
				editor.commit();
				
				if (TextUtils.isEmpty(phonenum)) {
					Common.normalToast(SimpleReg.this, "\u8bf7\u5165\u624b\u673a\u53f7");
				} else {
					// The code and phone are set before the network check, and time.start below
					// runs either way, so the button locks even when nothing was sent.
					vCode = Common.getNumr(4);
					codePhone = phonenum;
					if(Common.CheckNetworkState(SimpleReg.this, true))
					{
						String message = vCode + "\u4e3a\u60a8\u7684\u6ce8\u518c\u9a8c\u8bc1\u7801\uff0c\u8bf7\u572820\u5206\u949f\u5185\u5b8c\u6210\u6ce8\u518c\u3002\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u5ffd\u7565\u3002";
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
						// Arguments map to tel, content and sendpwd by position in doInBackground.
						asyncTask.execute(phonenum, message, "SMS_SEND_PASSWORD");
					}
					time.start();
				}
			}
		});
		
		findViewById(R.id.reg_btn_reg).setOnClickListener(
				new View.OnClickListener()
				{			
					@Override
					public void onClick(View arg0) {
						// The app's display label is sent as _AppName.
						PackageManager pm = getPackageManager();
						String appName = getApplicationInfo().loadLabel(pm).toString();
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
						
						if(TextUtils.isEmpty(username)) {
							Common.normalToast(SimpleReg.this, "\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
						} else if (TextUtils.isEmpty(logpwd)) {
							Common.normalToast(SimpleReg.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
						} else if (TextUtils.isEmpty(relogpwd)) {
							Common.normalToast(SimpleReg.this, "\u91cd\u590d\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
						} else if (!logpwd.equals(relogpwd)) {
							Common.normalToast(SimpleReg.this,"\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
						} else if (TextUtils.isEmpty(phonenum)) {
							Common.normalToast(SimpleReg.this, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
						} else if (TextUtils.isEmpty(vcode)) {
							Common.normalToast(SimpleReg.this, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
						} else if (!vcode.equals(vCode) || !phonenum.equals(codePhone)) {
							Common.normalToast(SimpleReg.this, "\u9a8c\u8bc1\u7801\u9519\u8bef");
						} else {
							ProgressBarAsyncTask1 asyncTask = new ProgressBarAsyncTask1();
							// Order must match the params indices read in
							// ProgressBarAsyncTask1.doInBackground.
							asyncTask.execute(username, logpwd, phonenum, appName, "android");
						}
					}
				});
		
	}
	
	public void startProgressDialog(){  
	       if (progressDialog == null){  
	           progressDialog = MyProgressDialog.createDialog(SimpleReg.this);  
	           progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u4e2d...");  
	       }  
	       // An existing dialog is reused rather than recreated.
	       progressDialog.show();  

	}  
	 
	 private void stopProgressDialog(){  
	       if (progressDialog != null){  
	           progressDialog.dismiss();  
	           progressDialog = null;  
	       }  
	}  
	 
	// Sends the verification code by SMS
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected void onPostExecute(String result) {
			// A malformed response only prints a stack trace; the user sees nothing.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only failures are reported; a successful send stays silent.
				if(iserror.equals("1")) {
					Common.normalToast(SimpleReg.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("content", params[1]);
			param.put("sendpwd", params[2]);
			// Returns the raw response body for onPostExecute to parse.
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return response;
		}
	}
	
	// Locks the "get code" button until the countdown ends
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetcode.setText("\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801");
			// Re-enables the button that onTick disabled.
			btnGetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick, so the button stays locked for the whole countdown.
			btnGetcode.setClickable(false);
			btnGetcode.setText(millisUntilFinished / 1000 + "\u79d2\u540e\u91cd\u65b0\u83b7\u53d6");
		}
	}
	
	// Submits the registration
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the dialog closes even when the JSON is malformed.
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Any iserror other than "0" shows the server's errmsg and keeps the form open.
				if(iserror.equals("0")) {
					Common.normalToast(SimpleReg.this, "\u6ce8\u518c\u4fe1\u606f\u5df2\u63d0\u4ea4");
					SimpleReg.this.finish();
				} else {
					Common.normalToast(SimpleReg.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			// Keys carry a leading underscore, unlike the sendsms request.
			param.put("_username", params[0]);
			param.put("_password", params[1]);
			param.put("_tel", params[2]);
			param.put("_AppName", params[3]);
			param.put("_platform", params[4]);
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return response;
		}
	}
}
