/*
 * Takes an Alipay payment by scanning the customer's payment code. onCreate shows the amount saved
 * under "num" in the "alipay" preferences and at once opens MipcaActivityCapture for a result; the
 * scan icon opens it again. onActivityResult copies the scanned text into the pay_code view. The
 * confirm button posts merchant ID, amount and the pay_code text to AlipayCreateAndPay through
 * ProgressBarAsyncTask; iserror "0" leads to a dialog whose button opens Code and closes this
 * screen, any other value shows the server's errmsg.
 */
package com.zenrimex.jinshoufu.code;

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

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MipcaActivityCapture;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝扫码支付
 */
public class ScanAlipay extends Activity {
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	// 服务地址
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/AlipayCreateAndPay";
	/**
	 * Amount read once in onCreate and sent unchanged with every confirm.
	 */
	private String number;
	/**
	 * First points at the amount view, then is reassigned to pay_code on a scan or a confirm.
	 */
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanalipay);
		setTitle();
		// 获取到支付金额
		textView = (TextView) findViewById(R.id.tv_number);
		number = getSharedPreferences("alipay", MODE_PRIVATE).getString("num",
				"").toString();
		textView.setText(number);
		// 开始扫描二维码或条码
		Intent intent = new Intent();
		intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
		// If the capture screen is already in the task, activities above it are cleared rather
		// than stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		// 返回上一页面
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 扫一扫
		findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开始扫描二维码或条码
				Intent intent = new Intent();
				intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

			}
		});
		// 确定按钮
		findViewById(R.id.bt_pay_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences spf = getSharedPreferences("login",
								MODE_PRIVATE);
						String M_ID = spf.getString("M_ID", "");
						textView = (TextView) findViewById(R.id.pay_code);
						String pay_code = textView.getText().toString();
						ProgressBarAsyncTask task = new ProgressBarAsyncTask(
								textView);
						// doInBackground reads these by index: merchant ID, amount, then the
						// scanned auth code.
						task.execute(M_ID, number, pay_code);
					}
				});
	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.a_li_pay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Only RESULT_OK is handled; a cancelled scan leaves pay_code as it was.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				textView = (TextView) findViewById(R.id.pay_code);
				textView.setText(scanResult);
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
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {
			// 传参
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", arg0[0]);
			params.put("Amount", arg0[1]);
			params.put("authcode", arg0[2]);
			return Common.submitPostData(params, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				// errmsg is read with getString before the branch, so a reply lacking it, even a
				// successful one, goes to the catch block.
				String errmsg = json.getString("errmsg");
				// 支付成功
				if (iserror.equals("0")) {
					DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opening Code and finishing here means Back does not return to the
							// paid screen.
							startActivity(new Intent(ScanAlipay.this,
									Code.class));
							finish();
						}
					};
					new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息")
							.setMessage("扫码支付成功")
							.setPositiveButton("确定", click).show();
				}
				// 支付失败
				else {
					new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息")
							.setMessage(errmsg)
							.setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that cannot be parsed is reported as an unknown result rather than a
				// failure.
				new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息")
						.setMessage("支付结果未知，请核实订单状态后再重试")
						.setPositiveButton("确定", null).show();
			}
		}
	}
}
