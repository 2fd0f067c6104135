/*
 * Requests a payment QR code for a saved amount and lets the user check its payment status,
 * following the same steps as the QR screen above but reading the amount from the "wechat" prefs
 * and calling a different pair of QR-code and query endpoints. onCreate shows the amount and
 * starts ProgressBarAsyncTask with the merchant id and that amount. On success the task renders
 * the code and binds the confirm button to ProgressBarAsyncTask1, which sends the returned
 * querystr. The progress dialog is shared state: a tap opens it, and each branch of the response
 * handling closes it. This screen sets no header title.
 */
package com.zenrimex.yixinkuaifu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrWechat extends Activity {
	private TextView textView;
	private ImageView imageView;
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_wechat);
		startProgressDialog();
		final SharedPreferences preferences = getSharedPreferences("login",MODE_PRIVATE);
		String M_ID = preferences.getString("M_ID", "");
		imageView = (ImageView) findViewById(R.id.img_qr_code);
		SharedPreferences preferences2 = getSharedPreferences("wechat",MODE_PRIVATE);
		// The "num" value doubles as the displayed amount and the Amount request parameter; when
		// the key is missing both are the empty string.
		final String number = (preferences2.getString("num", "")).toString();
		textView = (TextView) findViewById(R.id.tv_number);
		textView.setText(number);
		final ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(imageView);
		// pa[0] is the merchant id and pa[1] the amount; swapping them would send each under the
		// wrong key.
		asyncTask.execute(M_ID,number);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						QrWechat.this.finish();
						
					}
				});
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private ImageView imageView;

		public ProgressBarAsyncTask(ImageView imageView) {
			super();
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... pa) {
			String result = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", pa[0]);
			params.put("Amount", pa[1]);
			String url = "http://" + config.domain + "/mclient/services.asmx/WeChatPayQRCode";
			// The raw reply text goes straight to onPostExecute; no status check happens here.
			result = Common.submitPostData(params, "utf-8", url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// 更新界面
			try {
				JSONObject mjsonObject = new JSONObject(result);
				String success = mjsonObject.getString("iserror");
				// Only an iserror that reads as "0" is a success; every other value leads to the
				// errmsg toast.
				if (success.equals("0")) {
					String data = mjsonObject.getString("data");
					JSONObject json = new JSONObject(data);
					String qrcodestr = json.getString("qrcodestr");
					// querystr identifies this issued code for the later status query and is
					// captured as final by the button listener.
					final String querystr = json.getString("querystr");
					Bitmap qrcode = null;
					try {
						// A WriterException leaves qrcode null, so the image view is given null
						// and shows no code.
						qrcode = EncodingHandler.createQRCode(qrcodestr, 400);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(qrcode);
					stopProgressDialog();
					// The confirm listener is attached only after a successful reply, since the
					// query has nothing to send before querystr exists.
					findViewById(R.id.bt_pay_sure).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									startProgressDialog();
									SharedPreferences preferences = getSharedPreferences("login",MODE_PRIVATE);
									String M_ID = preferences.getString("M_ID", "");
									// The textView passed in is the amount label, not a result
									// field.
									ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(textView);
									asyncTask1.execute(M_ID, querystr);
								}
							});

				} else {
					String msg = mjsonObject.getString("errmsg");
					stopProgressDialog();
					Common.normalToast(QrWechat.this, msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrWechat.this, "二维码获取失败");
			}
		}

	}

	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... pa) {
			String result = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", pa[0]);
			params.put("querystr", pa[1]);
			String url = "http://" + config.domain + "/mclient/services.asmx/WeChatPayQuery";
			result = Common.submitPostData(params, "utf-8", url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject mjsonObject = new JSONObject(result);
				String success = mjsonObject.getString("iserror");
				// Both fields are read before branching, so a reply missing errmsg falls into the
				// catch even when payment succeeded.
				String msg = mjsonObject.getString("errmsg");
				// The dialog was opened by the confirm tap; it is closed before either toast
				// appears.
				stopProgressDialog();
				if(success.equals("0")){
					Common.normalToast(QrWechat.this, "订单已支付");
				}else{
					Common.normalToast(QrWechat.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrWechat.this, "订单查询失败");
			}
		}

	}
	/**
	 * progressDialog
	 */
	public void startProgressDialog() {
		// A dialog is created only when none exists; otherwise the same one is shown again.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");

		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
