/*
 * Loads and shows the bank account bound to the logged-in member. onCreate inflates the layout
 * first, then starts the request. The request reads M_ID from the "login" preferences, shows a
 * shared progress dialog and posts the ID to the getBankInfo service on a background task. The
 * JSON reply is parsed on the UI thread, the dialog is dismissed, and the bank name, account
 * holder and account number are written into three text views. The dialog field is shared by
 * startdialog and stopProgressDialog.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.jinshoufu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfo extends Activity implements View.OnClickListener {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because onPostExecute writes into the text views it binds.
		initView();
		getBankInfo();

	}

	private String M_ID;
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getBankInfo";

	private void setTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(R.string.bank_info);
	}
	//启动MyProgressDialog进度条对话框
	private void getBankInfo() {
		startdialog();
		// If no M_ID is stored, an empty string is sent.
		M_ID = getSharedPreferences("login", MODE_PRIVATE).getString("M_ID", "");
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(M_ID);
		
	}

	private TextView tv_bank_name;
	private TextView tv_bank_user_name;
	private TextView tv_bank_account;

	private Button back;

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
		}
	}
	private MyProgressDialog dialog = null;// 把dialog变成类的变量，这样在类的所有方法中都可以使用

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			String BankName = null;
			String BankUserName = null;
			String BankAccount = null;

			try {
				// The reply's "data" value is itself a JSON string and is parsed a second time.
				// Because it is parsed before iserror is checked, an error reply must also carry a
				// data object that holds "errmsg".
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				String iserror = jsonObject.getString("iserror");
				JSONObject jsonObject1 = new JSONObject(data);
				if (iserror.equals("0")) {
					BankName = jsonObject1.getString("bank");
					BankUserName = jsonObject1.getString("huming");
					BankAccount = jsonObject1.getString("zhanghao");
					stopProgressDialog();
					
				} else {
					stopProgressDialog();
					ToastUtils.showMessage(jsonObject1.getString("errmsg"));
					// Returning here leaves the text views untouched when the server reports an
					// error.
					return;

				}
			} catch (JSONException e) {

				e.printStackTrace();
				stopProgressDialog();
				ToastUtils.showMessage("加载失败");
			}
			// After a JSONException the code falls through to this point. Each field gets the
			// value read before the failure, or null if it was never read.
			tv_bank_name.setText(BankName);
			tv_bank_user_name.setText(BankUserName);
			tv_bank_account.setText(BankAccount);
			
		}

	}

	public void startdialog() {// 定义方法用来启动对话框
		// Reusing an existing dialog avoids creating a second one if the method is called again
		// before it is dismissed.
		if (dialog == null) { // 当dialog为空时再创建MyProgressDialog实例就会避免重复创建
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();

	}

	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field means the next startdialog call builds a fresh dialog.
			dialog = null;
		}
	}
}
