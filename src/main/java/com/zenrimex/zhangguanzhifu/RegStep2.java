/*
 * Collects the bank account details for the second registration step, checks them on the device,
 * and posts the account number to the regStep2 web service on a background task. The click
 * listener copies the form into the activity's fields, and onPostExecute later reads those same
 * fields to save them. If the reply's iserror is "0", the details go into the "reg" preferences
 * and RegStep3 is opened; otherwise the server's errmsg is shown. The progress dialog is shown
 * before the request and dismissed after the reply, on cancel, or on destroy.
 */
package com.zenrimex.zhangguanzhifu;

import android.app.Activity;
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
	/**
	 * Filled by the next-button listener and read again in onPostExecute, so they hold the values
	 * that were submitted.
	 */
	private String province, city, fenhang, huming, zhanghao, zhanghao2, bank;			// 表单中所填写的内容

	/**
	 * Set from the server's JSON reply; the listener's local errmsg shadows this field.
	 */
	private String iserror, errmsg;
	private RegFrameTask regFrameTask = null;
	private MyProgressDialog progressDialog = null;
	static final String SERVICE_URL = "https://" + config.domain + "/mclient/services.asmx/regStep2";
	
	private EditText txtProvince, txtCity, txtFenhang, txtHuming, txtZhanghao, txtZhanghao2;		// 输入框


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); 		// 堆栈管理
		setContentView(R.layout.activity_reg_step2);

		initSpinner();					// 银行选择框
		initView();						// 初始化 界面
	}

	private void initSpinner() {		// 银行选择框
		// 初始化 银行 下拉选择框
		Spinner cateSpinner = (Spinner) findViewById(R.id.Bank);
		// 初始化 下拉框数据
		String[] cates = new String[] { "请选择银行", "中国建设银行", "中国农业银行", "工商银行", "兴业银行" };
		// 初始化适配器
		ArrayAdapter<String> cateAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cates);
		// 下拉样式
		cateAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		cateSpinner.setAdapter(cateAdapter);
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

	/**
	 * Runs one request per click; params[0] is the account number.
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			startProgressDialog();
		}

		/**
		 * Keys iserror and errmsg must both be present; a missing key or malformed text throws
		 * JSONException, which is only printed, so the user sees no message.
		 */
		protected void onPostExecute(final String result) {
			stopProgressDialog();
			
			// 解析服务端返回结果
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")){
					// 跳转到注册步骤3
					// (1) 将当前状态 写入到 本地配置文件中
					SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
		            SharedPreferences.Editor editor = sp.edit();
		            // Marks step 2 as done, next to the details the user entered, for later
		            // registration steps that read the "reg" preferences.
		            editor.putString("regstep", "2");
		            editor.putString("bank", bank);
		            editor.putString("province", province);		// 开户行 所在省
		            editor.putString("city", city);				// 开户行 所在市, 地级市
		            editor.putString("fenhang", fenhang);		// 开户行 分行名称
		            editor.putString("huming", huming);			// 银行 户名
		            editor.putString("zhanghao", zhanghao);		// 银行 账号
		            editor.commit();	
		            // (2) 执行 注册步骤3          
		            Intent intent = new Intent(RegStep2.this,RegStep3.class);
			        startActivity(intent);					
				}else{
					Common.showToast(RegStep2.this, false, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}

		/**
		 * Fires instead of onPostExecute after cancel(), such as from onDestroy, so the dialog is
		 * still dismissed here.
		 */
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// 1, 将参数 拆分出来
			String _zhanghao = params[0];
			// 2, 调用服务端接口， 并取得结果
			Map<String, String> param = new HashMap<String, String>();
			param.put("_zhanghao", _zhanghao);	
			// Returns the raw response text, which onPostExecute parses as JSON.
			String strResult = Common.submitPostData(param, "utf-8",SERVICE_URL);
			return strResult;
		}
	}

	// ==============     基础方法区域     ================================ 
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Stops a request still in flight so no reply is handled after this activity is gone.
		if ((regFrameTask != null) && (!regFrameTask.isCancelled())) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	// 开始查询对话框
	public void startProgressDialog() {
		// Reuses an open dialog; because stopProgressDialog nulls the field, the next request
		// builds a new one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 结束查询对话框
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// ========================== 控件绑定事件 ======================================
		// 注册步骤2提交按钮
		private class btnNextClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {			
				SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
				String M_ID = sp.getString("M_ID", "");								// 读出 注册步骤1所返回的会员编号
				Spinner cateSpinner = (Spinner) findViewById(R.id.Bank);
				// Index 0 is the placeholder "请选择银行", so the default selection fails the bank
				// check below.
				bank = cateSpinner.getSelectedItem().toString();						// 选择的银行
		        
		        // When this returns false, the click does nothing more.
		        if (Common.CheckNetworkState(RegStep2.this, true)){	// 判断网络是否连接
			        province = txtProvince.getText().toString();
			        city = txtCity.getText().toString();
			        fenhang = txtFenhang.getText().toString();
			        huming = txtHuming.getText().toString();
			        zhanghao = txtZhanghao.getText().toString();
			        zhanghao2 = txtZhanghao2.getText().toString();
					
					// 表单输入验证
					boolean cancel = false;
					String errmsg = null;
					// The checks run from the bottom field up, and each failure overwrites errmsg,
					// so the message shown is for the topmost bad field. For example, with the
					// province empty and the two account numbers different, the mismatch message
					// is set first, then replaced by the province message.
					if (!zhanghao2.equals(zhanghao)){
						cancel = true;
						errmsg = "重复银行账号和银行账号不一致，请检查";
					}
					if (TextUtils.isEmpty(zhanghao2)){
						cancel = true;
						errmsg = "请输入重复银行账号";
					}
					if (TextUtils.isEmpty(zhanghao)){
						cancel = true;
						errmsg = "请输入银行账号";
					}
					if (TextUtils.isEmpty(huming)){
						cancel = true;
						errmsg = "请输入银行户名";
					}
					if (TextUtils.isEmpty(fenhang)){
						cancel = true;
						errmsg = "请输入开户行分行名称";
					}
					if (TextUtils.isEmpty(city)){
						cancel = true;
						errmsg = "请输入开户行所在市";
					}
					if (TextUtils.isEmpty(province)){
						cancel = true;
						errmsg = "请输入开户行所在省";
					}
					if (bank.equals("请选择银行")){
						cancel = true;
						errmsg = "请选择开户行名称";
					}			
		        
					// Only one message is shown, even when several fields fail.
					if (cancel) {
						Common.normalToast(RegStep2.this, errmsg);
					}else {
						// 输入验证通过，提交表单数据到服务器
						regFrameTask = new RegFrameTask();
						// Only the account number is sent; the other fields are kept locally and
						// saved after a success reply.
						regFrameTask.execute(new String[] { zhanghao });							
						return;
					}
		        }
			}
		}

		// 返回按钮
		private class btnBackClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Closes this step and returns to the previous screen in the stack.
				finish();
			}
		}	
}
