/*
 * Lets a user move an amount from the wealth-management balance to their account. A button handler
 * checks the typed amount, then CheckPayPwd asks the server whether a payment password exists. If
 * none exists, the user is sent to SetPayPwd; otherwise a password dialog opens. Confirming that
 * dialog starts TransToAccount, which posts the amount and password and closes the screen on
 * success. The amount stays in the field number between these steps, and mDialogWidget holds the
 * dialog currently open.
 */
package com.zenrimex.xingfubao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.xingfubao.pay.SetPayPwd;
import com.zenrimex.xingfubao.payui.DialogWidget;
import com.zenrimex.xingfubao.payui.PayPasswordView;
import com.zenrimex.xingfubao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *转出到账户
 */
public class Rollout extends Activity {

	private EditText editText;
	private Button button;
	private String result;
	/**
	 * Both URLs are built once, when the class loads, from config.domain as it is at that moment.
	 */
	static final String SERVICE_URL =  "http://" + config.domain + "/mclient/services.asmx/TransToAccount";
	static final String SERVICE_URL_CHECK_PWD =  "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
	/**
	 * Raw text of the amount as typed; it is set on each tap, then sent unchanged as payamount and
	 * shown in the password dialog.
	 */
	private String number;
	private DialogWidget mDialogWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollout);
		
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Rollout.this.finish();
					}
				});
		editText = (EditText) findViewById(R.id.et_rollout);
		button = (Button) findViewById(R.id.rollout);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//转出
				number = editText.getText().toString();
				// Checks run in order: empty text, unparsable text, zero, then negative. For
				// example "abc" fails parsing, "0" and "-0" give the zero message, "-5" gives the
				// negative one, and "12.5" goes on to the password check.
				if (number.equals("")) {
					Common.normalToast(Rollout.this, "请输出转账金额");
				}else {
					double dou;
					try {
						dou = Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollout.this, "请输入正确的转账金额");
						return;
					}
					if (dou == 0) {
						Common.normalToast(Rollout.this, "金额不能为0");
					}else if (dou <= 0) {
						Common.normalToast(Rollout.this, "金额不能为负");
					}else {
						// M_ID falls back to an empty string when the login preferences have no
						// entry, and it is still sent.
						SharedPreferences spf = getSharedPreferences("login", MODE_PRIVATE);
						String M_ID = spf.getString("M_ID", "");
						
						CheckPayPwd checkPayPwd = new CheckPayPwd(result);
						checkPayPwd.execute(M_ID);
					}
				}
				
			}
		});
		
		// Runs after editText is assigned, because it writes the hint there.
		getBundleValue();

	}

	private void getBundleValue() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the launching intent to carry a totalMoney extra; it is only shown in the hint
		// and does not limit the amount.
		String totalMoney = bundle.getString("totalMoney");

		editText.setHint("理财账户余额："+totalMoney+"元");
	}
	
	
	/**
	 * 检测是否已设置支付密码
	 */
	public class CheckPayPwd extends AsyncTask<String, Integer, String> {
		
		

		private String string;

		public CheckPayPwd(String string) {
			this.string = string;
		}

		protected void onPreExecute() {
			
		}
	
		@Override
        protected void onProgressUpdate(Integer... progress) {
            
        }
   
		@Override
		protected String doInBackground(String... params) {
			// 创建参数列表
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			
			return Common.submitPostData(param, "utf-8",
					SERVICE_URL_CHECK_PWD);
		}
		
		@Override
		protected void onPostExecute(String result) {
			JSONObject data;
			try {
				data = new JSONObject(result);
				String iserror = data.getString("iserror");
				data.getString("errmsg");

				// iserror "1" means no payment password is set yet; any other value is treated as
				// set. A reply without errmsg fails the getString above and falls into the catch.
				if (iserror.equals("1")) {
					// 未设置
					ToastUtils.showMessage("请先设置支付密码");
					startActivity(new Intent(Rollout.this,SetPayPwd.class));
				}else {
					// 已设置
					if (mDialogWidget != null) mDialogWidget.dismiss();
					// The line above dismisses any earlier dialog, so repeated taps leave only one
					// dialog on screen.
					mDialogWidget = new DialogWidget(Rollout.this, getDecorViewDialog());
					mDialogWidget.show();
				}
			} catch (JSONException e) {
				// On malformed JSON only the stack trace is printed; neither the dialog nor the
				// password-setup screen appears.
				e.printStackTrace();
			}
			
		}

	}
	/**
	 * 调用支付密码输入弹窗
	 */
	protected View getDecorViewDialog() {
		// The dialog shows the current number. Both callbacks dismiss mDialogWidget and set it to
		// null, so the next check starts with no dialog.
		return PayPasswordView.getInstance(number, this, new PayPasswordView.OnPayListener() {
			
			@Override
			public void onSurePay(String psw) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				SharedPreferences spf = getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = spf.getString("M_ID", "");
				
				TransToAccount account = new TransToAccount(result);
				// Argument order must match doInBackground: M_ID, payamount, an empty strWhere,
				// then the entered password.
				account.execute(M_ID,number,"",psw);
				
			}
			
			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();
			}
		}).getView();
	}

	/**
	 * 转出到账户
	 */
	public class TransToAccount extends AsyncTask<String, Integer, String> {

		private String string;

		public TransToAccount(String string) {
			this.string = string;
		}

		protected void onPreExecute() {
			
		}
	
		@Override
        protected void onProgressUpdate(Integer... progress) {
            
        }
   
		@Override
		protected String doInBackground(String... params) {
			// 创建参数列表
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("payamount", params[1]);
			param.put("strWhere", params[2]);
			param.put("payPwd", params[3]);
			
			return Common.submitPostData(param, "utf-8",
					SERVICE_URL);
		}
		
		@Override
		protected void onPostExecute(String result) {
			JSONObject data;
			try {
				data = new JSONObject(result);
				String iserror = data.getString("iserror");
				String errmsg = data.getString("errmsg");

				// iserror "0" means success and closes the screen; any other code shows the
				// server's errmsg and keeps the screen open for another try.
				if (iserror.equals("0")) {
					Common.normalToast(Rollout.this, "转账成功");
					finish();
				}else {
					Common.normalToast(Rollout.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the password check, a parse failure here shows a message telling the user
				// to check the balance, because the transfer's outcome cannot be read.
				Common.normalToast(Rollout.this, "转账结果未知，请查看账户余额");
			}
			
		}

	}
}
