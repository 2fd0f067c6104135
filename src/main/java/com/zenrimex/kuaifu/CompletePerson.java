/*
 * Collects the member's profile: activation card number and password, merchant name, QQ number and
 * ID card number. It checks that each field is filled in, then posts them with M_ID to
 * AddProfiles. If the submit succeeds, it starts a second task that asks hasAllFiles whether the
 * record is complete, and then finishes the screen. When that check returns "0", M_State in the
 * "login" preferences is set to "3". The completeness check only runs after a successful submit.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AddProfiles";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/hasAllFiles";
	
	/**
	 * These fields are overwritten on every submit click. editText is just a scratch reference
	 * that is reused for each input box.
	 */
	private String name, cardNum, icCard, cardPwd, regQQ;
	private EditText editText;
	private MyProgressDialog progressDialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completeperson);
        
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
				Intent intent = new Intent(CompletePerson.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        //点击提交按钮
        findViewById(R.id.reg_btn_reg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		        // M_ID is read at click time, so it reflects the preferences as they are when the
		        // user presses submit.
		        final String M_ID = sharedPreferences.getString("M_ID", "");
				//获取各个输入框的值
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
				
				// Only the first empty field is reported, in this order. For example, a filled
				// card number with an empty password toasts "激活卡密码不能为空" and sends nothing.
				if(TextUtils.isEmpty(cardNum)) {
					Common.normalToast(CompletePerson.this, "激活卡号不能为空");
				} else if(TextUtils.isEmpty(cardPwd)) {
					Common.normalToast(CompletePerson.this, "激活卡密码不能为空");
				} else if(TextUtils.isEmpty(name)) {
					Common.normalToast(CompletePerson.this, "商户名称不能为空");
				} else if(TextUtils.isEmpty(regQQ)) {
					Common.normalToast(CompletePerson.this, "QQ号码不能为空");
				} else if(TextUtils.isEmpty(icCard)) {
					Common.normalToast(CompletePerson.this, "身份证号不能为空");
				} else {
					startProgressDialog();
					ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
	                // The argument order must match the indexes in doInBackground: 0 is M_ID, 1
	                // the card number, 2 the card password, 3 the name, 4 the QQ number and 5 the
	                // ID card number.
	                asyncTask.execute(M_ID, cardNum, cardPwd, name, regQQ, icCard);
				}
			}
		});
        
        
    }
    
    /**
     * 进度条显示
     */
    public void startProgressDialog() {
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
    		progressDialog = null;
    	}
    }
	
	/**
	 * 填写个人信息 AsyncTask
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
        	String mag = "";
        	//进行异步处理
			Map<String, String> param = new HashMap<String, String>();
			// AddProfiles takes underscore-prefixed keys, unlike the plain "M_ID" key that
			// hasAllFiles uses.
			param.put("_M_ID", arg0[0]);
			param.put("_keyID", arg0[1]);
			param.put("_keyPwd", arg0[2]);
			param.put("_M_name", arg0[3]);
			param.put("_QQ", arg0[4]);
			param.put("_IDcard", arg0[5]);
			mag = Common.submitPostData(param, "utf-8", SERVICE_URL);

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
				// "errmsg" is read before the branch, so the reply must contain both keys. If
				// either is missing, a JSONException is thrown and neither the toast nor the
				// follow-up check runs.
				String errmag = jsonObject.getString("errmsg");
				if(iserror.equals("0")) {
					Common.normalToast(CompletePerson.this, "信息提交成功");
					//执行数据库里信息是否全了
					SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
			        final String M_ID = sharedPreferences.getString("M_ID", "");
					// The completeness check starts before finish(), and its result is handled
					// after this screen has closed, without any progress dialog.
					ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
					asyncTask1.execute(M_ID);
					finish();
				} else {
					Common.normalToast(CompletePerson.this, errmag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
	
	
	/**
	 * 查看数据库里信息是否全了
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
        	String mag = "";
        	//进行异步处理
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", arg0[0]);
			mag = Common.submitPostData(param, "utf-8", SERVICE_URL1);

        	return mag;
        }

        @Override
        protected void onPreExecute() {
          
        }
        
        @Override
        protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Any value other than "0" leaves M_State unchanged, as does a parse failure.
				if(iserror.equals("0")) {
					SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString("M_State", "3");
					// commit writes the preferences synchronously on the UI thread, before
					// onPostExecute returns.
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
}
