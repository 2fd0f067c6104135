/*
 * Screen for moving money into the wealth-management balance: on open it shows the date two days
 * ahead, when earnings are expected, then runs two posts keyed by the logged-in member's M_ID. One
 * post fills the balance TextView from getYue, and the other asks payPwdIsInit whether a payment
 * password exists. Clicking confirm checks the amount and password fields in turn, and only when
 * all of them pass does it start TransToTemp, whose reply either closes the screen or shows the
 * server's error. If the password check reports iserror "1", a dialog sends the user to CheckPhone
 * and closes this screen.
 */
package com.zenrimex.zhangguanzhifu;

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

import com.zenrimex.zhangguanzhifu.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollin extends Activity {
	private EditText editText;
	private Button button;
	private String result;
	private TextView jine;
	private String ye;
	private String pwd;
	private double numye;
	private EditText paypwd;
	/**
	 * All three endpoints share config.domain; each task posts a form map to one of them through
	 * Common.submitPostData and parses the JSON reply in onPostExecute on the UI thread.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToTemp";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/payPwdIsInit";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollin);
		button = (Button) findViewById(R.id.bt_sure);
		editText = (EditText) findViewById(R.id.et_rollin);
		// 收益产生日期为两天后
		Calendar calendar = Calendar.getInstance();
		// Adding days rolls over month and year ends, so the 30th of a 31-day month becomes the
		// 1st of the next month; month and day are both read from this shifted date.
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		SimpleDateFormat s = new SimpleDateFormat("MM");
		 String month = s.format(calendar.getTime());
		 SimpleDateFormat t = new SimpleDateFormat("dd");
		 String sday = t.format(calendar.getTime());
		 // Parsing the day drops its leading zero while the month keeps it, so the 5th of January
		 // prints as "01月5日".
		 int sum = Integer.parseInt(sday);
		 TextView prompt = (TextView) findViewById(R.id.tv_prompt);
		prompt.setText("预计" + month + "月" + sum + "日产生收益，理财余额可随时转出");
		// 从ChannelLogin应用获取C_ID
		SharedPreferences share = getSharedPreferences("channel",
				Context.MODE_PRIVATE);
		share.getString("C_ID", "");
		// 从登陆界面获取M_ID
		SharedPreferences shares = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String M_ID = shares.getString("M_ID", "");
		jine = (TextView) findViewById(R.id.ye);
		paypwd = (EditText) findViewById(R.id.et_rollin_pwd);
		ProgressBarAsyncTask1 task1 = new ProgressBarAsyncTask1(jine);
		// The balance text is filled only when getYue answers, so a click before then reads
		// whatever text R.id.ye already holds.
		task1.execute(M_ID);
		ProgressBarAsyncTask task = new ProgressBarAsyncTask();
		task.execute(M_ID);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String number = editText.getText().toString();
				ye = jine.getText().toString();
				pwd = paypwd.getText().toString();
				try {
					// Balance text that is not a number counts as 0 instead of aborting the click.
					numye = Double.valueOf(ye);
				} catch (NumberFormatException e) {
					numye = 0;
				}
				// Checks run in a fixed order and stop at the first failure: empty amount,
				// non-numeric amount, zero, negative, then empty password; only the last branch
				// sends anything.
				if(number.equals("")){
					Common.normalToast(Rollin.this, "请输入转账金额");
				}else{
					Double num;
					try {
						num = Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollin.this, "请输入正确的转账金额");
						return;
					}
					if(num == 0){
						Common.normalToast(Rollin.this, "金额不能为0");
					}else{
						if(num <= 0){
							Common.normalToast(Rollin.this, "金额不能为负");
						}else{
							if(pwd.equals("")){
								Common.normalToast(Rollin.this, "密码不能为空");
							}else{
								//从登录界面获取M_ID
								SharedPreferences shares = getSharedPreferences("login",
										Context.MODE_PRIVATE);
								String M_ID = shares.getString("M_ID", "");
								TransToTemp task = new TransToTemp(result);
								// Arguments are positional and must match doInBackground: member
								// id, the amount exactly as typed, an empty strWhere, then the
								// password.
								task.execute(M_ID, number,"",pwd);
								
							}
						}
					}
				}
			}
		});
	}

	public class TransToTemp extends AsyncTask<String, Integer, String> {
		private String string;

		public TransToTemp(String string) {
			this.string = string;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject top1;
			try {
				// The reply must be a JSON object with iserror and errmsg; "0" means success, and
				// any other value shows errmsg and keeps the form open for another try.
				top1 = new JSONObject(result);
				String iserror = top1.getString("iserror");
				String errmsg = top1.getString("errmsg");
				if (iserror.equals("0")) {
					Common.normalToast(Rollin.this, "转账成功");
					finish();
				} else {
					Common.normalToast(Rollin.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that cannot be parsed, or that lacks either key, leaves the outcome
				// unknown, so the user is told to check the balance rather than told the transfer
				// failed.
				Common.normalToast(Rollin.this, "转账结果未知，请查看账户余额");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("payamount", params[1]);
			map.put("strWhere", params[2]);
			map.put("payPwd", params[3]);
			String data = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return data;
		}

	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject top = new JSONObject(result);
				String iserror = top.getString("iserror");
				String errmsg = top.getString("errmsg");
				// Only iserror "1" blocks the form; any other value, or a reply that fails to
				// parse, leaves the transfer form usable.
				if(iserror.equals("1")){
					SharedPreferences SET_OR_RE = Rollin.this.getSharedPreferences("SET_OR_RE",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor_jian = SET_OR_RE.edit();
					editor_jian.putString("set_or_re", "set");
					// commit writes synchronously, so the flag is stored before CheckPhone starts.
					editor_jian.commit();
					new AlertDialog.Builder(Rollin.this)
					.setTitle("温馨提示")
					.setMessage(errmsg + "，请先设置支付密码")
					.setPositiveButton("去设置",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Rollin.this,
											CheckPhone.class));
									// Finishing here means going back from CheckPhone does not
									// return to this form.
									finish();
								}
							}).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String data = Common.submitPostData(map, "utf-8", SERVICE_URL2);
			return data;
		}
		
	}
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject top = new JSONObject(result);
				// The data field is shown exactly as sent, and the click handler later parses this
				// text as the balance; a failed parse leaves the old text.
				String data = top.getString("data");
				textView.setText(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		@Override
		protected void onProgressUpdate(Integer... values) {
		}


		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String data = Common.submitPostData(map, "utf-8", SERVICE_URL1);
			return data;
		}
	}
}
