/*
 * Takes a payment by scanning a code shown by the payer. onCreate shows the amount stored under
 * "num" in the "alipay" preferences and immediately launches MipcaActivityCapture for a result;
 * the scan image launches it again. onActivityResult writes the scanned text into the pay_code
 * view. The confirm button reads the merchant id, the stored amount and that text, and runs
 * ProgressBarAsyncTask, which posts them to SERVICE_URL and reports the outcome in an alert. After
 * a success, confirming the alert opens Code and closes this screen.
 */
package com.zenrimex.kuaifu.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MipcaActivityCapture;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanAlipay extends Activity {
	/**
	 * Request code that onActivityResult matches to pick out results coming back from the scanner.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AlipayCreateAndPay";
	private  TextView  textView;
	/**
	 * Amount read once in onCreate and reused for every payment submission from this screen.
	 */
	private String number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanalipay);
		setTitle();
		textView=(TextView) findViewById(R.id.tv_number);
		SharedPreferences sharepreferences = this.getSharedPreferences("alipay", Context.MODE_PRIVATE);
		number= sharepreferences.getString("num","").toString();
		textView.setText(number);
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, a scanner instance already in the task is brought forward
		// with the activities above it removed, instead of a second one being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.img_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sh = getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = sh.getString("M_ID","");
				// Reassigns the textView field from the amount view to the pay_code view, whose
				// text is the scanned code.
				textView=(TextView) findViewById(R.id.pay_code);
				String paycode=textView.getText().toString();
				ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask(textView);
				// Order matters: doInBackground reads params[0] as the merchant id, params[1] as
				// the amount and params[2] as the authcode.
				asyncTask.execute(M_ID,number,paycode);
			}
		});
	}
	private void setTitle(){
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.a_li_pay);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Only a RESULT_OK return carries a scan; a cancelled scan leaves pay_code as it was.
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				textView=(TextView) findViewById(R.id.pay_code);
				textView.setText(scanResult);
				}
			break;
		}
	}
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
    	private TextView textView;
    	@Override
    	protected void onPreExecute() {
    		
    	}
    			
        public ProgressBarAsyncTask(TextView textView){
        	  this.textView=textView;
        }
    	@Override
    	protected String doInBackground(String... params) {	
    		Map<String,String> param = new HashMap<String,String>();
    		param.put("M_ID",params[0]);
    		param.put("Amount",params[1]);
    		param.put("authcode", params[2]);
    		String response = Common.submitPostData(param, "utf-8", SERVICE_URL);
    		return response;
    	}
    	@Override
    	protected void onProgressUpdate(Integer... progress) {
    	
    	}
    	@Override
    	protected void onPostExecute(String result) {  
    		JSONObject jsonObject;
        	try {
        		// No progress dialog is used on this screen; iserror "0" means paid, and any other
        		// value shows errmsg in an alert.
        		jsonObject = new JSONObject(result);
				String iserror=jsonObject.getString("iserror");
	    		String errmsg=jsonObject.getString("errmsg");

				if(iserror.equals("0")){
					// Only the success alert navigates: its positive button opens Code and
					// finishes this activity.
					new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息").setMessage("扫码支付成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				startActivity(new Intent(ScanAlipay.this, Code.class));
	    					finish();
		    			}
		    		}).show(); 

				}else{
		    		new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show(); 
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
				// A body that cannot be parsed gives no verdict, so the alert asks the user to
				// verify the payment instead of reporting failure.
				new AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息").setMessage("支付结果未知，请核实").setPositiveButton("确定", null).show();
			}      	
    		
    	}   	
    }
}
