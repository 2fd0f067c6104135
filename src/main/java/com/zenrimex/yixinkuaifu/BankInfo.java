/*
 * Shows the logged-in user's bank name, account holder and account number. onCreate builds the
 * view and then calls getBankInfo, which shows the loading dialog, reads M_ID from the "login"
 * preferences and starts ProgressBarAsyncTask. The task posts M_ID to the getBankInfo service off
 * the main thread. Its onPostExecute closes the dialog, parses the reply and fills the three text
 * views.
 */
package com.zenrimex.yixinkuaifu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfo extends Activity implements View.OnClickListener {
	/**
	 * Built once when the class loads, from config.domain as it is at that moment.
	 */
	static final String SERVICE_URL = new StringBuilder().append("http://").append(config.domain).append("/mclient/services.asmx/getBankInfo").toString();
	
	private String M_ID;
	
	private MyProgressDialog dialog = null;
	
	private Button back;
	private TextView tv_bank_name;
	private TextView tv_bank_user_name;
	private TextView tv_bank_account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getBankInfo();
		
	}
	private void setTitle() {
		TextView title = (TextView)findViewById(R.id.home_head_title);
		title.setText(R.string.bank_info);
	}
	private void getBankInfo() {
		startdialog();
		// Mode 0 is MODE_PRIVATE. With no stored login, M_ID is an empty string and is still sent.
		SharedPreferences sharedPreferences = getSharedPreferences("login",0);
		M_ID = sharedPreferences.getString("M_ID", "");
		
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(new String[] { M_ID });
	}
	private void initView() {
		setContentView(R.layout.activity_bank_info);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_user_name = (TextView) findViewById(R.id.tv_bank_user_name);
		tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		setTitle();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Reuses an existing dialog if there is one. stopProgressDialog nulls the field, so the next
	 * call creates a fresh dialog.
	 */
	public void startdialog() {
		if (dialog == null) {
			this.dialog = MyProgressDialog.createDialog(this);
			this.dialog.setMessage("正在加载中...");
		}
		this.dialog.show();
	}
	private void stopProgressDialog() {
		if (dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String requestResult = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return requestResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// These stay null if parsing fails. The catch block falls through to the setText calls
			// below, which then show empty text.
			String BankName = null;
			String BankUserName = null;
			String BankAccount = null;
			String data = "";
			String iserror = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				data = jsonObject.getString("data");
				iserror = jsonObject.getString("iserror");
				// The "data" field is itself a JSON string and is parsed before iserror is
				// checked. On the error path, errmsg is read from inside it.
				JSONObject jsonObject1 = new JSONObject(data);
				if(iserror.equals("0")){
					BankName = jsonObject1.getString("bank");
					BankUserName = jsonObject1.getString("huming");
					BankAccount = jsonObject1.getString("zhanghao");
					stopProgressDialog();
				}else {
					stopProgressDialog();
					String errMsg = jsonObject1.getString("errmsg");
					ToastUtils.showMessage(errMsg);
					// Returning here skips the setText calls, so the views keep whatever they
					// showed before.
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
		protected void onProgressUpdate(Integer... values) {

		}
	}
}
