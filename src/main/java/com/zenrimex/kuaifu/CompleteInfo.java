/*
 * Lets the logged-in member check three parts of their account: profile, settlement account and
 * real-name verification. Each button shows the shared progress dialog and starts its own
 * AsyncTask, which posts M_ID to one service endpoint. The task's onPostExecute closes the dialog
 * and reads "iserror" from the JSON reply. "0" means the part is already done, so a toast is
 * shown; any other value opens the screen for filling it in. M_ID is read once in onCreate and
 * captured by all three listeners.
 */
package com.zenrimex.kuaifu;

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

public class CompleteInfo extends Activity {
	/**
	 * One endpoint per task: SERVICE_URL for the profile check, SERVICE_URL1 for the bank account
	 * and SERVICE_URL2 for verification.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/hasProfiles";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/hasBankInfo";
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/hasPic";
	
	/**
	 * Shared by all three tasks, and null whenever no dialog is showing. If two tasks overlap, the
	 * first to finish dismisses the dialog and clears this field, so the second stop call does
	 * nothing.
	 */
	private MyProgressDialog progressDialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completeinfo);
        
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // This is final so the anonymous listeners can capture it. A member who never logged in
        // gets the empty default, and that value is still sent unchanged.
        final String M_ID = sharedPreferences.getString("M_ID", "");
        
        //返回
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        //主页
        findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompleteInfo.this, MainActivity.class);
				startActivity(intent);
				// The screen finishes after opening the main screen, so pressing back does not
				// return here.
				finish();
			}
		});
        
        //点击个人信息
        findViewById(R.id.person_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID);
			}
		});
        //点击绑定账户
        findViewById(R.id.bind_account).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
				asyncTask1.execute(M_ID);
			}
		});
        //点击认证
        findViewById(R.id.renzheng).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startProgressDialog();
				ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
				asyncTask2.execute(M_ID);
			}
		});
        
    }
    
    /**
     * 进度条显示
     */
    public void startProgressDialog() {
    	// A click made while the dialog is already showing reuses the existing dialog instead of
    	// creating another one.
    	if(progressDialog == null) {
    		progressDialog = MyProgressDialog.createDialog(this);
    		progressDialog.setMessage("正在加载中...");
    	}
    	progressDialog.show();
    }
    
    /**
     *进度条消失
     */
    private void stopProgressDialog() {
    	if(progressDialog != null) {
    		progressDialog.dismiss();
    		// Clearing the field makes the next startProgressDialog build a fresh dialog, since a
    		// dismissed one is not reused.
    		progressDialog = null;
    	}
    }
	
	/**
	 * 填写个人信息 AsyncTask
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
        	//进行异步处理
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", arg0[0]);
			// This runs off the UI thread, and whatever string it returns is handed to
			// onPostExecute on the UI thread.
			String mag = Common.submitPostData(param, "utf-8", SERVICE_URL);
        	return mag;
        }

        @Override
        protected void onPreExecute() {
          
        }
        
        @Override
        protected void onPostExecute(String result) {

        	//请求完成后取消进度条
			stopProgressDialog();
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Only the exact string "0" counts as complete. For example, "1" or any other code
				// opens CompletePerson instead.
				if(iserror.equals("0")) {
					Common.normalToast(CompleteInfo.this, "个人信息已完善");
				} else {
					Intent intent = new Intent(CompleteInfo.this, CompletePerson.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				// A malformed reply or a missing "iserror" key is only logged, so the user sees
				// the dialog close with no message.
				e.printStackTrace();
			}
        }
    }
	
	/**
	 * 查询银行账户是否完善 AsyncTask
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
        	//进行异步处理
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", arg0[0]);
			String mag = Common.submitPostData(param, "utf-8", SERVICE_URL1);
        	return mag;
        }

        @Override
        protected void onPreExecute() {
          
        }
        
        @Override
        protected void onPostExecute(String result) {

        	//请求完成后取消进度条
			stopProgressDialog();
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// The same "0" rule applies here; any other value opens BindAccount.
				if(iserror.equals("0")) {
					Common.normalToast(CompleteInfo.this, "结算账户已绑定");
				} else {
					Intent intent = new Intent(CompleteInfo.this, BindAccount.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
	
	/**
	 * 实名认证是否通过 AsyncTask
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
        	//进行异步处理
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", arg0[0]);
			String mag = Common.submitPostData(param, "utf-8", SERVICE_URL2);
        	return mag;
        }

        @Override
        protected void onPreExecute() {
          
        }
        
        @Override
        protected void onPostExecute(String result) {

        	//请求完成后取消进度条
			stopProgressDialog();
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// The same "0" rule applies here; any other value opens Renzheng.
				if(iserror.equals("0")) {
					Common.normalToast(CompleteInfo.this, "已完成实名认证");
				} else {
					Intent intent = new Intent(CompleteInfo.this, Renzheng.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
}
