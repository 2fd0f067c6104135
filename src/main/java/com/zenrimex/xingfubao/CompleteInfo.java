/*
 * Lets a logged-in member check three profile items (personal info, settlement account binding and
 * real-name verification) and opens the matching editing screen for any item the server reports as
 * incomplete. Each button shows the shared progress dialog and starts its own AsyncTask, which
 * posts the stored M_ID to one service on a worker thread. Back on the UI thread, the task
 * dismisses the dialog and reads the JSON "iserror" field to decide between a toast and a new
 * screen. M_ID is read once in onCreate, so a value stored later is only seen after the activity
 * is recreated.
 */
package com.zenrimex.xingfubao;

import android.app.Activity;
import android.content.Context;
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

public class CompleteInfo extends Activity{
	
	/**
	 * One endpoint per item: ProgressBarAsyncTask posts to SERVICE_URL, ProgressBarAsyncTask1 to
	 * SERVICE_URL1 and ProgressBarAsyncTask2 to SERVICE_URL2.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/hasProfiles";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/hasBankInfo";
	static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/hasPic";
	/**
	 * Shared by all three tasks; created lazily by startProgressDialog and cleared by
	 * stopProgressDialog.
	 */
	private MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeinfo);
		
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		// Defaults to an empty string when no M_ID is stored, and that empty value is still
		// posted; final so the click listeners can capture it.
		final String M_ID = sharedPreferences.getString("M_ID", "");
		
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CompleteInfo.this,MainActivity.class));
				// Finishing after the start removes this screen from the back stack, so Back from
				// MainActivity does not return here.
				finish();
			}
		});
		
		findViewById(R.id.person_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask pBarAsyncTask = new ProgressBarAsyncTask();
				pBarAsyncTask.execute(M_ID);
			}
		});
		
		findViewById(R.id.bind_account).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask1 pBarAsyncTask1 = new ProgressBarAsyncTask1();
				pBarAsyncTask1.execute(M_ID);
			}
		});
		
		findViewById(R.id.renzheng).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask2 pBarAsyncTask2 = new ProgressBarAsyncTask2();
				pBarAsyncTask2.execute(M_ID);
			
			}
		});

		
	}
	
	 /**
	  * Reuses a dialog that is already built; otherwise it creates one and sets the loading
	  * message once.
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
	            // Clearing the reference makes the next startProgressDialog build a fresh dialog
	            // instead of reshowing a dismissed one.
	            progressDialog = null;
	        }
	    }
	
	    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... value) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("M_ID", value[0]);
				// Runs on the worker thread; the returned string is handed to onPostExecute on the
				// UI thread.
				String result = Common.submitPostData(map, "utf-8", SERVICE_URL);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Dismissed before parsing, so the dialog closes even when the JSON below fails to
				// parse.
				stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String iserror= jsonObject.getString("iserror");
					// "0" means the item is already complete and only shows a toast; any other
					// value opens CompletePerson. A missing "iserror" key throws JSONException, so
					// nothing opens.
					if(iserror.equals("0")){
						Common.normalToast(CompleteInfo.this, "个人信息已完善");
						
					}else{
						startActivity(new Intent(CompleteInfo.this,CompletePerson.class));
					}
				} catch (JSONException e) {
					// On a parse failure the error is only logged, and the user sees the dialog
					// close with no message.
					e.printStackTrace();
				}
			}
		}
	    
	    /**
	     * Same flow as ProgressBarAsyncTask, but it checks the bank-account service and opens
	     * BindAccount when the item is incomplete.
	     */
	    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... value) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("M_ID", value[0]);
				String result = Common.submitPostData(map, "utf-8", SERVICE_URL1);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String iserror= jsonObject.getString("iserror");
					if(iserror.equals("0")){
						Common.normalToast(CompleteInfo.this, "结算账户已绑定");
						
					}else{
						startActivity(new Intent(CompleteInfo.this,BindAccount.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	    
	    /**
	     * Same flow again for the picture service, opening Renzheng when verification is
	     * incomplete.
	     */
	    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... value) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("M_ID", value[0]);
				String result = Common.submitPostData(map, "utf-8", SERVICE_URL2);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String iserror= jsonObject.getString("iserror");
					if(iserror.equals("0")){
						Common.normalToast(CompleteInfo.this, "已完成实名认证");
						
					}else{
						startActivity(new Intent(CompleteInfo.this,Renzheng.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
}
