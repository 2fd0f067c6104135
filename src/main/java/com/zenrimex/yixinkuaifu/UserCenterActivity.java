/*
 * Shows the signed-in member's profile and links to password change and logout. initView wires the
 * header and buttons and shows the username from the login preferences at once. It then starts
 * ProgressBarAsyncTask, which posts M_ID to getUserInfo behind a progress dialog and fills four
 * text views from the reply. The dialog is shared through progressDialog, which
 * startProgressDialog creates and stopProgressDialog clears.
 */
package com.zenrimex.yixinkuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends Activity {
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getUserInfo";
   private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_center);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_center));
		Button btnHome = (Button) findViewById(R.id.home_head_home);
		// Only the title and the back button of the shared header are used on this screen.
		btnHome.setVisibility(View.GONE);

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		Button btnExit = (Button) findViewById(R.id.exit);
		btnExit.setOnClickListener(new btnExitClickListener());   //退出按钮
		
		RelativeLayout rChangePwd = (RelativeLayout) findViewById(R.id.update_pwd_layout);     //修改密码按钮
		rChangePwd.setOnClickListener(new rChangePwdClickListener());
			
		SharedPreferences sp = getSharedPreferences("login", 0);
		// Both values default to empty when nothing was stored at login, so an empty M_ID still
		// goes to the service.
		String M_ID = sp.getString("M_ID", "");
		String username = sp.getString("username", "");
		
		
		TextView txtUsername = (TextView) findViewById(R.id.user_pos);
		txtUsername.setText("用户账号：" + username);
		
		// This is the same view as txtUsername (both user_pos). The preference username shown
		// above is replaced by the server's M_username once the task succeeds, and stays if it
		// fails.
		TextView textUsername = (TextView) findViewById(R.id.user_pos);
		TextView textMname = (TextView) findViewById(R.id.user_contact);
		TextView textMlevel = (TextView) findViewById(R.id.user_post_name);
		TextView textMshangji = (TextView) findViewById(R.id.user_pos_address);
		
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textUsername,textMname,textMlevel,textMshangji);
		asyncTask.execute(M_ID);   //异步获取用户信息
	}

	/**
	 * The dialog is created lazily and reused. stopProgressDialog nulls the field, so the next
	 * call builds a new one.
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
			progressDialog = null;
		}
	}
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{
		private TextView textUsername;
		private TextView textMname;
		private TextView textMlevel;
		private TextView textMshangji;
		public ProgressBarAsyncTask( TextView textUsername, TextView textMname,
				TextView textMlevel, TextView textMshangji) {
			this.textUsername = textUsername;
			this.textMname = textMname;
			this.textMlevel = textMlevel;
			this.textMshangji = textMshangji;
		}

		// onPreExecute方法用于在执行后台任务前做一些UI操作
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		// doInBackground方法内部执行后台任务,不可在此方法内修改UI
		@Override
		protected String doInBackground(String... params) {
			String str = "";			
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			
			return str;
		}

		// onProgressUpdate方法用于更新进度信息
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			

		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(String result) {
			// Closing the dialog before parsing makes it disappear even when the reply is
			// malformed and the catch only logs.
			stopProgressDialog();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// data holds a JSON document as a string, so it is parsed a second time. All four
				// getString calls run before any setText, so a missing key leaves every label
				// unchanged.
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				String M_username = jsonObject1.getString("M_username");
				String M_name = jsonObject1.getString("M_name");
				String M_level = jsonObject1.getString("M_level");
				String M_shangji = jsonObject1.getString("M_shangji");
				
				textUsername.setText("用户账号："+ M_username);
				textMname.setText("商户名称："+ M_name);
				textMlevel.setText("商户类别："+ M_level);
				textMshangji.setText("上级代理："+ M_shangji);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	private class btnExitClickListener implements View.OnClickListener{     //退出监听器
		public void onClick(View view) {
			
			// Opens the login screen and finishes only this activity. Other activities on the
			// stack are not closed here.
			Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
			UserCenterActivity.this.startActivity(intent);
			finish();
		}
	}
	
	private class btnBackClickListener implements View.OnClickListener{    //返回按钮监听器
		public void onClick(View view) {
			finish();
		}
	}
	
	private class rChangePwdClickListener implements View.OnClickListener{   //修改密码按钮监听器
		public void onClick(View view) {
			// Unlike exit, this listener leaves the profile screen open underneath
			// ChangePwdActivity.
			Intent intent = new Intent(UserCenterActivity.this, ChangePwdActivity.class);
			UserCenterActivity.this.startActivity(intent);
		}
	}
}
