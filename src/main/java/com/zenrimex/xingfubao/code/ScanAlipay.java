/*
 * Pays by scanning a customer's payment code and charging the amount stored in the "alipay"
 * preferences. onCreate opens MipcaActivityCapture at once, and onActivityResult copies the
 * scanned text into the pay_code view; the scan icon reopens the scanner. The confirm button sends
 * the merchant ID, the amount and the text of pay_code through ProgressBarAsyncTask, whose result
 * handler shows a dialog and, on success, moves to Code and closes this screen. No progress
 * indicator is shown while the request runs.
 */
package com.zenrimex.xingfubao.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MipcaActivityCapture;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 条形码扫描支付
 * 
 */

public class ScanAlipay extends Activity {

	private static final int SCANNIN_GREQUEST_CODE = 1;
	private TextView textView;
	/**
	 * Read once in onCreate, so each payment sends that amount even if the preference changes
	 * later.
	 */
	private String number;
	/**
	 * Built when the class is initialized, so it uses config.domain as it stood at that moment.
	 */
	static final String SERVICE_URL = "http://"+ config.domain+ "/mclient/services.asmx/AlipayCreateAndPay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanalipay);
		setTitle();
		textView = (TextView) findViewById(R.id.tv_number);
		SharedPreferences sp = getSharedPreferences("alipay", 0);
		number = sp.getString("num", "").toString();
		textView.setText(number);
		Intent intent = new Intent();
		intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
		// CLEAR_TOP makes an existing scanner instance in the task come forward, with activities
		// above it removed, rather than stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.img_scan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ScanAlipay.this,
								MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					}
				});
		findViewById(R.id.bt_pay_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sp = getSharedPreferences("login", 0);
						String M_ID = sp.getString("M_ID", "");
						// This rebinds the shared textView field from the amount view to the
						// pay-code view; the code may also have been typed or edited there rather
						// than scanned.
						textView = (TextView) findViewById(R.id.pay_code);
						String paycode = textView.getText().toString();
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(
								textView);
						// Positional: M_ID, Amount, authcode, matching params[0..2] in
						// doInBackground.
						asyncTask.execute(M_ID, number, paycode);
						
					}
				});
	}
    private void setTitle(){
    	TextView title = (TextView) findViewById(R.id.home_head_title);
        title.setText(R.string.a_li_pay);
    }
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves the pay-code view unchanged; on success the scanner is
			// expected to return its text under the "result" extra.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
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
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Amount", params[1]);
			param.put("authcode", params[2]);
			String result = Common.submitPostData(param, "utf-8",SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// The success dialog only navigates when its button is tapped; other outcomes
				// leave the user here to retry.
				if (iserror.equals("0")) {
					new AlertDialog.Builder(ScanAlipay.this)
							.setTitle("提示消息")
							.setMessage("扫码支付成功")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											startActivity(new Intent(
													ScanAlipay.this,
													Code.class));
											finish();
										}
									}).show();
				} else {
					new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息")
							.setMessage(errmsg)
							.setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				// A malformed or incomplete reply shows a dialog asking the user to verify the
				// order state, because the charge may still have gone through.
				e.printStackTrace();
				new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息")
						.setMessage("支付结果未知，请核实订单状态后再重试")
						.setPositiveButton("确定", null).show();
			}
		}
	}
}
