/*
 * Collects bank account details for the second registration step, checks them on the device, and
 * posts the account number to a web service before moving on. A click on the next button reads the
 * spinner and six text fields into this activity's fields, validates them, and starts
 * RegFrameTask. The task shows a progress dialog, submits the data in the background, and when
 * iserror is "0" saves the details into the "reg" preferences with regstep "2" and opens RegStep3.
 * The values saved are those read at click time, not the fields' contents when the response
 * arrives.
 */
package com.zenrimex.sidikeji;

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
	 * Built once, when the class loads, from config.domain.
	 */
	static final String SERVICE_URL = "https://" + config.domain+ "/mclient/services.asmx/regStep2";
	
	
	private RegFrameTask regFrameTask = null;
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
		Spinner spinner = (Spinner)findViewById(R.id.Bank);
		//创建一个数组适配器
		String[] cates = new String[]{"请选择银行" ,"中国建设银行","中国农业银行","工商银行","兴业银行"};
		// The first entry is a placeholder, and the click handler compares the selection against
		// this exact text to detect that no bank was chosen, so the two strings must stay
		// identical.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cates);
		//设置下拉列表风格
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		//为Spinner设置数据
		spinner.setAdapter(adapter);
	}
	
	
	private void initView()
	{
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

	
	
	//注册步骤2下一步按钮点击事件
	private class btnNextClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			SharedPreferences muser = RegStep2.this.getSharedPreferences("reg", 0);
			String M_ID = muser.getString("M_ID", "");
			
			Spinner spinner = (Spinner)findViewById(R.id.Bank);
			bank = spinner.getSelectedItem().toString(); //当前选项
			
			// When the network check fails, the click ends here before any field is read or
			// validated.
			if(!Common.CheckNetworkState(RegStep2.this,true))
			{
				return;
			}
			
			province = txtProvince.getText().toString();
			city = txtCity.getText().toString();
			fenhang = txtFenhang.getText().toString();
			huming = txtHuming.getText().toString();
			zhanghao = txtZhanghao.getText().toString();
			zhanghao2 = txtZhanghao2.getText().toString();
			
			//资料验证
			boolean cancel = false;
			// The checks run from the last field up to the first, and each failing check
			// overwrites errMsg, so the toast names the top-most failing field. For example, an
			// empty province with mismatched account numbers shows only the province message. Two
			// empty account fields are equal, so the mismatch check passes and the empty-field
			// messages apply.
			String errMsg = null;
			
			if(!zhanghao2.equals(zhanghao))
			{
				errMsg = "重复银行账号和银行账号不一致，请检查";
				cancel = true;
			}
			if(TextUtils.isEmpty(zhanghao2))
			{
				errMsg = "请输入重复银行账号";
				cancel = true;
			}
			if(TextUtils.isEmpty(zhanghao))
			{
				errMsg = "请输入银行账号";
				cancel = true;
			}
			if(TextUtils.isEmpty(huming))
			{
				errMsg = "请输入银行户名";
				cancel = true;
			}
			if(TextUtils.isEmpty(fenhang))
			{
				errMsg = "请输入开户行分行名称";
				cancel = true;
			}
			if(TextUtils.isEmpty(city))
			{
				errMsg = "请输入开户行所在市";
				cancel = true;
			}
			if(TextUtils.isEmpty(province))
			{
				errMsg = "请输入开户行所在省";
				cancel = true;
			}
			if(bank.equals("请选择银行"))
			{
				errMsg = "请选择开户行名称";
				cancel = true;
			}

			if (cancel) {
				Common.normalToast(RegStep2.this, errMsg);
				return;
			} 
			else 
			{		
				regFrameTask = new RegFrameTask();
				// Only the account number is sent; the other inputs wait in fields until
				// onPostExecute saves them.
				regFrameTask.execute(new String[] {zhanghao});
			}
			
		}
		
	}
	
	private class btnBackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}

	private EditText txtProvince;
	private EditText txtCity;
	private EditText txtFenhang;
	private EditText txtHuming;
	private EditText txtZhanghao;
	private EditText txtZhanghao2;
	private String province;
	private String city;
	private String fenhang;
	private String huming;
	private String zhanghao;
	private String zhanghao2;
	private String bank;
	
	private String errmsg;
	private String iserror;
	
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling stops the task's callbacks from touching the activity after it is destroyed.
		// onCancelled then closes the dialog again, which does nothing once the dialog is null.
		if(regFrameTask != null && !regFrameTask.isCancelled())
			regFrameTask.cancel(true);
		super.onDestroy();
	}
	
	
	//显示进度条
	public void startProgressDialog() {
		// The dialog is created once and reused until stopProgressDialog clears the reference.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	//关闭进度条
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			// 关闭进度条
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// 提交数据给服务器并接收返回的结果
			Map<String,String> param = new HashMap<String,String>();
			// params[0] is the account number passed by the click handler.
			param.put("_zhanghao", params[0]);
			
			return Common.submitPostData(param, "utf-8",SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			// 显示进度条
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// 结束进度条
			stopProgressDialog();
			
			// 处理返回的结果
			try {
				// Text that is not valid JSON throws JSONException, which is only logged. The user
				// stays on this screen with the dialog already closed.
				JSONObject jsonObject = new JSONObject(result);
				
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				
				// The server's flag is compared as the string "0", not as a number.
				if(iserror.equals("0"))
				{
					//保存进度
					SharedPreferences sp = RegStep2.this.getSharedPreferences("reg", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("regstep", "2");
					editor.putString("bank",bank);
					editor.putString("province",province);
					editor.putString("city",city);
					editor.putString("fenhang",fenhang);
					editor.putString("huming",huming);
					editor.putString("zhanghao",zhanghao);
					// The repeated account number is not stored. commit writes synchronously, so
					// the progress is saved before RegStep3 starts.
					editor.commit();
					
					Intent intent = new Intent(RegStep2.this, RegStep3.class);
					RegStep2.this.startActivity(intent);
					
				}
				else
				{
					// On a server-reported error the user stays on this step and can correct the
					// input and retry.
					Common.showToast(RegStep2.this, false, errmsg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
