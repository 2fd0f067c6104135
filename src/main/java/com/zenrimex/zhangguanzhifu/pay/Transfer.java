/*
 * Runs a two-step money transfer screen. The button handler checks the recipient login name,
 * payment password and amount, then a first background request to the getHuming service looks up
 * the recipient. If that lookup succeeds, a dialog shows the returned huming and the amount.
 * Confirming it starts a second request to the TransToOther service, with the stored M_ID as the
 * source. The form values stay in fields so the second step reuses exactly what was validated, and
 * both tasks share one progress dialog that opens before and closes after each request.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity {
	/**
	 * Both endpoints are built once from config.domain over plain HTTP. The transfer posts
	 * sourceID, M_username, Amount and payPwd, while the lookup posts only M_username.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToOther";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getHuming";

	/**
	 * Reused for each of the three inputs in turn, so after a click it refers to the password
	 * field.
	 */
	private EditText editText;
	private String out_username, amount, paypwd;
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						finish();
					}
				});

		findViewById(R.id.reg_btn_trans).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						editText = (EditText) findViewById(R.id.reg_edtxt_username);
						out_username = editText.getText().toString();
						editText = (EditText) findViewById(R.id.reg_edtxt_amount);
						amount = editText.getText().toString();
						editText = (EditText) findViewById(R.id.reg_edtxt_pwd);
						paypwd = editText.getText().toString();

						// The checks run in the order name, password, amount, so only the first
						// empty field is reported.
						if (TextUtils.isEmpty(out_username)) {
							Common.normalToast(Transfer.this, "收款方登录名不能为空");
						} else if (TextUtils.isEmpty(paypwd)) {
							Common.normalToast(Transfer.this, "支付密码不能为空");
						} else if (TextUtils.isEmpty(amount)) {
							Common.normalToast(Transfer.this, "转账金额不能为空");
						} else {
							final double num;
							try {
								// The raw text, not num, is what is later shown in the dialog and
								// sent to the server. For example, "12.50" parses to 12.5 for the
								// checks, but "12.50" is sent.
								num = Double.valueOf(amount);
							} catch (NumberFormatException e) {
								Common.normalToast(Transfer.this, "转账金额格式不正确");
								return;
							}
							// Only strictly positive amounts reach the recipient lookup.
							if (num == 0) {
								Common.normalToast(Transfer.this, "转账金额不能为0");
							} else if (num < 0) {
								Common.normalToast(Transfer.this, "转账金额不能为负");
							} else {
								ProgressBarAsyncTask1 asyncTask = new ProgressBarAsyncTask1();
								asyncTask.execute(out_username);
							}
						}
					}
				});
	}

	public void startProgressDialog() {
		// Created lazily. stopProgressDialog clears the field, so each show after a stop builds a
		// fresh dialog.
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

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> { //转账

		@Override
		protected String doInBackground(final String... args) {
			final Map<String, String> params = new HashMap<String, String>();
			// args must hold four values in this order: source ID, recipient, amount, password,
			// matching the call made from the confirm button.
			params.put("sourceID", args[0]);
			params.put("M_username", args[1]);
			params.put("Amount", args[2]);
			params.put("payPwd", args[3]);
			final String result = Common.submitPostData(params, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			stopProgressDialog();
			// 解析返回的json对象
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				final String iserror = jsonObject.getString("iserror");
				final String errmsg = jsonObject.getString("errmsg");
				// The service reports success with iserror "0", and the screen then closes. Any
				// other value shows errmsg and leaves the form open for another try.
				if (iserror.equals("0")) {
					Common.normalToast(Transfer.this, "转账成功！");
					finish();
				} else {
					Common.normalToast(Transfer.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when the reply is not JSON or lacks iserror or errmsg. The transfer may
				// still have gone through, so the user is told to check the balance.
				Common.normalToast(Transfer.this, "转账结果未知，请查看账户余额");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}

	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> { //支付转账之前，先获取收款方呼名

		@Override
		protected String doInBackground(final String... args) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("M_username", args[0]);
			final String result = Common.submitPostData(params, "utf-8", SERVICE_URL1);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			stopProgressDialog();
			// 解析返回的json对象
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				final String iserror = jsonObject.getString("iserror");
				final String errmsg = jsonObject.getString("errmsg");
				// All three keys must be present. If any one is missing, the catch below only logs
				// the exception and no message is shown.
				final String huming = jsonObject.getString("huming");
				if (iserror.equals("0")) {
					new AlertDialog.Builder(Transfer.this).setTitle("温馨提示")
							.setMessage("收款人姓名：" + huming + "\n转账金额：" + amount)
							.setNegativeButton("取消", null)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									startProgressDialog();
									// M_ID comes from the "login" preferences. If it is absent, an
									// empty string is sent as sourceID.
									final SharedPreferences sharedPrefs = getSharedPreferences("login", 0);
									final String M_ID = sharedPrefs.getString("M_ID", "");
									final ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
									asyncTask.execute(M_ID, out_username, amount, paypwd);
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
