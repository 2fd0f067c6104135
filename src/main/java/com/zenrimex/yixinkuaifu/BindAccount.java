/*
 * Binds a settlement bank card through a form with a bank spinner and six text fields. On submit,
 * the first failing check shows a toast. Otherwise M_ID and the six values go to the AddBankInfo
 * service. When that service reports success, the screen starts a second request to hasAllFiles
 * and finishes at once. If that second reply also has iserror "0", M_State "3" is written into the
 * "login" preferences.
 */
package com.zenrimex.yixinkuaifu;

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

/**
 * 描述：绑定结算卡 
 */
public class BindAccount extends Activity {
	/**
	 * Endpoint that stores the bank details.
	 */
	static final String SERVICE_URL = new StringBuilder().append("http://")
			.append(config.domain).append("/mclient/services.asmx/AddBankInfo")
			.toString();
	/**
	 * Endpoint queried after a successful bind. Its success sets M_State.
	 */
	static final String SERVICE_URL1 = new StringBuilder().append("http://")
			.append(config.domain).append("/mclient/services.asmx/hasAllFiles")
			.toString();
	private MyProgressDialog progressDialog=null;
	private Spinner spinner;
	/**
	 * Hold the values from the most recent submit click and are overwritten on each click.
	 */
	private String city,province,fenhang,bank,huming,zhanghao,zhanghao2;
	private EditText editText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindaccount);
		initSpinner();
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindAccount.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.reg_btn_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner = (Spinner) findViewById(R.id.Bank);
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
				
				// Compares against the spinner's first entry by text, so this string must match
				// cates[0] in initSpinner.
				if(bank.equals("请选择银行")){
					Common.normalToast(BindAccount.this, "请选择银行");
		        } else if(TextUtils.isEmpty(province)){
		        	Common.normalToast(BindAccount.this, "开户行所在省不能为空");
		        } else if(TextUtils.isEmpty(city)){
		        	Common.normalToast(BindAccount.this, "开户行所在市不能为空");
		        } else if(TextUtils.isEmpty(fenhang)){
		        	Common.normalToast(BindAccount.this, "开户行分行不能为空");
		        } else if(TextUtils.isEmpty(huming)){
		        	Common.normalToast(BindAccount.this, "开户行户名不能为空");
		        } else if(TextUtils.isEmpty(zhanghao)){
		        	Common.normalToast(BindAccount.this, "银行账号不能为空");
		        } else if(TextUtils.isEmpty(zhanghao2)){
		        	Common.normalToast(BindAccount.this, "请重复输入银行账号");
		        } else if(!zhanghao.equals(zhanghao2)){
		        	Common.normalToast(BindAccount.this, "两次银行账号不一致，请重新输入");
		        } else{
		        	SharedPreferences sharedPreferences = getSharedPreferences(
							"login", MODE_PRIVATE);
					String M_ID = sharedPreferences.getString("M_ID", "");
					startProgressDialog();
					ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
					// The order of these values must match the indices read in doInBackground, for
					// example index 6 becomes _zhanghao.
					asyncTask.execute(new String[] { M_ID, bank, province, city, fenhang, huming, zhanghao });
		       }
			}
		});
	}
	private void initSpinner() {
		spinner = (Spinner) findViewById(R.id.Bank);  
		//定义一个数组  
        String[] cates = {"请选择银行", "中国建设银行", "中国农业银行", "工商银行", "兴业银行"};  
        //为Spiner定义一个Adapter来包装数据  
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cates);  
        //设置下拉列表中条目的布局  
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);  
        //将适配器添加到Spiner中  
        spinner.setAdapter(adapter); 
	}
	public void startProgressDialog() {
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
	
	/**
	 * Posts the bank details and, on success, chains the status check in ProgressBarAsyncTask1.
	 */
	public class ProgressBarAsyncTask extends
	AsyncTask<String, Integer, String> {
    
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
        String requestResult = Common.submitPostData(param, "utf-8",
                SERVICE_URL);
        return requestResult;
      }
    
   @Override
   protected void onPostExecute(String result) {
	   // The dialog is closed before parsing, so it goes away even when the reply is not valid
	   // JSON.
	   stopProgressDialog();
       try {
           JSONObject jsonObject = new JSONObject(result);
           String iserror = jsonObject.getString("iserror");
           // errmsg is read even on success. If the key is missing, JSONException is thrown and no
           // toast appears.
           String errmag = jsonObject.getString("errmsg");
           if (iserror.equals("0")) {
        	   Common.normalToast(BindAccount.this, "信息提交成功");
        	    SharedPreferences sharedPreferences = getSharedPreferences(
  					"login", MODE_PRIVATE);
  			  String M_ID = sharedPreferences.getString("M_ID", "");
  				ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
  				asyncTask1.execute(new String[] {M_ID});
        	   // The activity finishes without waiting for the second request. Its callback still
        	   // writes the preferences through this activity's context.
        	   finish();
           } else {
        	   Common.normalToast(BindAccount.this, errmag);
           }
       } catch (JSONException e) {
           e.printStackTrace();
       }
   }
}
/**
 * Asks whether the user has all files on record. Only a reply with iserror "0" changes M_State.
 * Any other reply, or a parse failure, leaves it unchanged.
 */
public class ProgressBarAsyncTask1 extends
AsyncTask<String, Integer, String> {

@Override
protected void onPreExecute() {

}

@Override
protected String doInBackground(String... params) {
    Map<String, String> param = new HashMap<String, String>();
    param.put("M_ID", params[0]);
    String requestResult = Common.submitPostData(param, "utf-8",
            SERVICE_URL1);
    return requestResult;
  }

@Override
protected void onPostExecute(String result) {
	String iserror = "";
    try {
        JSONObject jsonObject = new JSONObject(result);
        iserror = jsonObject.getString("iserror");
        if(iserror.equals("0")){
        	SharedPreferences sharedPreferences = getSharedPreferences(
					"login", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("M_State", "3");
			// commit() writes synchronously, so a later screen reading "login" sees the new state.
			editor.commit();
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    
}
}
}
