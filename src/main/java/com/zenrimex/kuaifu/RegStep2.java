/*
 * Collects bank account details for the second registration step, checks them on the device, and
 * posts the account number to the regStep2 web service. Tapping Next copies the input fields into
 * the string fields and validates them. If they pass, it starts a RegFrameTask, which shows a
 * progress dialog while the post runs in the background. When the reply's iserror is "0", the bank
 * details are saved to the "reg" preferences and RegStep3 opens; otherwise a toast shows the
 * error.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegStep2 extends Activity {

	private EditText txtZhanghao;// 银行帐号
	private EditText txtZhanghao2;// 重复银行帐号
	private EditText txtHuming;// 银行户名
	private EditText txtFenhang;// 分行名称
	private EditText txtCity;// 开户行所在市
	private EditText txtProvince;// 开户行所在省

	/**
	 * These are copies of the input texts taken when Next is tapped; onPostExecute saves these
	 * copies rather than rereading the views, so it stores exactly what was validated.
	 */
	private String zhanghao;
	private String zhanghao2;
	private String huming;
	private String fenhang;
	private String city;
	private String province;
	private String bank;

	private String iserror;
	private String errmsg;
	/**
	 * The URL is built once, when the class loads, from config.domain.
	 */
	static final String SERVICE_URL = "https://" + config.domain
			+ "/mclient/services.asmx/regStep2";

	/**
	 * The task is kept so that onDestroy can cancel a request that is still running.
	 */
	private RegFrameTask regFrameTask = null;
	/**
	 * 进度条
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reg_step2);
		initSpinner();
		initView();
	}

	private void initSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.Bank);
		// The first entry is a placeholder; the check before submitting compares the selected text
		// with this exact string, so the two must stay identical.
		String[] cates = { "请选择银行", "中国建设银行", "中国农业银行", "工商银行", "兴业银行" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cates);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice); //这里使用默认的下拉的样式
		spinner.setAdapter(adapter);
	}

	// 初始化页面
	private void initView() {

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		Button btnNext = (Button) findViewById(R.id.reg_btn_reg2);
		btnNext.setOnClickListener(new btnNextClickListener());

		txtProvince = (EditText) findViewById(R.id.BankProvince);
		txtCity = (EditText) findViewById(R.id.BankCity);
		txtFenhang = (EditText) findViewById(R.id.BankFenhang);
		txtHuming = (EditText) findViewById(R.id.BankHuming);
		txtZhanghao = (EditText) findViewById(R.id.BankZhanghao);
		txtZhanghao2 = (EditText) findViewById(R.id.BankZhanghao2);

	}

	/**
	 * 返回按钮
	 * 
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 提交信息
	 * 
	 */
	private class btnNextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences("reg",
					Context.MODE_PRIVATE);
			String _mobile = sp.getString("M_ID", "");
			Spinner spinner = (Spinner) findViewById(R.id.Bank);
			// The bank is read before the network check, so it is updated even when no request is
			// sent.
			bank = spinner.getSelectedItem().toString();
			if (Common.CheckNetworkState(RegStep2.this, true)) {
				// 验证注册数据
				province = txtProvince.getText().toString();
				city = txtCity.getText().toString();
				fenhang = txtFenhang.getText().toString();
				huming = txtHuming.getText().toString();
				zhanghao = txtZhanghao.getText().toString();
				zhanghao2 = txtZhanghao2.getText().toString();

				boolean cancel = false;
				String errMsg = null;

				// Checks run from the account fields up to the bank, and each failure overwrites
				// errMsg, so the toast shows only the last failing check. For example, with empty
				// account fields and the placeholder bank selected, the message asks the user to
				// choose a bank.
				if (zhanghao2.equals(zhanghao) != true) {
					errMsg = "重复银行账号和银行账号不一致，请检查";
					cancel = true;
				}

				if (TextUtils.isEmpty(zhanghao2)) {
					errMsg = "请输入重复银行账号";
					cancel = true;
				}
				if (TextUtils.isEmpty(zhanghao)) {
					errMsg = "请输入银行账号";
					cancel = true;
				}

				if (TextUtils.isEmpty(huming)) {
					errMsg = "请输入银行户名";
					cancel = true;
				}

				if (TextUtils.isEmpty(fenhang)) {
					errMsg = "请输入开户行分行名称";
					cancel = true;
				}

				if (TextUtils.isEmpty(city)) {
					errMsg = "请输入开户行所在市";
					cancel = true;
				}

				if (TextUtils.isEmpty(province)) {
					errMsg = "请输入开户行所在省";
					cancel = true;
				}

				if(bank.equals("请选择银行")){
					errMsg = "请选择开户行名称";
					cancel = true;
				}
				
				if (cancel == true) {
					Common.normalToast(RegStep2.this, errMsg);
				} else {
					regFrameTask = new RegFrameTask();
					// Only the account number is handed to the task; the other fields are used
					// only when the reply arrives.
					regFrameTask.execute(zhanghao);
				}

			}

		}
	}

	/**
	 * 提交注册用户信息
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			// The account number is the only value posted, under the key "_zhanghao".
			param.put("_zhanghao", params[0]);

			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			JSONObject jsonObject;
			try {
				// A null or non-JSON result, or one missing either key, lands in the catch below;
				// the dialog is already closed, and the user stays on this page with an error
				// message.
				jsonObject = new JSONObject(result);

				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");

				// An iserror of "0" counts as success; any other value shows the server's errmsg,
				// and the user stays on this page.
				if (iserror.equals("0")) {
					SharedPreferences sp = getSharedPreferences("reg",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("regstep", "2");
					editor.putString("bank", bank);
					editor.putString("province", province);
					editor.putString("city", city);
					editor.putString("fenhang", fenhang);
					editor.putString("huming", huming);
					editor.putString("zhanghao", zhanghao);
					// commit writes synchronously, so the values are stored before RegStep3
					// starts.
					editor.commit();
					Intent intent = new Intent(RegStep2.this, RegStep3.class);
					startActivity(intent);
				} else {
					Common.showToast(RegStep2.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Common.showToast(RegStep2.this, false, "提交失败，请稍后重试");
			}
		}

	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no toast or
		// navigation happens after this activity is destroyed.
		if (regFrameTask != null && regFrameTask.isCancelled() != true)
			regFrameTask.cancel(true);
		super.onDestroy();

	}

	/**
	 * 开始进度条
	 */
	public void startProgressDialog() {
		// A dialog that already exists is reused, so repeated starts show one dialog rather than
		// stacking several.
		if (this.progressDialog == null) {
			this.progressDialog = MyProgressDialog.createDialog(this);
			this.progressDialog.setMessage("正在加载中...");
		}
		this.progressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	private void stopProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			// Clearing the field lets the next start build a fresh dialog, and it makes the second
			// call harmless when both onCancelled and onDestroy close the dialog.
			this.progressDialog = null;
		}
	}
}
