/*
 * Shows the logged-in member's bank details. It reads M_ID from the "login" preferences and posts
 * it to the getBankInfo service on an AsyncTask. onPostExecute parses the JSON reply and fills the
 * bank name, account holder and account number views. A loading dialog is shown before the request
 * and dismissed in every branch of the result handling.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfo extends Activity implements View.OnClickListener {
    private TextView tv_bank_name;
    private TextView tv_bank_user_name;
    private TextView tv_bank_account;
    private String M_ID;
    private Button back;
    /**
     * The service address is fixed when the class loads, from config.domain.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getBankInfo";
    private MyProgressDialog dialog = null;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first: it sets the layout and the view fields that onPostExecute
        // writes into.
        initView();
        getBankInfo();
    }
//  设置标题
    private void setTitle() {
    	TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.bank_info);
    }
  
    
    
  
//  获得银行卡信息
    private void getBankInfo() {
    	startdialog();
    	SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
        // If no M_ID is stored, an empty string is sent and the server's reply decides the
        // outcome.
        M_ID=sp.getString("M_ID","");
    	ProgressBarAsyncTask asyncTask1 = new ProgressBarAsyncTask();
    	asyncTask1.execute(new String[]{M_ID});
    }
   
//    初始化页面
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
                BankInfo.this.finish();
                break;
        }
    }
    //   启动加载中对话框
    public void startdialog(){
	      // The dialog is created once and reused, and stopProgressDialog sets it back to null so
	      // the next call builds a new one.
	      if (dialog==null){
	    	  dialog=MyProgressDialog.createDialog(this);
	    	  dialog.setMessage("正在加载中...");
	    	  }
	  
	    	  dialog.show();
     }
    	  
     //    结束加载中对话框
     private void stopProgressDialog() {
 	    if (dialog != null) {
 	        dialog.dismiss();
 	        dialog = null;
 	    }
     }
    
    public class ProgressBarAsyncTask extends  AsyncTask<String,Integer,String>{
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... string) {
        	Map<String, String> param = new HashMap<String, String>();
    		param.put("M_ID", string[0]);
    		
    		// Runs on the worker thread and hands the raw reply string to onPostExecute on the UI
    		// thread.
    		String resultJson = Common.submitPostData(param, "utf-8",SERVICE_URL);
            return resultJson;
        }

        
        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(String result) {
            String jsonObj =result;
            String BankName=null;
            String BankUserName=null;
            String BankAccount=null;
            try {
                // The reply must have "iserror" and "data". "data" is read as a string and parsed
                // again, so it may be a nested object or JSON text in a string.
                JSONObject jsonObject = new JSONObject(jsonObj);
                String data=jsonObject.getString("data");
                String iserror=jsonObject.getString("iserror");
                JSONObject jsonObject1 = new JSONObject(data);
                // Any value other than "0" shows the inner errmsg and returns before the views are
                // touched. For example, iserror "1" leaves the three fields showing what they had.
                if(!iserror.equals("0")){
                	stopProgressDialog();
                	ToastUtils.showMessage(jsonObject1.getString("errmsg"));
                	return;
                }
                
                // bank, huming and zhanghao become the bank name, account holder and account
                // number shown below.
                BankName=jsonObject1.getString("bank");
                BankUserName=jsonObject1.getString("huming");
                BankAccount=jsonObject1.getString("zhanghao");
                 stopProgressDialog();
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                ToastUtils.showMessage("加载失败");
            }
            tv_bank_name.setText(BankName);
            tv_bank_user_name.setText(BankUserName);
            tv_bank_account.setText(BankAccount);
        }
    }
}
