/*
 * A form for binding a bank account to the member. It has a bank spinner and six text fields. On
 * submit, the checks run in a fixed order and only the first failure is shown. Once all pass, M_ID
 * from the "login" preferences and six of the fields are posted to AddBankInfo. A successful reply
 * shows a toast, starts a second request to hasAllFiles and closes the screen. That second task,
 * when its reply has iserror "0", stores M_State "3" in the "login" preferences. Back just closes
 * the screen, and home opens MainActivity.
 */
package com.zenrimex.wulianzhifu;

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

public class    BindAccount extends Activity{
	/**
	 * A single EditText reference is reused for each field lookup in the submit handler.
	 */
	private EditText editText;
	/**
	 * These fields hold the values read at the last submit click.
	 */
	private String bank;
	private String province;
	private String city;
	private String fenhang;
	private String huming;
	private String zhanghao;
	private String zhanghao2;
	private Spinner spinner;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AddBankInfo";
	/**
	 * Address of the follow-up request made after a successful bind.
	 */
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/hasAllFiles";
	 private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindaccount);
		initSpinner();
//		 返回
				findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						BindAccount.this.finish();
					}
				});
//		home 返回主页
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
//			    关闭当前页面并返回主页
                Intent intent=new Intent(BindAccount.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		findViewById(R.id.reg_btn_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
//				获取spinner中的值
				spinner=(Spinner)findViewById(R.id.Bank);
				// The selected item's text is compared with the placeholder label in the first
				// check below.
				bank=spinner.getSelectedItem().toString();
//				获取开户行所在省
				editText=(EditText)findViewById(R.id.BankProvince);
				province=editText.getText().toString();
//				获取开户行所在市
				editText=(EditText)findViewById(R.id.BankCity);
				city=editText.getText().toString();
//				获取开户行分行
				editText=(EditText)findViewById(R.id.BankFenhang);
				fenhang=editText.getText().toString();
//				获取开户户名
				editText=(EditText)findViewById(R.id.BankHuming);
				huming=editText.getText().toString();
//				获取银行帐户
				editText=(EditText)findViewById(R.id.BankZhanghao);
				zhanghao=editText.getText().toString();
//				获取银行帐户(重复)
				editText=(EditText)findViewById(R.id.BankZhanghao2);
				zhanghao2=editText.getText().toString();
//				spinner值为空
				if (bank.equals("请选择银行")){
					Common.normalToast(BindAccount.this, "请选择银行");
					
				}
//				开户行所在省为空
				else if (TextUtils.isEmpty(province)) {
					Common.normalToast(BindAccount.this, "开户行所在省不能为空");
				}
//				开户行所在市为空
				else if (TextUtils.isEmpty(city)) {
					Common.normalToast(BindAccount.this, "开户行所在市不能为空");
				}
//				开户行分行为空
				else if (TextUtils.isEmpty(fenhang)) {
					Common.normalToast(BindAccount.this, "开户行分行不能为空");
				}
//				开户户名为空
				else if (TextUtils.isEmpty(huming)) {
					Common.normalToast(BindAccount.this, "开户行户名不能为空");
				}
				 
				else if (TextUtils.isEmpty(zhanghao)) {
					Common.normalToast(BindAccount.this, "银行账号不能为空");
				}
				 
				else if (TextUtils.isEmpty(zhanghao2)) {
					Common.normalToast(BindAccount.this, "请重复输入银行账号");
				} else if (!zhanghao.equals(zhanghao2)) {
					Common.normalToast(BindAccount.this, "两次银行账号不一致，请重新输入");
				} else {
					SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
	                String M_ID=sp.getString("M_ID","");
					startProgressDialog();
					BindAccount.ProgressBarAsyncTask asyncTask=new BindAccount.ProgressBarAsyncTask();
					// Array order must match the indexes read in doInBackground: 0 M_ID, 1 bank, 2
					// province, 3 city, 4 branch, 5 holder name, 6 account. The repeated account
					// is not sent.
					asyncTask.execute(new String[]{M_ID,bank,province,city,fenhang,huming,zhanghao});
				}
			}
		});
		
		
		
	}
//	spinner数据填充
	private void initSpinner() {
        spinner=(Spinner)findViewById(R.id.Bank);
        // Index 0 is the placeholder, matched by its exact text in the submit check, so changing
        // it here means changing it there too.
        String[] cates={"请选择银行","中国建设银行","中国农业银行","工商银行","兴业银行"};
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(BindAccount.this,android.R.layout.simple_spinner_item,cates);
        // The dropdown rows use the single-choice layout, while the closed spinner uses the simple
        // item layout.
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
    }
	 /**
	  * 开启提示框
     */
    public void startProgressDialog() {
        // Reuses the existing dialog, or builds one if stopProgressDialog has cleared it.
        if (progressDialog == null) {
        	progressDialog = MyProgressDialog.createDialog(this);
        	progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }
    
    /**
     * 卸载提示框
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    }
	
    public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... string) {
        	Map<String, String> param = new HashMap<String, String>();
    		param.put("M_ID", string[0]);
    		param.put("_bank", string[1]);
    		param.put("_province", string[2]);
    		param.put("_city", string[3]);
    		param.put("_fenhang", string[4]);
    		param.put("_huming", string[5]);
    		param.put("_zhanghao", string[6]);
    		// Posts the seven values as UTF-8 form data on the worker thread and returns the raw
    		// reply.
    		String resultJson = Common.submitPostData(param, "utf-8",SERVICE_URL);
            return resultJson;
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(String result) {
            String jsonObj =result;
            // The dialog is dismissed before parsing, so it closes whatever the reply contains.
            stopProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                String iserror=jsonObject.getString("iserror");
                // errmsg is read before iserror is checked, so a reply without errmsg throws here
                // and neither toast is shown, even for iserror "0".
                String errmag=jsonObject.getString("errmsg");
                if (iserror.equals("0")){
                	Common.normalToast(BindAccount.this,"信息提交成功");
                	SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
	        		String M_ID=sp.getString("M_ID","");
	        		// The second task is started and then the screen finishes at once. That task
	        		// updates no views; it only writes to the preferences.
	        		BindAccount.ProgressBarAsyncTask1 asyncTask1=new BindAccount.ProgressBarAsyncTask1();
					asyncTask1.execute(new String[]{M_ID});
                	BindAccount.this.finish();
                }
                else{
                	// On failure the server's message is shown and the form stays open for
                	// correction.
                	Common.normalToast(BindAccount.this, errmag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts only M_ID to SERVICE_URL1, with no dialog or toast.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... string) {
        	Map<String, String> param = new HashMap<String, String>();
    		param.put("M_ID", string[0]);
    		String resultJson = Common.submitPostData(param, "utf-8",SERVICE_URL1);
            return resultJson;
        }
        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(String result) {
            String jsonObj =result;
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                String iserror=jsonObject.getString("iserror");
                // Only iserror "0" changes the stored M_State. Any other value, or a parse
                // failure, leaves it as it was.
                if(iserror.equals("0")){
                	SharedPreferences sharedPreferences=getSharedPreferences("login", MODE_PRIVATE);
                	SharedPreferences.Editor editor = sharedPreferences.edit();
                	editor.putString("M_State", "3");
                	editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
