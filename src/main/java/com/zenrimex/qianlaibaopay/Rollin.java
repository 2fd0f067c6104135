/*
 * Lets the member move an amount out of their balance by posting it, with a payment password, to
 * the TransToTemp service. On creation it shows a date two days ahead and reads the member id from
 * the "login" preferences. It then starts two independent background requests: one writes the
 * balance into the jine view, the other checks whether a payment password exists. When the server
 * reports none ("1"), the screen stores "set" under SET_OR_RE and offers a dialog that leads to
 * CheckPhone. The confirm button validates input and runs TransToTemp; on "0" the screen closes,
 * otherwise the server's errmsg is shown.
 */
package com.zenrimex.qianlaibaopay;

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

import com.zenrimex.qianlaibaopay.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollin extends Activity {
	/**
	 * Posted with M_ID only; the "data" string of the JSON reply becomes the displayed balance.
	 */
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/getYue";
	/**
	 * Posted with M_ID; the reply's iserror of "1" means the payment password still has to be set.
	 */
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/payPwdIsInit";
	/**
	 * Posted with M_ID, payamount, strWhere and payPwd; the reply carries iserror and errmsg.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/TransToTemp";
	private Button button; // 初始化 结转按钮
	private EditText editText;// 结转金额
	private EditText paypwd;// 转账支出密码
	private String pwd;
	private TextView jine;// 初始化 余额金额
	private String ye;
	private String result;
	/**
	 * Re-parsed from the balance text on every click, falling back to 0 when that text is not a
	 * number.
	 */
	private double numye ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollin);

		button = (Button) findViewById(R.id.bt_sure);
		editText = (EditText) findViewById(R.id.et_rollin);// 结转金额

		// 初始化日期 计算从哪天算起（两天后）
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls into the next month and year as needed, e.g. the 30th of a
		// 31-day month plus 2 gives the 1st of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM"); 
		String month = dateFormat.format( calendar.getTime() );
		
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd");
		String sday = dateFormat1.format( calendar.getTime() ); 
		
        // Parsing drops the leading zero of the day while the month keeps it, so the prompt reads
        // like "02月1日".
        int days = Integer.parseInt(sday);
        
        //初始化提示文字
		TextView prompt = (TextView) findViewById(R.id.tv_prompt);
		prompt.setText("预计" + month+"月"+days+"日"+ "产生收益，理财余额可随时转出");
        
        SharedPreferences share = getSharedPreferences("channel",0);
	    String C_ID = share.getString("C_ID", "");
	    
	    SharedPreferences sharedPreferences = getSharedPreferences("login", 0);
	    String idnum = sharedPreferences.getString("M_ID", "");
	    
	    jine = (TextView) findViewById(R.id.ye);
	    paypwd = (EditText) findViewById(R.id.et_rollin_pwd);// 支付密码
	    
	    // Both requests run on their own and may finish in either order; each only touches its own
	    // part of the screen.
	    ProgressBarAsyncTask1 barAsyncTask1 = new ProgressBarAsyncTask1(jine);// 一开始进来显示余额数额
	    barAsyncTask1.execute(new String[] { idnum });
	    
        ProgressBarAsyncTask barAsyncTask = new ProgressBarAsyncTask();
		barAsyncTask.execute(new String[] { idnum });
	    
	    
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Rollin.this.finish();

					}
				});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 String number = editText.getText().toString();
				 // Read from the view, so before the balance request returns this is whatever text
				 // the layout started with.
				 ye = jine.getText().toString();//获取余额
				 pwd = paypwd.getText().toString();
				 try {
					numye = Double.valueOf(ye);
				 } catch (NumberFormatException e) {
					numye = 0;
				 }
				 
				// Checks run in order: empty amount, unparseable amount, zero, negative, empty
				// password; each failure shows a toast and nothing is sent.
				if (number.equals("")) {
					Common.normalToast(Rollin.this, "请输入转账金额");
				} else {
					double num;
					try {
						num = Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollin.this, "请输入正确的转账金额");
						return;
					}
					// Exact zero is tested first so it gets its own message; the next branch then
					// only catches negatives.
					if (num == 0) {
						Common.normalToast(Rollin.this, "金额不能为0");
					}else if (num <= 0) {
						Common.normalToast(Rollin.this, "金额不能为负");
					}else if(pwd.equals("")){
						Common.normalToast(Rollin.this, "密码不能为空");
					} else {
						
						SharedPreferences sharedPreferences = getSharedPreferences("login", 0);
					    String idnum = sharedPreferences.getString("M_ID", "");
						
						TransToTemp transToTemp = new TransToTemp(result);
						// The amount goes out as the typed text, not the parsed double, and
						// strWhere is always empty here.
						transToTemp.execute(new String[] { idnum, number, "", pwd });
					}
				}
				
			}
		});
	}
 
	/********************************************** 转账 ***********************************************/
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
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("payamount", params[1]);
			map.put("strWhere", params[2]);
			map.put("payPwd", params[3]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject obj1;
			try {
				// Any JSONException, including a missing iserror or errmsg key, lands in the
				// catch, which asks the user to check the balance because the outcome is unknown.
				obj1 = new JSONObject(result);
				String iserror = obj1.getString("iserror");
				String errmsg = obj1.getString("errmsg");

				if (iserror.equals("0")) {
					Common.normalToast(Rollin.this, "转账成功");
					Rollin.this.finish();
				} else {
					Common.normalToast(Rollin.this, errmsg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Common.normalToast(Rollin.this, "转账结果未知，请查看账户余额");
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
    /************************************************ 获取余额 ************************************************/
	/** 获取余额 */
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
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL1);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject obj1;
			try {
				obj1 = new JSONObject(result);
				// The "data" value is copied as text; on a parse failure the view keeps its
				// previous text, which the confirm button then reads as 0.
				String iserror = obj1.getString("data");
				
				textView.setText(iserror);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	/*********************************************** 检查是否第一次设置密码 ***************************************/
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL2);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String iserror = obj.getString("iserror");
				String errmsg = obj.getString("errmsg");
				// Only "1" acts; any other iserror leaves the screen as is.
				if (iserror.equals("1")) {
					
					// The flag is committed before the dialog appears, so it is stored whether or
					// not the user taps the button.
					SharedPreferences sPreferences = getSharedPreferences("SET_OR_RE", 0);
					SharedPreferences.Editor editor  = sPreferences.edit();
					editor.putString("set_or_re", "set");
					editor.commit();
					
					new AlertDialog.Builder(Rollin.this)
							.setTitle("温馨提示")
							.setMessage(errmsg + "，请先设置支付密码")
							.setPositiveButton(
									"去设置",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,int which) 
										{

											// Finishing after starting CheckPhone removes this
											// screen, so going back does not return to it.
											startActivity(new Intent(Rollin.this, CheckPhone.class));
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
