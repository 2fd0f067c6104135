/*
 * Lets a user reset the login password: the screen reads a username and a new password typed
 * twice, then posts the stored phone number, username and new password to the initPwd service on a
 * background task. The phone number comes from the "REPWD" shared preferences read in onCreate. A
 * progress dialog shows while the request runs, and the JSON reply decides whether to go to the
 * login screen or show the server's error text.
 */
package com.zenrimex.zhangguanzhifu;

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

public class NewLoginPwd extends Activity {

	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/initPwd";
	MyProgressDialog dialog = null;
	private EditText editText;
	private String newpwd, repwd;
	private String telnumber, username;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newloginpwd);

		SharedPreferences sharedPreferences = getSharedPreferences("REPWD",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when nothing was saved, so the request then carries an
		// empty tel value.
		telnumber = sharedPreferences.getString("telnumber", "");

		// 返回
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.reg_btn_reg2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The one editText field is reused for all three boxes, so afterwards it
						// holds the repeat-password box.
						editText = (EditText) findViewById(R.id.reg_edtxt_username);
						username = editText.getText().toString();
						editText = (EditText) findViewById(R.id.reg_edtxt_newpwd);
						newpwd = editText.getText().toString();
						editText = (EditText) findViewById(R.id.reg_edtxt_repwd);
						repwd = editText.getText().toString();
						// Only the new password is checked for emptiness; an empty username is
						// still sent.
						if (TextUtils.isEmpty(newpwd)) {
							Common.normalToast(NewLoginPwd.this, "请输入新密码");
						} else if (newpwd.equals(repwd)) {
							startdialog();
							ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
							// The argument order must match doInBackground, which reads index 0 as
							// tel, 1 as username and 2 as newPassword.
							asyncTask.execute(telnumber, username, newpwd);
						} else {
							Common.normalToast(NewLoginPwd.this, "密码不一致，请重新输入");
						}
					}
				});
	}

	public void startdialog() {
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}

	/**
	 * Clearing the field makes the next startdialog build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("tel", params[0]);
			mapParams.put("username", params[1]);
			mapParams.put("newPassword", params[2]);
			String responseString = Common.submitPostData(mapParams, "utf-8",
					SERVICE_URL);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// A reply missing iserror or errmsg throws JSONException and lands in the catch
				// below.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				stopProgressDialog();
				// Only "0" counts as success; any other value, such as "1", shows errmsg and keeps
				// this screen open.
				if (iserror.equals("0")) {
					Common.normalToast(NewLoginPwd.this, "密码修改成功");
					startActivity(new Intent(NewLoginPwd.this,
							LoginActivity.class));
					finish();
				} else {
					Common.normalToast(NewLoginPwd.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(NewLoginPwd.this, "密码修改失败，请稍后重试");
			}
		}

	}
}
