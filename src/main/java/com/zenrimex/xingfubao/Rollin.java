/*
 * A form that sends an entered amount to the server's transfer endpoint after local checks, and
 * shows the date two days ahead when earnings are expected. All three server calls are AsyncTasks
 * keyed by the M_ID stored in the "login" preferences, with an empty string sent when none is
 * stored. The balance request and the payment-password check start together in onCreate and can
 * finish in any order. The transfer task toasts the server's answer and closes the screen only on
 * success. If the password check reports that no payment password is set, a dialog sends the user
 * to CheckPhone instead.
 */
package com.zenrimex.xingfubao;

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

import com.zenrimex.xingfubao.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollin extends Activity {

	/**
	 * All three endpoints share config.domain over plain HTTP: the first takes the transfer, the
	 * second returns the balance, the third reports whether the payment password has been
	 * initialised.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/TransToTemp";
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/payPwdIsInit";

	private Button button;
	private EditText editText;
	private String result;
	private TextView jine;
	private EditText paypwd;
	private String ye;
	private String pwd;
	/**
	 * Balance parsed from jine's text on each confirm click; it falls back to 0 when the text is
	 * not a number, for example before the balance request has filled it.
	 */
	private double numye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollin);

		button = (Button) findViewById(R.id.bt_sure);
		editText = (EditText) findViewById(R.id.et_rollin);

		// Adding two days lets Calendar roll past a month or year end; "MM" keeps a leading zero
		// on the month while parsing "dd" to int drops it, so day 05 prints as 5.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		String month = formatter.format(calendar.getTime());
		SimpleDateFormat formatterr = new SimpleDateFormat("dd");
		String sday = formatterr.format(calendar.getTime());
		int day = Integer.parseInt(sday);
		TextView prompt = (TextView) findViewById(R.id.tv_prompt);
		prompt.setText("预计" + month + "月" + day + "日产生收益，理财余额可随时转出");
		SharedPreferences cinfo = getSharedPreferences("channel", 0);
		String C_ID = cinfo.getString("C_ID", "");
		SharedPreferences sha = this.getSharedPreferences("login", 0);
		String M_ID = sha.getString("M_ID", "");
		jine = (TextView) findViewById(R.id.ye);// 余额
		

		paypwd = (EditText) findViewById(R.id.et_rollin_pwd);// 密码

		// The balance and password-check requests run in parallel, neither waits for the other,
		// and the confirm button stays usable while they are pending.
		ProgressBarAsyncTask1 task = new ProgressBarAsyncTask1(jine);
		task.execute(M_ID);
		ProgressBarAsyncTask task1 = new ProgressBarAsyncTask();
		task1.execute(M_ID);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Rollin.this.finish();
					}
				});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order (empty amount, unparsable amount, zero, negative,
				// empty password) and the first failure toasts and returns without any network
				// call.
				String number = editText.getText().toString();// 转账金额

				ye = jine.getText().toString();// 余额
				pwd = paypwd.getText().toString();
				try {
					numye = Double.valueOf(ye);
				} catch (NumberFormatException e) {
					numye = 0;
				}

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
					if (num == 0) {
						Common.normalToast(Rollin.this, "金额不能为0");
					} else if (num <= 0) {
						Common.normalToast(Rollin.this, "金额不能为负");
					} else {

						if (pwd.equals("")) {
							Common.normalToast(Rollin.this, "密码不能为空");
						} else {

							SharedPreferences preferences = getSharedPreferences(
									"login", 0);
							String M_ID = preferences.getString("M_ID", "");
							TransToTemp task = new TransToTemp(result);
							// Arguments are positional for TransToTemp.doInBackground: member id,
							// the amount as typed rather than the parsed double, an empty
							// strWhere, and the password.
							task.execute(M_ID, number, "", pwd);
						}
					}
				}
			}
		});
	}

	/**
	 * Posts one transfer off the UI thread and handles the JSON reply back on the UI thread.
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
			// Expects exactly four params in the order built by the confirm handler; fewer would
			// throw ArrayIndexOutOfBoundsException here.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("payamount", params[1]);
			param.put("strWhere", params[2]);
			param.put("payPwd", params[3]);

			String string = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return string;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// A reply with iserror "0" counts as success and closes the screen; any other value
			// shows errmsg and keeps the form. If the reply is not JSON or lacks either key, the
			// outcome is unknown, so the user is told to check the balance rather than told it
			// failed.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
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

	/**
	 * Fetches the balance and writes the reply's "data" string straight into the TextView handed
	 * to the constructor.
	 */
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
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
			String string = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return string;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");

				textView.setText(data);
			} catch (JSONException e) {
				// On malformed JSON or a missing "data" key, the view keeps its previous text.
				e.printStackTrace();
			}

		}
	}

	/**
	 * 支付密码是否设置
	 */
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String string = Common.submitPostData(param, "utf-8", SERVICE_URL2);
			return string;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only iserror "1" (password not set) triggers anything; every other value leaves
				// the screen as it is.
				if (iserror.equals("1")) {
					// The "set" flag is committed synchronously before the dialog shows, so it is
					// already stored when CheckPhone starts.
					SharedPreferences set = getSharedPreferences("SET_OR_RE", 0);
					SharedPreferences.Editor ed = set.edit();
					ed.putString("set_or_re", "set");
					ed.commit();
					// The dialog has only a positive button and default cancelability, so
					// dismissing it with Back leaves the user on this form.
					new AlertDialog.Builder(Rollin.this)
							.setTitle("温馨提示")
							.setMessage(errmsg + "，请先设置支付密码")
							.setPositiveButton("去设置",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											startActivity(new Intent(Rollin.this,
													CheckPhone.class));
											// Finishing here means returning from CheckPhone does
											// not land back on this form.
											Rollin.this.finish();
										}
									}).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
