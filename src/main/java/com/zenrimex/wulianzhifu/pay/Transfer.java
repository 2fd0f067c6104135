/*
 * Sends money from the logged-in user to another user by login name, in two network steps. A click
 * validates the payee name, payment password and amount, then ProgressBarAsyncTask1 posts the name
 * to the name-lookup service. If the lookup succeeds, a confirmation dialog shows the holder's
 * name and the amount. Confirming runs ProgressBarAsyncTask, which posts the sender ID and the
 * three inputs to the transfer service. The input fields carry values from the click to the
 * confirmation, and both tasks share one progress dialog.
 */
package com.zenrimex.wulianzhifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity {
	
	
	private String out_username;		//收款方登录名
	private String amount;			//交易金额
	private String paypwd;			//支付密码
	private EditText editText;
	/**
	 * Transfer endpoint, posted to by ProgressBarAsyncTask after the user confirms.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToOther";
	/**
	 * Name-lookup endpoint, queried first so the user can check who will receive the money.
	 */
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getHuming";
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.reg_btn_trans).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获得收款方登录名
				editText = (EditText)findViewById(R.id.reg_edtxt_username);
				out_username = editText.getText().toString();
				//获得交易金额
				editText = (EditText)findViewById(R.id.reg_edtxt_amount);
				amount = editText.getText().toString();
				//获得转出方支付密码
				editText = (EditText)findViewById(R.id.reg_edtxt_pwd);
				paypwd = editText.getText().toString();
				
				// Checks run in order: name, then password, then amount, and only the first
				// failure is shown.
				if(TextUtils.isEmpty(out_username)){
					Common.normalToast(Transfer.this, "收款方登录名不能为空");
				}else if(TextUtils.isEmpty(paypwd)){
					Common.normalToast(Transfer.this, "支付密码不能为空");
				}else{
					if(!TextUtils.isEmpty(amount)){
						double number;
						try {
							// Double.valueOf also accepts forms such as "1e2" (100), but the
							// original text, not the parsed number, is what gets sent later.
							number=Double.valueOf(amount);
						} catch (NumberFormatException e) {
							Common.normalToast(Transfer.this, "转账金额格式不正确");
							return;
						}
						if(number==0){
							Common.normalToast(Transfer.this, "转账金额不能为0");
						}else if(number<0){
							Common.normalToast(Transfer.this, "转账金额不能为负");
						}else{
							//连接后台，发送请求
							ProgressBarAsyncTask1 asyncTask = new ProgressBarAsyncTask1();
							// Only the payee name goes to the lookup, and amount and paypwd stay
							// in fields until the dialog is confirmed.
							asyncTask.execute(out_username);
						}
					}else{
						Common.normalToast(Transfer.this, "转账金额不能为空");
					}
				}
			}
		});
	}

	/**
	 * First step: resolves the payee's login name to an account holder name before any money
	 * moves.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_username", params[0]);
			return Common.submitPostData(data, "utf-8", SERVICE_URL1);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes even when the reply is
			// malformed.
			stopProgressDialog();
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException if any of the three keys is missing, and that
				// case only prints a stack trace with no message to the user.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				String huming = jsonObject.getString("huming");
				if(iserror.equals("0")){
					new AlertDialog.Builder(Transfer.this)
					.setTitle("温馨提示")
					.setMessage("收款人姓名："+huming+"\n转账金额："+amount).setNegativeButton("取消",null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{	  
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// onPreExecute calls this again, but the dialog already exists by
							// then, so the second call only shows it again.
							startProgressDialog();
							SharedPreferences sp = getSharedPreferences("login", 0);
							// Without a saved login this sends an empty sourceID.
							String M_ID = sp.getString("M_ID", "");
							ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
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

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}
	/**
	 * 异步任务
	 * 
	 *
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Parameter order must match the execute call in the confirmation dialog: sender ID, payee
		 * name, amount, password.
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("sourceID", params[0]);
			data.put("M_username", params[1]);
			data.put("Amount", params[2]);
			data.put("payPwd", params[3]);
			return Common.submitPostData(data, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			String iserror = "0";
			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if(iserror.equals("0")){
					Common.normalToast(Transfer.this, "转账成功！");
					Transfer.this.finish();
				}else{
					Common.normalToast(Transfer.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that cannot be parsed may still follow a completed transfer, so the user
				// is told to check the balance rather than told it failed.
				Common.normalToast(Transfer.this, "转账结果未知，请查看账户余额");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}
	
	// 显示进度条
	public void startProgressDialog() {
		// The dialog is created lazily and reused until stopProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	// 停止进度条
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next startProgressDialog build a new dialog.
			progressDialog = null;
		}
		
	}

}
