/*
 * Shows a payment QR code for an amount kept in preferences and lets the user check whether it was
 * paid. onCreate reads the merchant ID from the "login" preferences and the amount from the
 * "suning" ones, then runs ProgressBarAsyncTask to fetch the code. When that fetch succeeds, the
 * QR image is drawn and the confirm button is wired to run ProgressBarAsyncTask1 with the returned
 * query string, which reports the payment state in a toast. Both tasks share the progressDialog
 * field, which is shown before each request and dismissed once its reply is handled.
 */
package com.zenrimex.xingfubao.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

/**
 * 
 * 扫码支付
 * @função 生成二维码
 * 
 */
public class QrSuning extends Activity {

	private ImageView imageView;
	/**
	 * Null while no dialog is showing: startProgressDialog creates it lazily and
	 * stopProgressDialog dismisses and nulls it, so the next request builds a fresh one.
	 */
	private MyProgressDialog progressDialog = null;
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_suning);
		setTitle();
		// Each branch of ProgressBarAsyncTask.onPostExecute dismisses this dialog again.
		startProgressDialog();
		SharedPreferences sp = getSharedPreferences("login", 0);
		String M_ID = sp.getString("M_ID", "");
		imageView = (ImageView) findViewById(R.id.img_qr_code);
		SharedPreferences sp1 = getSharedPreferences("suning", 0);
		String number = sp1.getString("num", "").toString();
		textView = (TextView) findViewById(R.id.tv_number);
		textView.setText(number);
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(imageView);
		// Positional: doInBackground reads params[0] as M_ID and params[1] as Amount.
		asyncTask.execute(M_ID, number);
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void setTitle(){
		TextView title = (TextView) findViewById(R.id.home_head_title);
        title.setText(R.string.suning_pay);
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		private ImageView imageView;
        public ProgressBarAsyncTask(ImageView imageView){
        	this.imageView=imageView;
        }


		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Amount", params[1]);
			String result = Common.submitPostData(param, "utf-8",
					"http://"+ config.domain+ "/mclient/services.asmx/SuningQRCode");
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Expects an object with "iserror"; on "0", "data" carries the QR and query strings,
			// otherwise "errmsg" carries the text to show. A non-JSON body or a missing key lands
			// in the catch branch.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				if (iserror.equals("0")) {
					// "data" is read as text and parsed again, so it works whether the server
					// nests an object or sends a JSON-encoded string.
					String data = jsonObject.getString("data");
					JSONObject jsonObject1 = new JSONObject(data);
					String qrcodestr = jsonObject1.getString("qrcodestr");
					final String querystr= jsonObject1.getString("querystr");
					Bitmap bitmap =null;
					try {
						bitmap = EncodingHandler.createQRCode(qrcodestr,400);
					} catch (WriterException e) {
						// On an encoding failure bitmap stays null, so the image is cleared but
						// the confirm button below is still wired.
						e.printStackTrace();
					}
					imageView.setImageBitmap(bitmap);
					stopProgressDialog();
					// The confirm button gets its listener only after a successful fetch; each
					// click shows the dialog and starts a new query task.
					findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startProgressDialog();
							SharedPreferences sp = getSharedPreferences("login", 0);
							String M_ID = sp.getString("M_ID", "");
							ProgressBarAsyncTask1 asyncTask=new ProgressBarAsyncTask1(textView);
									asyncTask.execute(M_ID, querystr);
						}
					});
				} else {
					stopProgressDialog();
					String errmsg = jsonObject.getString("errmsg");
					Common.normalToast(QrSuning.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrSuning.this, "网络异常，请稍后重试");
			}
		}

	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	public void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}


		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("querystr", params[1]);
			String result = Common.submitPostData(param, "utf-8",
					"http://"+ config.domain+ "/mclient/services.asmx/SuningQuery");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Read before the branch, so a reply without "errmsg" falls to the catch branch
				// even when "iserror" is "0".
				String errmsg = jsonObject.getString("errmsg");
				stopProgressDialog();
				if (iserror.equals("0")) {
					Common.normalToast(QrSuning.this, "订单已支付");
				} else {
					Common.normalToast(QrSuning.this, errmsg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrSuning.this, "网络异常，请稍后重试");
			}
		}

	}
}
