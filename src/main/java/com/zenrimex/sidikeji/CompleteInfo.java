/*
 * Shows three profile steps for the logged-in merchant. Each button posts the stored M_ID to one
 * status check on the server. When the JSON reply arrives, the screen either toasts that the step
 * is done (iserror equals "0") or opens the screen that completes it. The ID is read once from the
 * "login" preferences in onCreate, and all three click handlers use it. Each click shows the
 * shared progress dialog before starting its task, and that task's onPostExecute dismisses it.
 */
package com.zenrimex.sidikeji;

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
	 * The three check endpoints share the host from config.domain; each task below posts to
	 * exactly one of them.
	 */
	static final String SERVICE_URL =  "http://"+config.domain+"/mclient/services.asmx/hasProfiles";  //个人信息
	static final String SERVICE_URL1 =  "http://"+config.domain+"/mclient/services.asmx/hasBankInfo";   //结算账户
	static final String SERVICE_URL2 =  "http://"+config.domain+"/mclient/services.asmx/hasPic";   //实名认证
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeinfo);
		SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
		// Read only once here and captured by all handlers, so a change to the stored ID after
		// onCreate is not seen by this screen.
		final String M_ID = sharedPreferences.getString("M_ID","");

    	findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				finish();
			}
   		});
    	findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// Finishing after starting MainActivity removes this screen, so Back does not
				// return to it.
				startActivity(new Intent(CompleteInfo.this,MainActivity.class));
				finish();
			}
   		});
		findViewById(R.id.person_info).setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// The dialog must be up before the task starts; the task's onPostExecute is what
				// takes it down again.
				startProgressDialog();
				
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID);
			}
   		});
    	findViewById(R.id.bind_account).setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				startProgressDialog();
				
				ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
				asyncTask1.execute(M_ID);
			}
   		});
    	findViewById(R.id.renzheng).setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
				startProgressDialog();
				ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
				asyncTask2.execute(M_ID);
			}
   		});
		
	}
	private MyProgressDialog progressDialog = null;
	/**
	 * Builds the dialog lazily on first use and reuses that instance until stopProgressDialog
	 * clears the field.
	 */
	public void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			// Clearing the field makes the next start build a fresh dialog and makes a second stop
			// do nothing.
			progressDialog = null;
		}
	}
	/**
	 * Checks the personal profile. params[0] is the merchant ID given to execute, sent as the form
	 * field M_ID.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params){
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID",params[0]);
			// Runs on the background thread, so the blocking POST stays off the UI thread; the
			// reply string is handed to onPostExecute.
			String response = Common.submitPostData(param,"utf-8",SERVICE_URL);
			return response;
		}
		// 返回执行结果
		@Override
		protected void onPostExecute(String result){
			
			// Dismissed before parsing, so the dialog closes whether or not the reply is valid
			// JSON.
			stopProgressDialog();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				
				// Only the exact string "0" counts as done; any other value, for example "1",
				// opens CompletePerson to fill in the profile.
				if(iserror.equals("0")){
					Common.normalToast(CompleteInfo.this, "个人信息已完善");
				}else{
					
					startActivity(new Intent(CompleteInfo.this,CompletePerson.class));
				}
			} catch (JSONException e) {
				// A reply that is not JSON or lacks iserror only logs a stack trace, leaving the
				// user on this screen with no message.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
	/**
	 * Same flow as ProgressBarAsyncTask, but against the bank-account check, opening BindAccount
	 * when no account is bound yet.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params){
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID",params[0]);
			String response = Common.submitPostData(param,"utf-8",SERVICE_URL1);
			return response;
		}
		// 返回执行结果
		@Override
		protected void onPostExecute(String result){
			
			stopProgressDialog();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				
				if(iserror.equals("0")){
					Common.normalToast(CompleteInfo.this, "结算账户已绑定");
				}else{
					
					startActivity(new Intent(CompleteInfo.this,BindAccount.class));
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
	 * Same flow again for the real-name check, opening Renzheng when that step is not done yet.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params){
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID",params[0]);
			String response = Common.submitPostData(param,"utf-8",SERVICE_URL2);
			return response;
		}
		// 返回执行结果
		@Override
		protected void onPostExecute(String result){
			
			stopProgressDialog();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				
				String iserror = jsonObject.getString("iserror");

				if(iserror.equals("0")){
					Common.normalToast(CompleteInfo.this, "已完成实名认证");
				}else{
					
					startActivity(new Intent(CompleteInfo.this,Renzheng.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
