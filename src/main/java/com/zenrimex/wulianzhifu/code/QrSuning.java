/*
 * Shows a payment QR code for the amount kept under "num" in the "suning" preferences and lets the
 * user ask whether it has been paid. onCreate shows the progress dialog, reads M_ID from the
 * "login" preferences and displays the amount. It then starts ProgressBarAsyncTask, which posts
 * both values to the QR-code endpoint, draws the returned qrcodestr as a bitmap and wires the
 * confirm button. Each tap of that button runs ProgressBarAsyncTask1 with the returned querystr
 * against the query endpoint and toasts the outcome. Both tasks share the one dialog field through
 * startProgressDialog and stopProgressDialog.
 */
package com.zenrimex.wulianzhifu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrSuning extends Activity {
	
	private ImageView imageView;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_suning);
		setTitle();
		//显示等待框
		startProgressDialog();
		// 根据ID获取数据
		SharedPreferences sp0 = getSharedPreferences("login", MODE_PRIVATE);
		// M_ID falls back to an empty string when nothing is stored, and that value is still
		// posted.
		String M_ID = sp0.getString("M_ID", "");
		imageView = (ImageView) findViewById(R.id.img_qr_code);
		SharedPreferences sp = getSharedPreferences("suning", MODE_PRIVATE);
		// The same "num" value is shown in tv_number and sent as Amount; calling toString on a
		// String returns it unchanged.
		String number = sp.getString("num", "").toString();
		this.textView = (TextView) findViewById(R.id.tv_number);
		textView.setText(number);
		ProgressBarAsyncTask task = new ProgressBarAsyncTask(imageView);
		// Argument order matters: doInBackground reads params[0] as M_ID and params[1] as the
		// amount.
		task.execute(M_ID, number);
	
		// 返回
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						QrSuning.this.finish();
					}
				});		
	}

	private void setTitle() {
		TextView t = (TextView) findViewById(R.id.home_head_title);
		t.setText(R.string.suning_pay);
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		
		private ImageView imageView;

		public ProgressBarAsyncTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... params) {
			// 参数集合
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("Amount", params[1]);
			String text = Common.submitPostData(map, "utf-8",
					"http://" + config.domain + "/mclient/services.asmx/SuningQRCode");
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonobject = new JSONObject(result);
				String iserror = jsonobject.getString("iserror");
				if (iserror.equals("0")) {
					String data = jsonobject.getString("data");
					// getString turns a nested object into JSON text, so reparsing works whether
					// the server sends "data" as an object or as an encoded string.
					JSONObject json = new JSONObject(data);
					final String qrcodestr = json.getString("qrcodestr");
					final String querystr = json.getString("querystr");
					Bitmap qrCodeBitmap = null;
					try {
						// If encoding throws WriterException the bitmap stays null, and
						// setImageBitmap(null) leaves the view empty while the confirm button is
						// still wired.
						qrCodeBitmap = EncodingHandler.createQRCode(qrcodestr, 400);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(qrCodeBitmap);
					// 停止等待框
					stopProgressDialog();
					// The confirm handler is attached only after a successful load, so querystr is
					// always set when it runs; M_ID is read again from preferences on each tap.
					findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {
							// 显示等待框	
							startProgressDialog();
							// 根据ID获取数据
							SharedPreferences sp0 = getSharedPreferences("login", MODE_PRIVATE);
							String M_ID = sp0.getString("M_ID", "");
							ProgressBarAsyncTask1 task = new ProgressBarAsyncTask1(textView);
							task.execute(M_ID,querystr);					
						}				
					});
				} else {
					// A failed response must carry "errmsg"; without it getString throws and the
					// catch shows the generic load-failure toast.
					String errmsg = jsonobject.getString("errmsg");
					stopProgressDialog();
					Common.normalToast(QrSuning.this, errmsg);
				}			
			} catch (JSONException e1) {
				e1.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrSuning.this, "加载失败");
			}
		}
	}

	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// 参数集合
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("querystr", params[1]);
			String text = Common.submitPostData(map, "utf-8",
					"http://" + config.domain + "/mclient/services.asmx/SuningQuery");
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonobject = new JSONObject(result);
				String iserror = jsonobject.getString("iserror");
				// errmsg is read before iserror is checked, so a success response that lacks
				// "errmsg" falls into the catch and shows the query-failure toast instead of the
				// paid toast.
				String errmsg = jsonobject.getString("errmsg");
				// 停止等待框
				stopProgressDialog();
				if (iserror.equals("0")) {
					Common.normalToast(QrSuning.this, "订单已支付");
				}else{
					Common.normalToast(QrSuning.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrSuning.this, "订单查询失败");
			}
		}
	}
	/**
	 * Created lazily and set back to null on dismiss, so the next start builds a new dialog.
	 */
	private MyProgressDialog dialog = null ;
	public void startProgressDialog(){
		// Two starts without a stop reuse the same instance, so a single stop is enough to dismiss
		// it.
		if (dialog == null){
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...") ;
		}
		dialog.show() ;
	}
	private void stopProgressDialog(){
		if (dialog != null){
			dialog.dismiss() ;
			dialog = null ;
		}
	}
}
