/*
 * Collects a transfer amount, checks it, then asks the server whether the stored member has a
 * payment password before taking the transfer. CheckPayPwd runs first: if no password is set it
 * opens SetPayPwd, otherwise it shows a password dialog built by getDecorViewDialog. Confirming
 * the dialog starts TransToAccount, which posts the amount and password and closes the screen on
 * success. The number field carries the amount from the button click to the dialog callback, and
 * mDialogWidget is shared between CheckPayPwd and the dialog callbacks.
 */
package com.zenrimex.liandongxunfu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.liandongxunfu.pay.SetPayPwd;
import com.zenrimex.liandongxunfu.payui.DialogWidget;
import com.zenrimex.liandongxunfu.payui.PayPasswordView;
import com.zenrimex.liandongxunfu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollout extends Activity {
	/**
	 * Static final, so the URL is fixed from config.domain when the class is first loaded; later
	 * changes to config.domain do not reach it.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToAccount";
	static final String SERVICE_URL_CHECK_PWD = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
	private String number, result;
	private Button button;
	private EditText editText;
	private DialogWidget mDialogWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollout);
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editText = (EditText) findViewById(R.id.et_rollout);
		button = (Button) findViewById(R.id.rollout);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field because the password dialog callback later reads
				// Rollout.this.number as the transfer amount.
				number = editText.getText().toString();

				if (number.equals("")) {
					Common.normalToast(Rollout.this, "请输出转账金额");
				} else {
					double num;
					try {
						// For example "12.5" parses to 12.5, while "abc" throws and shows the
						// invalid-amount toast.
						num = Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollout.this, "请输入正确的转账金额");
						return;
					}
					if (num == 0) {
						Common.normalToast(Rollout.this, "金额不能为0");
					} else if (num <= 0) {
						Common.normalToast(Rollout.this, "金额不能为负");
					} else {
						SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
						// If no login was stored, an empty member id is sent.
						final String M_ID = sp.getString("M_ID", "");
						// 先判断是否已经设置支付密码
						CheckPayPwd checkPayPwd = new CheckPayPwd(result);
						// The reply to this request, handled in CheckPayPwd.onPostExecute, decides
						// whether the password dialog is shown.
						checkPayPwd.execute(new String[] { M_ID });
					}
				}
			}
		});

		getBundleValue();
	}

	private void getBundleValue() {
		// The launching Intent must carry extras, or getExtras() returns null and this throws; a
		// missing "totalMoney" key makes the hint read "null元".
		String totalMoney = getIntent().getExtras().getString("totalMoney");

		editText.setHint("理财账户余额：" + totalMoney + "元");
	}

	protected View getDecorViewDialog() {
		// The amount in the number field is passed to the dialog view for display.
		return PayPasswordView.getInstance(number, this, new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String number) {
				// 输入完密码
				mDialogWidget.dismiss();
				// Cleared so CheckPayPwd builds a fresh dialog on the next attempt.
				mDialogWidget = null;
				
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				final String M_ID = sp.getString("M_ID", "");
				
				TransToAccount transToAccount = new TransToAccount(result);
				// The order must match doInBackground's indices: member id, amount, empty
				// strWhere, then password.
				transToAccount.execute(new String[] { M_ID, Rollout.this.number, "", number });
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();
			}
		}).getView();
	}

	public class TransToAccount extends AsyncTask<String, Integer, String> {
		private String string;

		public TransToAccount(String string) {
			this.string = string;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", arg0[0]);
			param.put("payamount", arg0[1]);
			param.put("strWhere", arg0[2]);
			param.put("payPwd", arg0[3]);
			// Runs off the UI thread and returns the raw response body for onPostExecute to parse.
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// A missing key throws JSONException and falls into the catch below.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "0" means success, so the toast is shown and the activity closes.
				if (iserror.equals("0")) {
					Common.normalToast(Rollout.this, "转账成功");
					Rollout.this.finish();
				} else {
					Common.normalToast(Rollout.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The reply could not be read, so the transfer may or may not have gone through;
				// the user is told to check the balance.
				Common.normalToast(Rollout.this, "转账结果未知，请查看账户余额");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	public class CheckPayPwd extends AsyncTask<String, Integer, String> {
		private String string;

		public CheckPayPwd(String string) {
			this.string = string;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", arg0[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL_CHECK_PWD);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "1" means no payment password is set; this activity stays open underneath
				// SetPayPwd.
				if (iserror.equals("1")) {
					ToastUtils.showMessage("请先设置支付密码");
					startActivity(new Intent(Rollout.this, SetPayPwd.class));
				} else {
					// Any earlier dialog is dismissed first so two are never stacked.
					if (mDialogWidget != null) {
						mDialogWidget.dismiss();
					}
					mDialogWidget = new DialogWidget(Rollout.this, getDecorViewDialog());
					mDialogWidget.show();
				}
			} catch (JSONException e) {
				// On a parse failure nothing is shown and the user can press the button again.
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
