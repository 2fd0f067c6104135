/*
 * Collects a feedback message and a contact detail, checks that both are non-empty, then posts
 * them with the stored member ID and app name to the addIdea service on a background task. The
 * submit listener starts MainFrameTask. Its pre-execute and post-execute steps show and dismiss
 * the shared progress dialog, and onDestroy and onCancelled also dismiss it so it does not outlive
 * the screen. A reply whose iserror field is "0" thanks the user and returns to MainActivity; any
 * other reply shows its errmsg text.
 */
package com.zenrimex.xingfubao.about;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MainActivity;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.SysApplication;
import com.zenrimex.xingfubao.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户反馈
 */
public class UserAdviceActivity extends Activity {
	/**
	 * Built from config.domain when the class loads; requests go over plain HTTP.
	 */
	static final String SERVICE_URL = "http://" +config.domain + "/mclient/services.asmx/addIdea";

	/**
	 * Set from the last server reply in onPostExecute.
	 */
	private String iserror;
	/**
	 * The text shown in a toast when iserror is not "0".
	 */
	private String errmsg;
	/**
	 * Kept so onDestroy can cancel a submission that is still in flight.
	 */
	private MainFrameTask mMainFrameTask = null;
	private MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_advice);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_advice));

		//首页
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		//返回
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		//提交反馈
		Button btnAdd = (Button) findViewById(R.id.advice_commit);
		btnAdd.setOnClickListener(new btnAddClick());

	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no toast or
		// navigation runs against a destroyed activity.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}		

	public void startProgressDialog() {
		// Reuses a dialog that is already open; stopProgressDialog nulls the field, so the next
		// call creates a fresh one.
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
	
	//回到首页
	private class btnHistoryClickListener implements OnClickListener { 
	    public void onClick(View v) { 
	    	Intent intent = new Intent(UserAdviceActivity.this, MainActivity.class);
			UserAdviceActivity.this.startActivity(intent);
			UserAdviceActivity.this.finish();
	    } 
	}
	
	//返回
	private class btnBackClickListener implements OnClickListener { 
	    public void onClick(View v) { 
	    	UserAdviceActivity.this.finish();
	    } 
	}	
	
	//反馈
	private class btnAddClick implements OnClickListener { 
	    public void onClick(View v) { 
	    	// Sent as the domain parameter and stays empty here.
	    	String domain = "";
	    	EditText txtContent = (EditText) findViewById(R.id.user_advice);
	    	EditText txtContact = (EditText) findViewById(R.id.user_contact);
	    	
	    	String content = txtContent.getText().toString().trim();
	    	String contact = txtContact.getText().toString().trim();
	    	boolean cancel = false;
	    	String errMsg = null;
	    	
			// 输入检查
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
				SharedPreferences userInfo = getSharedPreferences("login", 0);
				// Falls back to an empty string when no member ID is saved in the login
				// preferences, and that empty value is sent as is.
				String M_ID = userInfo.getString("M_ID", "");
				
				Common.collectDeviceInfo(UserAdviceActivity.this);
				String sitename = UserAdviceActivity.this.getString(R.string.app_name);
				
				mMainFrameTask = new MainFrameTask();
				// The array order must match the indexes read in doInBackground: member ID,
				// content, contact, device info (empty), domain, site name.
				mMainFrameTask.execute(new String[]{M_ID, content, contact, "", domain, sitename});
			}
	    }
	}
	
	
	/**
	 * 异步处理
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("content", params[1]);
			param.put("contact", params[2]);
			param.put("deviceinfo", params[3]);
			param.put("domain", params[4]);
			param.put("sitename", params[5]);
			// Runs off the main thread, and whatever string Common.submitPostData returns is
			// handed to onPostExecute.
			String response = Common.submitPostData(param, "utf-8",SERVICE_URL);
			return response;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before parsing, so it disappears even when the reply cannot be
			// read.
			stopProgressDialog();
			try {
				// A reply that is not a JSON object with both iserror and errmsg falls into the
				// catch, which only logs it, so the user sees no message.
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					Common.showToast(UserAdviceActivity.this, true, "谢谢您的反馈");

					Intent intent = new Intent(UserAdviceActivity.this, MainActivity.class);
					UserAdviceActivity.this.startActivity(intent);
					UserAdviceActivity.this.finish();
				} else {
					Common.showToast(UserAdviceActivity.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
