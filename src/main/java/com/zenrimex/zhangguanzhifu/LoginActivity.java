/*
 * Login screen that posts the entered account and password to a check service. On success it
 * stores the member's id, phone and state in the "login" preferences and opens MainActivity. On
 * start it restores the remembered account name and checkbox state, and offers an upgrade when
 * IndexActivity left an update flag in the "update" preferences. Each valid click starts a new
 * MainFrameTask, whose dialog is shown in onPreExecute and dismissed on completion, on
 * cancellation or when the activity is destroyed. Other controls open registration or password
 * recovery, or call the number shown on screen.
 */
package com.zenrimex.zhangguanzhifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.update.VersionUpdate;
import com.zenrimex.zhangguanzhifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends Activity {

	public static String TAG = "msg";
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/chk";
	private MainFrameTask mMainFrameTask = null;
	private EditText mUsernameView;
	private EditText mPasswordView;
	
	private String mUserName;
	private String mPassword;

	private MyProgressDialog progressDialog = null;  
	
	private String M_ID;
	private String M_tel;
	private String M_State;
	private String data;
	private String back;
	String transResult;

	private Thread mThread;
	private static final int MSG_SUCCESS = 0;

 
	Boolean readSuccess=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SharedPreferences sp = getSharedPreferences("readcontacts", MODE_PRIVATE);
		readSuccess=sp.getBoolean("success", false);
		// 初始化界面的控件
		mUsernameView = (EditText) findViewById(R.id.login_account);
		mPasswordView = (EditText) findViewById(R.id.login_pwd);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		mUsernameView.setText(sp.getString("username", ""));
		//取得是否记住账号的CheckBox
		CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
		// The checkbox starts checked when no choice has been saved yet.
		cb.setChecked(sp.getBoolean("chk", true));
		//		设置登录按钮的监听	
		Button button = (Button) findViewById(R.id.login_bt);
		button.setOnClickListener(myOnClickListener);
		//检查更新
		update();
	    //注册按钮
		Button button_reg = (Button) findViewById(R.id.reg_bt);
		button_reg.setOnClickListener(new reg());
		//客服热线
		TextView txtSia = (TextView) findViewById(R.id.tel);
		txtSia.setOnClickListener(new rTelClickListener());
		//找回密码
		findViewById(R.id.find_pwd_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,ReLoginPwd.class));
			}
		});
	}

	private void update() {
		SharedPreferences sp = getSharedPreferences("update", MODE_PRIVATE);
		String updateFlag = sp.getString("updateFlag", "");
		// Any non-empty flag triggers the prompt. The download address joins config.updateDomain
		// with the saved apk file name, and mustUpdate is passed along as the stored string.
		if (updateFlag != null && updateFlag.length() > 0) {
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl = "http://" + config.updateDomain+"/" + apkname;
			VersionUpdate vu = new VersionUpdate(this);
			vu.doNewVersionUpdate(nowVerName, newVerName, verInfo, downloadUrl, mustUpdate);
		}
	}
	
	private OnClickListener myOnClickListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The click does nothing further when the network check fails.
			if (Common.CheckNetworkState(LoginActivity.this, true)) {
				// Store values at the time of the login attempt.
				mUserName = mUsernameView.getText().toString();
				mPassword = mPasswordView.getText().toString();

				boolean cancel = false;
				String faileinfo = null;

				if (TextUtils.isEmpty(mPassword)) {
					faileinfo = "请输入密码";
					cancel = true;
				}
				// The username check runs second, so when both fields are empty the account prompt
				// replaces the password prompt.
				if (TextUtils.isEmpty(mUserName)) {
					faileinfo = "请输入账号";
					cancel = true;
				}

				//输入框验证错误则返回提示
				if (cancel) {
					Common.normalToast(LoginActivity.this, faileinfo);
				} else {
					mMainFrameTask = new MainFrameTask();
					mMainFrameTask.execute(mUserName, mPassword);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling stops a pending request; AsyncTask then calls onCancelled instead of
		// onPostExecute, so the result never reaches a destroyed activity.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}
	
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("username", params[0]);
			param.put("password",  params[1]);
		    return Common.submitPostData(param,"utf-8",SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		
		
		@Override
		protected void onPostExecute(String result) {
			
			 stopProgressDialog();
			// A null or empty reply is reported with the same message as a reply that fails to
			// parse.
			if (result != null && !result.equals("")) {
				try {
					JSONObject backdata = new JSONObject(result);
					// The reply must carry the string fields "iserror" and "data". "0" means
					// success, "1" means the credentials were rejected, and any other code leaves
					// the screen silent.
					back=backdata.getString("iserror");
					data=backdata.getString("data");
				} 
				  catch (JSONException e) 
					{
					 
					e.printStackTrace();
					ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
					return;
				} 
					
				if(back.equals("0")){
					try {
						// "data" is itself a JSON string holding M_ID, M_tel and M_State. If it
						// fails to parse, those fields keep their earlier values (null on a first
						// login) and are still saved.
						JSONObject datedata = new JSONObject(data);
						M_ID=datedata.getString("M_ID");
						M_tel=datedata.getString("M_tel");
						M_State=datedata.getString("M_State");
					}
					catch(JSONException e){
						e.printStackTrace();
					}
					CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
		   		    // Both branches save the session fields. They differ only in whether
		   		    // "username" keeps the account name for the next start; "user" always gets it.
		   		    if(cb.isChecked()==true)
		   		    {
		   		    SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		   		    SharedPreferences.Editor edit = sp.edit();
		   		    edit.putString("username", mUserName);
		   		    edit.putString("user", mUserName);
		   			edit.putString("M_ID", M_ID);
		   			edit.putString("M_tel", M_tel);
		   			edit.putString("M_State", M_State);
		   		    edit.putBoolean("chk", true);
		   		    edit.commit();
		  }
		   		else
		   		{
		   			SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		   			SharedPreferences.Editor edit = sp.edit();
		   			edit.putString("username", "");
			   		edit.putString("user", mUserName);
					edit.putString("M_ID", M_ID);
					edit.putString("M_tel", M_tel);
					edit.putString("M_State", M_State);
			   		edit.putBoolean("chk", false);
			   		edit.commit();
		   		}
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes the login screen from the back stack, so pressing back in
					// MainActivity does not return here.
					finish();
				}
				else if(back.equals("1"))
				{
					Common.showToast(LoginActivity.this, false, "用户名或密码错误，或账户已冻结");
				}
			} else {
				ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
			}
		}
	}

	public void startProgressDialog(){    
		// Reuses the dialog if one already exists; otherwise it builds one with the login message.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("登录中,请稍后...");
			}
		progressDialog.show(); 
		}
	    
	    
	private void stopProgressDialog(){   
		if (progressDialog != null){  
			progressDialog.dismiss();  
			progressDialog = null;
			}
		} 
	private class reg implements OnClickListener {
		@Override
		public void onClick(View v) {
			final Intent localIntent = new Intent(LoginActivity.this, SimpleReg.class);
			LoginActivity.this.startActivity(localIntent);
			return;
		}
	}		
	private class rTelClickListener implements OnClickListener {
		public void onClick(View paramView) {
			TextView mTxtSix = (TextView) findViewById(R.id.tel);
			// Dials whatever text the tel view shows; ACTION_CALL places the call directly, which
			// Android allows only with the CALL_PHONE permission.
			final Intent localIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mTxtSix.getText().toString()));
			LoginActivity.this.startActivity(localIntent);
		}
	}
}
