/*
 * Charges a scanned payment code through BaiduPay and, when the outcome is unsettled, switches the
 * pay button to querying BaiduQuery. On creation it shows the amount from the "baidu" preferences
 * and opens MipcaActivityCapture. onActivityResult writes the scanned code into pay_code. A pay
 * click shows a progress dialog and posts the merchant id, amount and code. The reply's iserror
 * picks one of three paths: "0" success, "1" plain error, or any other value, where data becomes
 * the query string for later button presses. A null or empty reply is reported as a failure
 * without parsing.
 */
package com.zenrimex.lezhikuaifu.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MipcaActivityCapture;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;
import com.zenrimex.lezhikuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBaidu extends Activity {
	/**
	 * Shared by both scanner launches so onActivityResult can recognise their results.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/"
			+ "services.asmx/BaiduPay";
	/**
	 * Status query endpoint. It is used only after a pay reply whose iserror is neither "0" nor
	 * "1".
	 */
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/"
			+ "services.asmx/BaiduQuery";
	/**
	 * Null when no dialog is open. stopProgressDialog dismisses it and resets it so the next start
	 * creates a new one.
	 */
	private MyProgressDialog progressDialog = null;
	private TextView textView;
	/**
	 * Read once in onCreate. It is displayed and sent as Amount.
	 */
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanbaidu);
		setTitle();
		textView = (TextView) findViewById(R.id.tv_number);
		SharedPreferences sp = getSharedPreferences("baidu", Context.MODE_PRIVATE);
		number = sp.getString("num", "").toString();
		textView.setText(number);
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scanner opens immediately on entry.
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {// 返回键
			public void onClick(View v) {
				ScanBaidu.this.finish();
			}
		});
		findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {// 点击扫一扫图标扫一扫
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ScanBaidu.this,
								MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					}
				});
		// 点支付，发送请求，请求到对应的链接
		findViewById(R.id.bt_pay_sure).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// The dialog stays up until the pay task's onPostExecute dismisses it as
						// its first step.
						startProgressDialog();
						SharedPreferences sp = getSharedPreferences("login",
								Context.MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");
						textView = (TextView) findViewById(R.id.pay_code);
						// The current pay_code text is sent, scanned or not. "" is sent if nothing
						// was filled in.
						String paycode = textView.getText().toString();
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(
								textView);
						// Order must match doInBackground: 0 merchant id, 1 amount, 2 authcode.
						asyncTask.execute(M_ID, number, paycode);
					}
				});
	}

	// 显示title
	private void setTitle() {
		TextView textView = (TextView) findViewById(R.id.home_head_title);
		textView.setText(R.string.baidu_pay);
	}

	// 获取扫一扫返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves pay_code untouched.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				textView = (TextView) findViewById(R.id.pay_code);
				textView.setText(result);
			}
			break;
		}
	}

	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			// Only set when a new dialog is built. An existing one keeps its message.
			progressDialog.setMessage("正在支付中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Resetting to null makes repeated stop calls harmless.
			progressDialog = null;
		}
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;
		}

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			rawParams.put("Amount", params[1]);
			rawParams.put("authcode", params[2]);
			String result = Common.submitPostData(rawParams, "utf-8",
					SERVICE_URL);// SERVICE_URL接口地址
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any branch, so every outcome below runs with the dialog closed.
			stopProgressDialog();
			// Null or "" replies skip parsing and go straight to the failure message.
			if (result != null && !result.equals("")) {
				// The raw reply is written to the verbose log.
				Log.v("result==", result);
				try {
					JSONObject entity = new JSONObject(result);
					String iserror = entity.getString("iserror");
					String errmsg = entity.getString("errmsg");
					if (iserror.equals("0")) {
						new AlertDialog.Builder(ScanBaidu.this)
								.setTitle("提示消息")
								.setMessage("扫码支付成功")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												startActivity(new Intent(
														ScanBaidu.this,
														Code.class));
												ScanBaidu.this.finish();
											}
										}).show();
					} else if (iserror.equals("1")) {
						// iserror "1" shows errmsg and leaves the pay button unchanged, so the
						// next press pays again.
						new AlertDialog.Builder(ScanBaidu.this)
								.setTitle("提示消息").setMessage(errmsg)
								.setPositiveButton("确定", null).show();
					} else {
						// Any other iserror value shows errmsg, then turns the button into a
						// status check for this order.
						new AlertDialog.Builder(ScanBaidu.this)
								.setTitle("提示消息")
								.setMessage(errmsg)
								.setPositiveButton("确定", null)
								.show();
						// data must be present here. It is sent as querystr to BaiduQuery. If it
						// is missing, JSONException sends control to the catch.
						String data = entity.getString("data");
						SharedPreferences sp = getSharedPreferences("login",
								Context.MODE_PRIVATE);
						// Final so the new listener can capture it.
						final String M_ID = sp.getString("M_ID", "");
						// 支付按钮改为查询订单支付状态
						findViewById(R.id.bt_pay_sure).setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										// No dialog is started for this query.
										// ProgressBarAsyncTask1's stopProgressDialog then finds
										// the field null and does nothing.
										ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(
												textView);
										// setOnClickListener replaces the pay listener, so later
										// presses only query.
										asyncTask1.execute(M_ID, data);
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new AlertDialog.Builder(ScanBaidu.this)
							.setTitle("提示消息")
							.setMessage("支付结果未知，请核实订单状态后再重试")
							.setPositiveButton("确定", null).show();
				}
			} else {
				// Covers a null or empty reply. No dialog is shown here.
				ToastUtils.showMessage("支付失败");
			}
		}

		protected void onProgressUpdate(Integer... values) {

		}
	}

	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs in the background with the merchant id and the data string from the pay reply.
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			rawParams.put("querystr", params[1]);
			String result = Common.submitPostData(rawParams, "utf-8",
					SERVICE_URL1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject entity = new JSONObject(result);
				String iserror = entity.getString("iserror");
				String errmsg = entity.getString("errmsg");
				// Reached only after both keys were read.
				stopProgressDialog();
				// "0" means the order is paid. Confirming opens Code and closes this screen.
				if (iserror.equals("0")) {
					new AlertDialog.Builder(ScanBaidu.this)
							.setTitle("提示消息")
							.setMessage("订单已支付")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													ScanBaidu.this, Code.class));
											ScanBaidu.this.finish();
										}
									}).show();
				} else {
					new AlertDialog.Builder(ScanBaidu.this)
							.setTitle("提示消息").setMessage(errmsg)
							.setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				// A parse failure here is only logged. No message is shown, and the button keeps
				// its query listener.
				e.printStackTrace();
			}
		}

	}
}
