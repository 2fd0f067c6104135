/*
 * Sends money to another user in two server round trips. Tapping the transfer button reads the
 * recipient login name, amount and payment password into fields and checks them.
 * ProgressBarAsyncTask1 then posts the name to getHuming to fetch the recipient's name, and on
 * success a confirmation dialog shows that name with the amount. Confirming starts
 * ProgressBarAsyncTask, which posts the stored M_ID, recipient, amount and password to
 * TransToOther. Both tasks share one progress dialog, and the activity closes after a successful
 * transfer.
 */
package com.zenrimex.liandongxunfu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity{
	/**
	 * Created lazily by startProgressDialog and reset to null when dismissed, so the next show
	 * builds a fresh dialog.
	 */
	private MyProgressDialog progressDialog = null;
	private EditText editText;
	/**
	 * Set on each button tap and read later by the confirmation dialog and the second task, so
	 * they carry the values from the latest tap.
	 */
	private String out_username;
	private String amount;
	private String paypwd; 
	/**
	 * Transfer endpoint; SERVICE_URL1 is the recipient-name lookup used first.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/TransToOther";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/getHuming";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		findViewById(R.id.reg_btn_trans).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// One editText field is reused for all three inputs; only the last view
						// found stays in it.
						editText = (EditText)findViewById(R.id.reg_edtxt_username);
						out_username = editText.getText().toString();
						
						editText = (EditText)findViewById(R.id.reg_edtxt_amount);
						amount = editText.getText().toString();
						
						editText = (EditText)findViewById(R.id.reg_edtxt_pwd);
						paypwd = editText.getText().toString();
						
						// Checks run in the order name, password, amount, and only the first empty
						// field is reported.
						if(TextUtils.isEmpty(out_username)){
							Common.normalToast(Transfer.this, "收款方登录名不能为空");
						}else if(TextUtils.isEmpty(paypwd)){
							Common.normalToast(Transfer.this, "支付密码不能为空");
						}else if(TextUtils.isEmpty(amount)){
							Common.normalToast(Transfer.this, "转账金额不能为空");
						}else{
							double num;
							try {
								// Double.valueOf also accepts forms such as "1e2", which passes as
								// 100.0; the raw amount string, not num, is what gets sent.
								num = Double.valueOf(amount);
							} catch (NumberFormatException e) {
								Common.normalToast(Transfer.this, "转账金额格式不正确");
								return;
							}
							if(num==0){
								Common.normalToast(Transfer.this, "转账金额不能为0");
							}else if(num<0){
								Common.normalToast(Transfer.this, "转账金额不能为负");
							}else{
								ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
								// Only the recipient name goes to the lookup; amount and password
								// wait in fields until the user confirms.
								asyncTask1.execute(out_username);
							}
							
						}
						
					}
				});
	}
	
	public void startProgressDialog() {
		// Reuses an existing dialog rather than creating a second one.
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
	 * First step: resolves the recipient's name and asks the user to confirm before any transfer
	 * is sent.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		 
		  @Override
		  protected String doInBackground(String... params) {
		    Map<String, String> mapParams = new HashMap<String, String>();
		    mapParams.put("M_username", params[0]);
		    
		    String str = Common.submitPostData(mapParams, "utf-8", SERVICE_URL1);
		    return str;
		  }
		  
		  @Override
			protected void onPreExecute() {
			  startProgressDialog();
			}

		  @Override
		  protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				// A missing iserror, errmsg or huming key throws JSONException, which is only
				// logged, so the user sees no message.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				String huming = jsonObject.getString("huming");
				
				// "0" means the lookup succeeded; any other value shows the server's errmsg.
				if(iserror.equals("0")){
					new AlertDialog.Builder(Transfer.this).setTitle("温馨提示")
					.setMessage("收款人姓名："+huming+"\n"+"转账金额："+amount)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startProgressDialog();
							
                            // M_ID comes from the "login" preferences; if it was never stored, an
                            // empty string is still sent.
                            SharedPreferences settings = getSharedPreferences("login", 0); 
							String M_ID = settings.getString("M_ID", "");
							ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
							// Argument order must match the params indexes read in
							// ProgressBarAsyncTask.doInBackground.
							asyncTask.execute(M_ID,out_username,amount,paypwd);
						}
					}).show();
				}else{
					Common.normalToast(Transfer.this, errmsg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
	}
	
	/**
	 * Second step: performs the transfer with the values confirmed in the dialog.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		 
		  @Override
		  protected String doInBackground(String... params) {
		    Map<String, String> mapParams = new HashMap<String, String>();
		    mapParams.put("sourceID", params[0]);
		    mapParams.put("M_username", params[1]);
		    mapParams.put("Amount", params[2]);
		    mapParams.put("payPwd", params[3]);
		 
		    String str = Common.submitPostData(mapParams, "utf-8", SERVICE_URL);
		    return str;
		  }
		  
		  @Override
			protected void onPreExecute() {
			  startProgressDialog();
			}

		  @Override
		  protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// On success the screen closes; otherwise it stays open with the server's message
				// so the user can retry.
				if(iserror.equals("0")){
					Common.normalToast(Transfer.this, "转账成功！");
					Transfer.this.finish();
				}else{
					Common.normalToast(Transfer.this, errmsg);
				}
				
			} catch (JSONException e) {
				// An unreadable response leaves the outcome unknown, so the user is told to check
				// the balance rather than told it failed.
				e.printStackTrace();
				Common.normalToast(Transfer.this, "转账结果未知，请查看账户余额");
			}
		  }
	}
	
}
