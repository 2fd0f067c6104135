/*
 * Displays the bank account bound to the logged-in member. On creation it builds the view, shows a
 * loading dialog, reads M_ID from the login preferences and posts it to the getBankInfo web
 * service on a background thread. The JSON reply is parsed on the UI thread. That step dismisses
 * the dialog and either fills the bank name, account holder and account number fields or toasts
 * the server's error message.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.kuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfo extends Activity implements View.OnClickListener {

	/**
	 * Endpoint built from the shared config domain; the member id is sent to it as a form POST
	 * through Common.submitPostData.
	 */
	static final String SERVICE_URL = "https://" + config.domain
			+ "/mclient/services.asmx/getBankInfo";
	private Button back;
	private String M_ID;
	private MyProgressDialog dialog = null;
	private TextView tv_bank_name,tv_bank_user_name,tv_bank_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		
		getBankInfo();
	}

	private void setTitle() {
		((TextView) this.findViewById(R.id.home_head_title))
				.setText(R.string.bank_info);
	}

	private void getBankInfo() {
		startdialog();
		// 实例化SharedPreferences对象（参数：存储文件名称，读写方式）
		SharedPreferences mySharePreferences = getSharedPreferences("login",
				MODE_PRIVATE);

		// When no login was stored the id is an empty string, and it is still sent; the server's
		// reply decides what is shown.
		M_ID = mySharePreferences.getString("M_ID", "");

		ProgressBarAsyncTask asyncTask1 = new ProgressBarAsyncTask();
		asyncTask1.execute(M_ID);
	}

	private void initView() {
		setContentView(R.layout.activity_bank_info);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_user_name = (TextView) findViewById(R.id.tv_bank_user_name);
		tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
		
		back = (Button) this.findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		setTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			this.finish();
			break;
		default:
			break;
		}

	}

	public void startdialog() {
		// The dialog is reused while non-null; stopProgressDialog clears it, so the next start
		// creates a fresh instance.
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}

	// 停止对话框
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
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String json = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			String BankName = null;
			String BankUserName = null;
			String BankAccount = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				String iserror = jsonObject.getString("iserror");
				// data is a JSON string nested inside the reply and is parsed a second time; it
				// carries the bank fields on success and errmsg on failure.
				JSONObject jsonObject1 = new JSONObject(data);
				if (iserror.equals("0")) {
					BankName = jsonObject1.getString("bank");
					BankUserName = jsonObject1.getString("huming");
					BankAccount = jsonObject1.getString("zhanghao");
					stopProgressDialog();
				} else {
					stopProgressDialog();
					String errmsg = jsonObject1.getString("errmsg");
					ToastUtils.showMessage(errmsg);
					// Returning here leaves the three text views untouched when the server reports
					// an error.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				ToastUtils.showMessage("加载失败");
			}
			tv_bank_name.setText(BankName);
			tv_bank_user_name.setText(BankUserName);
			tv_bank_account.setText(BankAccount);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
