/*
 * Collects a feedback text and a contact string and checks that both are non-empty. It then posts
 * them on a background AsyncTask to the addIdea service, with the stored user ID and the app name.
 * A progress dialog is shown in onPreExecute and dismissed when the task finishes or is cancelled.
 * onDestroy cancels a running task so its result is not applied to a finished screen. A response
 * whose iserror is "0" shows a thanks toast and returns to MainActivity; any other value shows the
 * server's errmsg.
 */
package com.zenrimex.jinshoufu.about;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MainActivity;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdviceActivity extends Activity {
	/**
	 * Built once at class load from config.domain; the task posts its form fields to this
	 * endpoint.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/addIdea";
    private MainFrameTask mMainFrameTask = null;
    private MyProgressDialog progressDialog = null;
    /**
     * Filled from the latest response in onPostExecute, where the exact string "0" is taken as
     * success.
     */
    private String iserror;
    private String errmsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 加入List
		setContentView(R.layout.activity_user_advice);
		
		initView();
	}

	private void initView() {
		/* 标题 */
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_advice));
		/* 首页按钮 */
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		/* 返回键 */
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		Button btnAdd = (Button) findViewById(R.id.advice_commit);
		btnAdd.setOnClickListener(new btnAddClick());
	}
	
	@Override
	protected void onDestroy() {
		// The dialog belongs to this activity's window, so it is dismissed before the activity
		// goes away.
		this.stopProgressDialog(); //清除对话框
		// After cancel, onCancelled runs instead of onPostExecute, so no toast or navigation is
		// started from a destroyed activity. Passing true also interrupts the worker thread if it
		// is still running.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled())
		{
			mMainFrameTask.cancel(true); 
		}
		
		super.onDestroy();
	}
	
	public void startProgressDialog() {
        // Created lazily and reused across shows until stopProgressDialog clears the field; the
        // next call after that builds a new dialog.
        if (progressDialog == null){
            progressDialog = MyProgressDialog.createDialog(UserAdviceActivity.this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

	private void stopProgressDialog() {
        if (progressDialog != null){
            progressDialog.dismiss();
            // Clearing the reference lets a later start create a fresh dialog and makes repeated
            // stop calls do nothing.
            progressDialog = null;
        }
    }
	
	 /* 首页按钮 */
	 private class btnHistoryClickListener implements OnClickListener { 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserAdviceActivity.this, MainActivity.class);
				startActivity(intent); 
				// Finishing removes the form, so Back from MainActivity does not return to it.
				finish();
			}	
	}
	 
	/* 返回键 */
	private class btnBackClickListener implements OnClickListener { 
		@Override
		public void onClick(View v) {
			finish();
		}	
	}
	
	//提交反馈
    private class btnAddClick implements OnClickListener {
     	public void onClick(View v) {
           EditText txtContent = (EditText)findViewById(R.id.user_advice);
           EditText txtContact = (EditText)findViewById(R.id.user_contact);
           String content = txtContent.getText().toString().trim();
           String contact = txtContact.getText().toString().trim();
           boolean cancel = false;
           String errMsg = null;
          
           // Both checks run, so the contact message, set second, wins when both fields are empty:
           // content "" and contact "" shows 请输入您的联系方式.
           if (TextUtils.isEmpty(content)) {
        	   errMsg = "请输入您的宝贵建议";
           	   cancel = true;
           }
           if (TextUtils.isEmpty(contact)) {
        	   errMsg = "请输入您的联系方式";
           	   cancel = true;
           }
           if (cancel) {
        	   Common.normalToast(UserAdviceActivity.this, errMsg);
           }
           else
           {
        	      /* 获取用户ID */
                  SharedPreferences userInfo =getSharedPreferences("login", MODE_PRIVATE);
                  // With no saved login, M_ID is the default passed here and is still sent.
                  String M_ID= userInfo.getString("M_ID", "");
                  
                  String deviceinfo ="";
                  String domain ="";
                  Common.collectDeviceInfo(UserAdviceActivity.this); //获取移动设备信息
                  String sitename = getString(R.string.app_name); 
                  // Each submit creates a new task and overwrites this field, so onDestroy cancels
                  // only the most recent one.
                  mMainFrameTask = new MainFrameTask();
          	      // The argument order must match the indexes read in doInBackground: 0 M_ID, 1
          	      // content, 2 contact, 3 deviceinfo, 4 domain, 5 sitename.
          	      mMainFrameTask.execute(M_ID,content,contact,deviceinfo,domain,sitename);
        	   			
           }
		}
	    
    }
    
    /**
   	 * 预设参数来异步连接
   	 */
   	public class MainFrameTask extends AsyncTask<String, Integer, String> {
   		// 可变长的输入参数，与AsyncTask.exucute()对应
   		@Override
   		protected String doInBackground(String... params) {
		   
   			// Runs off the UI thread; the map keys are the form field names, and the raw response
   			// string goes unchanged to onPostExecute.
   			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID",params[0]);
			param.put("content", params[1]);
			param.put("contact", params[2]);
			param.put("deviceinfo", params[3]);
			param.put("domain", params[4]);
			param.put("sitename", params[5]);
			String strResult = null;
			strResult = Common.submitPostData(param, "utf-8",SERVICE_URL);
			return strResult;
   		}

   		@Override
   		protected void onPreExecute() {
   			startProgressDialog();
   		}
   		
   		@Override
   		protected void onPostExecute(String result) {
   			stopProgressDialog();
   			 try {
       	            // A body that is not a JSON object, or that lacks iserror or errmsg, throws
       	            // JSONException, which is only logged. The dialog is already gone, but no
       	            // toast appears.
       	            JSONObject jsonObject = new JSONObject(result);
       	            iserror = jsonObject.getString("iserror");
       	            errmsg = jsonObject.getString("errmsg");
       	            
       	            if (iserror.equals("0")) {
        	   			Common.showToast(UserAdviceActivity.this, true, "谢谢您的反馈");
        	   			//跳转
        	   			Intent intent = new Intent();
        	   			intent.setClass(UserAdviceActivity.this, MainActivity.class);
        	   			startActivity(intent); 
        	   			finish(); 
        	   		 } else {  
        	   			Common.showToast(UserAdviceActivity.this, false, errmsg);
        	   			
        	   		}  
       	        } catch(JSONException e) {       
       	            e.printStackTrace();   
       	    	} 
   		}
   		
   		@Override
   		protected void onCancelled() {
   			// Dismisses the dialog on the cancel path started by onDestroy, since onPostExecute
   			// does not run then.
   			stopProgressDialog();
   			super.onCancelled();
   		}
   	} 

}
