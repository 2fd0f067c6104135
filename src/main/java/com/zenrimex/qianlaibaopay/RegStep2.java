/*
 * Second registration screen that collects a bank from a spinner plus province, city, fenhang,
 * huming and a twice-typed zhanghao, and checks them when the next button is clicked. On valid
 * input, RegFrameTask posts only zhanghao to SERVICE_URL in the background. On a "0" iserror
 * reply, it saves all values in the "reg" preferences with regstep "2" and opens RegStep3. The
 * click listener fills the string fields that onPostExecute later saves, so these act as shared
 * state between the two. onCreate must run initSpinner and initView before any click, since the
 * listener reads the spinner and the text views.
 */
package com.zenrimex.qianlaibaopay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegStep2  extends Activity {

	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/regStep2";
	
	private String iserror;
	private String errmsg;
	/**
	 * Kept so onDestroy can cancel the running request; each valid click replaces it with a new
	 * task.
	 */
	private RegFrameTask regFrameTask = null;
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog.
	 */
	private MyProgressDialog progressDialog = null;
	
	private EditText txtProvince;
	private EditText txtCity;
	private EditText txtFenhang;
	private EditText txtHuming;
	private EditText txtZhanghao;
	private EditText txtZhanghao2;
	
	/**
	 * Snapshot of the form taken by the click listener; onPostExecute saves these values, not the
	 * current text in the views.
	 */
	private String bank;
	private String province;
	private String city;
	private String fenhang;
	private String huming;
	private String zhanghao;
	private String zhanghao2;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reg_step2);
		
		initSpinner();
		initView();
	}
	
	
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... param) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("_zhanghao", param[0]);
			String resultString = Common.submitPostData(paramsMap, "utf-8",
					SERVICE_URL);
			return resultString;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				// Malformed text or a missing "iserror" or "errmsg" key throws JSONException,
				// which is only printed, so the user sees no message.
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					SharedPreferences sp = getSharedPreferences("reg", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("regstep", "2");
					editor.putString("bank", bank);
					editor.putString("province", province);
					editor.putString("city", city);
					editor.putString("fenhang", fenhang);
					editor.putString("huming", huming);
					editor.putString("zhanghao", zhanghao);
					// commit writes synchronously, so the saved values are in place before
					// RegStep3 is started.
					editor.commit();
					Intent intent = new Intent(RegStep2.this, RegStep3.class);
					startActivity(intent);
				}else{
					Common.showToast(RegStep2.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}
	
	private class btnNextClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			SharedPreferences sp = getSharedPreferences("reg", 0);
			String M_ID = sp.getString("M_ID", "");
			Spinner spnBanks = (Spinner) findViewById(R.id.Bank);
			// Read before the network check, so bank is updated even when the check fails and
			// nothing is submitted.
			bank = spnBanks.getSelectedItem().toString();
			if (Common.CheckNetworkState(RegStep2.this, true)) {
				province = txtProvince.getText().toString();
				city = txtCity.getText().toString();
				fenhang = txtFenhang.getText().toString();
				huming = txtHuming.getText().toString();
				zhanghao = txtZhanghao.getText().toString();
				zhanghao2 = txtZhanghao2.getText().toString();

				// Checks run from the last field to the first, and each failure overwrites msg, so
				// the toast names the topmost problem. For example, with province empty and the
				// two zhanghao values different, the province message wins because its check runs
				// later.
				boolean cancel = false;
				String msg = null;
				if (!zhanghao2.equals(zhanghao)) {
					msg = "重复银行账号和银行账号不一致，请检查";
					cancel = true;
				}
				if (TextUtils.isEmpty(zhanghao2)) {
					msg = "请输入重复银行账号";
					cancel = true;
				}
				if (TextUtils.isEmpty(zhanghao)) {
					msg = "请输入银行账号";
					cancel = true;
				}
				if (TextUtils.isEmpty(huming)) {
					msg = "请输入银行户名";
					cancel = true;
				}
				if (TextUtils.isEmpty(fenhang)) {
					msg = "请输入开户行分行名称";
					cancel = true;
				}
				if (TextUtils.isEmpty(city)) {
					msg = "请输入开户行所在市";
					cancel = true;
				}
				if (TextUtils.isEmpty(province)) {
					msg = "请输入开户行所在省";
					cancel = true;
				}
				// Index 0 of the spinner is a placeholder, detected by comparing its text with
				// cates[0] from initSpinner.
				if (bank.equals(
						"请选择银行")) {
					msg = "请选择开户行名称";
					cancel = true;
				}
				if (cancel) {
					Common.normalToast(RegStep2.this, msg);
				} else {
					regFrameTask = new RegFrameTask();
					regFrameTask.execute(zhanghao);
				}
			}
		}
	}
	
	private class btnBackClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}
	
	private void initSpinner(){
		Spinner spn = (Spinner) findViewById(R.id.Bank);
		String[] cates = new String[] { "请选择银行", "中国建设银行", "中国农业银行", "工商银行", "兴业银行" };
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cates);
		ad .setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			
		spn.setAdapter(ad);
	}
	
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
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) may interrupt the background post; onCancelled then dismisses the dialog.
		if (regFrameTask != null && !regFrameTask.isCancelled()) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	public void startProgressDialog(){
		// An existing dialog is reused, and its message is set only when the dialog is created.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
	    	// Reset so the next startProgressDialog builds a new dialog.
	    	progressDialog = null;
		}
	}
	
}
