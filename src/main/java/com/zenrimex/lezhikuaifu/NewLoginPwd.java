/*
 * Lets a user set a new login password: it reads a phone number saved in the "REPWD" preferences
 * and collects a username and two password entries. Once the entries pass local checks, it posts
 * tel, username and newPassword to the initPwd web service on a background task. The response's
 * iserror and errmsg fields decide whether to open LoginActivity or show the server's message, and
 * one shared progress dialog covers the request.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginPwd extends Activity {
	MyProgressDialog dialog = null;
	static final String SERVICE_URL = "http://"+ config.domain +"/mclient/services.asmx/initPwd";
	private EditText editText;
	private String telnumber;
	private String username;
	private String newpwd;
	private String repwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newloginpwd);
		SharedPreferences sp = getSharedPreferences("REPWD", MODE_PRIVATE);
		// The empty-string default means a missing number is sent as "" rather than null.
		telnumber = sp.getString("telnumber", "");
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.reg_btn_reg2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText = (EditText)findViewById(R.id.reg_edtxt_username);
				 username = editText.getText().toString();
				 editText = (EditText)findViewById(R.id.reg_edtxt_newpwd);
				 newpwd = editText.getText().toString();
				 editText = (EditText)findViewById(R.id.reg_edtxt_repwd);
				 repwd = editText.getText().toString();
				
				// Only the new password is checked for emptiness, since a match against repwd then
				// implies both are non-empty; the username is sent as typed.
				if(TextUtils.isEmpty(newpwd)){
					Common.normalToast(NewLoginPwd.this, "请输入新密码");
				}else if(!newpwd.equals(repwd)){
					Common.normalToast(NewLoginPwd.this, "密码不一致，请重新输入");
				}else{
					startdialog();
					ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
					// Order matters: doInBackground reads index 0 as tel, 1 as username and 2 as
					// the new password.
					asyncTask.execute(new String[] { 
							telnumber,username,newpwd
					});
				
				}
			}
		});
	}
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tel", params[0]);
			param.put("username", params[1]);
			param.put("newPassword", params[2]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A response that isn't a JSON object, or lacks iserror or errmsg, throws
				// JSONException and is handled by the catch, which still dismisses the dialog.
				JSONObject jsonObject = new JSONObject( result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				stopProgressDialog();
				// Only "0" counts as success; any other value shows the server's errmsg and keeps
				// this screen open.
				if(iserror.equals("0")){
					Common.normalToast(NewLoginPwd.this, "密码修改成功");
					startActivity(new Intent(NewLoginPwd.this,LoginActivity.class));
			    	   finish();
				}else{
					Common.normalToast(NewLoginPwd.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(NewLoginPwd.this, "操作失败，请重试");
			}
			
		}
		
	}
	public void startdialog(){
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(NewLoginPwd.this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes the next startdialog call build a fresh dialog.
			dialog = null;
		}
	}

}
