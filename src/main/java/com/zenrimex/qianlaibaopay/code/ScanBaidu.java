/*
 * Scans a customer's payment code and charges the stored amount, with a follow-up status query
 * when the charge comes back unconfirmed. onCreate loads the amount from the "baidu" preferences,
 * launches MipcaActivityCapture at once, and wires the back, rescan and confirm buttons. Confirm
 * shows the progress dialog and runs ProgressBarAsyncTask against SERVICE_URL. iserror "0" ends in
 * a success dialog that opens Code, and "1" shows errmsg. Any other value shows errmsg and rebinds
 * confirm to ProgressBarAsyncTask1, which sends the returned data to SERVICE_URL1. All of these
 * share the progressDialog field.
 */
package com.zenrimex.qianlaibaopay.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MipcaActivityCapture;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;
import com.zenrimex.qianlaibaopay.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度钱包二维码支付
 */
public class ScanBaidu extends Activity {

	/**
	 * Charge endpoint, used by ProgressBarAsyncTask.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/BaiduPay";
	/**
	 * Status-query endpoint, used only after a charge reply that is neither "0" nor "1".
	 */
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/BaiduQuery";
	/**
	 * Request code for the scanner; only results with this code fill pay_code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Read once in onCreate and reused for every charge from this screen.
	 */
	private String number;
	private TextView textView;
	/**
	 * Null when no dialog is open; stopProgressDialog resets it.
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanbaidu);
		setTitle();

		textView = (TextView) this.findViewById(R.id.tv_number);
		SharedPreferences sp = this.getSharedPreferences("baidu",
				Activity.MODE_PRIVATE);
		number = sp.getString("num", "").toString();
		textView.setText(number);

		/**
		 * 进入页面时调用相应的扫描程序
		 */
		Intent intent = new Intent();
		intent.setClass(ScanBaidu.this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scanner opens as soon as the screen is created, before the user taps anything.
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

		/**
		 * 回退
		 */
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		/**
		 * 重新调用扫描程序
		 */
		findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanBaidu.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});

		findViewById(R.id.bt_pay_sure).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shown before the request; ProgressBarAsyncTask closes it first in
						// onPostExecute, whatever the outcome.
						startProgressDialog();
						SharedPreferences perfere = getSharedPreferences(
								"login", Activity.MODE_PRIVATE);
						String M_ID = perfere.getString("M_ID", "");

						textView = (TextView) findViewById(R.id.pay_code);
						// Empty when no scan has returned a result yet.
						String paycode = textView.getText().toString();

						ProgressBarAsyncTask mTask = new ProgressBarAsyncTask(
								textView);
						// Arguments fill args[0] M_ID, args[1] Amount and args[2] authcode.
						mTask.execute(M_ID, number, paycode);
					}
				});
	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.baidu_pay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ScanBaidu.SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves the previous pay_code text in place.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");

				textView = (TextView) this.findViewById(R.id.pay_code);
				textView.setText(result);
			}
			break;
		}
	}

	/**
	 * Reuses an undismissed dialog instead of stacking a new one.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在支付中...");
		}

		progressDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;

		}

		@Override
		protected String doInBackground(String... args) {

			// Same three fields and order as in onCreate's confirm handler.
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", args[0]);
			params.put("Amount", args[1]);
			params.put("authcode", args[2]);
			String result = Common.submitPostData(params, "utf-8", SERVICE_URL);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Closing first means the empty-reply, error and parse-failure paths all release the
			// screen.
			stopProgressDialog();
			// A null or empty reply skips parsing and only shows the "支付失败" toast.
			if(result!=null && !result.equals("")){
				Log.v("result==",result);
				try {
					JSONObject json = new JSONObject(result);
					String iserror = json.getString("iserror");
					String errmsg = json.getString("errmsg");

				if (iserror.equals("0")) {
					new AlertDialog.Builder(ScanBaidu.this)
							.setTitle("提示消息")
							.setMessage("扫码支付成功")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													ScanBaidu.this, Code.class));
											ScanBaidu.this.finish();
										}
									}).show();
				} else {
					// For "1" only the message is shown; confirm keeps its charge handler, so
					// another tap sends a new charge.
					if (iserror.equals("1")) {
						new AlertDialog.Builder(ScanBaidu.this)
								.setTitle("提示消息").setMessage(errmsg)
								.setPositiveButton("确定", null).show();

					} else {
						// Any other value, for example "2", is handled as pending: the message is
						// shown and data becomes the querystr for status checks.
						new AlertDialog.Builder(ScanBaidu.this)
								.setTitle("提示消息").setMessage(errmsg)
								.setPositiveButton("确定", null).show();
						// If data is missing, this throws after the errmsg dialog is up, so the
						// unknown-result dialog appears on top and confirm is not rebound.
						String data = json.getString("data");
						SharedPreferences perfere = getSharedPreferences(
								"login", Activity.MODE_PRIVATE);
						final String M_ID = perfere.getString("M_ID", "");
						// 支付待确认时，确认按钮改为查询订单状态
						findViewById(R.id.bt_pay_sure).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										ProgressBarAsyncTask1 mTask1 = new ProgressBarAsyncTask1(
												textView);
										mTask1.execute(M_ID, data);
									}
								});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new AlertDialog.Builder(ScanBaidu.this)
						.setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试")
						.setPositiveButton("确定", null).show();
			}
		}else{
				ToastUtils.showMessage("支付失败");
		}
	}
	}

	/**
	 * Checks payment status for the data string taken from a pending charge reply.
	 */
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... args) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", args[0]);
			params.put("querystr", args[1]);
			// Blocking POST to the query endpoint; the reply text is passed to onPostExecute.
			String result = Common.submitPostData(params, "utf-8", SERVICE_URL1);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				// Read before the success test, as in the charge task, so a reply without errmsg
				// falls to the catch.
				String errmsg = json.getString("errmsg");
				stopProgressDialog();
				if (iserror.equals("0")) {
					new AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息")
							.setMessage("订单已支付")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,int which) {
											// Paid on query: opens Code and closes this screen,
											// the same as a direct success.
											startActivity(new Intent(ScanBaidu.this, Code.class));
											ScanBaidu.this.finish();
										}
									}).show();
				} else {
					new AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息")
							.setMessage(errmsg).setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				// A parse failure here is only logged; no dialog or toast is shown.
				e.printStackTrace();
			}
		}
	}
}
