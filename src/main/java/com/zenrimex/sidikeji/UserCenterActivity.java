/*
 * Shows the logged-in merchant's profile and offers back, logout and change-password actions.
 * onCreate registers the activity with SysApplication and calls initView. initView fills the
 * username from the "login" preferences at once, then starts ProgressBarAsyncTask with the stored
 * M_ID. The task shows a progress dialog, posts M_ID to getUserInfo in the background, then closes
 * the dialog and writes account, merchant name, category and parent agent into four labels.
 * startProgressDialog and stopProgressDialog share the progressDialog field, which is created on
 * demand and cleared after each dismissal.
 */
package com.zenrimex.sidikeji;

import android.app.Activity;
import android.content.Context;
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

/**
 * 用户中心
 *
 */
public class UserCenterActivity extends Activity {
	//用户中心获取用户信息的服务器地址
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getUserInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把当前activity加入栈中
		SysApplication.getInstance().addActivity(this);
		//设置界面
		setContentView(R.layout.activity_user_center);
		// Must run after setContentView, because every lookup in initView searches this layout.
		initView();
	}
	
	private void initView(){
		//设置标题
		TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_center));
		//隐藏home按钮
		Button btnHome = (Button)findViewById(R.id.home_head_home);
		btnHome.setVisibility(View.GONE);
		
		//返回按钮
		Button btnBack = (Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		//退出按钮
		Button btnExit = (Button)findViewById(R.id.exit);
		btnExit.setOnClickListener(new btnExitClickListener());
		//更新密码
		RelativeLayout rChangePwd = (RelativeLayout)findViewById(R.id.update_pwd_layout);
		rChangePwd.setOnClickListener(new rChangePwdClickListener());


		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// Falls back to "" when no login is stored, and that value is still sent to the server.
		String M_ID = sp.getString("M_ID", "");
		String username = sp.getString("username", "");
		//用户信息
		TextView txtUsername=(TextView)findViewById(R.id.user_pos);
		// Shows the locally saved name right away so the label isn't blank during the request; the
		// task later overwrites it with the server's M_username.
		txtUsername.setText("用户账号："+username);

		// Same view id as txtUsername above, so both variables refer to one label.
		TextView textUsername=(TextView)findViewById(R.id.user_pos);
		TextView textMname=(TextView)findViewById(R.id.user_contact);
		TextView textMlevel=(TextView)findViewById(R.id.user_post_name);
		TextView textMshangji=(TextView)findViewById(R.id.user_pos_address);

        // The task keeps these four labels and fills them when the reply arrives.
        ProgressBarAsyncTask task = new ProgressBarAsyncTask(textUsername,textMname,textMlevel,textMshangji);
        task.execute(M_ID);

	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView textUsername;
		private TextView textMname;
		private TextView textMlevel;
		private TextView textMshangji;
		public ProgressBarAsyncTask(TextView textUsername,TextView textMname,TextView textMlevel,TextView textMshangji){
			this.textUsername=textUsername;
            this.textMname=textMname;
            this.textMlevel=textMlevel;
            this.textMshangji=textMshangji;
		}
		@Override
		protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog stays up for the whole
            // request.
            startProgressDialog();

		}

		@Override
		protected String doInBackground(String... url) {
			// 请求服务器数据
            String string = "";
            Map<String,String> param1 = new HashMap<String,String>();
            // url[0] is the merchant ID passed in from initView.
            param1.put("M_ID", url[0]);

            string= Common.submitPostData(param1,
                    "utf-8",UserCenterActivity.SERVICE_URL);

			return string;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {
            // Stopped before parsing, so the dialog closes even when the reply is malformed.
            stopProgressDialog();

            try {
				String data="";

				JSONObject jsonObject = new JSONObject(result);
				// getString returns the data value as text whether it is a nested object or a
				// quoted JSON string, and the second parse below turns it into an object in both
				// cases.
				data = jsonObject.getString("data");


			JSONObject jsonObject1 = new JSONObject(data);

                // All four keys are required; if any is missing, getString throws before the
                // setText calls, so no label is updated.
                String M_username=jsonObject1.getString("M_username");
                String M_name=jsonObject1.getString("M_name");
                String M_level=jsonObject1.getString("M_level");
                String M_shangji=jsonObject1.getString("M_shangji");

                textUsername.setText("用户账号：" + M_username);
                textMname.setText("商户名称："+M_name);
                textMlevel.setText("商户类别："+M_level);
                textMshangji.setText("上级代理："+M_shangji);

            } catch (JSONException e) {
				// On failure the labels keep their earlier text, including the username read from
				// preferences.
				e.printStackTrace();
			}
		}



	}
	//进度对话框，进度条
	private MyProgressDialog progressDialog = null;
	/**
	 * Creates the dialog lazily on first use and reuses it while the field is non-null.
	 */
	public void startProgressDialog() {
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	// 关闭进度条对话框
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next startProgressDialog builds a fresh dialog instead of showing the
			// dismissed one.
			progressDialog = null;
		}

	}

	//退出当前账号登录
	private class btnExitClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//跳转到登录界面
			Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
			// Calling finish after startActivity removes this screen, so going back from the login
			// screen does not return to this instance.
			startActivity(intent);
			//结束当前界面
			finish();
		}
		
	}
	//后退
	private class btnBackClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
			
		}
		
	}
	//修改登录密码点击事件
	private class rChangePwdClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//跳转到修改登录密码界面
			Intent intent = new Intent(UserCenterActivity.this, ChangePwdActivity.class);
			// This screen stays on the stack, so leaving the password-change screen lands back
			// here.
			startActivity(intent);
			
		}
		
	}
}
