/*
 * Loads and shows the logged-in merchant's bank name, account holder and account number. onCreate
 * builds the views, reads M_ID from the private "login" preferences, shows a progress dialog and
 * starts ProgressBarAsyncTask, which posts M_ID to the getBankInfo service off the main thread.
 * onPostExecute parses the JSON reply, dismisses the dialog on each path and fills the three views
 * on success. The dialog field is shared between startdialog and stopProgressDialog.
 */
package com.zenrimex.zhangguanzhifu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfo extends Activity implements View.OnClickListener {

	/**
	 * The endpoint is built once from config.domain when the class is loaded.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getBankInfo";

	private String M_ID;
	private Button back;
	private TextView tv_bank_name;
	private TextView tv_bank_user_name;
	private TextView tv_bank_account;
	private MyProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getBankInfo();
	}

	private void setTitle() {
		TextView textview = (TextView) findViewById(R.id.home_head_title);
		textview.setText(R.string.bank_info);
	}

	private void getBankInfo() {
		startdialog();
		SharedPreferences sharedPreferences = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// M_ID defaults to an empty string when no login has been stored, and the request is still
		// sent with that value.
		M_ID = sharedPreferences.getString("M_ID", "");
		ProgressBarAsyncTask asyncTask1 = new ProgressBarAsyncTask();
		asyncTask1.execute(M_ID);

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
	public void startdialog(){	
		// Reuses the existing dialog if one is open; stopProgressDialog nulls the field, so the
		// next call builds a fresh one.
		if(dialog == null)
		{ 
			dialog = MyProgressDialog.createDialog(BankInfo.this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	private void stopProgressDialog()
	{
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			String BankName = null;
			String BankUserName = null;
			String BankAccount = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The reply must hold "data" and "iserror" as strings; "data" is itself JSON text,
				// parsed into a second object that also carries errmsg on failure.
				String data = jsonObject.getString("data");
				String iserror = jsonObject.getString("iserror");
				JSONObject jsonObject1= new JSONObject(data);
				// Only the exact string "0" counts as success; any other code toasts errmsg and
				// returns before the views are touched.
				if (iserror.equals("0")) {
					BankName = jsonObject1.getString("bank");
					BankUserName = jsonObject1.getString("huming");
					BankAccount = jsonObject1.getString("zhanghao");
					stopProgressDialog();
				}else {
					
					stopProgressDialog();
					ToastUtils.showMessage(jsonObject1.getString("errmsg"));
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
	}
}
