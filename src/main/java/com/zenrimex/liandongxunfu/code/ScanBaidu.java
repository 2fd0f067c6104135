/*
 * Charges a scanned payment code against the stored amount and can switch to order queries when
 * the outcome is neither success nor plain failure. onCreate shows the amount from this screen's
 * own preferences file and opens MipcaActivityCapture at once; onActivityResult copies the scanned
 * code into pay_code. A confirm click opens the progress dialog and runs ProgressBarAsyncTask with
 * M_ID, Amount and authcode against the pay endpoint. When its reply's iserror is neither "0" nor
 * "1", the handler rebinds the same button, so later clicks run ProgressBarAsyncTask1 with the
 * reply's data against the query endpoint.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MipcaActivityCapture;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;
import com.zenrimex.liandongxunfu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBaidu extends Activity {

	private TextView textView;
	private static final int SCANNIN_GREQUEST_CODE = 1;// Under the static final use uppercase, says it is a constant.
	/**
	 * Pay endpoint, built once at class initialization from config.domain.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/BaiduPay";
	/**
	 * Query endpoint used by ProgressBarAsyncTask1, built the same way.
	 */
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/BaiduQuery";
	private String number;
	/**
	 * Null when no dialog is open; the pay click opens it and the result handlers close it.
	 */
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanbaidu);
		setTitle();
		textView=(TextView)findViewById(R.id.tv_number);
		SharedPreferences pre=getSharedPreferences("baidu", Context.MODE_PRIVATE);
		 // Stored amount, sent as Amount with each pay request; empty string when nothing was
		 // stored.
		 number=pre.getString("num", "").toString();
		textView.setText(number);
		Intent intent = new Intent();
		intent.setClass(ScanBaidu.this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Scanning starts as soon as the screen opens; the scan image reopens the capture screen
		// for another try.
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
				intent.setClass(ScanBaidu.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);//用于标识是否扫描成功
				}
			});
		// This listener is replaced by the query listener when a pay reply carries an iserror
		// other than "0" or "1"; after that, clicks no longer submit payments.
		findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//显示进度条
				startProgressDialog();
				SharedPreferences pre1=getSharedPreferences("login", Context.MODE_PRIVATE);
				String M_ID=pre1.getString("M_ID", "");//通过键找到商户ID
				// Rebinds the textView field to the payment-code field, whose current text becomes
				// the authcode.
				textView=(TextView)findViewById(R.id.pay_code);
				String paycode=textView.getText().toString();
				
				ProgressBarAsyncTask Asynctask = new ProgressBarAsyncTask(textView);
				// Argument order M_ID, Amount, authcode matches params[0..2] in doInBackground.
				Asynctask.execute(M_ID,number,paycode);
				
							
			}
		});
	
	}
	 private void setTitle() {
			//设置标题
			((TextView) findViewById(R.id.home_head_title)).setText(R.string.baidu_pay);
			
		}
		
		
		//用于处理返回扫描信息的回调函数
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				// A cancelled scan leaves pay_code unchanged.
				if(resultCode == Activity.RESULT_OK){
					Bundle bundle = data.getExtras();
					//显示扫描到的内容
					String result=bundle.getString("result");
					
                   textView=(TextView)findViewById(R.id.pay_code);
                   textView.setText(result);
                   
                        
				}
				break;
			}
		}
		
		//开启进度条
		public void startProgressDialog() {
			// An open dialog is reused, so repeated calls do not stack dialogs.
			if (progressDialog == null) {
				progressDialog = MyProgressDialog.createDialog(this);
				progressDialog.setMessage("正在支付中...");

			}
			progressDialog.show();
		}

		/**
		 * Does nothing when no dialog is open; clearing the field makes the next start build a new
		 * dialog.
		 */
		private void stopProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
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
				//Map key value，封装参数，这里的key就是方法中定义的名称，就是接口中定义的参数。
				Map<String,String> param = new HashMap<String,String>();//String String，表示key value的类型都是string
			    param.put("M_ID", params[0]);//第0个放入M_ID
			    param.put("Amount", params[1]);
			    param.put("authcode", params[2]);
			    
			    
			    //调用Common类中的submitPostData方法,post方式提交，	utf-8,url路径，返回值
				String response = Common.submitPostData(param, "utf-8",SERVICE_URL);
				return response;
			}
			
            
			
			/*异步方法执行之前调用*/
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onPostExecute(String result) {
				// Closed before any branch, so every outcome, including an empty reply, ends with
				// the dialog gone.
				stopProgressDialog();//结束加载进度条				
				 // A null or empty reply is reported as a payment failure without any parsing.
				 if(result == null || result.equals("")){//判断result是否为空
						ToastUtils.showMessage("支付失败");
					 }else{
					// Logs the raw reply at verbose level under the tag result==.
					Log.v("result==", result);
					try {
						// iserror and errmsg are required; if either is missing, the catch shows
						// the unknown-status alert.
						JSONObject	jsonObject = new JSONObject(result);//解析返回的json字符串
						String iserror=jsonObject.getString("iserror");
						String errmsg=jsonObject.getString("errmsg");
						//如果为"0"，支付成功
						/*根据返回值，判断提示信息的内容*/
						if(iserror.equals("0")){
							Builder dialog = new Builder(ScanBaidu.this);
							dialog.setTitle("提示消息");
							dialog.setMessage("扫码支付成功");
							dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								/*提示信息内容设定成功后在对话框上以AlertDialog的形式显示，点击对话框上的确定的按钮*/
								@Override
	                            //监听确定按钮
								public void onClick(DialogInterface dialog, int which) {

									startActivity(new Intent(ScanBaidu.this,Code.class));//页面跳转
									finish();
								}
							});
							//弹出消息对话框
							dialog.show();
	                         
						}
						//返回值得iserror值是1时，向用户显示错误信息的内容
						else if(iserror.equals("1")){
							Builder dialog=new AlertDialog.Builder(ScanBaidu.this);
							dialog.setTitle("提示消息");
							dialog.setMessage(errmsg);
							dialog.setPositiveButton("确定", null);
							dialog.show();
						}
						else{
							Builder dialog=new AlertDialog.Builder(ScanBaidu.this);
							dialog.setTitle("提示消息");
							dialog.setMessage(errmsg);
							dialog.setPositiveButton("确定", null);
							dialog.show();
							
						     /*根据返回的data值的内容执行查询操作*/
							
							 String data=jsonObject.getString("data");
							 SharedPreferences pre1=getSharedPreferences("login", Context.MODE_PRIVATE);
								final String M_ID=pre1.getString("M_ID", "");//通过键找到商户ID
								// Replaces the pay listener on the same button; the merchant id is
								// read once here and captured for every later query click.
								findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										//执行查询操作
										 ProgressBarAsyncTask1 Asynctask = new ProgressBarAsyncTask1(textView);
										 Asynctask.execute(M_ID,data);
										
									}
								});
						}
					} catch (JSONException e) {
						// Reached for bad JSON or a missing key; the alert asks the user to check
						// the order before retrying, and the button keeps whichever listener it
						// had.
						e.printStackTrace();
						Builder dialog=new AlertDialog.Builder(ScanBaidu.this);
						dialog.setTitle("提示消息");
						dialog.setMessage("支付结果未知，请核实订单状态后再重试");
						dialog.setPositiveButton("确定", null);
						dialog.show();
					}
				}
			}
		}
			
			
			/**
			 * Queries an order by the data string from an earlier pay reply; iserror "0" shows a
			 * paid alert whose confirm opens Code and closes this screen, any other value shows
			 * errmsg.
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
					String response = Common.submitPostData(param, "utf-8",SERVICE_URL1);
					// Raw reply text, handed unchanged to onPostExecute on the UI thread.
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
						// Runs only after both keys parse; with bad JSON the catch just prints the
						// trace and shows no alert.
						stopProgressDialog();
						//如果为"0"，交易成功
						if(iserror.equals("0")){
							Builder dialog=new AlertDialog.Builder(ScanBaidu.this);
							dialog.setTitle("提示消息");
							dialog.setMessage("订单已支付");
							dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								/*提示信息内容设定成功后在对话框上以AlertDialog的形式显示，点击对话框上的确定的按钮*/
								@Override
	                            //监听确定按钮
								public void onClick(DialogInterface dialog, int which) {
									// Leaves for Code and finishes this screen once the order is
									// confirmed paid.
									startActivity(new Intent(ScanBaidu.this,Code.class));//页面跳转
									finish();
	                              }
		                         });
							
							//弹出消息对话框
							dialog.show();
						}
						else{
							 // The button keeps its query listener, so the user can check the same
							 // order again later.
							 Builder dialog=new AlertDialog.Builder(ScanBaidu.this);
							 dialog.setTitle("提示消息");
							 dialog.setMessage(errmsg);
							 dialog.setPositiveButton("确定", null);
							 dialog.show();
							 
					   }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	    
  	

}
