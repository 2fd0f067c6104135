/*
 * Lets the user set a new payment password: the button handler reads two password fields and
 * checks that they match, then a background task posts the stored member id, an empty old password
 * and the new password to the web service. A progress dialog shows while the request runs. On a
 * JSON reply with iserror "0", the screen closes, along with CheckPhone.instance if it is set;
 * otherwise the server's errmsg is shown.
 */
package com.zenrimex.wulianzhifu.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwd extends Activity{
	
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/changePayPwd";
	private EditText editText;
	private String password,repassword;
	private MyProgressDialog progressDialog = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpaypwd);
		
		SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
		// Falls back to an empty string when no login has been saved, and is sent unchanged.
		final String M_ID = sharedPreferences.getString("M_ID", "");
		
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.make_order_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens before the comparison, so the mismatch branch must stop it
				// again.
				startProgressDialog();
				editText = (EditText) findViewById(R.id.reg_edtxt_newpwd);
				password = editText.getText().toString();
				editText = (EditText) findViewById(R.id.reg_edtxt_repwd);
				repassword = editText.getText().toString();
				if(password.equals(repassword)){
					
					ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
					// The argument order must match the indexes in doInBackground: 0 is the member
					// id, 1 is the old password (empty here) and 2 is the new password.
					asyncTask.execute(M_ID,"",password);
				}else{
					stopProgressDialog();
					Common.normalToast(SetPayPwd.this, "密码不一致，请重新输入");
				}
				
			}
		});
		
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("oldPayPwd", params[1]);
			map.put("newPayPwd", params[2]);
			// Runs off the UI thread. The reply string goes to onPostExecute.
			String result = Common.submitPostData(map,"utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws if either key is absent; the catch below then only logs, so no
				// toast appears.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if(iserror.equals("0")){
					Common.normalToast(SetPayPwd.this, "设置密码成功");
					if (CheckPhone.instance != null) CheckPhone.instance.finish();
					finish();
				}else{
					Common.normalToast(SetPayPwd.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog already exists from the click handler, so this only calls show on the
			// same instance again.
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
	}
	
	/**
	 * Reuses the existing dialog while the field is non-null. stopProgressDialog clears the field,
	 * so the next call creates a fresh one.
	 */
	public void startProgressDialog() {  
        if (progressDialog == null) {    
            progressDialog = MyProgressDialog.createDialog(this);    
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
	
}
