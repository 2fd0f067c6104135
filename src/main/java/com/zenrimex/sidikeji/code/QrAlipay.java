/*
 * Shows an Alipay payment QR code for a stored amount, then lets the merchant ask the server
 * whether that order was paid. onCreate reads M_ID from the "login" preferences and the amount
 * from "num" in the "alipay" preferences, displays the amount and starts the QR task against
 * AlipayQRCode. When the reply's iserror is "0", the task renders data.qrcodestr as a QR bitmap
 * and only then wires the confirm button. Each confirm tap starts a query task that posts querystr
 * to AlipayQuery and reports the result in a toast. Both tasks share the loading dialog.
 */
package com.zenrimex.sidikeji.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrAlipay extends Activity {

	/**
	 * Shown in onCreate and again on each confirm tap; whichever task finishes dismisses it and
	 * clears the reference.
	 */
	private MyProgressDialog progressDialog = null;
	private ImageView imageView; //二维码
	/**
	 * Shows the amount string read from preferences; the query task is also handed this view.
	 */
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_alipay);
		// Shown before the request starts, so it covers the wait until the QR task's onPostExecute
		// stops it.
		startProgressDialog();
		//获取M_ID
		SharedPreferences   sharedPreferencesa = getSharedPreferences("login", Activity.MODE_PRIVATE); 
		String M_ID = sharedPreferencesa.getString("M_ID", ""); 
		imageView = (ImageView) findViewById(R.id.img_qr_code);
		SharedPreferences pref = getSharedPreferences("alipay", Activity.MODE_PRIVATE);
		// The amount is stored as a string under "num"; it is empty when missing and sent
		// unchanged as Amount.
		String number = pref.getString("num", "").toString();
		textView = (TextView) findViewById(R.id.tv_number);
		textView.setText(number);
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(imageView);
		// The parameter order matters: doInBackground reads M_ID from index 0 and the amount from
		// index 1.
		asyncTask.execute(M_ID, number);
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QrAlipay.this.finish();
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
	
	
	public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String>{
		private ImageView imageView;

		public ProgressBarAsyncTask(ImageView imageView){
			this.imageView = imageView;
		}
		
		@Override
		protected void onPreExecute() {

		} 

		@Override
		protected String doInBackground(String... params) {
			// The URL is built per call from config.domain; the request carries the M_ID and
			// Amount fields.
			String url = "http://"+config.domain+"/mclient/services.asmx/AlipayQRCode";
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			param.put("Amount", params[1]);
			String result = Common.submitPostData(param, "utf-8", url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Bitmap qrCode = null;
				JSONObject jsonObject = new JSONObject(result);
				// getString throws if iserror is missing. The outer catch handles that and shows
				// the network-error toast.
				String iserror = jsonObject.getString("iserror");
				// "0" means success. Any other value shows the server's errmsg, and no QR code is
				// drawn.
				if(iserror.equals("0")){
					String data = jsonObject.getString("data");
					// data arrives as a string holding a JSON object, so it is parsed a second
					// time.
					JSONObject jsonObject1 = new JSONObject(data);
					final String qrcodestr = jsonObject1.getString("qrcodestr");
					// Declared final so the confirm listener can capture it for the status query.
					final String querystr = jsonObject1.getString("querystr");
					try {
						// On WriterException qrCode stays null, and setImageBitmap(null) leaves
						// the image empty.
						qrCode = EncodingHandler.createQRCode(qrcodestr, 400);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(qrCode);
					stopProgressDialog();
					// This code registers the listener only after a successful QR reply. Each tap
					// re-reads M_ID and starts a new query with the captured querystr.
					findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							startProgressDialog();
							SharedPreferences   sharedPreferencesa = getSharedPreferences("login", Activity.MODE_PRIVATE); 
							String M_ID = sharedPreferencesa.getString("M_ID", "");
							ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(textView);
							asyncTask1.execute(M_ID, querystr);
						}	
					});
				}else{
					String errmsg = jsonObject.getString("errmsg");
					stopProgressDialog();
					Common.normalToast(QrAlipay.this, errmsg);
				}
				
			} catch (JSONException e) {
				// Reached for any parse failure, including a reply that is not JSON at all.
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrAlipay.this, "网络异常，请稍后重试");
			}
		}
	}
	public class ProgressBarAsyncTask1 extends AsyncTask<String,Integer,String>{
		private TextView textView;
		
		public ProgressBarAsyncTask1(TextView textView){
			this.textView = textView;
		}
		
		@Override
		protected void onPreExecute() {

		} 

		@Override
		protected String doInBackground(String... params) {
			// Status query: posts M_ID and the querystr from the QR reply.
			String url = "http://"+config.domain+"/mclient/services.asmx/AlipayQuery";
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			param.put("querystr", params[1]);
			String result = Common.submitPostData(param, "utf-8", url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// errmsg is read before the branch, so a reply without it goes to the catch even
				// when iserror is "0".
				String errmsg = jsonObject.getString("errmsg");
				stopProgressDialog();
				// "0" shows the "order paid" toast; anything else shows the server's message.
				if(iserror.equals("0")){
					Common.normalToast(QrAlipay.this, "订单已支付");
				}else{
					Common.normalToast(QrAlipay.this, errmsg);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrAlipay.this, "支付结果未知，请核实订单状态后再重试");
			}
		}
	}

}
