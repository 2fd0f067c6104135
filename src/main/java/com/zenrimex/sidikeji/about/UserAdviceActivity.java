/*
 * Collects a feedback message and a contact text from the user and posts them to the addIdea
 * service. The submit listener checks both fields, reads M_ID from the "login" preferences and
 * starts MainFrameTask with six positional strings. The task's doInBackground maps those strings
 * to form fields by index, so the argument order in execute must match it. A progress dialog is
 * shown from onPreExecute until a result or a cancellation arrives. A JSON reply whose iserror is
 * "0" sends the user to MainActivity and closes this screen.
 */
package com.zenrimex.sidikeji.about;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MainActivity;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;
import com.zenrimex.sidikeji.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *用户反馈
 */
public class UserAdviceActivity extends Activity {

	// 服务器返回状态值
	private String iserror;
	// 服务器返回错误信息
	private String errmsg;

	/**
	 * Kept so that onDestroy can cancel a submission that is still running; each new submit
	 * replaces it.
	 */
	private MainFrameTask mMainFrameTask = null;

	// 进度条
	private MyProgressDialog progressDialog = null;
	// 正式的URL
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/addIdea";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_advice);
		// initView looks up views in the layout, so it must run after setContentView or every
		// lookup returns null.
		initView();
	}

	private void initView() {
		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_advice));

		// 历史按钮
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		// Despite the history label, this listener opens MainActivity and closes this screen.
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		// 返回上一层按钮
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		// 添加
		Button btnAdd = (Button) findViewById(R.id.advice_commit);
		btnAdd.setOnClickListener(new btnAddClick());
	}

	/**
	 * 添加按钮事件
	 * 
	 */
	private class btnAddClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// M_ID,content,contact,deviceinfo,domain,sitename
			// domain和deviceinfo先不传
			String M_ID;
			String deviceinfo = "";
			String domain = "";
			String sitename;
			EditText txtContent = (EditText) findViewById(R.id.user_advice);
			EditText txtContact = (EditText) findViewById(R.id.user_contact);

			// Trimming means input made only of spaces counts as empty.
			String content = txtContent.getText().toString().trim();
			String contect = txtContact.getText().toString().trim();

			boolean cancel = false;
			String errMsg = null;

			if (TextUtils.isEmpty(content)) {
				errMsg = "请输入您的宝贵建议";
				cancel = true;
			}
			// The contact check runs second, so when both fields are empty the contact message
			// overwrites the advice message and is the one shown.
			if (TextUtils.isEmpty(contect)) {
				errMsg = "请输入您的联系方式";
				cancel = true;
			}

			if (cancel) {
				// common插件
				Common.normalToast(UserAdviceActivity.this, errMsg);
			} else {
				// 获取登录时保存的信息
				SharedPreferences login = getSharedPreferences("login", Activity.MODE_PRIVATE);// 获取存入的数据
				// An empty string is sent as M_ID when no login has been saved.
				M_ID = login.getString("M_ID", "");
				Common.collectDeviceInfo(UserAdviceActivity.this);
				sitename=getString(R.string.app_name);
				
				// 调用服务器
				mMainFrameTask = new MainFrameTask();
				// The argument order is the contract with doInBackground, which reads params[0] to
				// params[5] as M_ID, content, contact, deviceinfo, domain and sitename; deviceinfo
				// and domain are sent as empty strings here.
				mMainFrameTask.execute(M_ID, content, contect, deviceinfo, domain, sitename);
			}
		}
	}

	/**
	 * 头部事件
	 * 
	 */
	// 历史按钮
	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserAdviceActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// 返回上一层按钮
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps the dialog from outliving the activity window it is attached to.
		stopProgressDialog();
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			// After cancelling, onCancelled runs instead of onPostExecute, so a late reply cannot
			// toast or start MainActivity once this screen is gone; cancel(true) also interrupts
			// the background thread.
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * service接口调用
	 * 
	 * 
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// The form field names are the service's parameter names, and the values come by
			// position from execute.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("content", params[1]);
			param.put("contact", params[2]);
			param.put("deviceinfo", params[3]);
			param.put("domain", params[4]);
			param.put("sitename", params[5]);

			// Runs on the worker thread, so the blocking POST does not stall the UI; the reply
			// text is handed unchanged to onPostExecute.
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes even when the reply is not
			// valid JSON.
			stopProgressDialog();
			// 获取从服务器返回的json串
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);

				// getString throws JSONException when a key is missing, which jumps to the catch
				// and shows no toast at all.
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				// Only the exact string "0" counts as success; for example
				// {"iserror":"0","errmsg":""} thanks the user and returns to MainActivity, while
				// {"iserror":"1","errmsg":"x"} toasts x and keeps the form filled so the user can
				// try again.
				if (iserror.equals("0")) {
					// 将当前Activity的实例传过去
					Common.showToast(UserAdviceActivity.this, true, "谢谢您的反馈");
					// 跳转至MainActivity
					Intent intent = new Intent(UserAdviceActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Common.showToast(UserAdviceActivity.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			// Handles the cancel from onDestroy; stopProgressDialog does nothing here because
			// onDestroy has already cleared the dialog.
			stopProgressDialog();
			super.onCancelled();
		}
	}

	// 开始加载
	public void startProgressDialog() {
		// The dialog is created lazily, and stopProgressDialog nulls the field, so each later
		// start builds a fresh dialog.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 停止加载
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes a second stop call do nothing and lets the next start
			// create a new dialog.
			progressDialog = null;
		}
	}
}
