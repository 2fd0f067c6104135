/*
 * Collects activation card number and password, merchant name, QQ and ID card number, then submits
 * them with the member's M_ID to the AddProfiles endpoint. Fields are checked for emptiness in a
 * fixed order before anything is sent. On an "iserror" of "0" the screen toasts success, starts a
 * second task against hasAllFiles and finishes. If that second reply also has "iserror" "0",
 * M_State "3" is written into the "login" preferences; any other reply shows errmsg or changes
 * nothing. The loading dialog is opened and closed only around the first request.
 */
package com.zenrimex.liandongxunfu;

import android.app.Activity;
import android.content.Context;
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
	/**
	 * Reused for each field lookup in the submit handler rather than holding one view.
	 */
	private EditText editText;
	private MyProgressDialog progressDialog = null;
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/AddProfiles";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/hasAllFiles";
	/**
	 * These five fields hold the values from the latest submit tap and are overwritten on every
	 * tap.
	 */
	private String cardNum;
	private String cardPwd;
	private String name;
	private String regQQ;
	private String icCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeperson);
		
		 findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		 findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CompletePerson.this,MainActivity.class));
				finish();
			}
		});
		 
		 findViewById(R.id.reg_btn_reg).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 获取SharedPreferences对象
					SharedPreferences sharedPreferences = getSharedPreferences("login",
							Context.MODE_PRIVATE);
					
					// Re-read on each tap, so a changed login is picked up; a missing key gives
					// "".
					String M_ID = sharedPreferences.getString("M_ID", "");
					
					editText = (EditText) findViewById(R.id.CardNumber);
					cardNum = editText.getText().toString();
					
					editText = (EditText) findViewById(R.id.CardPass);
					cardPwd = editText.getText().toString();
					
					editText = (EditText) findViewById(R.id.Name);
					name = editText.getText().toString();
					
					editText = (EditText) findViewById(R.id.regQQ);
					regQQ = editText.getText().toString();
					
					editText = (EditText) findViewById(R.id.reg_edtxt_icard_num);
					icCard = editText.getText().toString();
					
					// Only the first empty field is reported: with card number and name both
					// empty, only the card-number toast appears. TextUtils.isEmpty treats
					// whitespace-only text as filled.
					if (TextUtils.isEmpty(cardNum)) {
						Common.normalToast(CompletePerson.this, "激活卡号不能为空");
					}else if (TextUtils.isEmpty(cardPwd)) {
						Common.normalToast(CompletePerson.this, "激活卡密码不能为空");
					}else if (TextUtils.isEmpty(name)) {
						Common.normalToast(CompletePerson.this, "商户名称不能为空");
					}else if (TextUtils.isEmpty(regQQ)) {
						Common.normalToast(CompletePerson.this, "QQ号码不能为空");
					}else if (TextUtils.isEmpty(icCard)) {
						Common.normalToast(CompletePerson.this, "身份证号不能为空");
					}else {//文本都不为空的情况下
						
						// 发送网络请求
						startProgressDialog();
						ProgressBarAsyncTask task = new ProgressBarAsyncTask();
						// Argument order must match the indexes read in doInBackground: 0 M_ID, 1
						// card number, 2 password, 3 name, 4 QQ, 5 ID card.
						task.execute(M_ID,cardNum,cardPwd,name,regQQ,icCard);
					}
					
				}
			});
	}
	
	//显示对话框
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	// 关闭对话框
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
		 
			Map<String, String> param = new HashMap<String, String>();
			// This endpoint takes underscore-prefixed keys, while hasAllFiles takes plain "M_ID".
			param.put("_M_ID", params[0]);
			param.put("_keyID", params[1]);
			param.put("_keyPwd", params[2]);
			param.put("_M_name", params[3]);
			param.put("_QQ", params[4]);
			param.put("_IDcard", params[5]);
			String str = Common.submitPostData(param, "utf-8",SERVICE_URL);
			 

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jb = new JSONObject(result);
				String iserror = jb.getString("iserror");
				// errmsg is read before the branch, so a reply without it throws JSONException
				// even when iserror is "0", skipping the success toast and follow-up task.
				String errmag = jb.getString("errmsg");
				if(iserror.equals("0")){//这里有数据的
					Common.normalToast(CompletePerson.this, "信息提交成功");
					// 获取SharedPreferences对象
					SharedPreferences sharedPreferences = getSharedPreferences("login",
							Context.MODE_PRIVATE);
					
					String M_ID = sharedPreferences.getString("M_ID", "");
					ProgressBarAsyncTask1 task = new ProgressBarAsyncTask1();
					task.execute(M_ID);
					// Finishing right after execute means the follow-up reply arrives while the
					// activity is finishing; its handler touches only preferences, not views.
					finish();
				}else{//没有数据之前
					Common.normalToast(CompletePerson.this, errmag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
		 
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			 
			String str = Common.submitPostData(param, "utf-8",SERVICE_URL1);
			 

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// No dialog handling here; the first task already closed it before starting this one.
			try {
				JSONObject jb = new JSONObject(result);
				String iserror = jb.getString("iserror");
				if(iserror.equals("0")){//这里有数据的
					// 获取SharedPreferences对象
					SharedPreferences sharedPreferences = getSharedPreferences("login",Context.MODE_PRIVATE);
					// 获取Editor对象
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// 设置参数
					editor.putString("M_State", "3");
					// 提交
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	 
}
