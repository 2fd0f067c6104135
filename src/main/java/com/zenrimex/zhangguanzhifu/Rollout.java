/*
 * Lets a logged-in user move an entered amount out of an account in two server round trips. A
 * button tap validates the amount, then CheckPayPwd posts the stored M_ID to learn whether a
 * payment password exists. If the reply reports none, the user is sent to SetPayPwd; otherwise a
 * password dialog opens. Confirming the dialog starts TransToAccount, which posts the amount and
 * password. The click handler, the dialog callbacks and both tasks share number and mDialogWidget.
 */
package com.zenrimex.zhangguanzhifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.zhangguanzhifu.pay.SetPayPwd;
import com.zenrimex.zhangguanzhifu.payui.DialogWidget;
import com.zenrimex.zhangguanzhifu.payui.PayPasswordView;
import com.zenrimex.zhangguanzhifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollout extends Activity {
	// define connect URL
	static final String SERVICE_URL_CHECK_PWD = "http://" + config.domain
			+ "/mclient/services.asmx/payPwdIsInit";
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/TransToAccount";

	/**
	 * Raw text from the amount field, sent unchanged as payamount; for example "10.50" is posted
	 * as "10.50", not as the parsed double.
	 */
	private String number;
	private String result;
	private EditText editText;
	private Button button;
	private DialogWidget mDialogWidget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollout);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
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
				// Checks run in this order: empty text, unparseable text, exactly zero, then
				// negative. For example "abc" stops at the parse toast, "-3" reaches the negative
				// toast, and "25" goes on to the password check.
				number = editText.getText().toString();
				if (number.equals("")) {
					Common.normalToast(Rollout.this, "请输出转账金额");
				} else {
					double moneyDemo;
					try {
						moneyDemo = Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollout.this, "请输入正确的转账金额");
						return;
					}
					if (moneyDemo == 0) {
						Common.normalToast(Rollout.this, "金额不能为0");
					} else if (moneyDemo <= 0) {
						Common.normalToast(Rollout.this, "金额不能为负");
					} else {
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE);
						// The login id saved under the "login" preferences; an empty string is
						// sent if none was stored.
						String M_ID = sp.getString("M_ID", "");
						// 1.判断是否设置了支付密码
						CheckPayPwd checkPayPwd = new CheckPayPwd(result);
						checkPayPwd.execute(M_ID);
					}
				}
			}
		});
		// Runs after editText is bound, because it writes the balance hint into that field.
		getBundleValue();
	}

	/**
	 * The launching Intent must carry extras, because getExtras() is used here without a null
	 * check.
	 */
	private void getBundleValue() {
		Intent intent = this.getIntent();
		Bundle bd = intent.getExtras();
		String totalMoney = bd.getString("totalMoney");
		editText.setHint("理财账户余额："+totalMoney+"元"); 
	}

	/**
	 * Each of the two callbacks first dismisses mDialogWidget and clears it, then either submits
	 * the transfer or announces the cancellation.
	 */
	protected View getDecorViewDialog() {
		return PayPasswordView.getInstance(number, this,
				new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String passNum) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");
						TransToAccount transToAccount = new TransToAccount(
								result);
						transToAccount
								.execute(M_ID, number, "", passNum);

					}

					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "交易已取消",
								Toast.LENGTH_SHORT).show();
					}
				}).getView();
	}

	public class TransToAccount extends AsyncTask<String, Integer, String> {
		private String string;

		public TransToAccount(String string) {
			this.string = string;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// 参数 约定
			// params[0] 为 M_ID
			// params[1] 为 payamount 转账金额
			// params[2] 为 strWhere
			// params[3] 为 payPwd 支付密码

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("payamount", params[1]);
			param.put("strWhere", params[2]);
			param.put("payPwd", params[3]);

			String resultStr = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			return resultStr;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Success needs iserror equal to "0"; any other value shows errmsg. getString
				// throws when either key is missing, which lands in the catch below.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					Common.normalToast(Rollout.this, "转账成功");
					finish();
				} else {
					Common.normalToast(Rollout.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparseable reply leaves the outcome unknown, so the user is told to check
				// the balance rather than that the transfer failed.
				Common.normalToast(Rollout.this, "转账结果未知，请查看账户余额");
			}
		}
	}
	public class CheckPayPwd extends AsyncTask<String, Integer, String> {
		private String string;

		public CheckPayPwd(String string) {
			this.string = string;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// 参数 约定
			// params[0] 为 M_ID

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			String resultStr = Common.submitPostData(param, "utf-8",
					SERVICE_URL_CHECK_PWD);
			return resultStr;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				jsonObject.getString("errmsg");
				// The value "1" means no password is set, so the user goes to SetPayPwd and the
				// transfer stops there. A reply that fails to parse is only logged and shows
				// nothing.
				if (iserror.equals("1")) {
					ToastUtils.showMessage("请先设置支付密码");
					Intent intent = new Intent(Rollout.this, SetPayPwd.class);
					startActivity(intent);
				} else {
					// Dismissing any open dialog first keeps repeated taps from stacking two
					// password dialogs.
					if (mDialogWidget != null) mDialogWidget.dismiss();
					mDialogWidget = new DialogWidget(Rollout.this, getDecorViewDialog());
					mDialogWidget.show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
