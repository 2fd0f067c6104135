/*
 * Shows a Baidu wallet payment QR code for a stored amount and lets the user check whether it has
 * been paid. onCreate sets the title, reads M_ID and the amount, displays the amount, and starts a
 * task that posts both to BaiduQRCode. On success, that task draws the returned qrcodestr as a
 * 400-pixel QR image and wires the confirm button to a second task. The second task posts the
 * returned querystr to BaiduQuery and toasts either "订单已支付" or the server's errmsg. One progress
 * dialog field is shared by both tasks.
 */
package com.zenrimex.qianlaibaopay.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class QrBaidu extends Activity {
		private ImageView imageView;
		private TextView textView;
		/**
		 * Null when no dialog exists. stopProgressDialog clears it, so a later startProgressDialog
		 * builds a new dialog.
		 */
		private MyProgressDialog progressDialog = null;
	    @Override
		protected void onCreate(Bundle savedInstanceState){  
			super.onCreate(savedInstanceState);
			setContentView(R.layout.qr_baidu);
			setTitle();
		    // Shown before the QR request. Each branch of the first task's onPostExecute dismisses
		    // it.
		    startProgressDialog();
		    SharedPreferences userInfo = getSharedPreferences("login",  Activity.MODE_PRIVATE); 
		    String M_ID = userInfo.getString("M_ID","");
		    this.imageView = (ImageView)findViewById(R.id.img_qr_code);
		    SharedPreferences userInfo1 = getSharedPreferences("baidu", Activity.MODE_PRIVATE); 
		    // The amount comes from key "num" in the "baidu" preferences, defaulting to empty. It
		    // is both displayed and sent as Amount.
		    String number = userInfo1.getString("num","").toString();
		    this.textView = (TextView)findViewById(R.id.tv_number);
		    textView.setText(number);
		    ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(imageView);
	        // The order matters: params[0] is M_ID and params[1] is the amount.
	        asyncTask.execute(M_ID,number);
		    findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	    }
	    private void setTitle() {
			((TextView) findViewById(R.id.home_head_title)).setText(R.string.baidu_pay);
		}
	    /** 
	     * 开始进度条 
	     */
	    public void startProgressDialog(){  
	        if (progressDialog == null){  
	        	progressDialog = MyProgressDialog.createDialog(this);  
	        	progressDialog.setMessage("正在加载中...");  
	        }  
	        progressDialog.show();  
	    } 
	    /** 
	     * 停止进度条 
	     */ 
	    private void stopProgressDialog(){  
	        if (progressDialog != null){  
	        	progressDialog.dismiss();  
	        	progressDialog = null;  
	        }  
	    } 
	    /*
	     * 获取支付二维码
	     */
	    public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String>{
	    	private ImageView imageView;
	        public ProgressBarAsyncTask(ImageView imageView){
	            this.imageView = imageView;
	        }
	    	@Override
			protected String doInBackground(String... params) {
	    		Map<String, String> map = new HashMap<String, String>();
				map.put("M_ID", params[0]);
				map.put("Amount", params[1]);
				return Common.submitPostData(map, "utf-8", "http://"+config.domain+"/mclient/services.asmx/BaiduQRCode");
			}
	    	@Override
	    	protected void onPostExecute(String result) {	
	    		JSONObject jsonObject = null;  
	    		try {  
	    			jsonObject = new JSONObject(result);  
	    			// Only "0" counts as success. A missing "iserror" throws and ends in the
	    			// "加载失败" toast.
	    			String iserror = jsonObject.getString("iserror"); 
	    		    if (iserror.equals("0")) {
	    		    	String data = jsonObject.getString("data");
	    		    	// "data" is itself a JSON string, so it is parsed again into an object.
	    		    	JSONObject jsonObject1 = new JSONObject(data);
	    		    	
	    		    	String qrcodestr = jsonObject1.getString("qrcodestr");
	    		    	// Captured by the click listener below and sent as "querystr" when the
	    		    	// user asks whether the order is paid.
	    		    	final String querystr = jsonObject1.getString("querystr");
						Bitmap mBitmap = null;
							try {
								// On WriterException, mBitmap stays null and the image view is
								// given null.
								mBitmap = EncodingHandler.createQRCode(qrcodestr, 400);
							} catch (WriterException e) {
								e.printStackTrace();
							}
	    		    	imageView.setImageBitmap(mBitmap);
	    		    	stopProgressDialog();
	    		    	// The listener is attached only after a successful QR reply, so tapping
	    		    	// confirm earlier starts no query.
	    		    	findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
	    					@Override
	    					public void onClick(View v) {
	    						startProgressDialog();
	    				    	SharedPreferences userInfo = getSharedPreferences("login",  Activity.MODE_PRIVATE); 
	    				    	String M_ID = userInfo.getString("M_ID","");
	    						ProgressBarAsyncTask1 p = new ProgressBarAsyncTask1(textView);
	    						p.execute(M_ID,querystr);
	    					}
	    				});
					} else {
						// On failure, the server's message is shown. If "errmsg" is missing, the
						// catch shows "加载失败" instead.
						String errormsg = jsonObject.getString("errmsg");
						stopProgressDialog();
						Common.normalToast(QrBaidu.this, errormsg);
					}
	    		} catch (JSONException e) {  
	    			e.printStackTrace();  
	    			stopProgressDialog();
	    			Common.normalToast(QrBaidu.this, "加载失败");
	    		}   
			}
	    }
	    /*
	     * 查询是否已付款
	     */
	    public class ProgressBarAsyncTask1 extends AsyncTask<String,Integer,String>{
	    	private TextView textView;
	        public ProgressBarAsyncTask1(TextView textView){
	            this.textView = textView;
	        }
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("M_ID", params[0]);
				map.put("querystr", params[1]);
				// params[0] is M_ID and params[1] is the captured querystr.
				return Common.submitPostData(map, "utf-8", "http://"+config.domain+"/mclient/services.asmx/BaiduQuery");
			}
			
	    	@Override
	    	protected void onPostExecute(String result) {	
	    		JSONObject jsonObject = null;  
	    		try {  
	    			jsonObject = new JSONObject(result);  
	    			String iserror = jsonObject.getString("iserror"); 
	    			// Read before the branch, so a reply lacking "errmsg" ends in the "查询失败" toast
	    			// even when iserror is "0".
	    			String errmsg = jsonObject.getString("errmsg");
	    		    // The dialog is dismissed before either toast. The catch dismisses it too.
	    		    stopProgressDialog();
	    		    if (iserror.equals("0")) {
	    				Common.normalToast(QrBaidu.this, "订单已支付");
					} else {
						Common.normalToast(QrBaidu.this, errmsg);
					}
	    		} catch (JSONException e) {  
	    			e.printStackTrace();  
	    			stopProgressDialog();
	    			Common.normalToast(QrBaidu.this, "查询失败");
	    		}
			}
		}
}
