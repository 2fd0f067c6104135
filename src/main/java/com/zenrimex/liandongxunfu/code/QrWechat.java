/*
 * Builds a payment QR code from the amount kept in this screen's own preferences file and lets the
 * cashier confirm whether it was paid. onCreate reads the merchant id from the login preferences,
 * shows the amount and starts ProgressBarAsyncTask, which posts M_ID and Amount to the QR-code
 * endpoint. A reply with iserror "0" yields qrcodestr, rendered at 400 pixels, and querystr, which
 * the confirm button then sends through ProgressBarAsyncTask1 to the query endpoint.
 * startProgressDialog and stopProgressDialog share one dialog field that every network step opens
 * and every result path closes.
 */
package com.zenrimex.liandongxunfu.code;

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

public class QrWechat extends Activity {
	private ImageView imageView;
	private TextView textView;
	/**
	 * Null whenever no dialog is shown; clearing it on dismiss makes the next start create a new
	 * dialog.
	 */
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_wechat);
		// Must be open before the task runs, since every branch of its onPostExecute dismisses it.
		startProgressDialog();
		SharedPreferences pre1=getSharedPreferences("login", Context.MODE_PRIVATE);
		String M_ID=pre1.getString("M_ID", "");//通过键找到商户ID
		imageView=(ImageView)findViewById(R.id.img_qr_code);
		SharedPreferences pre=getSharedPreferences("wechat", Context.MODE_PRIVATE);
		// Empty string when no amount was stored; the value is sent as is.
		String number=pre.getString("num", "").toString();
		textView=(TextView)findViewById(R.id.tv_number);
		textView.setText(number);
		/*设置并启动异步线程*/
		ProgressBarAsyncTask Asynctask = new ProgressBarAsyncTask(imageView);
		// params[0] is the merchant id and params[1] the amount, matching the map keys in
		// doInBackground.
		Asynctask.execute(M_ID,number);
		
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	public class ProgressBarAsyncTask extends AsyncTask<String , Integer, String> {

		private ImageView imageView;

		public ProgressBarAsyncTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... params) {
			//添加参数
			Map<String,String> param = new HashMap<String,String>();
		    param.put("M_ID", params[0]);
		    param.put("Amount", params[1]);
			//调用Common类中的submitPostData方法
		    String response = Common.submitPostData(param, "utf-8","http://"+config.domain+"/mclient/services.asmx/WeChatPayQRCode");
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			// On success the reply's data field is a JSON string of its own with qrcodestr and
			// querystr; on failure errmsg is shown instead.
			try {
				//实例化json对象
				JSONObject	jsonObject = new JSONObject(result);
				//iserror用于判断是否创建成功
				String iserror=jsonObject.getString("iserror");
				//如果为"0"，判断为创建成功，则开始进行交易操作
				if(iserror.equals("0")){
					//获取请求回来的data内容，即二维码链接和订单id
					String data=jsonObject.getString("data");
					// Second parse of the nested data text; the outer object is no longer needed
					// after this.
					jsonObject = new JSONObject(data);
					//获取二维码链接
					String qrcodestr=jsonObject.getString("qrcodestr");
					//获取订单id
					final String querystr=jsonObject.getString("querystr");
					// Left null when encoding throws, so the image view gets null while the rest
					// of the success path continues.
					Bitmap qrCodeBitmap=null;
					try {
						//生成二维码
						  qrCodeBitmap = EncodingHandler.createQRCode(qrcodestr, 400);
						} catch (WriterException e) {
						e.printStackTrace();
						}
					//设置二维码图像
					imageView.setImageBitmap(qrCodeBitmap);
					// Closed only after the bitmap is set, so the dialog covers both the request
					// and the encoding.
					stopProgressDialog();
					/*创建完二维码，等待支付*/
					//点击确认支付按钮时
					findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {
						// Every click queries the same querystr captured from this reply, so
						// repeated checks refer to one order.
						@Override
						public void onClick(View v) {
							//显示进度条
							startProgressDialog();
							SharedPreferences pre1=getSharedPreferences("login", Context.MODE_PRIVATE);
							// Fetched fresh per click from the login preferences instead of
							// reusing onCreate's value.
							String M_ID=pre1.getString("M_ID", "");//通过键找到商户ID
							//通过自定义类ProgressBarAsyncTask1访问webservice，获取是否交易成功
							ProgressBarAsyncTask1 Asynctask = new ProgressBarAsyncTask1(textView);
							Asynctask.execute(M_ID,querystr);	
						}
					
					});
				}
				else{
					stopProgressDialog();
					//提示信息
					String errmsg=jsonObject.getString("errmsg");
					Common.normalToast(QrWechat.this, errmsg);
				}
			} catch (JSONException e) {
				// Reached for bad JSON and for any missing key, including errmsg in the failure
				// branch.
				stopProgressDialog();
				e.printStackTrace();
				Common.normalToast(QrWechat.this, "加载失败");
			}
			
		}
		

	}
	
	/**
	 * Checks the payment state of one order; iserror "0" toasts a paid message, any other value
	 * toasts the server's errmsg.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String , Integer, String> {
		private TextView textView;
		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			 param.put("M_ID", params[0]);
		     param.put("querystr", params[1]);
		     //调用Common类中的submitPostData方法
			String response = Common.submitPostData(param, "utf-8","http://"+config.domain+"/mclient/services.asmx/WeChatPayQuery");
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				//实例化json对象
				JSONObject	jsonObject = new JSONObject(result);
				//iserror用于判断是否交易成功
				String iserror=jsonObject.getString("iserror");
				//提示信息
				String errmsg=jsonObject.getString("errmsg");
				// Dismissed only after iserror and errmsg both parse; otherwise the catch
				// dismisses it.
				stopProgressDialog();
				//如果为"0"，交易成功
				if(iserror.equals("0")){
					Common.normalToast(QrWechat.this, "订单已支付");
				}
				else{
					Common.normalToast(QrWechat.this, errmsg);
				}
				
			} catch (JSONException e) {
				stopProgressDialog();
				e.printStackTrace();
				Common.normalToast(QrWechat.this, "订单查询失败");
			}
			
		}
		

	}
	
	/**
	 * Reuses an open dialog, so overlapping calls show one dialog, not several.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * Does nothing when nothing is open.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
