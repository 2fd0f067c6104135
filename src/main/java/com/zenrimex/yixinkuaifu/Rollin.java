/*
 * Screen for moving money into the managed account. On creation it shows a date two days ahead in
 * the prompt and reads M_ID from the "login" preferences. It then starts two background requests
 * with that M_ID: one writes the current balance into the balance view, and the other checks
 * whether a payment password exists and, if not, offers a jump to CheckPhone. The confirm button
 * validates the amount and password and posts the transfer. A successful reply closes the screen;
 * otherwise the server's message is shown.
 */
package com.zenrimex.yixinkuaifu;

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

import com.zenrimex.yixinkuaifu.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* 转入理财界面 */
public class Rollin extends Activity {

	private Button button;
	private EditText editText;
	private String result;
	private String ye; // 用来获取理财账户的余额
	private String pwd; // 用来获取支付密码输入框中的值
	private TextView jine;
	private double numye;  //用来转换获取到的ye
	private EditText paypwd;

	// 调用转账服务的url
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToTemp";

	/**
	 * Posts a transfer and reports the outcome. The execute arguments must come in this order:
	 * member id, amount, strWhere, payment password.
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
			Map<String, String> param = new HashMap<String, String>();

			param.put("M_ID", params[0]);
			param.put("payamount", params[1]);
			param.put("strWhere", params[2]);
			param.put("payPwd", params[3]);

			String result1 = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result1;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject j;
				j = new JSONObject(result);
				String iserror = j.getString("iserror");
				String errmsg = j.getString("errmsg");
				// Only iserror "0" counts as success and closes the screen. Any other value shows
				// the server's errmsg and keeps the form open so the user can retry.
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
	}

	// 获取理财余额
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getYue";
	/**
	 * Posts M_ID and puts the reply's "data" field into the given TextView as text. The confirm
	 * handler later reads the balance back from that same view.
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
			Map<String, String> param = new HashMap<String, String>();

			param.put("M_ID", params[0]);
			String result1 = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result1;

		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result1) {
			JSONObject j1;
			try {
				j1 = new JSONObject(result1);
				String data = j1.getString("data");
				textView.setText(data);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	//判断用户是否设置过支付密码
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
	/**
	 * Asks the server whether this member has a payment password. iserror "1" means none is set;
	 * any other reply leaves the screen as it is.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();

			param.put("M_ID", params[0]);
			String result1 = Common.submitPostData(param, "utf-8", SERVICE_URL2);
			return result1;

		}

		@Override
		protected void onPostExecute(String result1) {
			JSONObject j;
			try {
				j = new JSONObject(result1);
				String iserror = j.getString("iserror");
				String errmsg = j.getString("errmsg");
				if (iserror.equals("1")) {
					// commit() writes synchronously, so the "set" flag is saved before the user
					// can tap through to CheckPhone.
					SharedPreferences s =getSharedPreferences("SET_OR_RE", MODE_PRIVATE);
					SharedPreferences.Editor sp = s.edit();
					sp.putString("set_or_re", "set");
					sp.commit();				
					new AlertDialog.Builder(Rollin.this).setTitle("温馨提示")
							.setMessage(errmsg + "，请先设置支付密码").setPositiveButton("去设置", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Finishing here means Back from the password screen does not
									// return to this form.
									Rollin.this.startActivity(new Intent(Rollin.this, CheckPhone.class));
									Rollin.this.finish();
								}
							}).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollin);
		button = (Button) findViewById(R.id.bt_sure);
		editText = (EditText) findViewById(R.id.et_rollin);

		// 获取当前时间，后天理财收益的时间显示
		Calendar calendar = Calendar.getInstance();
		// Calendar rolls over month ends. For example, 30 January plus two days gives February 1,
		// so month becomes "02" and day becomes "01".
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		SimpleDateFormat s1 = new SimpleDateFormat("MM");
		Date curDate = calendar.getTime();
		String month = s1.format(curDate);

		SimpleDateFormat s2 = new SimpleDateFormat("dd");
		Date curDate1 = calendar.getTime();
		String day = s2.format(curDate1);
		String dd = day;
		// parseInt drops the leading zero, so "01" becomes 1 while month keeps "02". The prompt
		// then reads 预计02月1日产生收益.
		int nd = Integer.parseInt(dd);

		TextView tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_prompt.setText("预计" + month + "月" + nd + "日产生收益，理财余额可随时转出");

		// 读取C_ID
		SharedPreferences login = Rollin.this.getSharedPreferences("channel", MODE_PRIVATE);
		login.getString("C_ID", "");
	
		// 取出M_ID
		SharedPreferences sp = Rollin.this.getSharedPreferences("login", MODE_PRIVATE);
		// Falls back to an empty string when no login has been stored.
		String M_ID = sp.getString("M_ID", "");
				
		//余额显示框和转账时需要的支付密码输入框
		jine = (TextView)findViewById(R.id.ye);
		paypwd = (EditText)findViewById(R.id.et_rollin_pwd);

		// 获取理财余额
		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(jine);	
		// The two tasks run independently and may finish in either order.
		asyncTask1.execute(M_ID);
		//异步判断M_ID是否初始化过支付密码
		ProgressBarAsyncTask a = new ProgressBarAsyncTask();
		a.execute(M_ID);

		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rollin.this.finish();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取转账金额
				String numto = editText.getText().toString();
				//获取理财余额
				ye = jine.getText().toString();
				pwd = paypwd.getText().toString();
				try {
					// The balance is whatever text the view holds at click time. If the view is
					// not yet filled or the text is not numeric, 0 is used.
					numye = Double.valueOf(ye);
				} catch (NumberFormatException e) {
					numye = 0;
				}

				// 校验转账金额和密码
				if (numto.equals("")) {
					Common.normalToast(Rollin.this, "请输入转账金额");
				} else {
					
					double num;
					try {
						num = Double.valueOf(numto);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollin.this, "请输入正确的转账金额");
						return;
					}
					// Catches "0", "0.00" and "-0", since -0.0 == 0 is true in Java. The next
					// branch therefore only sees negative amounts.
					if (num == 0) {
						Common.normalToast(Rollin.this, "金额不能为0");
					} else if (num <= 0) {
						Common.normalToast(Rollin.this, "金额不能为负");
					}else if (pwd.equals("")){
						Common.normalToast(Rollin.this, "密码不能为空");
					} else {
						// 取出M_ID
						SharedPreferences sp = Rollin.this.getSharedPreferences("login", MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");
						TransToTemp asyncTask = new TransToTemp(result);
						// The amount is sent as the text the user typed, not as the parsed double.
						// For example, "10.50" goes out unchanged, and strWhere is sent empty.
						asyncTask.execute(M_ID, numto, "", pwd);
					}
				}
			}
		});
	}

}
