/*
 * Transfer screen that sends money to another member by login name. Clicking the transfer button
 * reads the recipient, amount and pay password, checks them, and starts ProgressBarAsyncTask1,
 * which posts the name to the lookup service. On success it shows a confirmation dialog with the
 * returned huming and the amount. Confirming starts ProgressBarAsyncTask, which posts the actual
 * transfer. The three input fields set on click are shared state that the dialog listener and the
 * second task read later. Both tasks share the single progress dialog field.
 */
package com.zenrimex.xingfubao.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 转账
 */
public class Transfer extends Activity {

	/**
	 * SERVICE_URL performs the transfer; SERVICE_URL1 only looks up the recipient and is always
	 * called first.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToOther";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getHuming";
	
    /**
     * Filled on each transfer click and read later by the confirmation dialog, so the confirmed
     * values are those from the most recent click.
     */
    private String out_username ;
    private String amount;
    private EditText editText;
    private String paypwd;
    
    private MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);

		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Transfer.this.finish();
            }
        });
		
		//转账
		findViewById(R.id.reg_btn_trans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// One EditText field is reused to read the three inputs in turn; only the strings
            	// are kept.
            	editText = (EditText) findViewById(R.id.reg_edtxt_username);
            	out_username = editText.getText().toString();
            	editText = (EditText) findViewById(R.id.reg_edtxt_amount);
    			amount = editText.getText().toString();
    			editText = (EditText) findViewById(R.id.reg_edtxt_pwd);
            	paypwd = editText.getText().toString();
            	
            	// Checks run in the order recipient, password, amount, and only the first empty
            	// field is reported.
            	if (TextUtils.isEmpty(out_username)) {
					Common.normalToast(Transfer.this, "收款方登录名不能为空");
				} else if (TextUtils.isEmpty(paypwd)) {
					Common.normalToast(Transfer.this, "支付密码不能为空");
				} else if (TextUtils.isEmpty(amount)) {
					Common.normalToast(Transfer.this, "转账金额不能为空");
				} else{
					double amount1;
					try {
						// A value like "12.5" parses; text like "abc" throws and the click ends
						// after the toast. The original string, not amount1, is what gets sent
						// later.
						amount1 = Double.valueOf(amount);
					} catch (NumberFormatException e) {
						Common.normalToast(Transfer.this, "转账金额格式不正确");
						return;
					}
					// "0.00" parses to 0.0 and is rejected here, as is "-5".
					if(amount1 == 0.0){
						Common.normalToast(Transfer.this, "转账金额不能为0");
					}else if(amount1 < 0.0){
						Common.normalToast(Transfer.this, "转账金额不能为负");
					}else{
						// Only the name lookup runs now; no money moves until the user confirms
						// the dialog.
						ProgressBarAsyncTask1 task1 = new ProgressBarAsyncTask1();
						task1.execute(out_username);	
					}
				}
            }
		});
	}
	
	/**
	 * Created lazily and reused while the field is non-null, so a second call just shows the same
	 * dialog again.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	/**
	 * Nulling the field makes the next start build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		
		
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_username", params[0]);
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL1);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Dismissed before parsing so the spinner closes even when the reply cannot be parsed.
			stopProgressDialog();
			
			try {
				
				// Any missing key or non-JSON reply lands in the catch, which only prints the
				// trace, so the user sees no message.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				String huming = jsonObject.getString("huming");
				
				// An iserror of "0" means the recipient exists; anything else shows the server's
				// errmsg.
				if(iserror.equals("0")){
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(Transfer.this);
					dialog.setTitle("温馨提示").setMessage("收款人姓名："+huming+"\n转账金额："+amount)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// The new task's onPreExecute calls this again; the second call reuses
							// the same dialog.
							startProgressDialog();
							
							//读取配置信息
							SharedPreferences login = Transfer.this.getSharedPreferences("login", MODE_PRIVATE);
							String sourceID = login.getString("M_ID", "");
							
							ProgressBarAsyncTask task = new ProgressBarAsyncTask();
							// Argument order must match the indices that doInBackground maps to
							// sourceID, M_username, Amount and payPwd.
							task.execute(sourceID,out_username, amount,paypwd);
						}
					}).show();
					
				}else{
					Common.normalToast(Transfer.this, errmsg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		
		
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("sourceID", params[0]);
			map.put("M_username", params[1]);
			map.put("Amount", params[2]);
			map.put("payPwd", params[3]);
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			stopProgressDialog();
			
			try {
				
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				
				
				if(iserror.equals("0")){
					Common.normalToast(Transfer.this, "转账成功！");
					// The screen closes only on success; on an error it stays open so the user can
					// correct the input.
					Transfer.this.finish();
				}else{
					Common.normalToast(Transfer.this, errmsg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the lookup, a parse failure here gets a toast, because the transfer
				// request was already sent and its outcome is unknown.
				Common.normalToast(Transfer.this, "转账结果未知，请查看账户余额");
			}
			
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

	}
	
}
