/*
 * Collects the bank, branch location, account holder and account number for the logged-in member
 * and submits them to the AddBankInfo service. The submit button validates the form on the UI
 * thread. ProgressBarAsyncTask then posts the values together with the M_ID from the login
 * preferences while a progress dialog is shown. On success it starts ProgressBarAsyncTask1, which
 * asks the hasAllFiles service about the same member and, when iserror is 0, stores M_State 3 in
 * the login preferences. The activity finishes right after starting that second task.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccount extends Activity {
	private String bank;
	private String province;
	private String city;
	private String fenhang;
	private String huming;
	private String zhanghao;
	private String zhanghao2;
	private Spinner spinner;
	private EditText editText;

	static final String SERVICE_URL = "https://" + config.domain
			+ "/mclient/services.asmx/AddBankInfo";
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/hasAllFiles";
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindaccount);
		initSpinner();
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BindAccount.this.finish();
					}
				});
		findViewById(R.id.home_head_home).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(BindAccount.this,
								MainActivity.class));
						BindAccount.this.finish();
					}
				});
		findViewById(R.id.reg_btn_reg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						spinner = (Spinner) findViewById(R.id.Bank);
						// The first spinner entry is a placeholder, and its text is compared below
						// to detect that no bank was chosen.
						bank = spinner.getSelectedItem().toString();
						editText = (EditText) findViewById(R.id.BankProvince);
						province = editText.getText().toString();
						editText = (EditText) findViewById(R.id.BankCity);
						city = editText.getText().toString();
						editText = (EditText) findViewById(R.id.BankFenhang);
						fenhang = editText.getText().toString();
						editText = (EditText) findViewById(R.id.BankHuming);
						huming = editText.getText().toString();
						editText = (EditText) findViewById(R.id.BankZhanghao);
						zhanghao = editText.getText().toString();
						editText = (EditText) findViewById(R.id.BankZhanghao2);
						zhanghao2 = editText.getText().toString();
						// Checks run in order and only the first failing one is toasted; for
						// example, an empty province and an empty city report only the province.
						if (bank.equals("请选择银行")) {
							Common.normalToast(BindAccount.this, "请选择银行");
						} else if (TextUtils.isEmpty(province)) {
							Common.normalToast(BindAccount.this, "开户行所在省不能为空");
						} else if (TextUtils.isEmpty(city)) {
							Common.normalToast(BindAccount.this, "开户行所在市不能为空");
						} else if (TextUtils.isEmpty(fenhang)) {
							Common.normalToast(BindAccount.this, "开户行分行不能为空");
						} else if (TextUtils.isEmpty(huming)) {
							Common.normalToast(BindAccount.this, "开户行户名不能为空");
						} else if (TextUtils.isEmpty(zhanghao)) {
							Common.normalToast(BindAccount.this, "银行账号不能为空");
						} else if (TextUtils.isEmpty(zhanghao2)) {
							Common.normalToast(BindAccount.this, "请重复输入银行账号");
						} else if (!zhanghao.equals(zhanghao2)) {
							Common.normalToast(BindAccount.this, "两次银行账号不一致，请重新输入");
						} else {
							SharedPreferences mySharePreferences = getSharedPreferences(
									"login", MODE_PRIVATE);

							String M_ID = mySharePreferences.getString(
									"M_ID", "");
							startProgressDialog();
							ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
							// Argument order must match the params indexes read in
							// ProgressBarAsyncTask.doInBackground: M_ID, bank, province, city,
							// branch, holder, account; the repeated account is not sent.
							asyncTask.execute(M_ID, bank, province, city,
									fenhang, huming, zhanghao);
						}
					}
				});
	}

	private void initSpinner() {
		spinner = (Spinner) findViewById(R.id.Bank);

		// The index 0 text must stay identical to the placeholder check in the submit handler,
		// otherwise an unchosen bank passes validation.
		String[] cates = new String[] { "请选择银行", "中国建设银行", "中国农业银行", "工商银行",
				"兴业银行" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cates);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spinner.setAdapter(adapter);

	}

	// 启动对话框
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 停止对话框
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Follow-up request started after a successful bind; its result only updates the stored member
	 * state and never touches the UI.
	 */
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String json = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				if (iserror.equals("0")) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"login", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// M_State 3 is written only when hasAllFiles returns iserror 0; any other
					// reply, or a parse failure, leaves the stored state unchanged.
					editor.putString("M_State", "3");
					editor.commit();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("_bank", params[1]);
			param.put("_province", params[2]);
			param.put("_city", params[3]);
			param.put("_fenhang", params[4]);
			param.put("_huming", params[5]);
			param.put("_zhanghao", params[6]);
			String json = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes on success, on a server error
			// and on a JSON error alike.
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// errmsg is read before iserror is checked, so a reply without that key goes to
				// the catch block even when iserror is 0.
				String errmag = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					Common.normalToast(BindAccount.this, "信息提交成功");

					// 获得SharedPreferences对象
					SharedPreferences mySharePreferences = getSharedPreferences(
							"login", MODE_PRIVATE);

					final String M_ID = mySharePreferences.getString("M_ID",
							"");

					ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
					asyncTask1.execute(M_ID);
					
					// Finishing does not wait for ProgressBarAsyncTask1; that task keeps running
					// and writes the preferences through this context after the screen closes.
					BindAccount.this.finish();
				} else {
					Common.normalToast(BindAccount.this, errmag);
				}
			} catch (JSONException e) {
				// A malformed reply only logs the stack trace; the user sees no message and stays
				// on the form.
				e.printStackTrace();
			}	
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
