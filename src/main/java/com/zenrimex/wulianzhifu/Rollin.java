/*
 * Shows a form for moving an amount into the financial balance. On creation it starts two
 * background requests: one fills the balance text view and one asks whether a payment password
 * exists. It also shows a date two days ahead. The confirm button validates the typed amount and
 * password, then runs the transfer request, whose reply either closes the screen or shows the
 * server's message. Every request posts the member ID from the "login" preferences, and each reply
 * is parsed as JSON on the main thread.
 */
package com.zenrimex.wulianzhifu;

import android.annotation.SuppressLint;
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

import com.zenrimex.wulianzhifu.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转入
 */
public class Rollin extends Activity {

	private Button button;
	private EditText editText;
	private String ye;
	private TextView jine;
	private EditText paypwd;
	private String pwd;
	private double numye;
	/**
	 * The three endpoints share the host from config.domain and differ only in method: transfer,
	 * balance query and password-initialised check.
	 */
	static final String SERVICE_URL = "http://" + config.domain+ "/mclient/services.asmx/TransToTemp";
	static final String SERVICE_URL1 = "http://" + config.domain+ "/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = "http://" + config.domain+ "/mclient/services.asmx/payPwdIsInit";
	
	private String result;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollin);
		button = (Button) findViewById(R.id.bt_sure);
		editText = (EditText) findViewById(R.id.et_rollin);
		// Adds two days to today and lets Calendar roll over month ends: 30 January becomes 1
		// February. The prompt then reads 02月1日, because "MM" keeps its leading zero while the day
		// goes through parseInt and loses it.
		Calendar calendar=Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		SimpleDateFormat format=new SimpleDateFormat("MM");
		String month=format.format(calendar.getTime());
		SimpleDateFormat format1=new SimpleDateFormat("dd");
		String sday=format1.format(calendar.getTime());
		int day=Integer.parseInt(sday);
		TextView tvprompt=(TextView)findViewById(R.id.tv_prompt);
		tvprompt.setText("预计"+month+"月"+day+"日产生收益，理财余额可随时转出");
		SharedPreferences sp = getSharedPreferences("channel",
				MODE_PRIVATE);

		String C_ID = sp.getString("C_ID", "");
		SharedPreferences sp1 = getSharedPreferences("login",
				MODE_PRIVATE);
		// Empty string when no login has been stored; it is still sent as the M_ID parameter.
		final String M_ID = sp1.getString("M_ID", "");
		jine = (TextView) findViewById(R.id.ye);
		paypwd = (EditText) findViewById(R.id.et_rollin_pwd);
		// The two tasks run independently; neither waits for the other, and the click handler
		// waits for neither.
		ProgressBarAsyncTask1 pb1 = new ProgressBarAsyncTask1(jine);
		pb1.execute(M_ID);
		ProgressBarAsyncTask pb = new ProgressBarAsyncTask();
		pb.execute(M_ID);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = editText.getText().toString();
				// The balance is read back from the text view. Before the balance request has
				// answered, it holds whatever the layout put there, and any unparsable text is
				// taken as 0.
				ye = jine.getText().toString();
				pwd = paypwd.getText().toString();
				try {
					numye = Double.valueOf(ye);
				} catch (NumberFormatException e) {
					numye = 0;
				}
				// Checks run in this order: empty, not a number, zero, negative, empty password.
				// The first that fails shows its toast and nothing is sent.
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
					if(num==0){
						Common.normalToast(Rollin.this, "金额不能为0");
					}else if(num<=0){
						Common.normalToast(Rollin.this, "金额不能为负");
					}else if (pwd.equals("")) {
							Common.normalToast(Rollin.this, "密码不能为空");
						} else {

							SharedPreferences sp1 = getSharedPreferences(
									"login", MODE_PRIVATE);
							final String M_ID = sp1.getString("M_ID", "");
							TransToTemp TransToTemp = new TransToTemp(result);
							// The amount is sent as the typed string, not the parsed double, so
							// "05" goes out as "05"; the third argument becomes an empty strWhere.
							TransToTemp.execute(M_ID, number, "", pwd);
						}

					}
			}
		});

	}

	/*
	 * 转入理财余额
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
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			String M_ID = arg0[0];
			String payamount = arg0[1];
			String strWhere = arg0[2];
			String payPwd = arg0[3];
			map.put("M_ID", M_ID);
			map.put("payamount", payamount);
			map.put("strWhere", strWhere);
			map.put("payPwd", payPwd);
			String result = Common.submitPostData(map, "utf-8",
					SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// An iserror of "0" closes the screen after the success toast; any other value
				// shows the server's errmsg and leaves the form open for another try.
				if ("0".equals(iserror)) {
					Common.normalToast(Rollin.this, "转账成功");
					finish();
				}else{
					Common.normalToast(Rollin.this, errmsg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when the reply cannot be parsed or lacks iserror or errmsg, so the
				// transfer may or may not have happened.
				Common.normalToast(Rollin.this, "转账结果未知，请查看账户余额");
			}
		}
	}

	/*
	 * 得到用户余额
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView jine;

		public ProgressBarAsyncTask1(TextView jine) {

			this.jine = jine;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			String m_id = arg0[0];
			map.put("M_ID", m_id);
			String result = Common.submitPostData(map, "utf-8", SERVICE_URL1);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String yue = jsonObject.getString("data");
				// The data field is shown as returned, with no formatting; a parse failure leaves
				// the text view unchanged.
				jine.setText(yue);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 检查是否已设置支付密码
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			String M_ID = arg0[0];
			map.put("M_ID", M_ID);
			String result = Common.submitPostData(map, "utf-8",
					SERVICE_URL2);
			return result;
		}

		
		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// An iserror of "1" means no payment password exists yet; other values leave the
				// form as it is.
				if("1".equals(iserror)){
					SharedPreferences sp = getSharedPreferences("SET_OR_RE",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Stores "set" under set_or_re before the dialog appears, so it is written
					// even if the button is never tapped.
					editor.putString("set_or_re", "set");
					editor.commit();
					
					new AlertDialog.Builder(Rollin.this)
					.setTitle("温馨提示")
					.setMessage(errmsg+"，请先设置支付密码")
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Opens CheckPhone and finishes this activity, so going back
									// from there does not return to this form.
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
