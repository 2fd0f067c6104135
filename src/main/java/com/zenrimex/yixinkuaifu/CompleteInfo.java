/*
 * Lets a logged-in merchant open one of three completion steps (profile, settlement card, identity
 * verification) only when the server reports that step as not yet done. Each button shows the
 * progress dialog, then runs an AsyncTask that posts the stored M_ID to a matching endpoint on a
 * worker thread. onPostExecute dismisses the dialog and reads the JSON field iserror. A value of
 * "0" only shows a toast; any other value opens the matching form activity. All three tasks share
 * the single progressDialog field.
 */
package com.zenrimex.yixinkuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInfo extends Activity{
	
	/**
	 * hasProfiles, hasBankInfo and hasPic are queried by ProgressBarAsyncTask,
	 * ProgressBarAsyncTask1 and ProgressBarAsyncTask2 respectively, each with M_ID as its only
	 * form field.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/hasProfiles";	
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/hasBankInfo";	
	static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/hasPic";	
	private MyProgressDialog progressDialog = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeinfo);
		SharedPreferences sp = getSharedPreferences("login",0);
		// M_ID is read once when the screen is created and captured by all three button handlers;
		// if no login has stored it, the empty string is what gets posted.
		final String M_ID = sp.getString("M_ID", "");
		//返回首页
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens MainActivity and then finishes this screen so it is removed rather than
				// kept beneath the home screen.
				startActivity(new Intent(CompleteInfo.this, MainActivity.class));
				CompleteInfo.this.finish();
			}
		});
		//完善个人信息
		findViewById(R.id.person_info).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	startProgressDialog();
			    ProgressBarAsyncTask keepAccount = new ProgressBarAsyncTask();
				keepAccount.execute(M_ID);
		    }
	     });
		//绑定结算卡
		findViewById(R.id.bind_account).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	startProgressDialog();
			    ProgressBarAsyncTask1 keepAccount1 = new ProgressBarAsyncTask1();
				keepAccount1.execute(M_ID);
		    }
	     });
		//身份认证
		findViewById(R.id.renzheng).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	startProgressDialog();
			    ProgressBarAsyncTask2 keepAccount2 = new ProgressBarAsyncTask2();
				keepAccount2.execute(M_ID);
		    }
	     });
	}
	public void startProgressDialog() {
		// The dialog is built lazily and reused while the field is non-null; because
		// stopProgressDialog nulls it, the next call creates a fresh one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);						
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes repeated calls do nothing and forces
			// startProgressDialog to rebuild the dialog next time.
			progressDialog = null;
		}
	}
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {  //后台运行，可以通过方法更新UI，此方法执行完后调用	下面的方法
				Map<String, String> map = new HashMap<String, String>();
				map.put("M_ID", params[0]);
				// Runs off the UI thread; the raw response text is passed unchanged to
				// onPostExecute on the UI thread.
				String value = Common.submitPostData(map, "utf-8", SERVICE_URL2);
				return value;
		}
		
		protected void onPostExecute(String result) {
			// Dismissed before parsing so the dialog closes whether or not the reply parses.
			stopProgressDialog();
			try {
				JSONObject object = new JSONObject(result);
				String iserror = object.getString("iserror");
				// For example, a reply of {"iserror":"0"} only toasts that verification is done,
				// while "1" or any other string opens Renzheng.
				if(iserror.equals("0")){
					Common.normalToast(CompleteInfo.this, "已完成实名认证");
				}else{
					startActivity(new Intent(CompleteInfo.this, Renzheng.class));
				}
				
			} catch (JSONException e) {
				// A reply that is not JSON or lacks iserror is only logged, so the user sees the
				// dialog close and nothing else.
				e.printStackTrace();
			}
		}
	}
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {  //后台运行，可以通过方法更新UI，此方法执行完后调用	下面的方法
				Map<String, String> map = new HashMap<String, String>();
				map.put("M_ID", params[0]);
				String value = Common.submitPostData(map, "utf-8", SERVICE_URL1);
				return value;
		}
		
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject object = new JSONObject(result);
				String iserror = object.getString("iserror");
				if(iserror.equals("0")){
					Common.normalToast(CompleteInfo.this, "结算账户已绑定");
				}else{
					// Any value other than "0" opens BindAccount.
					startActivity(new Intent(CompleteInfo.this, BindAccount.class));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {  //后台运行，可以通过方法更新UI，此方法执行完后调用	下面的方法
				Map<String, String> map = new HashMap<String, String>();
				map.put("M_ID", params[0]);
				String value = Common.submitPostData(map, "utf-8", SERVICE_URL);
				return value;
		}
		
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject object = new JSONObject(result);
				String iserror = object.getString("iserror");
				// Same rule as the other two tasks: "0" toasts that the profile is complete,
				// otherwise CompletePerson opens.
				if(iserror.equals("0")){
					Common.normalToast(CompleteInfo.this, "个人信息已完善");
				}else{
					startActivity(new Intent(CompleteInfo.this, CompletePerson.class));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
