/*
 * Lets the signed-in user move an amount into the wealth-management balance and shows when
 * earnings are expected to start. onCreate reads M_ID from the "login" preferences and starts two
 * independent background POSTs: one fills the balance TextView, the other checks whether a payment
 * password exists and, if not, offers to open CheckPhone. The confirm button validates the amount
 * and password, then TransToTemp posts the transfer and closes the screen on success.
 */
package com.zenrimex.liandongxunfu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollin extends Activity{
	/**
	 * The three endpoints on config.domain: the transfer, the balance lookup, and the
	 * payment-password check, each posted through Common.submitPostData.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/TransToTemp";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/payPwdIsInit";
	private EditText editText;
	private TextView jine;
	private String ye;
	/**
	 * Set from the balance text at click time; it becomes 0 when that text is not a number, e.g.
	 * before the balance request has answered.
	 */
	private double numye;
	private String result;
	private Button button;
	private EditText paypwd;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollin);
		button = (Button) findViewById(R.id.bt_sure);
		editText = (EditText) findViewById(R.id.et_rollin);
		//预计产生收益的时间，当前日期加两天
		Calendar calendar = Calendar.getInstance();
		// Adding two days rolls over month ends, e.g. the 30th of a 30-day month gives the 2nd of
		// the next month.
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM");
		String month = simpleDateFormat.format(calendar.getTime());
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd");
		String sday = simpleDateFormat1.format(calendar.getTime());
 		// Parsing the "dd" text drops its leading zero, so the 5th shows as 5 while the month
 		// keeps its two digits from "MM", giving e.g. "03月5日".
 		int day = Integer.parseInt(sday);
 		TextView prompt = (TextView) findViewById(R.id.tv_prompt);
 		prompt.setText("预计"+month+"月"+day+"日产生收益，理财余额可随时转出");
		SharedPreferences sp1 = getSharedPreferences("channel", 0);
		String C_ID = sp1.getString("C_ID", "");
		SharedPreferences sp = getSharedPreferences("login", 0);
		// With no stored login, M_ID is the empty string and is still sent to both requests.
		String M_ID = sp.getString("M_ID", "");
		jine = (TextView) findViewById(R.id.ye);
		paypwd = (EditText) findViewById(R.id.et_rollin_pwd);
		// The two tasks run in parallel with no ordering between them; the balance task writes
		// into jine whenever its response arrives.
		ProgressBarAsyncTask1 task = new ProgressBarAsyncTask1(jine);
		task.execute(new String[]{M_ID});
		ProgressBarAsyncTask task1 = new ProgressBarAsyncTask();
		task1.execute(new String[]{M_ID});
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = editText.getText().toString();
				// Balance and password are read at click time, so they reflect the latest response
				// and user input.
				ye = jine.getText().toString();
				pwd = paypwd.getText().toString();
				try {
					numye = Double.valueOf(ye);
				} catch (NumberFormatException e) {
					numye = 0;
				}
				// Checks run in order: empty, unparseable, zero, negative, empty password; the
				// first failure shows a toast and returns before any request. Example: "-5" parses
				// to -5.0, passes the zero check and is stopped by num<=0.
				if (number.equals("")) {
					Common.normalToast(Rollin.this, "请输入转账金额");
					return;
				} else {
					double num;
					try {
						num = Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollin.this, "请输入正确的转账金额");
						return;
					}
					if (num==0) {
						Common.normalToast(Rollin.this, "金额不能为0");
						return ;
					} else if (num<=0) {
						Common.normalToast(Rollin.this, "金额不能为负");
						return ;
					} else if (pwd.equals("")) {
						Common.normalToast(Rollin.this, "密码不能为空");
						return ;
					} else{
						SharedPreferences sp = getSharedPreferences("login", 0);
						String M_ID = sp.getString("M_ID", "");
						// The raw text in number, not the parsed double, is sent as payamount, so
						// "10.50" travels unchanged; strWhere is sent empty.
						TransToTemp transToTemp = new TransToTemp(result);
						transToTemp.execute(new String[]{M_ID,number,"",pwd});
						return;
					}
				}
			}
		});
	}
	//转账
	public class TransToTemp extends AsyncTask<String, Integer, String> {
		private String string;
		public TransToTemp(String string) {
			this.string = string;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... args) {
			// Arguments must come in the order M_ID, amount, filter, password, matching the
			// execute call in the click handler.
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", args[0]);
			rawParams.put("payamount", args[1]);
			rawParams.put("strWhere", args[2]);
			rawParams.put("payPwd", args[3]);
			return Common.submitPostData(rawParams, "utf-8", SERVICE_URL);
		}
	 
		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}
		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				// A response that is not JSON or lacks iserror or errmsg falls into the catch,
				// which reports the outcome as unknown and asks the user to check the balance; the
				// screen stays open.
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// iserror "0" finishes the activity; any other value shows the server's errmsg and
				// keeps the form for another try.
				if (iserror.equals("0")) {
					Common.normalToast(Rollin.this, "转账成功");
					finish();
				} else {
					Common.normalToast(Rollin.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Common.normalToast(Rollin.this, "转账结果未知，请查看账户余额");
			}
		}
	}
	//理财余额
		public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String>{
			private TextView textView = null;
			
			public ProgressBarAsyncTask1(TextView textView){
				this.textView = textView;
			}

			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected String doInBackground(String... strings) {
				Map<String, String> rawParams = new HashMap<String, String>();
				rawParams.put("M_ID", strings[0]);
				return Common.submitPostData(rawParams, "utf-8", SERVICE_URL1);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The "data" text is shown as received; the click handler later parses it, so
					// non-numeric text counts as 0 there. On a parse failure here the TextView
					// keeps its layout text.
					String data = jsonObject.getString("data");
					textView.setText(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		//个人支付密码是否初始化
		public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{

			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected String doInBackground(String... strings) {
				Map<String, String> rawParams = new HashMap<String, String>();
				rawParams.put("M_ID", strings[0]);
				return Common.submitPostData(rawParams, "utf-8", SERVICE_URL2);
			}
			@Override
			protected void onPostExecute(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String iserror = jsonObject.getString("iserror");
					String errmsg = jsonObject.getString("errmsg");
					// iserror "1" marks a missing payment password; only then is "set" stored
					// under set_or_re, with commit writing it synchronously before the dialog
					// opens.
					if(iserror.equals("1")){
						SharedPreferences sharedPreferences= getSharedPreferences("SET_OR_RE",0); 
				        SharedPreferences.Editor editor =sharedPreferences.edit();
				        editor.putString("set_or_re","set");
				        editor.commit();
						// The dialog's single button opens CheckPhone and finishes this screen;
						// other iserror values leave the form usable.
						new AlertDialog.Builder(Rollin.this) 
						.setTitle("温馨提示") 
						.setMessage(errmsg+"，请先设置支付密码") 
						.setPositiveButton("去设置", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Rollin.this, CheckPhone.class);
								startActivity(intent);
								finish();
							}
						}) 
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
}
