/*
 * Takes a customer's payment code by camera scan and submits it with the stored amount to charge
 * the merchant. onCreate shows the amount from this screen's own preferences file and at once
 * launches MipcaActivityCapture for a result; the scan image launches it again. onActivityResult
 * copies the scanned "result" extra into pay_code, and the confirm button sends M_ID, Amount and
 * whatever pay_code holds through ProgressBarAsyncTask. The reply is shown in an alert, and on
 * success confirming opens Code and closes this screen.
 */
package com.zenrimex.liandongxunfu.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MipcaActivityCapture;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanAlipay extends Activity {
	private TextView textView;
	private static final int SCANNIN_GREQUEST_CODE = 1;// Under the static final use uppercase, says it is a constant.
	/**
	 * Built once when the class is initialized, so it uses config.domain as it was at that moment.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/AlipayCreateAndPay";
	/**
	 * Amount read once in onCreate and sent as the Amount field with every pay click.
	 */
	private String number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanalipay);
		setTitle();
		textView=(TextView)findViewById(R.id.tv_number);
		SharedPreferences pre=getSharedPreferences("alipay", Context.MODE_PRIVATE);
		 number=pre.getString("num", "").toString();
		textView.setText(number);
		Intent intent = new Intent();
		intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
		// Clears activities above an existing capture screen in the task instead of stacking
		// another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);//用于标识是否扫描成功
		
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				}
			});
		findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);//用于标识是否扫描成功
				}
			});
		findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences pre1=getSharedPreferences("login", Context.MODE_PRIVATE);
				String M_ID=pre1.getString("M_ID", "");//通过键找到商户ID
				// Rebinds the textView field from the amount label to the payment-code field;
				// onActivityResult does the same before writing to it.
				textView=(TextView)findViewById(R.id.pay_code);
				String paycode=textView.getText().toString();
				ProgressBarAsyncTask Asynctask = new ProgressBarAsyncTask(textView);
				// Argument order M_ID, Amount, authcode matches params[0..2] in doInBackground;
				// each click starts a new request.
				Asynctask.execute(M_ID,number,paycode);
			}
		});
	
	}
	 private void setTitle() {
			//设置标题
			((TextView) findViewById(R.id.home_head_title)).setText(R.string.a_li_pay);
		}
		
	 //用于处理返回扫描信息的回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves pay_code as it was.
			if(resultCode == Activity.RESULT_OK){
                // The capture screen's code is read from the "result" extra only on RESULT_OK.
                Bundle bundle = data.getExtras();
                //显示扫描到的内容
                String result=bundle.getString("result");
               textView=(TextView)findViewById(R.id.pay_code);
               textView.setText(result);
            }
			}
		}
	
		public class ProgressBarAsyncTask extends AsyncTask<String , Integer, String> {
			private TextView textView;
			public ProgressBarAsyncTask(TextView textView) {
				this.textView = textView;
			}
			@Override
			protected String doInBackground(String... params) {
				//添加参数
				Map<String,String> param = new HashMap<String,String>();
			    param.put("M_ID", params[0]);
			    param.put("Amount", params[1]);
			    param.put("authcode", params[2]);
			    
			    //调用Common类中的submitPostData方法
				String response = Common.submitPostData(param, "utf-8",SERVICE_URL);
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// iserror "0" means paid and any other value shows errmsg; bad JSON or a missing
				// key gives an unknown-status alert asking the user to verify the payment instead
				// of reporting failure.
				try {
					JSONObject	jsonObject = new JSONObject(result);
					String iserror=jsonObject.getString("iserror");
					String errmsg=jsonObject.getString("errmsg");
					//如果为"0"，支付成功
					if(iserror.equals("0")){
						Builder dialog=new AlertDialog.Builder(ScanAlipay.this);
						dialog.setTitle("提示消息");
						dialog.setMessage("扫码支付成功");
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									// Opens Code and finishes this screen, so going back does not
									// return to the completed payment.
									startActivity(new Intent(ScanAlipay.this, Code.class));
									finish();
									}
								});
						dialog.show();
                         
					}
					else{
						Builder dialog=new AlertDialog.Builder(ScanAlipay.this);
						dialog.setTitle("提示消息");
						dialog.setMessage(errmsg);
						// A null listener just dismisses the alert and leaves the screen open for
						// a rescan or retry.
						dialog.setPositiveButton("确定", null);
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Builder dialog=new AlertDialog.Builder(ScanAlipay.this);
					dialog.setTitle("提示消息");
					dialog.setMessage("支付结果未知，请核实支付状态");
					dialog.setPositiveButton("确定", null);
					dialog.show();
				}
				
			}
            
			
			/*异步方法执行之前调用*/
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

		}
	
	
}
