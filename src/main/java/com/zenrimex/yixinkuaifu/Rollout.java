/*
 * Transfers an amount out of the balance handed in by the launching intent. The amount typed into
 * et_rollout is checked locally, then CheckPayPwd asks payPwdIsInit whether the member stored
 * under M_ID in the login preferences has a payment password. If not, SetPayPwd is opened.
 * Otherwise a DialogWidget wrapping a PayPasswordView collects the password, and TransToAccount
 * posts member, amount and password to TransToAccount. The typed amount stays in number between
 * these steps, and mDialogWidget holds the one open password dialog.
 */
package com.zenrimex.yixinkuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.yixinkuaifu.pay.SetPayPwd;
import com.zenrimex.yixinkuaifu.payui.DialogWidget;
import com.zenrimex.yixinkuaifu.payui.PayPasswordView;
import com.zenrimex.yixinkuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollout extends Activity {
	/**
	 * Both endpoint URLs are fixed when the class initialises, from whatever config.domain holds
	 * at that moment.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToAccount";
	 static final String SERVICE_URL_CHECK_PWD = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
	private Button button;
	private EditText editText;
	private DialogWidget mDialogWidget;
	/**
	 * The amount is kept as the typed text, not the parsed double, and is sent as-is in the
	 * payamount field and shown in the password view.
	 */
	private String number;
	private String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollout);
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		editText = (EditText) findViewById(R.id.et_rollout);
		button = (Button) findViewById(R.id.rollout);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				number = editText.getText().toString();
				// Parsing once here catches text like "abc" before the branches below, which call
				// Double.valueOf again without a catch. Empty text skips the parse so it reaches
				// its own message.
				try {
					if (!number.equals("")) Double.valueOf(number);
				} catch (NumberFormatException e) {
					Common.normalToast(Rollout.this, "请输入正确的转账金额");
					return;
				}
				if(number.equals("")){
					Common.normalToast(Rollout.this, "请输出转账金额");
				}else if(Double.valueOf(number) == 0){
					Common.normalToast(Rollout.this, "金额不能为0");
				}else if(Double.valueOf(number) <= 0){
					Common.normalToast(Rollout.this, "金额不能为负");
				}else{
					
					// The member id defaults to empty when no login was stored, and that empty id
					// is still sent.
					SharedPreferences sp = getSharedPreferences("login", 0);
					String M_ID = sp.getString("M_ID", "");
					CheckPayPwd checkPayPwd = new CheckPayPwd(result);
					checkPayPwd.execute(M_ID);
				}
			}
		});
		
		getBundleValue();
	}

	/**
	 * Uses the starting intent's totalMoney extra as the input hint. The intent must carry extras,
	 * because getExtras returns null otherwise.
	 */
	private void getBundleValue() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String totalMoney = bundle.getString("totalMoney");
		editText.setHint("理财账户余额：" + totalMoney + "元");
	}
	
	/**
	 * Builds the password entry view for the current amount. Each callback dismisses and clears
	 * mDialogWidget first, so a later CheckPayPwd builds a fresh dialog.
	 */
	protected View getDecorViewDialog() {
		return PayPasswordView.getInstance(number,this,new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				SharedPreferences sp = getSharedPreferences("login", 0);
				String M_ID = sp.getString("M_ID", "");
				TransToAccount transToAccount = new TransToAccount(result);
				// The arguments follow the order doInBackground reads them: member, amount, an
				// empty strWhere, password.
				transToAccount.execute(M_ID,number,"",password);
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();
			}
		}).getView();
	}
	public class CheckPayPwd extends AsyncTask<String, Integer, String> {
		private String string;

		
		public CheckPayPwd(String string) {
			this.string = string;
		}

		// onPreExecute方法用于在执行后台任务前做一些UI操作
		@Override
		protected void onPreExecute() {
			
		}

		// doInBackground方法内部执行后台任务,不可在此方法内修改UI
		@Override
		protected String doInBackground(String... params) {
			String str = "";
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			str = Common.submitPostData(param, "utf-8", SERVICE_URL_CHECK_PWD);

			return str;

		}

		// onProgressUpdate方法用于更新进度信息
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			

		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(String result) {
			String iserror;
			String errmsg;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				// iserror "1" means no payment password is set yet, so the user is sent to set one
				// instead of seeing the dialog. A parse failure only logs, and nothing is shown.
				if (iserror.equals("1")) {
					ToastUtils.showMessage("请先设置支付密码");
					startActivity(new Intent(Rollout.this, SetPayPwd.class));
				} else{
				
					// Dismissing any earlier dialog keeps just one password dialog on screen if
					// the button is pressed again before the first closes.
					if (mDialogWidget != null) mDialogWidget.dismiss();
					mDialogWidget = new DialogWidget(Rollout.this, getDecorViewDialog());
					mDialogWidget.show();
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	public class TransToAccount extends AsyncTask<String, Integer, String> {
		private String string;

		
		public TransToAccount(String string) {
			this.string = string;
		}

		// onPreExecute方法用于在执行后台任务前做一些UI操作
		@Override
		protected void onPreExecute() {
			
		}

		// doInBackground方法内部执行后台任务,不可在此方法内修改UI
		@Override
		protected String doInBackground(String... params) {
			String str = "";
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("payamount", params[1]);
			param.put("strWhere", params[2]);
			param.put("payPwd", params[3]);

			str = Common.submitPostData(param, "utf-8", SERVICE_URL);

			return str;

		}

		// onProgressUpdate方法用于更新进度信息
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			

		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(String result) {
			String iserror;
			String errmsg;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				// Only iserror "0" counts as success and closes the screen. Any other value shows
				// the server's errmsg and leaves the screen open for another try.
				if (iserror.equals("0"))
            	{
					Common.normalToast(Rollout.this, "转账成功");
					finish();
					
            	}else{
            		Common.normalToast(Rollout.this, errmsg);
            		
            	}
			} catch (JSONException e) {
				// An unreadable reply does not show whether the transfer was processed, so the
				// user is told to check the balance rather than to retry.
				e.printStackTrace();
				Common.normalToast(Rollout.this, "转账结果未知，请查看账户余额");
			}

	

		}

	};
}
