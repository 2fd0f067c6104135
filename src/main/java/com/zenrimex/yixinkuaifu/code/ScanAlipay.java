/*
 * Takes a scanned payment code and charges the saved amount against it in a single server call.
 * onCreate shows the amount from the "alipay" prefs and immediately opens the scanner for a
 * result; the scan button reopens it, and onActivityResult writes each scanned value into the
 * pay_code field. The confirm button sends merchant id, amount and pay code through
 * ProgressBarAsyncTask, whose result picks one of two alertDialog modes.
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
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MipcaActivityCapture;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanAlipay extends Activity {

	/**
	 * Built once when the class is initialized, so it uses the value config.domain has at that
	 * time.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AlipayCreateAndPay";
	/**
	 * Both the automatic scan and the scan button use this code, and onActivityResult handles only
	 * this one.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private TextView textView;
	private String number;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanalipay);
		setTitle();
		textView = (TextView) findViewById(R.id.tv_number);
		SharedPreferences preferences = getSharedPreferences("alipay",
				MODE_PRIVATE);
		number = (preferences.getString("num", "")).toString();
		textView.setText(number);
		Intent intent = new Intent();
		intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses a scanner activity already in the task and clears
		// whatever is above it, instead of stacking copies.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scanner opens before the user sees this screen, so the first view is the camera.
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ScanAlipay.this.finish();
						
					}
				});
		findViewById(R.id.img_scan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
					}
				});
		findViewById(R.id.bt_pay_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						
						SharedPreferences preferences = getSharedPreferences(
								"login", MODE_PRIVATE);
						String M_ID = preferences.getString("M_ID", "");
						// This reassigns the shared field to the pay_code view; after this it no
						// longer refers to the amount label.
						textView = (TextView) (findViewById(R.id.pay_code));
						String paycode = textView.getText().toString();
						ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textView);
						// The order M_ID, number, paycode maps to M_ID, Amount and authcode in
						// doInBackground; an empty pay code is sent as is.
						asyncTask.execute(M_ID,number, paycode);
					}
				});
	}

	private void setTitle() {
		((TextView) findViewById(R.id.home_head_title))
				.setText(R.string.a_li_pay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves the current pay_code text unchanged; data is only read when
			// the result is RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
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
			super();
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... pa) {
			String result = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", pa[0]);
			params.put("Amount",pa[1]);
			params.put("authcode", pa[2]);
			result = Common.submitPostData(params, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// 更新界面
			try {
				JSONObject mjsonObject = new JSONObject(result);
				String success = mjsonObject.getString("iserror");
				// errmsg is read before the branch, so a success reply lacking it goes to the
				// catch and shows the "result unknown" dialog.
				String msg = mjsonObject.getString("errmsg");
				if (success.equals("0")) {
					// Mode 1 is used only for success, so only a completed payment leads off this
					// screen.
					alertDialog("提示消息", "扫码支付成功", 1);
				} else {
					alertDialog("提示消息", msg, 2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				alertDialog("提示消息", "支付结果未知，请核实订单状态后再重试", 2);
			}
		}

	}
	/**
	 * 提示框
	 * 
	 * @param title
	 * @param content
	 */
	private void alertDialog(String title, String content, int i) {
		// Any value other than 1 gives a plain dialog whose button only closes it, leaving the
		// user here to retry.
		if (i == 1) {
			new AlertDialog.Builder(ScanAlipay.this)
					.setTitle(title)
					.setMessage(content)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ScanAlipay.this.startActivity(new Intent(
											ScanAlipay.this, Code.class));
									// Finishing after starting Code removes this screen, so Back
									// does not return to a finished payment.
									ScanAlipay.this.finish();
								}
							}).show();
		} else {
			new AlertDialog.Builder(ScanAlipay.this).setTitle(title)
					.setMessage(content).setPositiveButton("确定", null).show();
		}
	}
}
