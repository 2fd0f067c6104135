/*
 * Collects a merchant's activation card number and password, merchant name, QQ number and ID
 * number, and submits them for the logged-in member. The submit button validates that each field
 * is non-empty, then shows the progress dialog and runs ProgressBarAsyncTask to post the data. On
 * a reply with "iserror" equal to "0" it toasts success, starts ProgressBarAsyncTask1 to ask
 * whether all files are now present, and closes the screen; otherwise it toasts the server's
 * errmsg. ProgressBarAsyncTask1 records M_State "3" in the "login" preferences when that second
 * check returns "0".
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletePerson extends Activity {
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/AddProfiles";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/hasAllFiles";
	/**
	 * These fields hold the values read on the latest submit tap and are overwritten on each tap.
	 */
	private String cardNum;
	private String cardPwd;
	private String name;
	private String regQQ;
	private String icCard;
	/**
	 * One EditText reference is reassigned to each input in turn while reading the form.
	 */
	private EditText editText;
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeperson);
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
				Intent intent = new Intent(CompletePerson.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.reg_btn_reg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences=getSharedPreferences("login", 0);
				// Read on every tap, so a member ID saved after this screen opened is still used.
				final String M_ID = sharedPreferences.getString("M_ID", "");
				//获取激活卡号
				editText = (EditText) findViewById(R.id.CardNumber);
				cardNum = editText.getText().toString();
				//获取激活卡密码
				editText = (EditText) findViewById(R.id.CardPass);
				cardPwd = editText.getText().toString();
				//获取商户名称
				editText = (EditText) findViewById(R.id.Name);
				name = editText.getText().toString();
				//获取QQ号码
				editText = (EditText) findViewById(R.id.regQQ);
				regQQ = editText.getText().toString();
				//获取身份证号
				editText = (EditText) findViewById(R.id.reg_edtxt_icard_num);
				icCard = editText.getText().toString();
				
				// Checked in this order and only the first empty field is reported; with card
				// number and name both empty, only the card-number message appears.
				// TextUtils.isEmpty tests length only, so spaces pass.
				if (TextUtils.isEmpty(cardNum)) {
					Common.normalToast(CompletePerson.this, "激活卡号不能为空");
				} 
				else if (TextUtils.isEmpty(cardPwd)) {
					Common.normalToast(CompletePerson.this, "激活卡密码不能为空");
				}
				else if (TextUtils.isEmpty(name)) {
					Common.normalToast(CompletePerson.this, "商户名称不能为空");
				}
				else if (TextUtils.isEmpty(regQQ)) {
					Common.normalToast(CompletePerson.this, "QQ号码不能为空");
				}
				else if (TextUtils.isEmpty(icCard)) {
					Common.normalToast(CompletePerson.this, "身份证号不能为空");
				}else {
					//进入progressBar页面信息 
					startProgressDialog();
					ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();  
					// The order of these six arguments must match the params indexes 0 to 5 read
					// in doInBackground.
					progressBarAsyncTask.execute(M_ID, cardNum, cardPwd, name, regQQ, icCard);
					
					
				}
				
				
			}

		});
	}
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(CompletePerson.this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	//内部类
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{  
		@Override  
		protected void onPreExecute() { 
		}
		
		@Override  
		protected String doInBackground(String... params) {     
			Map<String, String> param = new HashMap<String, String>(); 
			//参数提交
			param.put("_M_ID", params[0]);  
			param.put("_keyID", params[1]);  
			param.put("_keyPwd", params[2]);  
			param.put("_M_name", params[3]);  
			param.put("_QQ", params[4]); 
			param.put("_IDcard", params[5]); 
			
			String json = Common.submitPostData(param, "utf-8",SERVICE_URL); 
			return json;   
		} 
		
		
		
		@Override  
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jObject = new JSONObject(result);
				String iserror = jObject.getString("iserror");
				// The reply must include errmsg even on success; if it is absent, getString throws
				// and neither branch below runs.
				String errmag = jObject.getString("errmsg");  
				if(iserror.equals("0"))
				{
					Common.normalToast(CompletePerson.this, "信息提交成功");
					SharedPreferences sharedPreferences=getSharedPreferences("login", 0);
					final String M_ID = sharedPreferences.getString("M_ID", "");
					// Started before finish(); this task never touches the dialog, so it can
					// complete after the screen closes.
					ProgressBarAsyncTask1 progressBarAsyncTask1 = new ProgressBarAsyncTask1();  
					progressBarAsyncTask1.execute(M_ID);
					finish();
				}  
				else{ 
					Common.normalToast(CompletePerson.this, errmag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}                
	}  
	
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
			// No stopProgressDialog here because this follow-up task never showed the dialog.
			try {
				JSONObject jObject = new JSONObject(result);
				//判断是否有错误
				String iserror = jObject.getString("iserror");
				if(iserror.equals("0"))//判断
				{
					SharedPreferences sharedPreferences=getSharedPreferences("login", 0);
					SharedPreferences.Editor editor=sharedPreferences.edit();
					// Any reply other than "0" leaves the stored M_State unchanged; commit writes
					// synchronously before returning.
					editor.putString("M_State", "3");
					editor.commit();
					
				}  
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}  
		
	}
}
