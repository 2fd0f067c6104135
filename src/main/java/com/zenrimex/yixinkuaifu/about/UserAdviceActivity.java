/*
 * Collects a suggestion and a contact detail from the user and posts them, with the stored member
 * ID and the app name, to the addIdea web service. The commit listener checks both fields and then
 * starts MainFrameTask. That task shows the progress dialog in onPreExecute, posts on a worker
 * thread, and parses the JSON reply on the main thread. An iserror of "0" thanks the user and
 * returns to MainActivity, and any other value shows the server's errmsg in a toast. onDestroy
 * dismisses the dialog and cancels a running task, so a late reply is not handled after the screen
 * is gone.
 */
package com.zenrimex.yixinkuaifu.about;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MainActivity;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdviceActivity extends Activity {
	/**
	 * The endpoint is fixed when the class loads, built from config.domain.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/addIdea";
	private MyProgressDialog progressDialog = null;
	private MainFrameTask mMainFrameTask = null;
	/**
	 * Written only in onPostExecute, from the server reply.
	 */
	private String iserror;
	private String errmsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the activity list kept by SysApplication.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_advice);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_advice));

		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		Button btnAdd = (Button) findViewById(R.id.advice_commit);
		btnAdd.setOnClickListener(new btnAddClick());
	}

	/**
	 * Header home button: opens MainActivity and finishes this screen, so it does not stay on the
	 * back stack.
	 */
	private class btnHistoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserAdviceActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class btnAddClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String domain = "";// 域名
			EditText txtContent = (EditText) findViewById(R.id.user_advice);
			EditText txtContact = (EditText) findViewById(R.id.user_contact);
			String content = txtContent.getText().toString().trim();
			String contact = txtContact.getText().toString().trim();

			// 检查有没有填写建议内容和联系方式
			String errMsg = null;
			boolean cancel = false;
			// Both checks always run. When both fields are empty, the contact message overwrites
			// the content message, so only "请输入您的联系方式" is shown.
			if (TextUtils.isEmpty(content)) {
				errMsg = "请输入您的宝贵建议";
				cancel = true;
			}
			if (TextUtils.isEmpty(contact)) {
				errMsg = "请输入您的联系方式";
				cancel = true;
			}

			if (cancel) {
				Common.normalToast(UserAdviceActivity.this, errMsg);
			} else {
				// 取出登录保存的会员ID
				SharedPreferences spLogin = getSharedPreferences("login",
						Activity.MODE_PRIVATE);
				// Falls back to an empty ID when no login has been stored.
				String M_ID = spLogin.getString("M_ID", "");
				// 读取设备信息
				Common.collectDeviceInfo(UserAdviceActivity.this);
				String sitename = getString(R.string.app_name);
				// 开始执行异步
				mMainFrameTask = new MainFrameTask();
				// Argument order matters, because doInBackground reads the values by position as
				// M_ID, content, contact, deviceinfo, domain and sitename.
				mMainFrameTask.execute(M_ID, content, contact, "",
						domain, sitename);
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) may interrupt the worker thread. AsyncTask then calls onCancelled instead
		// of onPostExecute, so no toast or navigation runs on a destroyed activity.
		if (mMainFrameTask != null) {
			if (!mMainFrameTask.isCancelled()) {
				mMainFrameTask.cancel(true);
			}
		}
		super.onDestroy();
	}

	/**
	 * 创建并显示加载对话框.
	 */
	public void startProgressDialog() {
		// The dialog is created lazily and reused until stopProgressDialog clears the field, after
		// which the next call builds a new one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 关闭加载对话框.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 提交用户建议
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		// 将会运行在子线程中
		@Override
		protected String doInBackground(String... params) {

			// 封装到Map里方便传递参数
			Map<String, String> param = new HashMap<String, String>();
			// 添加会员ID
			param.put("M_ID", params[0]);
			// 添加建议内容
			param.put("content", params[1]);
			// 添加联系方式
			param.put("contact", params[2]);
			// 添加设备信息
			param.put("deviceinfo", params[3]);
			// 添加域名
			param.put("domain", params[4]);
			// 添加站点名称
			param.put("sitename", params[5]);

			// A blocking network call, allowed here because doInBackground runs off the main
			// thread; the returned body becomes onPostExecute's argument.
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;

		}

		// 将会运行在主线程中
		@Override
		protected void onPreExecute() {
			UserAdviceActivity.this.startProgressDialog();
		}

		@Override
		protected void onCancelled() {
			UserAdviceActivity.this.stopProgressDialog();
			super.onCancelled();
		}

		// 将会运行在主线程中
		@Override
		protected void onPostExecute(String result) {
			UserAdviceActivity.this.stopProgressDialog();
			try {
				// Expects an object with string fields iserror and errmsg. A missing field or an
				// unparsable body throws JSONException, which is only printed, so the user stays
				// on this screen with no message.
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					Common.showToast(UserAdviceActivity.this, true, "谢谢您的反馈");
					// 跳转
					Intent intent = new Intent(UserAdviceActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Common.showToast(UserAdviceActivity.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
