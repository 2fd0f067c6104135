/*
 * Collects bank account details for the second registration step, validates them on the device,
 * and posts only the account number to the regStep2 service on a background task. The click
 * handler copies the inputs into the activity's fields. If the reply's iserror is "0",
 * onPostExecute saves those fields under the "reg" preferences and opens RegStep3. A progress
 * dialog is shown in onPreExecute and dismissed when the task completes, is cancelled, or the
 * activity is destroyed.
 */
package com.zenrimex.wulianzhifu;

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

/**
 * 注册第二步
 * 显示第二步界面
 */
public class RegStep2 extends Activity {
	/**
	 * Built from config.domain when the class loads; the task posts form data to this address.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/regStep2";//第二步数据接口地址
	private RegFrameTask regFrameTask = null;//第二步异步对象
	private MyProgressDialog progressDialog = null;
	private EditText txtProvince,txtCity,txtFenhang,txtHuming,txtZhanghao,txtZhanghao2;
	/**
	 * Filled from the JSON reply in onPostExecute.
	 */
	private String iserror,errmsg;//接口返回参数
	/**
	 * Set by the click handler before the task starts and read back by onPostExecute, so they must
	 * be assigned before execute is called.
	 */
	private String bank,province,city,fenhang,huming,zhanghao,zhanghao2;//注册参数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);//注册到应用的Activity列表
		this.setContentView(R.layout.activity_reg_step2);
		initSpinner();//初始化spinner
		initView();//初始化页面控件
	}
	/**
	 * 初始化spinner选择框
	 */
	private void initSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.Bank);
		 
	      //银行选项
	    String[] cates = new String[]{"请选择银行", "中国建设银行", "中国农业银行", "工商银行", "兴业银行"};
	 
	    // The first entry is a prompt, not a bank; the click handler compares against this exact
	    // text to detect no choice, so both strings must change together.
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	                            android.R.layout.simple_spinner_item, cates);
	  
	    // 设置下拉列表的风格
	    adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
	    //将adapter 添加到spinner中
	    spinner.setAdapter(adapter);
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

	private class btnNextClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			boolean cancel = false;
			String errMsg = null;
			
			Context ctx = RegStep2.this;
			SharedPreferences sp = ctx.getSharedPreferences("reg",Context.MODE_PRIVATE);
			String M_ID = sp.getString("M_ID", "");
			
			Spinner spinner = (Spinner) RegStep2.this.findViewById(R.id.Bank);
			// The displayed bank name is used and later stored as-is.
			bank = spinner.getSelectedItem().toString();
			
			// When this check fails, no input is read and no request is sent.
			boolean isNetReady = Common.CheckNetworkState(RegStep2.this,true);//检查网络状态
			
			if(isNetReady) {
				province = txtProvince.getText().toString();
				city = txtCity.getText().toString();
				fenhang = txtFenhang.getText().toString();
				huming = txtHuming.getText().toString();
				zhanghao = txtZhanghao.getText().toString();
				zhanghao2 = txtZhanghao2.getText().toString();
				
				//判断注册信息
				if(!zhanghao2.equals(zhanghao)) {
					cancel = true;
					errMsg = "重复银行账号和银行账号不一致，请检查";
				}
				if(TextUtils.isEmpty(zhanghao2)) {
					cancel = true;
					errMsg = "请输入重复银行账号";
				}
				if(TextUtils.isEmpty(zhanghao)) {
					cancel = true;
					errMsg = "请输入银行账号";
				}
				
				if(TextUtils.isEmpty(huming)) {
					cancel = true;
					errMsg = "请输入银行户名";
				}
				
				if(TextUtils.isEmpty(fenhang)) {
					cancel = true;
					errMsg = "请输入开户行分行名称";
				}
				
				if(TextUtils.isEmpty(city)) {
					cancel = true;
					errMsg = "请输入开户行所在市";
				}
				
				if(TextUtils.isEmpty(province)) {
					cancel = true;
					errMsg = "请输入开户行所在省";
				}
				
				if(bank.equals("请选择银行")) {
					cancel = true;
					errMsg = "请选择开户行名称";
				}
				
				if(cancel) {
					Common.normalToast(RegStep2.this, errMsg);
				} else {
					regFrameTask = new RegFrameTask();
					// The account number is the only value passed to the task.
					regFrameTask.execute(new String[] {zhanghao});
				}
			}
		}
	}

	private class btnBackClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so preferences are
		// not written and RegStep3 is not started for a destroyed activity.
		if(regFrameTask!=null && ! regFrameTask.isCancelled()) {
			regFrameTask.cancel(true);
		}
		super.onDestroy();
	}
	
	
    //定义异步调用类
	public class RegFrameTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			 Map<String, String> param = new HashMap<String, String>();
	         // Sent as a single form field named _zhanghao, with "utf-8" passed as the charset.
	         param.put("_zhanghao", params[0]);         
	         String result = Common.submitPostData(param, "utf-8", SERVICE_URL);	         
			 return result;
		}
		@Override
        protected void onPreExecute() {
			startProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
        	stopProgressDialog();
            //JSON数据解析
    		JSONObject jsonObject;
    		try {
    			// A reply that is not a JSON object, or that lacks iserror or errmsg, throws
    			// JSONException. The exception is only printed, so the user sees no message and
    			// stays on this step.
    			jsonObject = new JSONObject(result);
    			iserror = jsonObject.getString("iserror");
    			errmsg = jsonObject.getString("errmsg");
    			// Any iserror value other than "0" counts as failure and shows the server's
    			// errmsg.
    			if(iserror.equals("0")) {
    				//成功，跳转到第三步
    				SharedPreferences sp = getSharedPreferences("reg", android.content.Context.MODE_PRIVATE);
		    		SharedPreferences.Editor editor = sp.edit();
		    		// Marks step two as done; the repeated account number zhanghao2 is not saved.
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
		            //启动
		            RegStep2.this.startActivity(intent);
    			} else {
    				//失败
    				Common.showToast(RegStep2.this, false, errmsg);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
        }
        
        @Override
        protected void onCancelled() {
        	stopProgressDialog();
            super.onCancelled();
        }
		
	}
	
	public void startProgressDialog() {
		// The dialog is created lazily and reused while it exists; stopProgressDialog clears it,
		// so the next call builds a new one.
		if(progressDialog==null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

    private void stopProgressDialog(){
    	// Does nothing when no dialog exists, which lets onPostExecute, onCancelled and onDestroy
    	// all call it.
    	if(progressDialog != null){
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }
}
