/*
 * Shows the signed-in member's account details and offers log-out and change-password actions.
 * initView wires the header and menu buttons, fills the account line from the "login" preferences,
 * then starts ProgressBarAsyncTask. That task posts the stored M_ID to getUserInfo while a
 * progress dialog is shown, and writes the returned fields into four TextViews. The progress
 * dialog field is shared between the task callbacks and the start and stop helpers.
 */
package com.zenrimex.jinshoufu;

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

	static final String SERVICE_URL= "http://"+ config.domain +"/mclient/services.asmx/getUserInfo";
	private MyProgressDialog progressDialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_center);
		initView();
	}

	/**
	 * 初始化页面组件
	 */
	private void initView() {


		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_center));
		//隐藏首页按钮
		Button btnHome = (Button) findViewById(R.id.home_head_home);
		btnHome.setVisibility(View.GONE);
		//返回按钮事件
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		//退出登陆按钮事件
		Button btnExit = (Button) findViewById(R.id.exit);
		btnExit.setOnClickListener(new btnExitClickListener());
		//修改密码菜单事件
		RelativeLayout rChangePwd = (RelativeLayout) findViewById(R.id.update_pwd_layout);
		rChangePwd.setOnClickListener(new rChangePwdClickListener());

		SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
		String M_ID=sp.getString("M_ID","");
		String username=sp.getString("user","");
		TextView txtUsername=(TextView) findViewById(R.id.user_pos);
		// Shows the locally stored user name at once. textUsername below is the same view, so the
		// server's value replaces this text once the request succeeds.
		txtUsername.setText("用户账号："+username);

		TextView textUsername=(TextView) findViewById(R.id.user_pos);
		TextView textMname=(TextView) findViewById(R.id.user_contact);
		TextView textMlevel=(TextView) findViewById(R.id.user_post_name);
		TextView textMshangji=(TextView) findViewById(R.id.user_pos_address);
		ProgressBarAsyncTask asyncTask= new ProgressBarAsyncTask(textUsername,textMname,textMlevel,textMshangji);
		asyncTask.execute(M_ID);

	}

	/**
	 * 开始加载进度
	 */
	public void startProgressDialog() {

		//处理ProgressDialog
		if (progressDialog == null) {
			// The dialog is created lazily and reused while non-null. stopProgressDialog nulls it,
			// so the next start builds a fresh one.
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 结束加载进度
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * 异步获取用户信息
	 *
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String> {
		private TextView textUsername;
		private TextView textMname;
		private TextView textMlevel;
		private TextView textMshangji;

		public ProgressBarAsyncTask(TextView textUsername,TextView textMname,TextView textMlevel,TextView textMshangji) {
			this.textUsername=textUsername;
			this.textMname=textMname;
			this.textMlevel=textMlevel;
			this.textMshangji=textMshangji;
		}

		@Override
		protected String doInBackground(String... params) {
			//加入需要POST的数据
			Map<String,String> postMap=new HashMap<String,String>();
			// Only the member ID is posted, and an empty string is sent when none was stored.
			postMap.put("M_ID",params[0]);
			//执行请求，返回服务器响应字符串
			String result= Common.submitPostData(postMap,"utf-8",SERVICE_URL);
			return result;
		}
		@Override
		protected void onPreExecute() {
			// onPreExecute and onPostExecute run on the UI thread, so the dialog appears before
			// the request and is dismissed before parsing, even when parsing then fails.
			startProgressDialog();
		}
		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				//解析返回的用户信息并显示
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				// The "data" value is itself JSON text, so it is parsed a second time.
				JSONObject jsonObject1 = new JSONObject(data);
				String M_username =jsonObject1.getString("M_username");
				String M_name =jsonObject1.getString("M_name");
				String M_level =jsonObject1.getString("M_level");
				String M_shangji =jsonObject1.getString("M_shangji");
				// All four fields are read before any label is set, so one missing key throws and
				// leaves every label unchanged, with the preference user name still showing.
				textUsername.setText("用户账号："+M_username);
				textMname.setText("商户名称："+M_name);
				textMlevel.setText("商户类别："+M_level);
				textMshangji.setText("上级代理："+M_shangji);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}
	}

	/**
	 * 退出登陆按钮点击事件
	 *
	 */
	private class btnExitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the login screen and finishes this one, so back does not return here.
			Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 返回按钮点击事件
	 *
	 */
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UserCenterActivity.this.finish();
		}
	}
	private class rChangePwdClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserCenterActivity.this,ChangePwdActivity.class);
			startActivity(intent);
		}
	}
}
