/*
 * Runs a second scan-to-pay screen with the same flow as ScanSuning. The amount comes from "num"
 * in the "wechat" preferences, and the scanner opens on creation, filling pay_code with its
 * "result" extra. Pressing bt_pay_sure posts M_ID, the amount and the scanned code to SERVICE_URL;
 * iserror "0" leads to Code, and "1" shows errmsg. Any other iserror rebinds the button so the
 * next press queries SERVICE_URL1 with the returned data. Within this class only the query task
 * touches the progress dialog, dismissing it after a parsed reply.
 */
package com.zenrimex.yixinkuaifu.code;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MipcaActivityCapture;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanWechat extends Activity{
	/**
	 * Pay endpoint, sent M_ID, Amount and authcode through Common.submitPostData.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/WeChatPay";
	/**
	 * Status endpoint, sent M_ID and querystr taken from an undetermined pay reply.
	 */
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/WeChatPayQuery";
	/**
	 * Starts as tv_number and is repointed to pay_code by scan results and pay presses.
	 */
	private TextView textView;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Amount text from the "wechat" preferences; empty when nothing was saved.
	 */
	private String number;
	/**
	 * Created on demand and nulled on dismiss so a later call builds a new one.
	 */
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanwechat);
		setTitle();
		textView = (TextView)findViewById(R.id.tv_number);

		SharedPreferences sp=getSharedPreferences("wechat", Activity.MODE_PRIVATE);
		number = sp.getString("num", "").toString();
		textView.setText(number);

		Intent intent = new Intent();
		intent.setClass(ScanWechat.this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scanner opens immediately; its reply arrives in onActivityResult under this request
		// code.
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		
		//设置返回按钮
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Rescan entry point; a new code replaces the one in pay_code.
		findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanWechat.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences sp=getSharedPreferences("login", Activity.MODE_PRIVATE);
				// Defaults to an empty string when no login is stored.
				String M_ID=sp.getString("M_ID", "");
				textView = (TextView)findViewById(R.id.pay_code);
				String paycode = textView.getText().toString();
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textView);
				// Index order M_ID, amount, code must match doInBackground.
				asyncTask.execute(M_ID,number,paycode);
			}
		});
	}
	private void setTitle(){
		TextView textView = (TextView) findViewById(R.id.home_head_title);
		textView.setText(R.string.we_chat_pay);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan returns a non-OK code and leaves pay_code as it was.
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				textView = (TextView)findViewById(R.id.pay_code);
				textView.setText(result);
			}
			break;
		}
	}

	/**
	 * Sends the payment off the UI thread and maps iserror to a dialog when the reply returns.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{
		private TextView textView;
		public ProgressBarAsyncTask(TextView textView) {
			// Not read by this task itself; it is handed on to the query task.
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Amount", params[1]);
			param.put("authcode", params[2]);
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(final String result) {
			JSONObject jsonObject;
			try {
				// Text that is not a JSON object, such as an empty reply, throws JSONException and
				// goes to the unknown-result dialog.
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "0" confirms payment; OK moves to Code and finishes this screen.
				if(iserror.equals("0")){//微信扫码支付成功
					new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息")
					.setMessage("扫码支付成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(ScanWechat.this,Code.class));
							finish();
						}
					}).show();
				}
				else if(iserror.equals("1")){
					// "1" is a settled failure, so the pay listener stays as it is.
					new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息")
					  .setMessage(errmsg)
					  .setPositiveButton("确定", null).show();
				}else{
					// Any other value, e.g. "2", leaves the outcome open: errmsg is shown and data
					// is kept for a status query.
					new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息")
					  .setMessage(errmsg)
					  .setPositiveButton("确定", null).show();
					// A missing data key throws here and adds the unknown-result dialog.
					String data = jsonObject.getString("data");

					SharedPreferences sp=getSharedPreferences("login", Activity.MODE_PRIVATE);
					final String M_ID = sp.getString("M_ID", "");
					// From now on bt_pay_sure queries the order instead of paying again.
					findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(textView);
							asyncTask1.execute(M_ID,data);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息")
				  .setMessage("支付结果未知，请核实订单状态后再重试")
				  .setPositiveButton("确定", null).show();
			}
		}
	}
	/**
	 * Looks up an open payment by its data string and shows the final state.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String>{
		private TextView textView;
		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("querystr", params[1]);
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return response;
		}
		@Override
		protected void onPostExecute(final String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Safe to call with no dialog open, because stopProgressDialog checks for null.
				stopProgressDialog();
				// Paid orders go to Code; anything else shows errmsg and keeps the query listener,
				// so the user can retry the lookup.
				if(iserror.equals("0")){//微信扫码支付成功
					new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息")
					.setMessage("订单已支付").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							startActivity(new Intent
									(ScanWechat.this,Code.class));
							finish();
						}
					}).show();
				}else{
					new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息")
					  .setMessage(errmsg)
					  .setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the dialog with the loading message only if none exists, then shows it.
	 */
	public void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	/**
	 * Nulling after dismiss keeps repeated calls harmless.
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
