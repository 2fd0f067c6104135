/*
 * Screen that checks a typed transfer amount, asks the server whether a payment password exists,
 * then collects that password in a dialog and posts the transfer. A button click starts
 * CheckPayPwd. Its result either opens SetPayPwd or shows a DialogWidget holding the view from
 * getDecorViewDialog, whose confirm callback starts TransToAccount. The amount text in number and
 * the open dialog in mDialogWidget are shared across these steps. The member ID is re-read from
 * the "login" preferences each time.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.jinshoufu.pay.SetPayPwd;
import com.zenrimex.jinshoufu.payui.DialogWidget;
import com.zenrimex.jinshoufu.payui.PayPasswordView;
import com.zenrimex.jinshoufu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollout extends Activity {

	private EditText editText;
	private Button button;
	private String number;
	private String result;
	/**
	 * Both URLs are built once, when the class is initialised, so they use whatever config.domain
	 * holds at that moment.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToAccount";
	static final String SERVICE_URL_CHECK_PWD = "http://"+ config.domain +"/mclient/services.asmx/payPwdIsInit";
	/**
	 * Holds the password dialog currently on screen. Any earlier one is dismissed before a new one
	 * is shown, and both callbacks set it to null.
	 */
	private DialogWidget mDialogWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollout);
		//返回上页按钮
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(View v) { Rollout.this.finish(); }
		});
		editText=(EditText) findViewById(R.id.et_rollout);
		button=(Button) findViewById(R.id.rollout);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// number keeps the raw text rather than the parsed value, so "10.50" goes to the
				// password view and to the server exactly as typed.
				number=editText.getText().toString();
				if(number.equals("")){
					Common.normalToast(Rollout.this, "请输出转账金额");
				}else {
					double amount;
					try {
						amount=Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollout.this, "请输入正确的转账金额");
						return;
					}
					// The next branch is reached only for negative values, e.g. "-5".
					if(amount==0){
						Common.normalToast(Rollout.this, "金额不能为0");
					}else if (amount<=0){
						Common.normalToast(Rollout.this, "金额不能为负");
					}else {
						SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
						// An empty ID is sent if no "M_ID" is stored under "login".
						String M_ID = sp.getString("M_ID", "");
						CheckPayPwd checkPayPwd = new CheckPayPwd(result);
						checkPayPwd.execute(M_ID);
					}
				}
			}
		});
		getBundleValue();
	}

	private void getBundleValue() {
		// The launching Intent must carry extras; if "totalMoney" is absent, the hint shows
		// "null".
		String totalMoney = getIntent().getExtras().getString("totalMoney");
		editText.setHint("理财账户余额：" + totalMoney + "元");
	}
	public class  CheckPayPwd extends AsyncTask<String,Integer,String>{
		private String string;

		public CheckPayPwd(String result) {
			this.string=result;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> postMap=new HashMap<String, String>();
			postMap.put("M_ID",params[0]);
			String result= Common.submitPostData(postMap,"utf-8",SERVICE_URL_CHECK_PWD);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror=jsonObject.getString("iserror");
				// getString throws when the key is missing, so a response without "errmsg" lands
				// in the catch and neither branch runs.
				jsonObject.getString("errmsg");
				// Only "1" means no payment password is set; any other value opens the password
				// dialog.
				if (iserror.equals("1")){
					ToastUtils.showMessage("请先设置支付密码");
					startActivity(new Intent(Rollout.this,SetPayPwd.class));
				}else {
					if (mDialogWidget != null) mDialogWidget.dismiss();
					mDialogWidget = new DialogWidget(Rollout.this, getDecorViewDialog());
					mDialogWidget.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}


	protected View getDecorViewDialog() {
		PayPasswordView payView = PayPasswordView.getInstance(number, Rollout.this,
				new PayPasswordView.OnPayListener() {
					@Override
					public void onSurePay(String password) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");
						TransToAccount transToAccount = new TransToAccount(result);
						// The arguments are positional and must match the order read in
						// doInBackground: member ID, amount, strWhere (always empty here),
						// password.
						transToAccount.execute(M_ID,number,"",password);

					}
					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();

					}
				});

		View v = payView.getView();
		return v;


	}



	public class TransToAccount extends AsyncTask<String,Integer,String> {
		private String string;
		public TransToAccount(String result) {
			this.string=result;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> postMap=new HashMap<String, String>();
			postMap.put("M_ID",params[0]);
			postMap.put("payamount",params[1]);
			postMap.put("strWhere",params[2]);
			postMap.put("payPwd",params[3]);
			String result= Common.submitPostData(postMap,"utf-8",SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror=jsonObject.getString("iserror");
				String errmsg=jsonObject.getString("errmsg");
				// "0" is success and closes the screen, and any other code shows the server's
				// errmsg. An unparsable response tells the user the outcome is unknown and to
				// check the balance.
				if (iserror.equals("0")){
					Common.normalToast(Rollout.this,"转账成功");
					finish();
				}else Common.normalToast(Rollout.this,errmsg);
			} catch (JSONException e) {
				e.printStackTrace();
				Common.normalToast(Rollout.this,"转账结果未知，请查看账户余额");
			}

		}
	}
}
