/*
 * Shows a WeChat Pay QR code for the amount saved under "num" in the "wechat" preferences and lets
 * the user check whether it has been paid. onCreate reads the merchant ID from the "login"
 * preferences and starts ProgressBarAsyncTask, which posts ID and amount to WeChatPayQRCode. A
 * reply with iserror "0" holds a nested data object whose qrcodestr becomes the QR bitmap and
 * whose querystr the confirm button later sends to WeChatPayQuery via ProgressBarAsyncTask1. Both
 * tasks share the activity's single progress dialog, opened before each request and closed when
 * its reply is processed.
 */
package com.zenrimex.jinshoufu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrWechat extends Activity {

	/**
	 * Target of the generated QR bitmap.
	 */
	private ImageView imageView;
	/**
	 * Displays the amount; also passed to each ProgressBarAsyncTask1 instance.
	 */
	private TextView textView;
	/**
	 * 加载中...
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_wechat);
		startProgressDialog();
		SharedPreferences spf = getSharedPreferences("login", MODE_PRIVATE);
		// Defaults to the empty string when no login is stored, and is sent as is.
		String M_ID = spf.getString("M_ID", "");
		imageView = (ImageView) findViewById(R.id.img_qr_code);

		SharedPreferences SPF = getSharedPreferences("wechat", MODE_PRIVATE);
		String number = SPF.getString("num", "").toString();
		textView = (TextView) findViewById(R.id.tv_number);
		textView.setText(number);
		// 生成二维码
		ProgressBarAsyncTask task = new ProgressBarAsyncTask(imageView);
		// Arguments are read by index in doInBackground: merchant ID first, amount second.
		task.execute(M_ID, number);
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		private ImageView imageView;

		public ProgressBarAsyncTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// 传参
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", arg0[0]);
			params.put("Amount", arg0[1]);
			// Blocking network call on the worker thread; its string result goes to onPostExecute
			// on the UI thread.
			return Common.submitPostData(params, "utf-8", "http://"
					+ config.domain + "/mclient/services.asmx/WeChatPayQRCode");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				if (iserror.equals("0")) {
					String data = json.getString("data");
					// The data field is a JSON string, so it needs its own parse.
					JSONObject json_data = new JSONObject(data);
					// 生成二维码用
					final String qrcodestr = json_data.getString("qrcodestr");
					// 订单查询用
					final String querystr = json_data.getString("querystr");
					// 生成二维码
					Bitmap qrCodeBitmap = null;
					try {
						// 400 is passed as the bitmap size; a WriterException leaves the bitmap
						// null and the image view empty.
						qrCodeBitmap = EncodingHandler.createQRCode(qrcodestr,
								400);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(qrCodeBitmap);
					stopProgressDialog();
					// 确定按钮
					findViewById(R.id.bt_pay_sure).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									startProgressDialog();
									SharedPreferences spf = getSharedPreferences(
											"login", MODE_PRIVATE);
									String M_ID = spf.getString("M_ID", "");
									ProgressBarAsyncTask1 task = new ProgressBarAsyncTask1(
											textView);
									// querystr is captured from the QR reply; the listener exists
									// only after that reply succeeded.
									task.execute(M_ID, querystr);
								}
							});
				} else {
					// A non-"0" iserror must carry errmsg, otherwise getString throws and the
					// generic failure toast appears instead.
					String errmsg = json.getString("errmsg");
					stopProgressDialog();
					Common.normalToast(QrWechat.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrWechat.this, "加载失败");
			}

		}
	}

	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// 传参
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", arg0[0]);
			params.put("querystr", arg0[1]);
			return Common.submitPostData(params, "utf-8", "http://"
					+ config.domain + "/mclient/services.asmx/WeChatPayQuery");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				// optString gives "" for a missing errmsg instead of throwing.
				String errmsg = json.optString("errmsg");
				// Closed before any toast so the dialog never outlives the query.
				stopProgressDialog();
				if (iserror.equals("0")) {
					Common.normalToast(QrWechat.this, "订单已支付");
				} else {
					Common.normalToast(QrWechat.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrWechat.this, "查询失败");
			}
		}
	}

	/**
	 * 加载中...
	 */
	public void startProgressDialog() {
		// Reuses an open dialog; after stopProgressDialog the null field triggers a new one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 停止加载
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference lets a second stop do nothing.
			progressDialog = null;
		}
	}
}
