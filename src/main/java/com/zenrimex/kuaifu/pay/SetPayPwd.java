/*
 * Lets the user set a payment password: the submit button compares the two entered fields and, if
 * they match, starts ProgressBarAsyncTask to post the member ID and the new password to the
 * changePayPwd web service. The task parses the JSON reply, shows a toast, and on success closes
 * this screen and any open CheckPhone screen. The click handler, the task and the two dialog
 * helpers all share the single progressDialog field.
 */
package com.zenrimex.kuaifu.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwd extends Activity {
	private EditText editText;
	private String password,repassword;
	private MyProgressDialog progressDialog = null;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/changePayPwd";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpaypwd);
		
		// M_ID is read once when the screen is created, defaulting to an empty string, and the
		// click listener captures it.
		SharedPreferences sp = getSharedPreferences("login", 0);
		String M_ID= sp.getString("M_ID", "");
		
		// 标题栏返回按钮
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//提交设置
		findViewById(R.id.make_order_btn).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The dialog is shown before the fields are checked, so the mismatch branch has to
				// stop it again.
				startProgressDialog();
				
				editText = (EditText) findViewById(R.id.reg_edtxt_newpwd);
				password = editText.getText().toString();
				editText = (EditText) findViewById(R.id.reg_edtxt_repwd);
				repassword = editText.getText().toString();
				
				// Exact string equality, so two empty fields count as matching and get submitted.
				if (password.equals(repassword)) {
					ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		    		// doInBackground reads these by position: member ID, old password (always
		    		// empty here), new password.
		    		asyncTask.execute(M_ID,"",password);									
				}else {
					stopProgressDialog();
					Common.normalToast(SetPayPwd.this, "密码不一致，请重新输入");
				}
			}
		});
	}
	
	
	/**
	 * 提交设置支付密码
	 *
	 */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
    	
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			data.put("oldPayPwd", params[1]);
			data.put("newPayPwd", params[2]);
			
			
			String result = Common.submitPostData(data, "utf-8", SERVICE_URL);
			
			return result;
		}
		
    	@Override
    	protected void onPreExecute() {
    		// The click handler has already created the dialog, so this shows the same instance
    		// again.
    		startProgressDialog();
    	}

    	@Override
    	protected void onProgressUpdate(Integer... progress) {
    		
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		// 关闭加载进度
			stopProgressDialog();
    		try {
    			JSONObject jsonObject = new JSONObject(result);
    			String iserror = jsonObject.getString("iserror");
    			String errmsg = jsonObject.getString("errmsg");
    			// An iserror of "0" means success; any other value shows the server's errmsg
    			// instead.
    			if (iserror.equals("0")) {
    				Common.normalToast(SetPayPwd.this, "设置密码成功");
    				if (CheckPhone.instance != null) CheckPhone.instance.finish();
    				finish();
    			}else {
    				Common.normalToast(SetPayPwd.this, errmsg);
				}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    }
	
	
	
	
	
	
	
	
	
	
	
	   /**
	    * Creates the dialog only on first use and reuses it afterwards.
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
	   	       // Clearing the field makes the next start create a new dialog.
	   	       progressDialog = null;
	   	   }
	   } 

}
