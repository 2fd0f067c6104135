/*
 * Lets a logged-in user move an amount into a holding balance. onCreate shows the date two days
 * ahead as when earnings start, then starts two background requests keyed on the user id stored in
 * the "login" preferences. ProgressBarAsyncTask1 writes the data field returned by getYue into the
 * jine TextView. ProgressBarAsyncTask asks payPwdIsInit whether a payment password exists and
 * offers to open CheckPhone when it does not. The confirm button checks the typed amount and
 * password before running TransToTemp, whose JSON reply decides between closing the screen and
 * showing the server's message.
 */
package com.zenrimex.sidikeji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.sidikeji.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollin extends Activity{
	private Button button;
	private EditText editText;
	private TextView jine;
	private double numye;
	private String ye;
	private EditText paypwd;
	private String pwd;
	/**
	 * All three endpoints are built once from config.domain when the class loads, use plain HTTP,
	 * and are called with POST fields through Common.submitPostData.
	 */
	static final String SERVICE_URL = 
			"http://"+config.domain+"/mclient/services.asmx/TransToTemp";
	static final String SERVICE_URL1 = 
			"http://"+config.domain+"/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = 
			"http://"+config.domain+"/mclient/services.asmx/payPwdIsInit";
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollin);
		
		button = (Button) findViewById(R.id.bt_sure);
		editText = (EditText) findViewById(R.id.et_rollin);
		//提示预计产生收益的日期(两天后)
		Calendar calendar = Calendar.getInstance();
		// Adds two days to today and formats month and day separately. On 30 January the prompt
		// shows month "02" and day 1: the day is parsed to int, which drops its leading zero,
		// while the month keeps both digits.
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		Date earningDate = calendar.getTime();
		SimpleDateFormat sDateFormat = 
				new SimpleDateFormat("MM");
		String month = sDateFormat.format(earningDate);
		SimpleDateFormat sDateFormat1 = 
				new SimpleDateFormat("dd");
		String sday = sDateFormat1.format(earningDate);
		int day = Integer.parseInt(sday);
		TextView prompt = (TextView) findViewById(R.id.tv_prompt);
		prompt.setText("预计"+month+"月"+day+"日"+"产生收益，理财余额可随时转出");
                      
         SharedPreferences CID = 
        		getSharedPreferences("channel", Context.MODE_PRIVATE);
		 String C_RECID = CID.getString("C_ID", ""); 
		 
		//用户信息
		SharedPreferences M_ID = 
        		getSharedPreferences("login", Context.MODE_PRIVATE);
		    // If no login is stored, the id is an empty string, and that empty id is still sent to
		    // both requests below.
		    String userid = M_ID.getString("M_ID", "");
		
		//获取余额 并显示
		jine = (TextView) findViewById(R.id.ye);
		paypwd = (EditText) findViewById(R.id.et_rollin_pwd);
		ProgressBarAsyncTask1 balanceTask= 
				new ProgressBarAsyncTask1(jine);
		// The two tasks run independently and nothing waits for them, so the button can be pressed
		// before the balance text has arrived.
		balanceTask.execute(userid);
		
		//是否设置密码
		ProgressBarAsyncTask pwdInitTask= 
				new ProgressBarAsyncTask();
		pwdInitTask.execute(userid);
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num = editText.getText().toString();
				// The jine text is re-read on every press; if it is still empty or not numeric,
				// numye falls back to 0 instead of throwing.
				ye = jine.getText().toString();
				pwd = paypwd.getText().toString();
				try {
					numye = Double.valueOf(ye);
				} catch (NumberFormatException e) {
					numye = 0;
				}
				// Checks run in this order: empty amount, unparsable amount, zero, negative, empty
				// password. Only the first failing check shows a toast, and the request is sent
				// only when all of them pass.
				if(num.equals("")){
					Common.normalToast(Rollin.this, "请输入转账金额");
				}
				else{
					double je;
					try {
						je = Double.valueOf(num);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollin.this, "请输入正确的转账金额");
						return;
					}
					
					if(je==0){
						Common.normalToast(Rollin.this, "金额不能为0");
					}
					else if(je<=0){
						Common.normalToast(Rollin.this, "金额不能为负");
					}
					else if(pwd.equals("")){
						Common.normalToast(Rollin.this, "密码不能为空");
					}
					else{
						SharedPreferences M_ID = 
				        		getSharedPreferences("login", Context.MODE_PRIVATE);
				    	String userid = M_ID.getString("M_ID", "");// 当前用户id
						TransToTemp task = new TransToTemp(result);
						// The amount is sent as the raw typed text, not the parsed double, so
						// "1.50" reaches the server exactly as typed. The third argument fills
						// strWhere with an empty string.
						task.execute(userid, num,"",pwd);
					}
				}
			}
		});
		
	}
	
	/**
	 * Posts the transfer and reads the reply. An iserror of "0" toasts success and closes the
	 * activity; any other value shows errmsg from the same reply.
	 */
	public class TransToTemp extends AsyncTask<String, Integer, String> {
		private String string;
		
		public TransToTemp(String string) {
			this.string = string;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			data.put("payamount", params[1]);
			data.put("strWhere", params[2]);
			data.put("payPwd", params[3]);
			String result = Common.submitPostData(data, "utf-8", SERVICE_URL);
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// A reply that is not JSON, or that lacks iserror or errmsg, goes to the catch.
				// There the outcome is reported as unknown, because the server may already have
				// carried out the transfer.
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				String errmsg = json.getString("errmsg");
				if(iserror.equals("0")){
					Common.normalToast(Rollin.this, "转账成功");
					finish();
				}
				else{
					Common.normalToast(Rollin.this, errmsg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Common.normalToast(Rollin.this, "转账结果未知，请查看账户余额");
			}
		}
	}
	
	/**
	 * Fetches getYue for the given user and writes the reply's data field, as text, into the
	 * TextView passed in. If parsing fails, the view keeps its old text.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			

			String result = Common.submitPostData(data, "utf-8", SERVICE_URL1);
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("data");
				textView.setText(iserror);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks payPwdIsInit about the user. Only iserror "1" triggers the prompt; any other value, or
	 * an unparsable reply, leaves the screen unchanged.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			

			String result = Common.submitPostData(data, "utf-8", SERVICE_URL2);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String iserror = json.getString("iserror");
				String errmsg = json.getString("errmsg");
				if(iserror.equals("1")){
					SharedPreferences set_or_re = 
			        		getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
			        SharedPreferences.Editor sharedata = set_or_re.edit();
			        sharedata.putString("set_or_re", "set");
			        // commit writes synchronously, so "set" is stored under SET_OR_RE before the
			        // dialog is shown.
			        sharedata.commit();
			        
			        AlertDialog.Builder alert = new AlertDialog.Builder(Rollin.this);
			        // The dialog has only a positive button. Choosing it opens CheckPhone and
			        // finishes this activity, so the back key does not return here.
			        alert.setTitle("温馨提示").setMessage(errmsg+"，"+"请先设置支付密码")
							.setPositiveButton("去设置",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										Intent intent=new Intent(Rollin.this,CheckPhone.class);
										startActivity(intent);
										finish();
									}
								}).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
}
