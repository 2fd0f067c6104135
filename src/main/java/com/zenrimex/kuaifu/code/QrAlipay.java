/*
 * Shows a QR code for the amount stored under "num" in the "alipay" preferences and lets the user
 * ask whether it has been paid. onCreate shows a progress dialog and runs ProgressBarAsyncTask,
 * which posts M_ID and the amount to AlipayQRCode. On success that task draws qrcodestr as a
 * bitmap and wires the confirm button. The button then runs ProgressBarAsyncTask1 with the
 * returned querystr against AlipayQuery and toasts the outcome. The progress dialog field is
 * shared by both tasks and the button.
 */
package com.zenrimex.kuaifu.code;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrAlipay  extends Activity {
	
	private MyProgressDialog progressDialog = null;
	private TextView textView;
	private ImageView imageView; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_alipay);
		// Shown before the request; every branch of ProgressBarAsyncTask.onPostExecute dismisses
		// it.
		startProgressDialog();
		SharedPreferences preferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
		String M_ID = preferences.getString("M_ID", "");
		
		imageView = (ImageView)findViewById(R.id.img_qr_code);
		SharedPreferences sharedPreferences = getSharedPreferences("alipay", Context.MODE_PRIVATE);
		// Taken as stored text, "" when absent; the same string is displayed and sent as Amount
		// without parsing.
		String number = sharedPreferences.getString("num", "").toString();
		textView = (TextView)findViewById(R.id.tv_number);
		textView.setText(number);
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(imageView);
		// Argument order matters: params[0] is M_ID and params[1] is the amount.
		asyncTask.execute(M_ID,number);	
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	
	}
	public void startProgressDialog() {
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
	
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		private final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AlipayQRCode";
		
		private ImageView imageView;

		public ProgressBarAsyncTask(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * 后台作业
		 * 
		 * @param params
		 *            后台作业执行的参数
		 * @return 作业执行的结果
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mapdate = new HashMap<String, String>();
			mapdate.put("M_ID", params[0]);
			mapdate.put("Amount", params[1]);
			String result = Common.submitPostData(mapdate, "utf-8", SERVICE_URL);

			return result;
		}

		/**
		 * Stays null if encoding throws, in which case setImageBitmap(null) leaves the image view
		 * empty while the flow continues.
		 */
		private Bitmap bitmap;
		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Only the string "0" counts as success; any other value takes the errmsg branch.
				if(iserror.equals("0")) {
					final String data = jsonObject.getString("data");
					// "data" is read as text and parsed a second time to reach qrcodestr and
					// querystr; a missing key anywhere here lands in the catch with the generic
					// failure toast.
					JSONObject jsonObject2 = new JSONObject(data);
					final String qrcodestr = jsonObject2.getString("qrcodestr");
					final String querystr = jsonObject2.getString("querystr");
						try {
							// The second argument 400 is passed as the size for
							// EncodingHandler.createQRCode.
							bitmap = EncodingHandler.createQRCode(qrcodestr, 400);
						} catch (WriterException e) {
							e.printStackTrace();
						}
					imageView.setImageBitmap(bitmap);
					stopProgressDialog();
					// The confirm button gets its listener only after a successful load, so before
					// that it does nothing. The captured final querystr ties each status query to
					// this QR code.
					findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startProgressDialog();
							// M_ID is read again from preferences at click time rather than reused
							// from onCreate.
							SharedPreferences preferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
							String M_ID = preferences.getString("M_ID", "");
							// A new query task is created per click, since an AsyncTask runs only
							// once.
							ProgressBarAsyncTask1 asyncTask1 = new  ProgressBarAsyncTask1(textView);
							asyncTask1.execute(M_ID,querystr);							
						}
					});
					
					
				} else {
					// A reply without errmsg throws here and falls to the catch, which still
					// dismisses the dialog.
					String errmsg = jsonObject.getString("errmsg");
					stopProgressDialog();
					Common.normalToast(QrAlipay.this, errmsg);
				}
				
			} catch (JSONException e3) {
				e3.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrAlipay.this, "加载失败");
			}
		}

	}
	
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		/**
		 * Status query endpoint, called with the querystr from the QR code reply.
		 */
		private final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AlipayQuery";
		
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
			
		}

		/**
		 * 后台作业
		 * 
		 * @param params
		 *            后台作业执行的参数
		 * @return 作业执行的结果
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mapdate = new HashMap<String, String>();
			mapdate.put("M_ID", params[0]);
			mapdate.put("querystr", params[1]);
			String result = Common.submitPostData(mapdate, "utf-8", SERVICE_URL);

			return result;
		}
		@Override
		protected void onPostExecute(String str) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(str);
				String iserror = jsonObject.getString("iserror");
				// errmsg is read before the branch, so a reply lacking it goes to the catch even
				// when iserror is "0".
				String errmsg = jsonObject.getString("errmsg");
				stopProgressDialog();
				// "0" shows the paid toast; anything else shows the server's errmsg.
				if(iserror.equals("0")) {
					Common.normalToast(QrAlipay.this, "订单已支付");
				} else {
					Common.normalToast(QrAlipay.this, errmsg);
				}
				
			} catch (JSONException e3) {
				e3.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrAlipay.this, "查询失败");
			}
		}

	}

}
