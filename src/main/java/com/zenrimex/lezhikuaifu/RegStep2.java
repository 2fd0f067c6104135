/*
 * Collects the bank account details for the second registration step, checks them locally, posts
 * only the account number to the regStep2 service in a background task, and on success stores
 * every detail under the "reg" preferences and opens RegStep3. onCreate fills the bank spinner and
 * wires the views; the next button reads and validates the fields, then starts RegFrameTask, which
 * shows the progress dialog, posts, and parses the JSON reply. The field strings set on click are
 * read again in onPostExecute, and onDestroy cancels a running task and dismisses the dialog.
 */
package com.zenrimex.lezhikuaifu;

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
	 * Built once, when the class is initialised, from config.domain.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/regStep2";
	
	private EditText txtProvince, txtCity, txtFenhang, txtHuming, txtZhanghao, txtZhanghao2;
	
    /**
     * Filled on each next click and read again in onPostExecute to be saved, so they hold the
     * values the request was sent with.
     */
    private String bank, province, city, fenhang, huming, zhanghao, zhanghao2;

    private RegFrameTask regFrameTask = null;
	private MyProgressDialog progressDialog = null;
    /**
     * Filled from the server reply's "iserror" and "errmsg" keys.
     */
    private String iserror, errmsg;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_reg_step2);
		
		initSpinner();

        initView();
    }
	
	
	/**
	 * The first entry is a placeholder; the next click compares the selected text against it to
	 * detect that no bank was chosen.
	 */
	private void initSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.Bank);
        String[] cates = {"请选择银行", "中国建设银行", "中国农业银行", "工商银行", "兴业银行"};
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, cates);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
    }

    private void initView() {
        Button btnBack = (Button) this.findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        
        Button btnNext = (Button) this.findViewById(R.id.reg_btn_reg2);
        btnNext.setOnClickListener(new btnNextClickListener());
        
        
        txtProvince = (EditText) this.findViewById(R.id.BankProvince);
        txtCity = (EditText) this.findViewById(R.id.BankCity);
        txtFenhang = (EditText) this.findViewById(R.id.BankFenhang);
        txtHuming = (EditText) this.findViewById(R.id.BankHuming);
        txtZhanghao = (EditText) this.findViewById(R.id.BankZhanghao);
        txtZhanghao2 = (EditText) this.findViewById(R.id.BankZhanghao2);
    }

    @Override
    protected void onDestroy() {
    	stopProgressDialog();

        // cancel(true) may interrupt doInBackground; onPostExecute is then skipped and onCancelled
        // runs instead.
        if (regFrameTask != null && !regFrameTask.isCancelled()) {
    		regFrameTask.cancel(true);
    	}

        super.onDestroy();
    }

    private class btnNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SharedPreferences sp = RegStep2.this.getSharedPreferences("reg", 0);

            String yonghuming = sp.getString("M_ID", "");

            Spinner spinner = (Spinner) findViewById(R.id.Bank);
            bank=spinner.getSelectedItem().toString();
            
            // When the network check returns false, the fields are neither read nor checked and
            // nothing is sent.
            if (Common.CheckNetworkState(RegStep2.this, true)) {
            	province = txtProvince.getText().toString();
            	city = txtCity.getText().toString();
            	fenhang = txtFenhang.getText().toString();
            	huming = txtHuming.getText().toString();
            	zhanghao = txtZhanghao.getText().toString();
            	zhanghao2 = txtZhanghao2.getText().toString();

                // Later checks overwrite earlier messages, so the topmost invalid field is reported
                String errMsg = null;
            	boolean cancel = false;
            	// Example: account "123" and repeat "" first sets the mismatch message, then the
            	// empty-repeat check below replaces it, so only the empty-field message is shown.
            	if(!zhanghao2.equals(zhanghao)){
            		errMsg="重复银行账号和银行账号不一致，请检查";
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
            	// Checked last, so a missing bank choice outranks every field message.
            	if(bank.equals("请选择银行")){
            		errMsg="请选择开户行名称";
            		cancel = true;
            	}
            	if (cancel) {
                    Common.normalToast(RegStep2.this, errMsg);
            	} else {
            		// A new task is created on each valid click, replacing the reference that
            		// onDestroy cancels.
            		regFrameTask=new RegFrameTask();
        	    	// Only the account number goes to the server; the other details stay in the
        	    	// activity fields until the reply arrives.
        	    	regFrameTask.execute(zhanghao);
            	}
            }
        }
    }
    
    public class RegFrameTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			// Needed because onPostExecute, which normally dismisses the dialog, does not run
			// after cancellation.
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			// The service receives a single pair, "_zhanghao", encoded as utf-8.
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

			JSONObject jsonObject;
			try {
				// Both keys must be present: getString throws JSONException otherwise, which is
				// only printed, so no toast appears and the user stays on this screen.
				jsonObject = new JSONObject(result);
				iserror=jsonObject.getString("iserror");
				errmsg=jsonObject.getString("errmsg");

				// The string "0" means success; any other value shows the server's errmsg.
				if(iserror.equals("0")) {
					SharedPreferences sp = RegStep2.this.getSharedPreferences("reg", 0);
					SharedPreferences.Editor editor=sp.edit();
					// Records that step 2 is done, alongside the bank details.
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
					RegStep2.this.startActivity(intent);
				} else {
					Common.showToast(RegStep2.this, false, errmsg);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
    }

    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    
    public void startProgressDialog(){
    	// Created lazily and reused while it exists.
    	if (progressDialog == null){
    		progressDialog = MyProgressDialog.createDialog(this);
    		progressDialog.setMessage("正在加载中...");
    	}
    	progressDialog.show();
    }
    
    private void stopProgressDialog(){
    	if (progressDialog != null){
    		progressDialog.dismiss();
    		// Cleared so a later start builds a new dialog and a repeated stop does nothing.
    		progressDialog = null;
     	}
    }
}
