/*
 * Collects a payout bank account on the second registration screen: a bank chosen from a spinner,
 * plus province, city, branch, account holder and the account number typed twice. On Next, the
 * click listener checks the network and the fields, then starts RegFrameTask, which posts the
 * account number to the regStep2 web service off the UI thread. On a zero iserror reply, the form
 * values are saved to the "reg" preferences and RegStep3 opens; otherwise errmsg is shown. The
 * progress dialog and the running task are both torn down in onDestroy.
 */
package com.zenrimex.yixinkuaifu;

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
	
	private EditText txtProvince;
	private EditText txtCity;
	private EditText txtFenhang;
	private EditText txtHuming;
	private EditText txtZhanghao;
	private EditText txtZhanghao2;
	/*0-成功 其他错误代码 errmsg*/
	private String iserror;
	private String errmsg;
	/**
	 * These copies are filled on each Next click and read again in onPostExecute, so they hold the
	 * values that were submitted, not any later edits.
	 */
	private String bank;
	private String province;
	private String city;
	private String fenhang;
	private String huming;
	private String zhanghao;
	private String zhanghao2;
	/**
	 * The latest task is kept here only so onDestroy can cancel it.
	 */
	private RegFrameTask regFrameTask = null;
	/**
	 * A null value means no dialog is showing; startProgressDialog rebuilds it on demand.
	 */
	private MyProgressDialog progressDialog = null;
	
	/**
	 * Built once when the class loads, from whatever config.domain holds at that time.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/regStep2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reg_step2);
		initSpinner();
		initView();
	}
	
	private void initSpinner() {
		Spinner s = (Spinner)findViewById(R.id.Bank);
		// Index 0 is a prompt, not a bank; the click handler rejects it by comparing the selected
		// text to this exact string.
		String[] cates = new String[]{"请选择银行","中国建设银行","中国农业银行","工商银行","兴业银行"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,cates);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		s.setAdapter(adapter);
	}
	
	private void initView() {
		Button btnback = (Button)findViewById(R.id.home_head_back);
		btnback.setOnClickListener(new btnBackClickListener());
		Button btnnext = (Button)findViewById(R.id.reg_btn_reg2);
		btnnext.setOnClickListener(new btnNextClickListener());
		txtProvince = (EditText)findViewById(R.id.BankProvince);
		txtCity = (EditText)findViewById(R.id.BankCity);
		txtFenhang = (EditText)findViewById(R.id.BankFenhang);
		txtHuming = (EditText)findViewById(R.id.BankHuming);
		txtZhanghao = (EditText)findViewById(R.id.BankZhanghao);
		txtZhanghao2 = (EditText)findViewById(R.id.BankZhanghao2);
	}
	
	private class btnBackClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	private class btnNextClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			SharedPreferences sharedPreferences = getSharedPreferences("reg", Context.MODE_PRIVATE);
			sharedPreferences.getString("M_ID", "");
			Spinner s = (Spinner)findViewById(R.id.Bank);
			bank = s.getSelectedItem().toString();
			if(!Common.CheckNetworkState(RegStep2.this, true)) {
				return;	//如果没有网络，退出提交
			} else {
				boolean cancel = false;
				String canceltext = null;
				province = txtProvince.getText().toString();
				city = txtCity.getText().toString();
				fenhang = txtFenhang.getText().toString();
				huming = txtHuming.getText().toString();
				zhanghao = txtZhanghao.getText().toString();
				zhanghao2 = txtZhanghao2.getText().toString();
				
				// The checks run from the bottom of the form upward, and each failing check
				// overwrites canceltext, so the toast names the topmost bad field. For example, if
				// province and account number are both empty, the province message wins.
				if(!(zhanghao2.equals(zhanghao))) {
					canceltext = "重复银行账号和银行账号不一致，请检查";
					cancel = true;
				}
				if(TextUtils.isEmpty(zhanghao2)) {
					canceltext = "请输入重复银行账号";
					cancel = true;
				}
				if(TextUtils.isEmpty(zhanghao)) {
					canceltext = "请输入银行账号";
					cancel = true;
				}
				if(TextUtils.isEmpty(huming)) {
					canceltext = "请输入银行户名";
					cancel = true;
				}
				if(TextUtils.isEmpty(fenhang)) {
					canceltext = "请输入开户行分行名称";
					cancel = true;
				}
				if(TextUtils.isEmpty(city)) {
					canceltext = "请输入开户行所在市";
					cancel = true;
				}
				if(TextUtils.isEmpty(province)) {
					canceltext = "请输入开户行所在省";
					cancel = true;
				}
				if(bank.equals("请选择银行")) {
					canceltext = "请选择开户行名称";
					cancel = true;
				}
				if(cancel) {
					Common.normalToast(RegStep2.this, canceltext);
					return;
				}
				// Each valid click creates a new task and replaces the reference, so only the
				// newest one can be cancelled in onDestroy.
				regFrameTask = new RegFrameTask();
				regFrameTask.execute(zhanghao);
			}
		}
	}
	
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The account number is the only value posted, under the key "_zhanghao".
			map.put("_zhanghao", params[0]);
			String returnStr = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return returnStr;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			JSONObject jo;
			try {
				// If the reply cannot be parsed or lacks either key, the JSONException is only
				// printed, and the user stays on this screen with no message.
				jo = new JSONObject(result);
				iserror = jo.getString("iserror");
				errmsg = jo.getString("errmsg");
				if(iserror.equals("0")) {
					SharedPreferences sharedPreferences = getSharedPreferences("reg", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("regstep", "2");
					editor.putString("bank", bank);
					editor.putString("province", province);
					editor.putString("city", city);
					editor.putString("fenhang", fenhang);
					editor.putString("huming", huming);
					editor.putString("zhanghao", zhanghao);
					// commit writes synchronously, so the values are stored before RegStep3 is
					// started on the next line.
					editor.commit();
					Intent intent = new Intent(RegStep2.this, RegStep3.class);
					startActivity(intent);
				} else {
					Common.showToast(RegStep2.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) may interrupt the request; a cancelled task runs onCancelled instead of
		// onPostExecute, so it neither saves data nor navigates after the screen is gone.
		if (!(regFrameTask == null)) {
			if (!regFrameTask.isCancelled()) {
				regFrameTask.cancel(true);
			}
		}
		super.onDestroy();
	}
	
	public void startProgressDialog() {
		// The dialog is created lazily, and stopProgressDialog nulls it, so each show after a stop
		// builds a fresh dialog.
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

}
