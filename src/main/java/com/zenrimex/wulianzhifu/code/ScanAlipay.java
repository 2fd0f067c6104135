/*
 * Collects a customer's payment code and submits it together with the amount stored under "num" in
 * the "alipay" preferences. onCreate shows the amount and at once opens MipcaActivityCapture for a
 * result; onActivityResult writes the scanned "result" into the pay_code view, and the scan icon
 * reopens the scanner. The confirm button reads pay_code and posts M_ID, the amount and that code
 * through ProgressBarAsyncTask. A success dialog sends the user to Code and closes this screen.
 * Failures only show a dialog, so the user can scan and confirm again.
 */
package com.zenrimex.wulianzhifu.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MipcaActivityCapture;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanAlipay extends Activity{
	
	/**
	 * Passed to startActivityForResult and matched in onActivityResult; other request codes are
	 * ignored.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private TextView textView;
	private String number;
	/**
	 * Concatenated once when the class is initialised, so it holds config.domain as it was at that
	 * moment.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/AlipayCreateAndPay"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanalipay);
		setTitle();
		// The textView field starts out as the amount view and is switched to pay_code after a
		// scan or the first confirm tap.
		this.textView = (TextView) findViewById(R.id.tv_number);
		SharedPreferences sp = getSharedPreferences("alipay", MODE_PRIVATE);
		number = sp.getString("num", "").toString();
		textView.setText(number);
		
		
		Intent intent = new Intent();
		intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, a scanner instance already on the back stack is brought
		// forward and the activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		
		//返回
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScanAlipay.this.finish();
			}
		});
		
		//图片扫描
		findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);					
			}
		});
		
		//支付宝支付
		findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				SharedPreferences sp0 = getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = sp0.getString("M_ID", "");
				// Reads whatever pay_code holds, typed or scanned; an empty code is still
				// submitted.
				ScanAlipay.this.textView = (TextView)findViewById(R.id.pay_code);
				String authcode = textView.getText().toString();
			    ProgressBarAsyncTask task = new ProgressBarAsyncTask(textView);			    
				task.execute(M_ID,number,authcode);
			}
		});
	}

	private void setTitle() {
		TextView t = (TextView) findViewById(R.id.home_head_title);
		t.setText(R.string.a_li_pay);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves pay_code unchanged; on RESULT_OK the code expects the extras
			// to contain "result".
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				
				String result = bundle.getString("result");
				textView = (TextView) findViewById(R.id.pay_code);
				textView.setText(result);
			}
			break;
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		
		private TextView textView;
		
		public ProgressBarAsyncTask(TextView textview){
			this.textView = textview;
		}
		
	    @Override
	    protected void onPreExecute() {
	    	
	    }
		@Override
		protected String doInBackground(String... params) {
				// 参数集合
				Map<String, String> map = new HashMap<String,String>();
				map.put("M_ID", params[0]);
				map.put("Amount", params[1]);
				map.put("authcode", params[2]);			
				// The order of the fields follows task.execute: M_ID, Amount, authcode.
				String text = Common.submitPostData(map, "utf-8", SERVICE_URL);
				return text; 	
		} 
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonobj = new JSONObject(result); 
				String iserror = jsonobj.getString("iserror");
				// errmsg is read before the success check, so a success response without "errmsg"
				// shows the unknown-result dialog.
				String errmsg = jsonobj.getString("errmsg");
				if(iserror.equals("0")){
					 new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息").setMessage("扫码支付成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the OK button of the success dialog leaves this screen,
									// by opening Code and finishing.
									startActivity(new Intent(ScanAlipay.this, Code.class));
									ScanAlipay.this.finish();
									
								}
							}).show();
				}else{
					new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show(); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unreadable JSON may still mean the payment went through, so the message asks the
				// user to check the order status before retrying.
				new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试").setPositiveButton("确定", null).show();
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
	
		}
	}
}
