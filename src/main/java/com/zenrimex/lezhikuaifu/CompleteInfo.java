/*
 * Lets a logged-in member check three setup steps (profile, settlement account, real-name
 * verification) and open the screen for whichever one is still incomplete. Each button shows the
 * shared progress dialog and starts its own AsyncTask, which posts the stored member ID to the
 * matching endpoint on a background thread. On the UI thread the task closes the dialog and reads
 * the JSON field "iserror": "0" shows a toast saying the step is done, and any other value starts
 * the activity that completes it. The single progressDialog field is shared, so
 * startProgressDialog and stopProgressDialog must pair around each task.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInfo extends Activity {
	/**
	 * Queried by ProgressBarAsyncTask for the profile; the two below serve ProgressBarAsyncTask1
	 * (bank info) and ProgressBarAsyncTask2 (picture/verification).
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/hasProfiles";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/hasBankInfo";
	static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/hasPic";
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeinfo);
		// The ID is read once when the screen is created and captured as final by the listeners;
		// if no login was saved, an empty string is posted.
		SharedPreferences sharedPreferences=getSharedPreferences("login", 0);
		final String M_ID = sharedPreferences.getString("M_ID", "");
		//返回按钮
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//home
		findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompleteInfo.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.person_info).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown here and dismissed only in the task's onPostExecute, so
				// every task started must reach that method.
				startProgressDialog();
				 ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();  
				 progressBarAsyncTask.execute(M_ID);
			}

		});
		findViewById(R.id.bind_account).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask1 progressBarAsyncTask1 = new ProgressBarAsyncTask1();  
				progressBarAsyncTask1.execute(M_ID);
			}

		});
		findViewById(R.id.renzheng).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask2 progressBarAsyncTask2 = new ProgressBarAsyncTask2();  
				progressBarAsyncTask2.execute(M_ID);
			}

		});
		
	}
	/**
	 * Reuses the current dialog while the field is non-null, so a second tap before a reply shows
	 * the same instance instead of stacking a new one.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(CompleteInfo.this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next startProgressDialog build a fresh dialog rather
			// than reshow a dismissed one.
			progressDialog = null;
		}
	}
	/**
	 * Real-name check: posts M_ID to SERVICE_URL2 and opens Renzheng unless the server reports it
	 * done.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String>{ 
		 @Override  
	        protected void onPreExecute() { 
	        } 
		 
		 @Override  
	        protected String doInBackground(String... params) {     
	            Map<String, String> param = new HashMap<String, String>();    
	            //参数提交
	            param.put("M_ID", params[0]);  

	            // Runs off the UI thread; the raw reply string is handed unchanged to
	            // onPostExecute.
	            String json = Common.submitPostData(param, "utf-8",SERVICE_URL2); 
	            return json;
	        } 
		  @Override  
	        protected void onPostExecute(String result) {
			  // Dismissed before parsing, so the dialog closes even when the reply cannot be
			  // parsed.
			  stopProgressDialog();
			  try {
					JSONObject jObject = new JSONObject(result);
					String iserror = jObject.getString("iserror");
					// Only the exact string "0" counts as complete; for example "1" or "" both
					// open Renzheng.
					if(iserror.equals("0"))
					{
						Common.normalToast(CompleteInfo.this, "已完成实名认证");
						
					}  
					else{ 
						Intent intent = new Intent(CompleteInfo.this,Renzheng.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					// On a parse failure nothing is shown and no screen opens; the tap simply
					// ends.
					e.printStackTrace();
				}
		  }
                
	   }
	/**
	 * Settlement-account check: same flow as above against SERVICE_URL1, opening BindAccount when
	 * not yet bound.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String>{ 
		 @Override  
	        protected void onPreExecute() { 
	        } 
		 
		 @Override  
	        protected String doInBackground(String... params) {     
	            Map<String, String> param = new HashMap<String, String>();    
	            //参数提交
	            param.put("M_ID", params[0]);  

	            String json = Common.submitPostData(param, "utf-8",SERVICE_URL1); 
	            return json;
	        } 
		  @Override  
	        protected void onPostExecute(String result) {
			  stopProgressDialog();
			  try {
					JSONObject jObject = new JSONObject(result);
					String iserror = jObject.getString("iserror");
					if(iserror.equals("0"))
					{
						Common.normalToast(CompleteInfo.this, "结算账户已绑定");	
					}  
					else{ 
						Intent intent = new Intent(CompleteInfo.this,BindAccount.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		  }
                
	   }
	/**
	 * Personal-profile check against SERVICE_URL, opening CompletePerson when the profile is not
	 * complete.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{  
	        
	        @Override  
	        protected void onPreExecute() { 
	        } 

	        @Override  
	        protected String doInBackground(String... params) {     
	            Map<String, String> param = new HashMap<String, String>();    
	              
	            //参数提交
	            param.put("M_ID", params[0]);  

	            String json = Common.submitPostData(param, "utf-8",SERVICE_URL); 
	            return json;    
	        } 
	        
	       

			@Override  
	        protected void onPostExecute(String result) {
				stopProgressDialog();
				try {
					JSONObject jObject = new JSONObject(result);
					String iserror = jObject.getString("iserror");
					if(iserror.equals("0"))
					{
						Common.normalToast(CompleteInfo.this, "个人信息已完善");
						
					}  
					else{ 
						Intent intent = new Intent(CompleteInfo.this,CompletePerson.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }  
			                
	    }  

	
}
