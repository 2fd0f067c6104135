/*
 * Shows a payment QR code for a stored amount and lets the user check whether it has been paid.
 * onCreate reads the merchant id from the "login" preferences and the amount from the "suning"
 * preferences, shows the amount, opens the loading dialog and starts ProgressBarAsyncTask, which
 * posts both values to the QR-code endpoint. On success, its onPostExecute draws the returned
 * qrcodestr as a 400-pixel QR bitmap. It also wires the confirm button to run
 * ProgressBarAsyncTask1 with the returned querystr, so the button does nothing until a code has
 * loaded. Both tasks share the single progressDialog field through startProgressDialog and
 * stopProgressDialog.
 */
package com.zenrimex.qianlaibaopay.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

/**
 * 苏宁二维码支付
 */
public class QrSuning extends Activity {

	private ImageView imageView;
	private TextView textView;
	/**
	 * Null whenever no dialog is open; stopProgressDialog resets it so the next
	 * startProgressDialog builds a fresh one.
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_suning);
		setTitle();
		startProgressDialog();
		// If no id was stored, the default empty string is still sent as M_ID.
		SharedPreferences perfere = this.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		String M_ID = perfere.getString("M_ID", "");

		imageView = (ImageView) this.findViewById(R.id.img_qr_code);
		SharedPreferences sp = this.getSharedPreferences("suning",
				Activity.MODE_PRIVATE);
		// The value under "num" is both displayed and sent as Amount; it is empty if nothing was
		// stored.
		String number = sp.getString("num", "").toString();
		textView = (TextView) this.findViewById(R.id.tv_number);
		textView.setText(number);
		// The order M_ID then amount must match args[0] and args[1] in doInBackground.
		ProgressBarAsyncTask mTask = new ProgressBarAsyncTask(imageView);
		mTask.execute(M_ID, number);

		this.findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.suning_pay);
	}

	/**
	 * Reuses a dialog that has not yet been stopped, so a second call shows the same instance
	 * instead of creating another.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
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

	/**
	 * Fetches the QR payload on a worker thread, then, on the main thread, draws it and arms the
	 * confirm button.
	 */
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		private ImageView imageView;

		public ProgressBarAsyncTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... args) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", args[0]);
			params.put("Amount", args[1]);
			// Blocks on the network; the raw response text goes unchanged to onPostExecute.
			String result = Common.submitPostData(params, "utf-8",
					"http://" + config.domain
							+ "/mclient/services.asmx/SuningQRCode");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				// Only the exact string "0" is success; any other value takes the errmsg branch.
				if (iserror.equals("0")) {
					String data = json.getString("data");
					// data is read as text and parsed again to reach qrcodestr and querystr.
					JSONObject dataJson = new JSONObject(data);
					final String qrcodestr = dataJson.getString("qrcodestr");
					final String querystr = dataJson.getString("querystr");
					/**
					 * 根据传来的数据生成二维码
					 */
					Bitmap bitmap = null;
					try {
						// On a WriterException, bitmap stays null and the image view is simply
						// cleared.
						bitmap = EncodingHandler.createQRCode(qrcodestr, 400);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(bitmap);
					
					stopProgressDialog();
					// Set only after a successful load; each tap re-reads M_ID and starts a new
					// query with the querystr captured above.
					findViewById(R.id.bt_pay_sure).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									startProgressDialog();
									SharedPreferences perfere = getSharedPreferences(
											"login", Activity.MODE_PRIVATE);
									String M_ID = perfere
											.getString("M_ID", "");

									ProgressBarAsyncTask1 mTask = new ProgressBarAsyncTask1(
											textView);
									mTask.execute(M_ID, querystr);
								}
							});
				} else {
					String errmsg = json.getString("errmsg");

					stopProgressDialog();
					Common.normalToast(QrSuning.this, errmsg);
				}
			} catch (JSONException e) {
				// Reached when the body is not JSON or lacks iserror, data, qrcodestr, querystr or
				// errmsg; the dialog is still closed so the screen is not left blocked.
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrSuning.this, "加载失败");
			}
		}
	}
	
	/**
	 * Asks the query endpoint whether the order behind querystr was paid and reports the outcome
	 * as a toast.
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
			String result = Common.submitPostData(params, "utf-8",
					"http://" + config.domain
							+ "/mclient/services.asmx/SuningQuery");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				// errmsg is read before the success test, so a success reply without errmsg ends
				// in the "查询失败" toast.
				String errmsg = json.getString("errmsg");
				// Closes the dialog opened by the confirm tap once both fields parsed.
				stopProgressDialog();
				if (iserror.equals("0")) {
					Common.normalToast(
							QrSuning.this,
							"订单已支付");
				} else {
					Common.normalToast(QrSuning.this,
							errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrSuning.this, "查询失败");
			}
		}
	}	
}
