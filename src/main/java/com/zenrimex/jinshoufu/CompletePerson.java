/*
 * Collects a member's activation card number and password, merchant name, QQ number and ID card
 * number, and requires each to be non-empty. It then posts them with the stored M_ID to the
 * AddProfiles endpoint through ProgressBarAsyncTask. On an iserror of "0" it shows a toast, starts
 * ProgressBarAsyncTask1 to query hasAllFiles, and finishes the activity. Otherwise it shows the
 * server's errmsg. When hasAllFiles also answers "0", M_State is saved as "3" in the "login"
 * preferences.
 */
package com.zenrimex.jinshoufu;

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
	 * These five fields hold the raw text read from the inputs on each submit click, with no
	 * trimming, and are passed to the task in a fixed order.
	 */
	private String cardNum;
	private String cardPwd;
	/**
	 * Reused for every input lookup in turn, so after a click it refers to the ID card field.
	 */
	private EditText editText;
	private String icCard;
	private String name;
	private String regQQ;
	private MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeperson);

		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				CompletePerson.this.finish();
			}
		});
		
		findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						CompletePerson.this.startActivity(new Intent(CompletePerson.this, MainActivity.class));
						CompletePerson.this.finish();
					}
		});	
		
		//提交信息
		findViewById(R.id.reg_btn_reg).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
				// Read on every click, so a change to the stored M_ID after onCreate is picked up.
				final String M_ID = sharedPreferences.getString("M_ID", "");
				
				editText = (EditText) CompletePerson.this.findViewById(R.id.CardNumber);
				cardNum = editText.getText().toString();
				
				editText = (EditText) CompletePerson.this.findViewById(R.id.CardPass);
				cardPwd = editText.getText().toString();
				
				editText = (EditText) CompletePerson.this.findViewById(R.id.Name);
				name = editText.getText().toString();
				
				editText = (EditText) CompletePerson.this.findViewById(R.id.regQQ);
				regQQ = editText.getText().toString();
				
				editText = (EditText) CompletePerson.this.findViewById(R.id.reg_edtxt_icard_num);
				icCard = editText.getText().toString();
				
				// Checks run in field order and only the first empty field is reported; with both
				// card number and name empty, only the card number message appears. Text of only
				// spaces passes, because isEmpty checks length alone.
				if(TextUtils.isEmpty(cardNum)){
					Common.normalToast(CompletePerson.this, "激活卡号不能为空");
				}else if(TextUtils.isEmpty(cardPwd)){
					Common.normalToast(CompletePerson.this, "激活卡密码不能为空");
				}else if(TextUtils.isEmpty(name)){
					Common.normalToast(CompletePerson.this, "商户名称不能为空");
				}else if(TextUtils.isEmpty(regQQ)){
					Common.normalToast(CompletePerson.this, "QQ号码不能为空");
				}else if(TextUtils.isEmpty(icCard)){
					Common.normalToast(CompletePerson.this, "身份证号不能为空");
				}else{
					startProgressDialog();
					ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
					// This argument order must match the params indexes read in doInBackground.
					asyncTask.execute(M_ID,cardNum,cardPwd,name,regQQ,icCard);
				}
			}
		});
		
	}
	
	//加载圆圈显示
	public void startProgressDialog(){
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
			progressDialog = null;
		}
	}
	
	//异步访问接口--提交信息
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Every reply must carry errmsg: getString throws when it is missing, and the
				// catch then skips both the success and the error branch.
				String errmag = jsonObject.getString("errmsg");
				if(iserror.equals("0"))
				{
					Common.normalToast(CompletePerson.this, "信息提交成功");
					
					SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
					final String M_ID = sharedPreferences.getString("M_ID", "");
					
					ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
					// The completeness check is started before finish(); its callback still writes
					// preferences through the outer activity.
					asyncTask1.execute(M_ID);
					
					CompletePerson.this.finish();
				}
				else
				{
					Common.normalToast(CompletePerson.this, errmag);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			// These keys carry a leading underscore, unlike the plain M_ID key that the
			// hasAllFiles call uses.
			param.put("_M_ID",params[0]);
			param.put("_keyID",params[1]);
			param.put("_keyPwd",params[2]);
			param.put("_M_name",params[3]);
			param.put("_QQ",params[4]);
			param.put("_IDcard",params[5]);
			return Common.submitPostData(param , "utf-8",SERVICE_URL);
		}
	}	
	
	//异步访问接口--资料是否齐全
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {			
			// This follow-up task neither shows nor stops the progress dialog.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				if(iserror.equals("0"))
				{
					SharedPreferences preferences = CompletePerson.this.getSharedPreferences("login", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Written only on "0"; any other reply leaves the stored M_State as it was.
					editor.putString("M_State", "3");
					// commit writes synchronously and returns whether it succeeded; that return
					// value is not checked here.
					editor.commit();					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID",params[0]);
			return Common.submitPostData(param , "utf-8",SERVICE_URL1);
		}
	}
	

}
