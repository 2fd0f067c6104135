/*
 * Generates a payment QR code and lets the merchant check whether it was paid, following the same
 * flow as QrSuning. The merchant id comes from the "login" preferences and the amount from the
 * "wechat" preferences. The amount is shown in tv_number, and both values go to WeChatPayQRCode on
 * a background task. A reply with iserror "0" yields qrcodestr, which is rendered into the image
 * view, and querystr, which the pay-confirm button later posts to WeChatPayQuery. The progress
 * dialog field is shared: it opens before each request and closes when the matching reply is
 * handled.
 */
package com.zenrimex.lezhikuaifu.code;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrWechat extends Activity {
	// 定义ImageView变量，用户展示二维码图片
	private ImageView imageView;
	private TextView textView;
	/**
	 * Null whenever no dialog is open. startProgressDialog creates one on demand, and
	 * stopProgressDialog resets it to null after dismissing.
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_wechat);
		// Stays visible until the QR task's onPostExecute dismisses it on its success, error or
		// parse-failure path.
		startProgressDialog();
		SharedPreferences sp = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String M_ID = sp.getString("M_ID", "");// 获取当前登录商户号

		// 获取到对应的二维码Image
		imageView = (ImageView) findViewById(R.id.img_qr_code);
		SharedPreferences sp1 = getSharedPreferences("wechat",
				Context.MODE_PRIVATE);
		// The value under "num" serves as both the displayed number and the Amount sent to the
		// server. It is "" if never stored.
		String number = sp1.getString("num", "").toString();
		textView = (TextView) findViewById(R.id.tv_number);
		textView.setText(number);
		// 执行请求数据的异步任务
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(imageView);
		// Index 0 is the merchant id and index 1 the amount, as doInBackground reads them.
		asyncTask.execute(M_ID, number);
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {// 返回键
					public void onClick(View v) {
						QrWechat.this.finish();
					}
				});
	}

	// 异步请求
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		// 定义ImageView对象
		private ImageView imageView;

		// 构造
		public ProgressBarAsyncTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... params) {
			// Executes on a background thread. The reply string is returned untouched for
			// onPostExecute.
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			rawParams.put("Amount", params[1]);
			String result = Common
					.submitPostData(rawParams, "utf-8", "http://" + config.domain + "/mclient/"
							+ "services.asmx/WeChatPayQRCode");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject entity = new JSONObject(result);
				// A missing iserror key throws JSONException and falls through to the load-failure
				// toast.
				String iserror = entity.getString("iserror");
				if (iserror.equals("0")) {
					// 读取返回的data数据
					String data = entity.getString("data");
					// data arrives as text and is parsed again to read qrcodestr and querystr.
					JSONObject jsonObject = new JSONObject(data);
					String qrcodestr = jsonObject.getString("qrcodestr");
					// Final so the click listener can use it later. It identifies this order to
					// WeChatPayQuery.
					final String querystr = jsonObject.getString("querystr");
					Bitmap bitmap = null;
					// A WriterException is only logged. bitmap then stays null, which leaves the
					// image view empty.
					try {
						// 生成二维码图片
						bitmap = EncodingHandler.createQRCode(qrcodestr, 400);
					} catch (WriterException e2) {
						e2.printStackTrace();
					}
					imageView.setImageBitmap(bitmap);// 将生成的二维码图片放到imageView
					// The confirm listener is attached only on this success path, after the dialog
					// is closed.
					stopProgressDialog();
					// 点支付成功的按钮
					findViewById(R.id.bt_pay_sure).setOnClickListener(
							new OnClickListener() {
								public void onClick(View v) {
									// 查询支付结果
									startProgressDialog();
									SharedPreferences sp = getSharedPreferences(
											"login", Context.MODE_PRIVATE);
									// The merchant id is looked up again when the button is
									// pressed.
									String M_ID = sp.getString("M_ID", "");
									ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(
											textView);
									// Each press starts a new query task with the same querystr.
									asyncTask1.execute(M_ID, querystr);
								}
							});
				} else {// 请求错误返回内容
					// errmsg is read after the dialog is closed, so a reply missing it still ends
					// in the catch's toast.
					stopProgressDialog();
					String errmsg = entity.getString("errmsg");
					Common.normalToast(QrWechat.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrWechat.this, "加载失败，请重试");
			}
		}
	}

	// 查询支付结果
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			rawParams.put("querystr", params[1]);
			String result = Common.submitPostData(rawParams, "utf-8",
					"http://" + config.domain + "/mclient/"
							+ "services.asmx/WeChatPayQuery");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject entity = new JSONObject(result);
				String iserror = entity.getString("iserror");
				String errmsg = entity.getString("errmsg");
				// Runs after both keys were read. A missing key skips to the catch, which
				// dismisses the dialog too.
				stopProgressDialog();
				// "0" is shown as paid. Other values show errmsg from the server.
				if (iserror.equals("0")) {
					Common.normalToast(QrWechat.this, "订单已支付");
				} else {
					Common.normalToast(QrWechat.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrWechat.this, "查询失败，请重试");
			}
		}

	}

	// 启动ProgressDialog
	public void startProgressDialog() {
		// An already open dialog is shown again instead of creating a second one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Resetting to null makes the next start build a new dialog.
			progressDialog = null;
		}
	}
}
