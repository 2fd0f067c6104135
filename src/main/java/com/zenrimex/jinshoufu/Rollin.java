/*
 * Submits a transfer of an entered amount, protected by the pay password, to a web service. On
 * creation it shows a prompt dated two days ahead and starts two background calls keyed by the
 * stored M_ID. One writes the current balance into the jine view. The other checks whether a pay
 * password exists and, if the service reports it does not, sends the user toward CheckPhone. The
 * confirm button validates the amount and password before starting TransToTemp, whose success
 * closes the screen.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.jinshoufu.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollin extends Activity {

	private Button button;
	private EditText editText;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToTemp";
	private String result;
	private TextView jine;
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getYue";
	private double numye;
	private String ye;
	private String pwd;
	private EditText paypwd;
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollin);

		button = (Button) findViewById(R.id.bt_sure);
		editText = (EditText) findViewById(R.id.et_rollin);
		// The calendar is moved two days forward before formatting, so month and day come from the
		// same shifted date: on the 30th of a 31-day month the prompt shows the 1st of the next
		// month. The month keeps its leading zero from "MM", while the day is parsed to int, so
		// "01" prints as 1.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		SimpleDateFormat formatterm = new SimpleDateFormat("MM");
		String datem = formatterm.format(calendar.getTime());
		SimpleDateFormat formatterd = new SimpleDateFormat("dd");
		String days = formatterd.format(calendar.getTime());
		int day = Integer.parseInt(days);
		TextView prompt = (TextView) findViewById(R.id.tv_prompt);
		prompt.setText("预计" + datem + "月" + day + "日产生收益，理财余额可随时转出");
		SharedPreferences sharedPreferences = getSharedPreferences("channel", Activity.MODE_PRIVATE);
		String C_ID = sharedPreferences.getString("C_ID", "");
		SharedPreferences sharedPreferences1 = getSharedPreferences("login", Activity.MODE_PRIVATE);
		String M_ID = sharedPreferences1.getString("M_ID", "");
		jine = (TextView) findViewById(R.id.ye);
		paypwd = (EditText) findViewById(R.id.et_rollin_pwd);
		// Both tasks use the member id from the "login" preferences; an absent id is sent as an
		// empty string.
		ProgressBarAsyncTask1 balanceTask = new ProgressBarAsyncTask1(jine);
		balanceTask.execute(M_ID);
		ProgressBarAsyncTask payPwdCheckTask = new ProgressBarAsyncTask();
		payPwdCheckTask.execute(M_ID);
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = editText.getText().toString();
				ye = jine.getText().toString();
				pwd = paypwd.getText().toString();
				SharedPreferences sharedPreferences1 = getSharedPreferences("login", Activity.MODE_PRIVATE);
				try {
					// The balance is read back from the view that ProgressBarAsyncTask1 fills;
					// before that task finishes, or when the text is not numeric, the value falls
					// back to 0.
					numye = Double.valueOf(ye);
				} catch (NumberFormatException e) {
					numye = 0;
				}

				// Parsing here only validates; an empty string is skipped so it reaches the
				// empty-amount message below, while input like "abc" shows the invalid-amount
				// toast and stops.
				try {
					if (!number.equals("")) Double.valueOf(number);
				} catch (NumberFormatException e) {
					Common.normalToast(Rollin.this, "请输入正确的转账金额");
					return;
				}
				if (number.equals("")) {
					Common.normalToast(Rollin.this, "请输入转账金额");
				} else if (Double.valueOf(number) == 0) {
					Common.normalToast(Rollin.this, "金额不能为0");
				} else if (Double.valueOf(number) <= 0) {
					Common.normalToast(Rollin.this, "金额不能为负");
				} else if (pwd.equals("")) {
					Common.normalToast(Rollin.this, "密码不能为空");
				} else {
					String M_ID = sharedPreferences1.getString("M_ID", "");
					TransToTemp task = new TransToTemp(result);
					// The argument order must match the indices doInBackground reads: member id,
					// amount text, an empty where-clause, then the pay password.
					task.execute(M_ID, number, "", pwd);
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
		protected String doInBackground(String... params) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			rawParams.put("payamount", params[1]);
			rawParams.put("strWhere", params[2]);
			rawParams.put("payPwd", params[3]);
			String result = Common.submitPostData(rawParams, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Both keys are read before the check, so a response missing "errmsg" lands in the
			// catch branch even when "iserror" is "0", and the user is told the outcome is
			// unknown.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// Only "0" counts as success; any other value shows the server's message and
				// leaves the screen open for another attempt.
				if(iserror.equals("0")){
					Common.normalToast(Rollin.this, "转账成功");
					finish();
				}else{
					Common.normalToast(Rollin.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Common.normalToast(Rollin.this, "转账结果未知，请查看账户余额");
			}
		}

	}

	/**
	 * Fetches the balance for a member id and writes the service's "data" field into the given
	 * view; on unparsable JSON the view keeps its previous text.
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
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			String result = Common.submitPostData(rawParams, "utf-8", SERVICE_URL1);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonO = new JSONObject(result);
				textView.setText(jsonO.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks whether the pay password has been set up. Only an "iserror" of "1" acts: it commits
	 * "set" under set_or_re, then shows a dialog whose button opens CheckPhone and closes this
	 * screen. Any other reply does nothing.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);
			String result = Common.submitPostData(rawParams, "utf-8", SERVICE_URL2);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if(iserror.equals("1")){
					SharedPreferences sharedPreferences = getSharedPreferences("SET_OR_RE",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("set_or_re", "set");
					editor.commit();
					new AlertDialog.Builder(Rollin.this)  
					.setTitle("温馨提示")  
					.setMessage(errmsg + "，请先设置支付密码")  
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {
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
