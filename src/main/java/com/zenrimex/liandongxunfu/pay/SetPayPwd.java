/*
 * Screen for setting a payment password. It reads the member's M_ID from the "login" preferences.
 * When the confirm button is pressed and both password fields match, it posts the ID, an empty old
 * password and the new password to the changePayPwd service on a background task. It then reads
 * the "iserror" and "errmsg" fields of the JSON reply. The progress dialog field is shared by the
 * click handler, the task callbacks and the start and stop helpers.
 */
package com.zenrimex.liandongxunfu.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwd extends Activity{
	static final String SERVICE_URL ="http://"
			+ config.domain + "/mclient/services.asmx/changePayPwd"; 
	private EditText editText;
	private String password;
	private String repassword;
	private MyProgressDialog progressDialog = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpaypwd);
      //获取会员M_ID
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
		// Falls back to an empty string when no login has been stored; declared final so the click
		// listener can capture it.
		final String M_ID = sharedPreferences.getString("M_ID", "");	
		//header返回
	    findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	SetPayPwd.this.finish();
	            }
	    });
	    
	  //确定按钮事件
	    findViewById(R.id.make_order_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	startProgressDialog();
            	editText=(EditText)findViewById(R.id.reg_edtxt_newpwd);
        		password=editText.getText().toString();
        		editText=(EditText)findViewById(R.id.reg_edtxt_repwd);
        		repassword=editText.getText().toString();
        		// Exact, case-sensitive comparison, so two empty fields also match and are
        		// submitted.
        		if (password.equals(repassword)) {
        			ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
    	    		// Argument order must match the indices read in doInBackground: 0 is M_ID, 1
    	    		// is the old password (sent empty here), 2 is the new password.
    	    		asyncTask.execute(M_ID,"",password);
        		} else {
        			stopProgressDialog();
        			Common.normalToast(SetPayPwd.this, "密码不一致，请重新输入");
        		}
            }
	    });
    }
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
        	Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("oldPayPwd", params[1]);
			param.put("newPayPwd", params[2]);
			
			String responeJson = Common.submitPostData(param, "utf-8", SERVICE_URL);
        	return responeJson;
        }

        @Override
        protected void onPostExecute(String result) {
        	stopProgressDialog();
        	try {
				// A missing "iserror" or "errmsg" key throws JSONException, which is only printed;
				// the dialog is already dismissed, so no toast appears.
				JSONObject jsonObject = new JSONObject(result);
				String iserror =jsonObject.getString("iserror");
				String errmsg =  jsonObject.getString("errmsg");
				if(iserror.equals("0")){
					Common.normalToast(SetPayPwd.this, "设置密码成功");
					// On success the CheckPhone screen is also closed when its static instance is
					// set, so neither screen stays on the back stack.
					if (CheckPhone.instance != null) CheckPhone.instance.finish();
					SetPayPwd.this.finish();
				} else {
					Common.normalToast(SetPayPwd.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

        @Override
        protected void onPreExecute() {
        	// The click handler already created the dialog, so this call shows the same instance
        	// again.
        	startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(SetPayPwd.this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}
	//结束后台进度显示
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next start build a new dialog, and makes repeated stops
			// do nothing.
			progressDialog = null;
		}
	}
}
