/*
 * Runs a transfer from the user's finance account. The entered amount is checked locally, then
 * CheckPayPwd asks the server whether a payment password exists. If none exists, SetPayPwd opens.
 * Otherwise a password dialog appears, and confirming it makes TransToAccount post the amount and
 * password. The number and mDialogWidget fields carry state across these asynchronous steps, and
 * M_ID is read from the private "login" preferences before each request.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.wulianzhifu.pay.SetPayPwd;
import com.zenrimex.wulianzhifu.payui.DialogWidget;
import com.zenrimex.wulianzhifu.payui.PayPasswordView;
import com.zenrimex.wulianzhifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollout extends Activity {
	/**
	 * Both URLs are built once at class initialization, so later changes to config.domain do not
	 * reach them.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/TransToAccount";
	static final String SERVICE_URL_CHECK_PWD = "http://" + config.domain
			+ "/mclient/services.asmx/payPwdIsInit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollout);

		// 返回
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
				// Kept in a field because the password dialog and the transfer both read it later;
				// the raw text is sent, not the parsed double, so "1.50" goes out as "1.50".
				number = editText.getText().toString();
				if (number.equals("")) {
					Common.normalToast(Rollout.this, "请输出转账金额");
				} else {
					double num;
					try {
						// Double.valueOf also accepts exponent forms such as "1e3", which pass
						// these checks and are then sent exactly as typed.
						num = Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollout.this, "请输入正确的转账金额");
						return;
					}
					// Zero is tested first only to give it its own message; "-5" fails this test
					// and is caught by the next one.
					if (num == 0) {
						Common.normalToast(Rollout.this, "金额不能为0");
					} else if (num <= 0) {
						Common.normalToast(Rollout.this, "金额不能为负");
					} else {
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE); // 私有数据,指定操作的文件为login,权限为私有
						// Defaults to an empty string when no login has stored an M_ID; the
						// request is still sent with that value.
						String M_ID = sp.getString("M_ID", "");
						CheckPayPwd checkPayPwd = new CheckPayPwd(result);
						// The server check runs off the UI thread, and the password dialog is
						// shown only from its result.
						checkPayPwd.execute(M_ID);
					}
				}
			}
		});
		// The launching Intent must carry extras, because the bundle is used without a null check
		// to fill the input hint with the balance.
		getBundleValue();
	}

	/**
	 * The dialog currently shown; it is created in CheckPayPwd.onPostExecute and cleared by either
	 * pay-listener callback.
	 */
	private DialogWidget mDialogWidget;
	private EditText editText;
	private String number;
	private Button button;
	private String result;

	private void getBundleValue() {
		Bundle bundle = getIntent().getExtras();
		String totalMoney = bundle.getString("totalMoney");
		editText.setHint("理财账户余额：" + totalMoney + "元");
	}

	/**
	 * Builds the password-entry view, which shows the pending amount; both callbacks dismiss the
	 * dialog and null the field before doing anything else.
	 */
	protected View getDecorViewDialog() {
		return PayPasswordView.getInstance(number, this,
				new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String password) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE); // 私有数据,指定操作的文件为login,权限为私有
						String M_ID = sp.getString("M_ID", "");
						TransToAccount transToAccount = new TransToAccount(
								result);
						// The argument order must match the params indices in TransToAccount:
						// M_ID, payamount, strWhere (always empty here), payPwd.
						transToAccount.execute(M_ID, number, "", password);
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

	/*
	 * 检查支付密码是否已设置
	 */
	public class CheckPayPwd extends AsyncTask<String, Integer, String> {
		private String value;

		public CheckPayPwd(String value) {
			this.value = value;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String result = Common.submitPostData(param, "utf-8",
					SERVICE_URL_CHECK_PWD);
			return result;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// onPostExecute runs on the UI thread; a body that is not JSON, or lacks either
				// key, throws JSONException and is only logged, so no dialog or message appears.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "1" means no payment password is set; any other value is treated as set and
				// opens the dialog.
				if (iserror.equals("1")) {
					ToastUtils.showMessage("请先设置支付密码");
					startActivity(new Intent(Rollout.this, SetPayPwd.class));
				} else {
					// Dismisses an earlier dialog so that repeated taps on the button do not stack
					// several of them.
					if (mDialogWidget != null) mDialogWidget.dismiss();
					mDialogWidget = new DialogWidget(Rollout.this,
							getDecorViewDialog());
					mDialogWidget.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 转账
	 */
	public class TransToAccount extends AsyncTask<String, Integer, String> {
		private String value;

		public TransToAccount(String value) {
			this.value = value;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("payamount", params[1]);
			param.put("strWhere", params[2]);
			param.put("payPwd", params[3]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "0" is success and closes the screen; any other value shows the server's errmsg.
				if (iserror.equals("0")) {
					Common.normalToast(Rollout.this, "转账成功");
					finish();
				} else {
					Common.normalToast(Rollout.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The transfer request was already sent, so its outcome is unknown; the user is
				// asked to check the balance instead.
				Common.normalToast(Rollout.this, "转账结果未知，请查看账户余额");
			}
		}
	}
}
