/*
 * Shows a QR code for a stored amount and lets the user ask whether that order has been paid.
 * onCreate reads M_ID from "login" and the amount "num" from "alipay", displays the amount, and
 * starts a task that posts both to AlipayQRCode. On a reply with iserror "0", the nested data
 * gives qrcodestr, which is drawn as a 400-pixel QR bitmap, and querystr, which the confirm
 * button's listener captures. Each confirm click starts a second task that posts M_ID and querystr
 * to AlipayQuery and toasts the outcome. Both tasks close the shared progressDialog on every path.
 */
package com.zenrimex.liandongxunfu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrAlipay extends Activity {
	/**
	 * Shared by the page load and every query click. It is created lazily and set back to null
	 * when dismissed.
	 */
	private MyProgressDialog progressDialog = null;
	private ImageView imageView;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_alipay);
		startProgressDialog();
		SharedPreferences test = getSharedPreferences("login", MODE_PRIVATE);
		String M_ID = test.getString("M_ID", "");
		imageView = (ImageView) findViewById(R.id.img_qr_code);
		SharedPreferences getMon = getSharedPreferences("alipay", MODE_PRIVATE);
		// An empty string if nothing is stored. The same text is both displayed and sent as
		// Amount.
		String num = getMon.getString("num", "").toString();
		textView = (TextView) findViewById(R.id.tv_number);
		textView.setText(num);
		ProgressBarAsyncTask pg = new ProgressBarAsyncTask(imageView);
		// The parameter order must match doInBackground: index 0 is M_ID and index 1 is the
		// amount.
		pg.execute(M_ID, num);
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	// 创建等待dialog
	public void startProgressDialog() {
		// If a dialog already exists it is shown again rather than replaced.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 关闭dialog
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private ImageView imageView;
		
		public ProgressBarAsyncTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", arg0[0]);
			map.put("Amount", arg0[1]);
			// Amount is sent exactly as it is stored; no formatting or validation happens here.
			String request = "http://" + config.domain
					+ "/mclient/services.asmx/AlipayQRCode";
			String ans = Common.submitPostData(map, "utf-8", request);
			return ans;
		}

		@Override
		protected void onPostExecute(String result) {
			// 解析json
			JSONObject jo;
			try {
				jo = new JSONObject(result);
				// A missing iserror or errmsg key, or a reply that is not a JSON object, throws
				// and lands in the catch below.
				String status = jo.getString("iserror");
				if (status.equals("0")) {
					String data = jo.getString("data");
					// data is read as text and parsed a second time to reach its own fields.
					JSONObject jo1 = new JSONObject(data);
					final String qrcodestr = jo1.getString("qrcodestr");
					final String querystr = jo1.getString("querystr");
					Bitmap bitmap = null;
					try {
						// If encoding fails, bitmap stays null, setImageBitmap(null) leaves the
						// image empty, and the dialog is still closed.
						bitmap = EncodingHandler.createQRCode(qrcodestr, 400);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(bitmap);
					stopProgressDialog();

					// The confirm listener is attached only after a successful reply, so until
					// then this code gives the button no action.
					findViewById(R.id.bt_pay_sure).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									startProgressDialog();
									// M_ID is read again from preferences at click time, since the
									// onCreate local is out of scope here.
									SharedPreferences test = getSharedPreferences(
											"login", MODE_PRIVATE);
									String M_ID = test
											.getString("M_ID", "");
									ProgressBarAsyncTask1 pg = new ProgressBarAsyncTask1(
											textView);
									pg.execute(M_ID, querystr);
								}
							});

				} else {
					String errmsg = jo.getString("errmsg");
					stopProgressDialog();
					Common.normalToast(QrAlipay.this, errmsg);
				}
			} catch (JSONException e) {
				stopProgressDialog();
				e.printStackTrace();
				Common.normalToast(QrAlipay.this, "加载失败");
			}
		}
	}

	// 查询
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView payMent;

		public ProgressBarAsyncTask1(TextView textView) {
			payMent = textView;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", arg0[0]);
			map.put("querystr", arg0[1]);
			String request = "http://" + config.domain
					+ "/mclient/services.asmx/AlipayQuery";
			String ans = Common.submitPostData(map, "utf-8", request);
			return ans;
		}

		@Override
		protected void onPostExecute(String result) {
			// 解析json
			try {
				// errmsg is read even when iserror is "0". A reply without errmsg therefore shows
				// the query-failed toast, not the paid toast.
				JSONObject jo=new JSONObject(result);
				String iserror = jo.getString("iserror");
				String errmsg = jo.getString("errmsg");
				stopProgressDialog();
				if (iserror.equals("0")) {
					Common.normalToast(QrAlipay.this, "订单已支付");
				} else {
					Common.normalToast(QrAlipay.this, errmsg);
				}
			} catch (JSONException e) {
				stopProgressDialog();
				e.printStackTrace();
				Common.normalToast(QrAlipay.this, "订单查询失败");
			}
		}
	}
}
