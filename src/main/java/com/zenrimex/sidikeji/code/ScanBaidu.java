/*
 * Takes a Baidu payment by scanning the customer's code, with a follow-up query for results that
 * are not a plain success or failure. onCreate opens MipcaActivityCapture at once,
 * onActivityResult puts the scanned "result" into pay_code, and the confirm button shows a
 * progress dialog and runs ProgressBarAsyncTask. That task posts M_ID, the amount from "num" in
 * the "baidu" preferences and the pay_code text as authcode to BaiduPay. An iserror of "0"
 * confirms success and moves to Code, "1" shows errmsg, and any other value also shows errmsg and
 * rebinds the confirm button. After that rebinding, later clicks run ProgressBarAsyncTask1 against
 * BaiduQuery with the response's data string instead of paying again. The progress dialog field is
 * shared by the pay click and both tasks.
 */
package com.zenrimex.sidikeji.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MipcaActivityCapture;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;
import com.zenrimex.sidikeji.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBaidu extends Activity {
	private String number;
	/**
	 * Built once at class load from config.domain; used for the payment request.
	 */
	final static String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/BaiduPay";
	/**
	 * Used only by ProgressBarAsyncTask1 for the follow-up status query.
	 */
	final static String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/BaiduQuery";
	/**
	 * Starts as the amount view and is reassigned to pay_code after a scan or a pay click.
	 */
	private TextView textView;
	/**
	 * Null whenever no dialog is showing; the pay task resets it on every outcome.
	 */
	private MyProgressDialog progressDialog = null;
	/**
	 * The only request code; results for any other code are ignored.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanbaidu);
		setTitle();
		textView = (TextView) findViewById(R.id.tv_number);
		//获取金额
		SharedPreferences settings = getSharedPreferences("baidu", MODE_PRIVATE);
		number = settings.getString("num", "").toString();
		
		textView.setText(number);
		//打开扫描界面扫描条形码或二维码
		Intent intent = new Intent();
		intent.setClass(ScanBaidu.this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scanner opens as soon as the screen is created, so the user normally lands on the
		// camera first.
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		
		//返回按钮
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//扫描照相机
		findViewById(R.id.img_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanBaidu.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				
			}
		});
		//支付按钮
		findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown before the request and dismissed first thing in
				// ProgressBarAsyncTask.onPostExecute, whatever the result.
				startProgressDialog();
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = sp.getString("M_ID", "");
				
				textView = (TextView) findViewById(R.id.pay_code);
				// Whatever pay_code holds, scanned or not, is sent as authcode.
				String paycode = textView.getText().toString();
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(
						textView);
				// args[0], args[1] and args[2] become M_ID, Amount and authcode in doInBackground.
				asyncTask.execute(M_ID,number,paycode);
			}
		});

	}

	private void setTitle() {
		((TextView) findViewById(R.id.home_head_title)).setText(R.string.baidu_pay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// On cancel nothing changes; on RESULT_OK the intent's extras are expected to hold
			// "result".
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				String result = bundle.getString("result");
				textView = (TextView) findViewById(R.id.pay_code);
				textView.setText(result);
			}
			break;
		}
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		private TextView textView;
		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(final String... args) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", args[0]);
			params.put("Amount", args[1]);
			params.put("authcode", args[2]);
			String result = Common.submitPostData(params, "utf-8", SERVICE_URL);
			return result;

		}

		protected void onPostExecute(String result) {
			// Closing the dialog before any parsing covers every branch, including an empty
			// response and a parse failure.
			stopProgressDialog();
			// A null or empty response skips parsing and only shows a payment-failed toast.
			if(result != null && !result.equals("")){
			Log.v("result==", result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Read before the branch, so a response without errmsg goes to the unknown-result
				// dialog even if iserror is "0".
				String errmsg = jsonObject.getString("errmsg");

				if (iserror.equals("0")) {

					AlertDialog alertDialog = new AlertDialog.Builder(
							ScanBaidu.this)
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
											// Finishing after starting Code keeps Back from
											// returning to the paid form.
											finish();
										}
									}).show();
				} else if(iserror.equals("1")) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							ScanBaidu.this).setTitle("提示消息")
							.setMessage(errmsg)
							.setPositiveButton("确定", null).show();

				}else{
					AlertDialog alertDialog = new AlertDialog.Builder(
							ScanBaidu.this).setTitle("提示消息")
							.setMessage(errmsg)
							.setPositiveButton("确定", null).show();
					// If data is missing, the exception comes after the errmsg dialog is already
					// up, so an unknown-result dialog follows it.
					final String data = jsonObject.getString("data");
					SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
					// Captured now as final because the replacement listener below needs it.
					final String M_ID = sp.getString("M_ID", "");
					
					// Replaces the pay listener from onCreate, so from now on each click sends a
					// status query instead of a new payment until onCreate binds it again.
					findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						// No progress dialog is started for the query; the field is already null
						// here, so the stopProgressDialog in ProgressBarAsyncTask1 does nothing.
						ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(textView);
						asyncTask1.execute(M_ID, data);
						
						}});
				}

			} catch (JSONException e) {

				e.printStackTrace();
				new AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息")
						.setMessage("支付结果未知，请核实订单状态后再重试")
						.setPositiveButton("确定", null).show();
			}
			}else{
				ToastUtils.showMessage("支付失败");
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
	
	/**
	 * Lazily creates one dialog with the paying message and reuses it until stopProgressDialog
	 * clears the field.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在支付中...");
		}
		progressDialog.show();
	}

	/**
	 * Null-safe, so both tasks can call it without checking whether a dialog exists.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(final String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			// params[1] is the data string saved from the BaiduPay response that had an iserror
			// other than "0" or "1".
			param.put("querystr", params[1]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				
				// Called before either result dialog, so the dialog is closed on both branches.
				stopProgressDialog();
				if (iserror.equals("0")) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							ScanBaidu.this)
							.setTitle("提示消息")
							.setMessage("订单已支付")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										
											startActivity(new Intent(
													ScanBaidu.this,
													Code.class));
											// As after a direct success, this screen closes once
											// Code is started.
											finish();
										}
									}).show();
				} else {
					// The query listener remains bound, so the user can press the button again to
					// re-check the order.
					AlertDialog alertDialog = new AlertDialog.Builder(
							ScanBaidu.this).setTitle("提示消息")
							.setMessage(errmsg)
							.setPositiveButton("确定", null).show();

				}

			} catch (JSONException e) {

				// Only the stack trace is printed; no dialog or toast appears for a malformed
				// query response.
				e.printStackTrace();
			}

		}

	}

}
