/*
 * Sends money from the logged-in member to another user in two server calls. On the button tap the
 * form is checked locally, and the recipient's login name is posted to getHuming to look up their
 * name. That name and the amount go into a confirmation dialog. Confirming posts the transfer to
 * TransToOther with the member ID kept in the "login" preferences. Both tasks share one progress
 * dialog, shown before each request and dismissed when its result arrives.
 */
package com.zenrimex.jinshoufu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账
 * 
 */
public class Transfer extends Activity {
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToOther";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getHuming";
	/**
	 * Filled from the form at tap time and read again later by the confirm callback, so the
	 * transfer sends the values captured at the tap, not what the fields hold on confirmation.
	 */
	private String out_username, amount, paypwd;
	private MyProgressDialog progressDialog = null;
	private EditText editText;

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

						editText = ((EditText) findViewById(R.id.reg_edtxt_username));
						out_username = editText.getText().toString();
						editText = ((EditText) findViewById(R.id.reg_edtxt_amount));
						amount = editText.getText().toString();
						editText = ((EditText) findViewById(R.id.reg_edtxt_pwd));
						paypwd = editText.getText().toString();

						// Checks run in a fixed order (login name, then payment password, then
						// amount), so only the first problem found is toasted.
						if (TextUtils.isEmpty(out_username)) {
							Common.normalToast(Transfer.this, "收款方登录名不能为空");
						}else if(TextUtils.isEmpty(paypwd)){
							Common.normalToast(Transfer.this, "支付密码不能为空");
							
						} else if(!(TextUtils.isEmpty(amount))) {
							double num;
							try {
								// For example "12.5" parses to 12.5 and continues, while "abc"
								// throws, shows the format toast and returns before any request.
								num=Double.valueOf(amount);
							} catch (NumberFormatException e) {
								Common.normalToast(Transfer.this, "转账金额格式不正确");
								return;
							}
							if(num==0){
								Common.normalToast(Transfer.this, "转账金额不能为0");
							}else if(num<0){
								Common.normalToast(Transfer.this, "转账金额不能为负");
							}else {
							
							// Only the recipient lookup starts here; the transfer itself waits for
							// the user to confirm in the dialog.
							ProgressBarAsyncTask1 proba = new ProgressBarAsyncTask1();
							proba.execute(out_username);
						}
							} else {
							Common.normalToast(Transfer.this, "转账金额不能为空");

						}
			

					}

				});

	}

	public void startProgressDialog() {
		// Built lazily; because stopProgressDialog nulls the field, each request cycle gets a
		// freshly created dialog.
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

	// 转账

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Params must arrive in order member ID, recipient login, amount, payment password, posted
		 * as the form fields sourceID, M_username, Amount and payPwd in UTF-8.
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("sourceID", params[0]);
			param.put("M_username", params[1]);
			param.put("Amount", params[2]);
			param.put("payPwd", params[3]);

			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			JSONObject jsonobject;
			try {
				// An iserror of "0" toasts success and closes the activity; any other value shows
				// the server's errmsg. Unparsable JSON or a missing key shows a toast telling the
				// user the outcome is unknown.
				jsonobject = new JSONObject(result);
				String iserror = jsonobject.getString("iserror");
				String errmsg = jsonobject.getString("errmsg");

				if (iserror.equals("0")) {
					Common.normalToast(Transfer.this, "转账成功！");
					finish();
				} else {
					Common.normalToast(Transfer.this, errmsg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Common.normalToast(Transfer.this, "转账结果未知，请查看账户余额");
			}

		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

	}

	/**
	 * Looks up the recipient's name for a login name and, on success, asks the user to confirm
	 * before the transfer task runs.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_username", params[0]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			stopProgressDialog(); 
			
			JSONObject jsonObject;
			try {
				// If the reply is not JSON or lacks iserror, errmsg or huming, the exception is
				// only printed and the user sees no message.
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				String huming=jsonObject.getString("huming");
				if (iserror.equals("0")) {
					
					new AlertDialog.Builder(Transfer.this)
							.setTitle("温馨提示")
							.setMessage(
									"收款人姓名："
											+ huming
											+ "\n转账金额："
											+ amount)
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {// 确定按钮的响应事件
											// Shown here and again in the transfer task's
											// onPreExecute; the second call reuses the same
											// non-null dialog instead of creating another.
											startProgressDialog();

											SharedPreferences preferences = Transfer.this
													.getSharedPreferences(
															"login",
															MODE_PRIVATE);
											// Falls back to an empty string when no M_ID was
											// saved, and that empty value is still sent as
											// sourceID.
											String M_ID = preferences
													.getString("M_ID", "");

											ProgressBarAsyncTask proba = new ProgressBarAsyncTask();
											proba.execute(M_ID, out_username,
													amount, paypwd);
										}
									}).show();
				} else {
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

}
