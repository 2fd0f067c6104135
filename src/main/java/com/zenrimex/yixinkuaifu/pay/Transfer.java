/*
 * Runs a money transfer screen in two network steps. Tapping the transfer button checks the payee
 * login name, pay password and amount, then ProgressBarAsyncTask1 posts the name to the lookup
 * service. If that reply has iserror "0", a dialog shows the returned real name and the amount.
 * Confirming it reads M_ID from the "login" preferences and runs ProgressBarAsyncTask, which posts
 * the transfer. Both tasks read the input fields as captured at the click and share one progress
 * dialog.
 */
package com.zenrimex.yixinkuaifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity {

	private MyProgressDialog progressDialog = null;// 进度框
	/**
	 * Transfer endpoint; only ProgressBarAsyncTask posts to it.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/TransToOther";

	/** 查询收款人姓名的地址 */
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/getHuming";
	/**
	 * One EditText reference, reassigned in turn to the username, amount and password views.
	 */
	private EditText editText;
	/**
	 * Filled on each button click; the confirm dialog later reads these fields, so a second click
	 * before confirming replaces the values it sends.
	 */
	private String out_username; // 收款人的用户名
	private String amount; // 交易金额
	private String paypwd;//支付密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Transfer.this.finish();
					}
				});

		// 点击转账
		findViewById(R.id.reg_btn_trans).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 获取收款方登入名
						editText = (EditText) findViewById(R.id.reg_edtxt_username);
						out_username = editText.getText().toString();

						// 获取转账金额
						editText = (EditText) findViewById(R.id.reg_edtxt_amount);
						amount = editText.getText().toString();

						//获取支付密码
						editText = (EditText) findViewById(R.id.reg_edtxt_pwd);
						paypwd = editText.getText().toString();
						// Checks run in order (username, password, then amount), and only the
						// first failure is toasted.
						if (TextUtils.isEmpty(out_username)) {
							Common.normalToast(Transfer.this, "收款方登录名不能为空");
							return;
						}

						if (TextUtils.isEmpty(paypwd)) {
							Common.normalToast(Transfer.this, "支付密码不能为空");
							return;
						}

						if (TextUtils.isEmpty(amount)) {
							Common.normalToast(Transfer.this, "转账金额不能为空");
							return;
						}
						double am;
						try {
							// Text such as "12.5" parses to 12.5, while "abc" throws and is
							// reported as a format error.
							am = Double.valueOf(amount);
						} catch (NumberFormatException e) {
							Common.normalToast(Transfer.this, "转账金额格式不正确");
							return;
						}

						// Any value that parses to zero, such as "0.00", stops here.
						if (am == 0) {
							Common.normalToast(Transfer.this, "转账金额不能为0");
							return;
						}
						if (am < 0) {
							Common.normalToast(Transfer.this, "转账金额不能为负");
							return;
						}


						// 查询收款人的姓名
						ProgressBarAsyncTask1 progressBarAsyncTask1 = new ProgressBarAsyncTask1();
						progressBarAsyncTask1.execute(out_username);

					}
				});
	}

	/**
	 * 启动进度框
	 */
	public void startProgressDialog() {
		// Created lazily, so repeated calls before a stop reuse and re-show the same dialog.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	/**
	 * 结束进度框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next start build a new dialog.
			progressDialog = null;
		}
	}

	/**
	 * Looks up the payee's real name; its result decides whether the confirmation dialog appears.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// 启动进度框
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>(); // 声明map实现参数传递
			// params[0] is the out_username captured at the click.
			map.put("M_username", params[0]);
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL1); // 传递参数和请求地址

			// 将运行的结果传递给onPostExecute
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			// 关闭进度框
			stopProgressDialog();

			String iserror;
			String errmsg;
			String huming; // 收款人的真实姓名
			// 解析result
			JSONObject jsonObject;
			try {
				// If the reply is not valid JSON, the catch below only prints the stack trace, so
				// the user sees no message.
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				// getString throws when a key is absent, so a reply needs all three keys, even
				// when it reports an error, or errmsg is never shown.
				huming = jsonObject.getString("huming");
				if (iserror.equals("0")) {

			AlertDialog.Builder alert = new AlertDialog.Builder(Transfer.this);

			alert.setTitle("温馨提示")
					.setMessage(
							"收款人姓名："+huming+"\n转账金额："+amount)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							//执行转账操作
							startProgressDialog();
							// The dialog is started here and again in onPreExecute; the second
							// call finds it non-null and reuses it, so one stopProgressDialog
							// closes it.
							SharedPreferences shared = getSharedPreferences(
									"login", MODE_PRIVATE);
							// Falls back to an empty string when no M_ID has been stored.
							final String M_ID = shared.getString("M_ID", "");

							ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
							// The argument order must match the params indexes 0 to 3 read in
							// doInBackground.
							progressBarAsyncTask.execute(M_ID, out_username,
									amount,paypwd);

						}
					}).show();
				} else {
					Common.normalToast(Transfer.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * M_ID 账户到out_username账户 转账
	 * 
	 * 
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// 启动进度框
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>(); // 声明map实现参数传递
			// Request keys map to the execute arguments: source account, payee, amount, pay
			// password.
			map.put("sourceID", params[0]);
			map.put("M_username", params[1]);
			map.put("Amount", params[2]);
			map.put("payPwd", params[3]);
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL); // 传递参数和请求地址

			// 将运行的结果传递给onPostExecute
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			// 关闭进度框
			stopProgressDialog();

			String iserror;
			String errmsg;
			// 解析result
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				// Only "0" counts as success; the activity then closes.
				if (iserror.equals("0")) {

					Common.normalToast(Transfer.this,
							"转账成功！");
					finish();

				} else {
					Common.normalToast(Transfer.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that cannot be parsed leaves the outcome unknown, so the user is told to
				// check the balance rather than retry.
				Common.normalToast(Transfer.this, "转账结果未知，请查看账户余额");
			}

		}
	}

}
