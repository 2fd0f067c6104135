/*
 * Collects a payee login name, an amount and a payment password, checks them, then makes two
 * network calls in order. A background POST looks up the payee's name. Only after the user
 * confirms that name and the amount in a dialog does a second POST make the transfer. The three
 * inputs are copied into activity fields on each click, and the confirm callback later sends those
 * same values. Both tasks share one progress dialog, and each JSON reply treats iserror "0" as
 * success and otherwise toasts errmsg.
 */
package com.zenrimex.sidikeji.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//转账
public class Transfer extends  Activity{

	/**
	 * Transfer endpoint, called by ProgressBarAsyncTask with sourceID, M_username, Amount and
	 * payPwd.
	 */
	static final String SERVICE_URL = "http://"+ config.domain +"/mclient/services.asmx/TransToOther";
	/**
	 * Name lookup endpoint, called first by ProgressBarAsyncTask1 with only M_username.
	 */
	static final String SERVICE_URL1 = "http://"+ config.domain +"/mclient/services.asmx/getHuming";
	/**
	 * Created lazily by startProgressDialog and reset to null when dismissed.
	 */
	private MyProgressDialog progressDialog = null;
	private EditText editText;
	/**
	 * Set from the input fields on each button press and read again when the confirm button starts
	 * the transfer.
	 */
	private String out_username;
	private String amount;
	private String paypwd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer);
        
      //返回触发
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
        
      //转账触发
        findViewById(R.id.reg_btn_trans).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				
				// One EditText reference is reused for the three fields in turn; only the
				// extracted strings are kept.
				editText = (EditText) findViewById(R.id.reg_edtxt_username);
				out_username = editText.getText().toString();
				editText = (EditText) findViewById(R.id.reg_edtxt_amount);
				amount = editText.getText().toString();
				editText = (EditText) findViewById(R.id.reg_edtxt_pwd);
				paypwd = editText.getText().toString();

				// Checks run in the order name, password, amount, so only the first empty field is
				// reported.
				if (TextUtils.isEmpty(out_username)) {
					Common.normalToast(Transfer.this, "收款方登录名不能为空");
				}
				else if (TextUtils.isEmpty(paypwd)) {
					Common.normalToast(Transfer.this, "支付密码不能为空");
				}
				else if (TextUtils.isEmpty(amount)) {
					Common.normalToast(Transfer.this, "转账金额不能为空");
				}
				else {
					double dbmount;
					try {
						// Text such as "12a" throws here, and the click ends with a toast and no
						// request.
						dbmount = Double.valueOf(amount).doubleValue();
					} catch (NumberFormatException e) {
						Common.normalToast(Transfer.this, "转账金额格式不正确");
						return;
					}

					// The parsed value only gates the request, and the raw text is what gets sent:
					// "0.00" stops here, while "10.50" passes and goes out as typed.
					if (dbmount == 0.00) {
						Common.normalToast(Transfer.this, "转账金额不能为0");
					}

					else if (dbmount < 0.00) {
						Common.normalToast(Transfer.this, "转账金额不能为负");
					}

					else {
						// Only the payee name is sent now; the transfer waits for confirmation.
						ProgressBarAsyncTask1 pbat1 = new ProgressBarAsyncTask1();
						pbat1.execute(out_username);// 导入参数
					}
				}
			}
		});
        
    }
    
    //显示进度条
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		};
		progressDialog.show();
	};
	private void stopProgressDialog() {
		// Clearing the field makes the next startProgressDialog build a fresh dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	};
    
	/**
	 * Step one looks up the payee's name, and its success path is the only place that starts step
	 * two.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {// 查询收款人姓名
		@Override
		protected String doInBackground(String... params) {// 有参数
			// 定义函数接口需要的初始的参数
			Map<String, String> _params = new HashMap<String, String>();
			_params.put("M_username", params[0]);
			return Common.submitPostData(_params, "utf-8", SERVICE_URL1);
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				// A malformed body or a missing key is only logged, so the user sees neither a
				// message nor the confirmation.
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				String errmsg = json.getString("errmsg");
				String huming = json.getString("huming");

				if (iserror.equals("0") == true) {

					AlertDialog.Builder builder=new AlertDialog.Builder(Transfer.this);
					// Shows the looked-up name and the amount as typed; Cancel closes the dialog
					// without a request.
					builder.setTitle("温馨提示").setMessage("收款人姓名："+huming+"\n转账金额："+amount).setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							startProgressDialog();
							// The sender ID comes from the "login" preferences, and an empty
							// string is sent if it is absent.
							SharedPreferences spLogin = getSharedPreferences("login", MODE_PRIVATE);
							String M_ID = spLogin.getString("M_ID", "");
							ProgressBarAsyncTask pbat = new ProgressBarAsyncTask();
							// The argument order must match the indices read in
							// ProgressBarAsyncTask.doInBackground.
							pbat.execute(M_ID, out_username, amount, paypwd );// 导入参数
						}
					}).show();
				}
				
				else{
					Common.normalToast(Transfer.this,  errmsg );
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

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {// 执行转账
		@Override
		protected String doInBackground(String... params) {// 有参数
			// 定义函数接口需要的初始的参数
			Map<String, String> _params = new HashMap<String, String>();
			// Parameters are positional: sender ID, payee, amount, password.
			_params.put("sourceID", params[0]);
			_params.put("M_username", params[1]);
			_params.put("Amount", params[2]);
			_params.put("payPwd", params[3]);
			return Common.submitPostData(_params, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				String errmsg = json.getString("errmsg");

				if (iserror.equals("0") == true) {

					Common.normalToast(Transfer.this,  "转账成功！"  );
					// The activity closes only on success, so after an error the form stays filled
					// for a retry.
					Transfer.this.finish();
				}
				
				else{
					Common.normalToast(Transfer.this,  errmsg );
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// An unreadable reply does not prove that the transfer failed, so the user is told
				// to check the balance.
				Common.normalToast(Transfer.this, "转账结果未知，请查看账户余额");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}

}
