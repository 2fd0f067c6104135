/*
 * Screen that checks, on demand, which onboarding step a merchant has finished: personal profile,
 * settlement account binding, or real-name verification. Each of the three buttons shows the
 * shared progress dialog and starts its own AsyncTask. The task posts the stored M_ID to one
 * status endpoint and reads "iserror" from the JSON reply. A value of "0" only shows a toast
 * saying that step is done; any other value opens the screen for completing that step.
 */
package com.zenrimex.qianlaibaopay;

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

/**未完善个人信息模块**/
public class CompleteInfo extends Activity {
	/**
	 * Each of these endpoints gets a form POST with one field, M_ID, and is expected to return a
	 * JSON object with an "iserror" string.
	 */
	static final String SERVICE_URL="http://" + config.domain + "/mclient/services.asmx/hasProfiles";
	static final String SERVICE_URL1="http://" + config.domain + "/mclient/services.asmx/hasBankInfo";
	static final String SERVICE_URL2="http://" + config.domain + "/mclient/services.asmx/hasPic";
	
	
	/**
	 * Shared by all three tasks; null means no dialog is currently held, and startProgressDialog
	 * builds one on demand.
	 */
	private MyProgressDialog progressDialog = null;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeinfo);
		
		SharedPreferences sp = CompleteInfo.this.getSharedPreferences("login",
				CompleteInfo.this.MODE_PRIVATE);
		// Read once in onCreate and captured by the click listeners, so a login change made while
		// this activity is alive is not seen until it is recreated.
		final String M_ID = sp.getString("M_ID", "");
		
		
		//返回
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		
		//home
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CompleteInfo.this, MainActivity.class));
				// Finishing after starting MainActivity removes this screen from the back stack.
				finish();
			}
		});
		
		
		//完善个人信息
		findViewById(R.id.person_info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the task starts; the task's
				// onPostExecute is what dismisses it.
				startProgressDialog();
				ProgressBarAsyncTask mTask = new ProgressBarAsyncTask();
				mTask.execute(M_ID);
				
			}
		});
		
		//绑定结算账户
		findViewById(R.id.bind_account).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask1 mTask = new ProgressBarAsyncTask1();
				mTask.execute(M_ID);
			}
		});
		
		//实名认证
		findViewById(R.id.renzheng).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask2 mTask = new ProgressBarAsyncTask2();
				mTask.execute(M_ID);
				
			}
		});	
	}
	
	/**
	 * Profile check: doInBackground runs the POST off the UI thread, and onPostExecute handles the
	 * reply back on the UI thread.
	 */
	public class ProgressBarAsyncTask extends
	AsyncTask<String, Integer, String> {

		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String json=Common.submitPostData(map, "utf-8", SERVICE_URL);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the dialog closes even when the reply is not valid
			// JSON.
			stopProgressDialog();
			String iserror;
			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
			
				// For example, {"iserror":"0"} gives only a toast, while {"iserror":"1"} opens
				// CompletePerson. A JSONException prints a stack trace, and nothing is opened.
				if (iserror.equals("0")) {
					Common.normalToast(CompleteInfo.this, "个人信息已完善");
				}else{
					startActivity(new Intent(CompleteInfo.this, CompletePerson.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}

		@Override
		protected void onPreExecute() {
			
		}

	}
	
	/**
	 * Same flow as the profile check, but it calls the bank-info endpoint and opens BindAccount
	 * when the step is not done.
	 */
	public class ProgressBarAsyncTask1 extends
	AsyncTask<String, Integer, String> {

		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String json=Common.submitPostData(map, "utf-8", SERVICE_URL1);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {	
			stopProgressDialog();
			String iserror;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
			
				if (iserror.equals("0")) {
					Common.normalToast(CompleteInfo.this, "结算账户已绑定");
				}else{
					startActivity(new Intent(CompleteInfo.this, BindAccount.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}   

		@Override
		protected void onPreExecute() {
			
		}

	}
	
	
	/**
	 * Same flow again for the picture endpoint; it opens Renzheng when real-name verification is
	 * not done.
	 */
	public class ProgressBarAsyncTask2 extends
	AsyncTask<String, Integer, String> {

		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String json=Common.submitPostData(map, "utf-8", SERVICE_URL2);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			String iserror;
			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
			
				if (iserror.equals("0")) {
					Common.normalToast(CompleteInfo.this, "已完成实名认证");
				}else{
					startActivity(new Intent(CompleteInfo.this, Renzheng.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}   

		@Override
		protected void onPreExecute() {
			
		}

	}
	
	/**
	 * If a dialog already exists, for example after a second tap before a reply arrives, the same
	 * instance is shown again instead of a new one being created.
	 */
	public void startProgressDialog()
	{
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		  progressDialog.show();		
	}
	
	/**
	 * Nulling the field makes the next start create a fresh dialog. When the field is already
	 * null, the method does nothing.
	 */
	private void stopProgressDialog(){
		 if (progressDialog != null){
			 progressDialog.dismiss();
		     progressDialog = null;
		 }
	}
	
}
