/*
 * Runs the WeChat scan-to-pay step: it reads the amount that an earlier screen stored under "num"
 * in the "wechat" preferences and launches the scanner at once. The scan result fills the pay_code
 * view. The pay button posts member id, amount and scanned code to WeChatPay. The reply's iserror
 * picks the outcome: go to Code, show errmsg, or switch the pay button to post status queries to
 * WeChatPayQuery using the returned data.
 */
package com.zenrimex.lezhikuaifu.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MipcaActivityCapture;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanWechat extends Activity{

	/**
	 * Tags scanner launches so onActivityResult knows which result to read.
	 */
	private final static int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Pay endpoint; SERVICE_URL1 is the status-query endpoint used after an unsettled payment.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/WeChatPay";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/WeChatPayQuery";
	/**
	 * Starts as tv_number; after the first scan or pay press it refers to pay_code.
	 */
	private TextView textView;

	private String number;

	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanwechat);
		setTitle();

		textView = (TextView)findViewById(R.id.tv_number);
		// Empty string if nothing was saved under "num".
		SharedPreferences sp = getSharedPreferences("wechat", 0);
		number = sp.getString("num","").toString();
		textView.setText(number);

		//扫描二维码
		Intent intent = new Intent();
		intent.setClass(ScanWechat.this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scanner opens immediately, and img_scan reopens it when the user wants to scan
		// again.
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 扫描条码按钮
		findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ScanWechat.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);	
			}
		});

		// 确定支付按钮
		findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences memberidSp = getSharedPreferences("login", 0);
				String M_ID = memberidSp.getString("M_ID", "");
				textView = (TextView)findViewById(R.id.pay_code);
				// Whatever the scanner last wrote, or empty if no scan succeeded.
				String paycode = textView.getText().toString();//被扫码 
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textView);
				// Parameters are positional: M_ID, then Amount, then authcode.
				asyncTask.execute(M_ID,number,paycode);
			}
		});

	}

	private void setTitle() {
		TextView textView = (TextView)findViewById(R.id.home_head_title);
		textView.setText(R.string.we_chat_pay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){
		case SCANNIN_GREQUEST_CODE:
			// Only RESULT_OK (-1) updates the code; a cancel keeps the old text.
			if (resultCode == -1) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				textView = (TextView)findViewById(R.id.pay_code);
				textView.setText(result);
			}
		}
	}
	
	public void startProgressDialog(){
		// Lazily builds one dialog and reuses it until stopProgressDialog clears the reference.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);		
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 异步加载
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Shadows the outer field; used only as the constructor argument of the query task.
		 */
		private TextView textView;
		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected void onPreExecute(){
		}
		@Override
		protected String doInBackground(String... str) {
			// 要提交的post参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", str[0]);
			params.put("Amount", str[1]);
			params.put("authcode", str[2]);

			// 提交请求，并获得返回值
			String result = Common.submitPostData(params, "utf-8", SERVICE_URL);

			return result;

		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// No null or empty check here: any reply that fails to parse, or lacks iserror or
				// errmsg, goes to the catch.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Status codes are strings; "0" is success, "1" a reported failure, any other
				// value an unsettled order.
				if(iserror.equals("0")){//订单支付成功
					new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage("扫码支付成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(ScanWechat.this,Code.class));
							// Leaving for Code and finishing means back does not return to a paid
							// screen.
							finish();
						}
					}).show();
				}else if(iserror.equals("1")) {
					// After a "1", the button still pays, so the user can rescan and retry.
					new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
				}else {
					//其他状态：弹出提示，并把确定按钮改为查询订单
					new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
					// If "data" is missing, getString throws after the first dialog, and the catch
					// shows a second one.
					final String data = jsonObject.getString("data");
					SharedPreferences spMID = getSharedPreferences("login", 0);
					final String M_ID = spMID.getString("M_ID", "");
					// Replaces the pay listener for the rest of this activity: later presses only
					// query the order, with no new payment.
					findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ProgressBarAsyncTask1 asyncTask = new ProgressBarAsyncTask1(textView);
							asyncTask.execute(M_ID,data);							
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Payment outcome cannot be known from an unparseable reply, so the user is asked
				// to verify the order first.
				new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试").setPositiveButton("确定", null).show();
			}
		}
	}

		/**
		 * 异步加载2
		 */
		public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
			private TextView textView;
			public ProgressBarAsyncTask1(TextView textView) {
				this.textView = textView;
			}
			@Override
			protected String doInBackground(String... str) {
				// 要提交的post参数
				Map<String, String> params = new HashMap<String, String>();
				params.put("M_ID", str[0]);
				// The order reference returned by the pay call is sent back as querystr.
				params.put("querystr", str[1]);

				// 提交请求，并获得返回值
				String result = Common.submitPostData(params, "utf-8", SERVICE_URL1);

				return result;

			}
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String iserror = jsonObject.getString("iserror");
					String errmsg = jsonObject.getString("errmsg");
					// Runs only after iserror and errmsg parse; on a JSONException it is skipped.
					stopProgressDialog();
					// "0" means the order is paid and the flow moves on to Code; other codes
					// report errmsg and keep the query button.
					if(iserror.equals("0")){//订单已支付				
						new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage("订单已支付").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(ScanWechat.this,Code.class));
								finish();
							}
						}).show();
					}else {
						//未支付或者未知错误,弹出对话框提示
						new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();	

					}
				}catch (JSONException e) {
					// Parse failures of the query reply are logged only.
					e.printStackTrace();
				}
			}
		}

	}
