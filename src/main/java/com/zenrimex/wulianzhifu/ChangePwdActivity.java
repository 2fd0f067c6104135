/*
 * Lets a logged-in member change their password. It reads the old, new and confirmation fields,
 * checks them, then posts M_ID, the old password and the new one to the changePwd service on
 * MainFrameTask. The task shows a loading dialog in onPreExecute and dismisses it in onPostExecute
 * or onCancelled. On success it opens LoginActivity and finishes; otherwise it shows the server's
 * errmsg. onDestroy cancels a running task and dismisses the dialog.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity {

	private String mUserName;
	private String mPassword;
	private String newPassword;
	private String newPassword2;
	/**
	 * Both are filled from the reply inside onPostExecute.
	 */
	private String iserror;
	private String errmsg;

	// UI references.
	private EditText mPasswordView;
	private EditText newPasswordView;
	private EditText newPasswordView2;

	/**
	 * The task is kept in a field so onDestroy can cancel it.
	 */
	private MainFrameTask mMainFrameTask = null;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/changePwd";
	
	 private MyProgressDialog progressDialog = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_change_pwd));
   
//		返回主页
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		
//		返回按钮监听器
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
//		修改密码监听器
		Button btnChange = (Button) findViewById(R.id.com_update_pwd);
		btnChange.setOnClickListener(new btnChangeClick());
		
	}
	

	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChangePwdActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ChangePwdActivity.this.finish();
		}
	}

	private class btnChangeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		 SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
		 
         mUserName=sp.getString("user","");
         String M_ID = sp.getString("M_ID","");
         
		 mPasswordView = (EditText) findViewById(R.id.input_old_pwd);
		 
		 newPasswordView = (EditText) findViewById(R.id.input_new_pwd);
		 
		 newPasswordView2 = (EditText) findViewById(R.id.input_again_new_pwd);
		 
		 // All three inputs are trimmed, so a field of only spaces counts as empty.
		 mPassword = mPasswordView.getText().toString().trim();
		 
		 newPassword = newPasswordView.getText().toString().trim();
		 
		 newPassword2 = newPasswordView2.getText().toString().trim();
		 
		 // The checks are separate ifs, so each one runs and the last failing one sets the
		 // message. For example, with an empty old password and new "a" versus confirm "b", the
		 // toast shows the mismatch message.
		 boolean cancel = false;
		 String errMsg = null;

			if (TextUtils.isEmpty(mPassword)) {
				errMsg = "请输入当前密码";
				cancel = true;
			}
			
			if (TextUtils.isEmpty(newPassword)) {
				errMsg = "请输入新密码";
				cancel = true;
			}
			
			if (TextUtils.isEmpty(newPassword2)) {
				errMsg = "请输入确认新密码";
				cancel = true;
			}
			
			// Two empty new fields are equal, so this check does not overwrite the earlier
			// empty-field message.
			if (!newPassword.equals(newPassword2)) {
				errMsg = "密码和确认密码不一致";
				cancel = true;
			}
			
			if (cancel) {
				Common.normalToast(ChangePwdActivity.this, errMsg);
				
			} else {
				mMainFrameTask = new MainFrameTask();
				// Array order matches args in doInBackground: 0 M_ID, 1 old password, 2 new
				// password.
				mMainFrameTask.execute(new String[]{M_ID, mPassword, newPassword});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
	    // Dismissing the dialog here keeps it from outliving the activity's window.
	    stopProgressDialog();
	    
		// cancel(true) may interrupt the worker thread. onCancelled then runs instead of
		// onPostExecute.
		if(mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}
	/**
	  * 开启提示框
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
   
	public class MainFrameTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... args) {
        	Map<String, String> param = new HashMap<String, String>();
    		param.put("M_ID", args[0]);
    		param.put("password", args[1]);
    		param.put("newPassword", args[2]);
    		String resultJson = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return resultJson;
        }

        @Override
		protected void onCancelled() {
			// stopProgressDialog checks for null, so this is harmless even after onDestroy has
			// already dismissed the dialog.
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
        	// The dialog closes before parsing, so it is gone even if the reply fails to parse.
        	stopProgressDialog();
            String jsonObj =result;
            
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                iserror =jsonObject.getString("iserror");
                errmsg =jsonObject.getString("errmsg");
                
                if(iserror.equals("0")){
                	// showToast gets true here and false in the error branch.
                	Common.showToast(ChangePwdActivity.this, true, "修改成功，请重新登录");
                	
                	Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
        			startActivity(intent);
        			// Finishing means Back from the login screen does not return to this form.
        			finish();
                }else{
                	Common.showToast(ChangePwdActivity.this, false, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
