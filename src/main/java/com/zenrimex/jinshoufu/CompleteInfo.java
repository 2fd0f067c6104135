/*
 * Lets the logged-in member check three completion steps (profile, settlement account, real-name
 * verification), one button each. Each button reads the M_ID from the "login" preferences, shows
 * the shared progress dialog and runs an AsyncTask that posts M_ID to the matching service
 * endpoint. When the reply's iserror field is "0", a toast says the step is already done. Any
 * other value opens the activity that completes the step. All three tasks share the single
 * progressDialog field, which each result callback dismisses and clears.
 */
package com.zenrimex.jinshoufu;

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
	 * The three endpoints differ only in method name and are built from config.domain when the
	 * class loads.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/hasProfiles";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/hasBankInfo";
	static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/hasPic";
	
	/**
	 * Created lazily by startProgressDialog and reset to null by stopProgressDialog, so the next
	 * start builds a fresh dialog.
	 */
	private MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeinfo);
		
		SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);		
		// Read once in onCreate; a missing key yields an empty string, which is then posted as
		// M_ID. It is final so the click listeners can capture it.
		final  String M_ID = sharedPreferences.getString("M_ID", "");
		
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				CompleteInfo.this.finish();
			}
		});
		
		findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Opens the main screen and finishes this one, so pressing back does not
						// return here.
						CompleteInfo.this.startActivity(new Intent(CompleteInfo.this, MainActivity.class));
						CompleteInfo.this.finish();
					}
		});		
		
		//个人信息
		findViewById(R.id.person_info).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startProgressDialog();
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID);
			}
		});
		
		//绑定银行卡
		findViewById(R.id.bind_account).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startProgressDialog();
				ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
				asyncTask1.execute(M_ID);
			}
		});
		
		//实名认证
		findViewById(R.id.renzheng).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startProgressDialog();
		        ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
				asyncTask2.execute(M_ID);
			}
		});
		
	}
	
	//加载圆圈显示
	public void startProgressDialog(){
		// If an earlier click left a dialog in place, that dialog is shown again instead of a
		// second one being created.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");			
		}
		progressDialog.show();
	}	
	
	//关闭加载圆圈显示
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			// Clearing the field makes the next startProgressDialog create a new dialog.
			progressDialog = null;
		}
	}
	
	//异步访问接口--个人信息
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes even when the reply is not
			// valid JSON.
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when "iserror" is absent; the catch then only
				// prints the trace, so neither toast nor navigation happens.
				String iserror = jsonObject.getString("iserror");
				if(iserror.equals("0"))
				{
					Common.normalToast(CompleteInfo.this, "个人信息已完善");
				}
				else
				{
					CompleteInfo.this.startActivity(new Intent(CompleteInfo.this, CompletePerson.class));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs off the UI thread; params[0] is the M_ID given to execute.
		 */
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID",params[0]);
			return Common.submitPostData(param , "utf-8",SERVICE_URL);
		}

	}
	
	//异步访问接口--银行卡
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try{
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				if(iserror.equals("0"))
				{
					Common.normalToast(CompleteInfo.this, "结算账户已绑定");
				}
				else
				{
					// Any iserror other than "0", for example "1", is treated as not yet bound.
					CompleteInfo.this.startActivity(new Intent(CompleteInfo.this, BindAccount.class));
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}

		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID",params[0]);
			return Common.submitPostData(param , "utf-8",SERVICE_URL1);
		}
	}
	
	//异步访问接口--实名认证
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				if(iserror.equals("0"))
				{
					Common.normalToast(CompleteInfo.this, "已完成实名认证");
				}
				else
				{
					CompleteInfo.this.startActivity(new Intent(CompleteInfo.this, Renzheng.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID",params[0]);
			return Common.submitPostData(param , "utf-8",SERVICE_URL2);
		}
	}

}
