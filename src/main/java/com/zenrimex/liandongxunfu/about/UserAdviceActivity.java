/*
 * Collects a feedback text and a contact entry, checks that neither is empty, and posts them with
 * the stored member id and the app name to the addIdea service on a background task. The commit
 * button's listener starts a MainFrameTask, whose onPreExecute shows the shared progress dialog
 * and whose onPostExecute or onCancelled dismisses it. A reply whose iserror is "0" thanks the
 * user and returns to MainActivity; any other value shows errmsg. onDestroy dismisses the dialog
 * and cancels a running task, so the result handler does not run against a finished screen.
 */
package com.zenrimex.liandongxunfu.about;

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

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MainActivity;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户反馈
 * 
 * 
 */
public class UserAdviceActivity extends Activity
{
	/**
	 * Built once when the class is initialized from config.domain, so the endpoint is fixed for
	 * the life of the process.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/addIdea";
	/**
	 * Holds the most recently started submission so onDestroy can cancel it; it stays null until
	 * the first valid commit.
	 */
	private MainFrameTask mMainFrameTask = null;
	/**
	 * Both are filled from the server reply in onPostExecute, and iserror alone decides between
	 * the thanks path and showing errmsg.
	 */
	private String iserror, errmsg;
	/**
	 * Created lazily by startProgressDialog and reset to null by stopProgressDialog, so each show
	 * after a stop builds a new dialog.
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_advice);

		// Must follow setContentView, because initView looks up its views by id in that layout.
		initView();

	}

	private void initView()
	{
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_user_advice));

		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		// The header's home button goes to MainActivity and finishes this screen, while the back
		// button below only finishes it.
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		Button btnAdd = (Button) findViewById(R.id.advice_commit);
		btnAdd.setOnClickListener(new btnAddClick());
	}

	public class MainFrameTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onCancelled()
		{
			stopProgressDialog();
			super.onCancelled();
		}

		/**
		 * Runs off the main thread and reads params by position in the order member id, content,
		 * contact, device info, domain, site name; an array shorter than six throws
		 * ArrayIndexOutOfBoundsException.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			// 设置反馈参数

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]); // M_ID
			param.put("content", params[1]); // content
			param.put("contact", params[2]); // contact
			param.put("deviceinfo", params[3]); // deviceinfo
			param.put("domain", params[4]); // domain
			param.put("sitename", params[5]); // sitename

			// 提交数据
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			// The raw reply is handed unchanged to onPostExecute on the main thread.
			return result;
		}

		/**
		 * 此方法可以在主线程中更新UI（用户界面的更新，进度的更新等）
		 */
		@Override
		protected void onPreExecute()
		{
			startProgressDialog();
		}

		/**
		 * 此方法在主线程中被调用，用来显示异步处理的结果
		 */
		@Override
		protected void onPostExecute(String result)
		{
			// Dismissed before parsing, so the dialog closes even when the reply is not valid
			// JSON.
			stopProgressDialog();

			try
			{
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when iserror or errmsg is absent; that lands in
				// the catch, and the user sees no message.
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				
				if(iserror.equals("0"))
				{
					Common.showToast(UserAdviceActivity.this, true, "谢谢您的反馈");
					Intent intent = new Intent(UserAdviceActivity.this, MainActivity.class);
					UserAdviceActivity.this.startActivity(intent);
					// Finishing here removes the submitted form, so pressing back from
					// MainActivity does not return to it.
					UserAdviceActivity.this.finish();
				}
				else
				{
					Common.showToast(UserAdviceActivity.this, false, errmsg);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * 添加
	 * 
	 */
	private class btnAddClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String domain = "";
			String errMsg = null;

			EditText txtContent = (EditText) findViewById(R.id.user_advice);
			EditText txtContact = (EditText) findViewById(R.id.user_contact);
			String content = txtContent.getText().toString().trim();
			String contact = txtContact.getText().toString().trim();

			// Both checks always run, and when both fields are empty the second message overwrites
			// the first, so the user sees the contact prompt.
			boolean cancel = false;

			// Check for a valid content.
			if (TextUtils.isEmpty(content))
			{
				errMsg = "请输入您的宝贵建议";
				cancel = true;
			}

			// Check for a valid contact.
			if (TextUtils.isEmpty(contact))
			{
				errMsg = "请输入您的联系方式";
				cancel = true;
			}

			if (cancel)
			{
				Common.normalToast(UserAdviceActivity.this, errMsg);
			}
			else
			{
				// 后台运行
				SharedPreferences sharedPreferences = getSharedPreferences(
						"login", MODE_PRIVATE);
				// Falls back to the default when no M_ID was saved in the login preferences.
				String M_ID = sharedPreferences.getString("M_ID", "");
				Common.collectDeviceInfo(UserAdviceActivity.this);
				String sitename = getString(R.string.app_name);
				// A new task is made on each click because an AsyncTask executes only once; the
				// field then points at the newest one for onDestroy.
				mMainFrameTask = new MainFrameTask();
				mMainFrameTask.execute(M_ID, content, contact, "", domain,
						sitename);
			}

		}
	}

	/**
	 * 返回主页
	 * 
	 * 
	 */
	private class btnHistoryClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(UserAdviceActivity.this, MainActivity.class);
			UserAdviceActivity.this.startActivity(intent);
			UserAdviceActivity.this.finish();
		}
	}

	private class btnBackClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			UserAdviceActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		stopProgressDialog();
		// The isCancelled check skips a second cancel; cancel(true) may interrupt the worker and
		// makes completion go to onCancelled instead of onPostExecute.
		if (mMainFrameTask != null && !mMainFrameTask.isCancelled())
		{
			mMainFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	public void startProgressDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
