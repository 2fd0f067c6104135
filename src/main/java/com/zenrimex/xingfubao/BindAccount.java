/*
 * Collects a bank account to bind to the logged-in user and submits it to the AddBankInfo web
 * service. The submit button reads the spinner and six text fields and validates them in order,
 * stopping with a toast at the first failure. When all checks pass, it shows a progress dialog and
 * starts ProgressBarAsyncTask with M_ID and six values. On a success reply that task shows a
 * toast, starts ProgressBarAsyncTask1 to query hasAllFiles for the same M_ID, and finishes the
 * activity. The second task, if its own reply succeeds, writes M_State 3 to the login preferences.
 * Back finishes the screen; home opens MainActivity and finishes.
 */
package com.zenrimex.xingfubao;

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
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/AddBankInfo";
	/**
	 * Queried after a successful bind; an iserror of "0" from it sets M_State to 3.
	 */
	static final String SERVICE_URL1 ="http://"+config.domain+"/mclient/services.asmx/hasAllFiles";
	private Spinner spinner;
	private EditText editText;
	private String bank;
	private String city;
	private String fenhang;
	private String huming;
	private String province;
	private String zhanghao;
	private String zhanghao2;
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
						Intent intent = new Intent(BindAccount.this,
								MainActivity.class);
						BindAccount.this.startActivity(intent);
						BindAccount.this.finish();

					}
				});

		findViewById(R.id.reg_btn_reg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// All values are re-read from the views on every click and overwrite the
						// ones kept from the previous attempt.
						spinner = (Spinner) findViewById(R.id.Bank);
						bank = spinner.getSelectedItem().toString();//获得银行
						
						editText = (EditText) findViewById(R.id.BankProvince);
						province = editText.getText().toString();//获取省份
						
						editText = (EditText) findViewById(R.id.BankCity);
						city = editText.getText().toString();//获取城市
						
						editText = (EditText) findViewById(R.id.BankFenhang);
						fenhang = editText.getText().toString();//获取分行
						
						editText = (EditText) findViewById(R.id.BankHuming);
						huming = editText.getText().toString();//获取户名
						
						editText = (EditText) findViewById(R.id.BankZhanghao);
						zhanghao = editText.getText().toString();//获取账号
						
						editText = (EditText) findViewById(R.id.BankZhanghao2);
						zhanghao2 = editText.getText().toString();//获取账号
						
						// The first spinner entry is a placeholder; if its text matches, no bank
						// was chosen.
						if(bank.equals("请选择银行")){
							Common.normalToast(BindAccount.this, "请选择银行");
						}else if(TextUtils.isEmpty(province)){
							Common.normalToast(BindAccount.this, "开户行所在省不能为空");
						}else if(TextUtils.isEmpty(city)){
							Common.normalToast(BindAccount.this, "开户行所在市不能为空");
						}else if(TextUtils.isEmpty(fenhang)){
							Common.normalToast(BindAccount.this, "开户行分行不能为空");
						}else if(TextUtils.isEmpty(huming)){
							Common.normalToast(BindAccount.this, "开户行户名不能为空");
						}else if(TextUtils.isEmpty(zhanghao)){
							Common.normalToast(BindAccount.this, "银行账号不能为空");
						}else if(TextUtils.isEmpty(zhanghao2)){
							Common.normalToast(BindAccount.this, "请重复输入银行账号");
						}else if(!zhanghao.equals(zhanghao2)){
							Common.normalToast(BindAccount.this, "两次银行账号不一致，请重新输入");
						}else{

							SharedPreferences sharedPreferences = getSharedPreferences(
									"login", Activity.MODE_PRIVATE);
							String M_ID = sharedPreferences.getString("M_ID", "");//获取M_ID
							startProgressDialog();
							ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
							// The seven arguments map in this fixed order to params[0] through
							// params[6] in ProgressBarAsyncTask.doInBackground; the repeated
							// account number is not sent.
							asyncTask.execute(M_ID,bank,province,city,fenhang,huming,zhanghao);
						}
						
						
					}
				});
	}
	
	private void initSpinner() {
		spinner = (Spinner) findViewById(R.id.Bank);
		// Index 0 is the placeholder that the submit check compares by text, so the two must
		// change together.
		String[] cates = { "请选择银行", "中国建设银行", "中国农业银行", "工商银行", "兴业银行" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cates);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spinner.setAdapter(adapter);

	}
	public void startProgressDialog() {
		// An existing dialog is reused; stopProgressDialog sets it to null, so a later call builds
		// a new one.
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
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			
			String ret = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			String iserror = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only an iserror of "0" updates the stored state; any other value, or a parse
				// failure, leaves M_State unchanged.
				iserror = jsonObject.getString("iserror");
				if(iserror.equals("0")){
				SharedPreferences sharedPreferences = getSharedPreferences(
						"login", Activity.MODE_PRIVATE);// 保存当前活动参数
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("M_State", "3");
				editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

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
			param.put("_bank", params[1]);
			param.put("_province", params[2]);
			param.put("_city", params[3]);
			param.put("_fenhang", params[4]);
			param.put("_huming", params[5]);
			param.put("_zhanghao", params[6]);
			String ret = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog closes before parsing, so it never stays up; a JSON failure only prints
			// the stack trace and shows no toast.
			stopProgressDialog();
			String errmag = null;
			String iserror = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				// errmsg is required even on success; a reply without it throws and skips both
				// toasts.
				errmag = jsonObject.getString("errmsg");
				if(iserror.equals("0")){
					Common.normalToast(BindAccount.this, "信息提交成功");
					SharedPreferences sharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
					String M_ID = sharedPreferences.getString("M_ID", "");
					// Finishing the activity does not cancel this follow-up task, so it runs on
					// afterwards and only touches the login preferences.
					ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
					asyncTask1.execute(M_ID);
					BindAccount.this.finish();
				}else{
					Common.normalToast(BindAccount.this, errmag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
