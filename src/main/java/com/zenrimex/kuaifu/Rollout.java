/*
 * Lets the user enter an amount to move out of a balance whose total arrives in the intent extras,
 * then checks that a payment password exists before asking for it. A valid positive amount starts
 * CheckPayPwd with the stored M_ID. Its result either opens SetPayPwd or shows a DialogWidget
 * holding a PayPasswordView. Confirming that view starts TransToAccount, which posts the amount
 * and password and closes the screen on success. The mDialogWidget field is shared between the
 * check task and the dialog callbacks.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.kuaifu.pay.SetPayPwd;
import com.zenrimex.kuaifu.payui.DialogWidget;
import com.zenrimex.kuaifu.payui.PayPasswordView;
import com.zenrimex.kuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollout extends Activity {

	private EditText editText;
	private Button button;
	/**
	 * Raw text of the amount as typed; it is sent unchanged as payamount, not the parsed double.
	 */
	private String number;
	private String result;

	/**
	 * The password dialog currently shown, or null; created in CheckPayPwd.onPostExecute and
	 * cleared by both PayPasswordView callbacks.
	 */
	private DialogWidget mDialogWidget;

	/**
	 * Both endpoints are built from config.domain once, when this class is initialized.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToAccount";
	static final String SERVICE_URL_CHECK_PWD = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";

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

			@Override
			public void onClick(View v) {
				number = editText.getText().toString();
				// Empty text is rejected before parsing; e.g. "0.00" parses to 0.0 and hits the
				// zero branch, "-5" the negative branch, and "abc" is caught below with the same
				// toast as empty input.
				if (!number.equals("")) {
					double num;
					try {
						num = Double.valueOf(number);
					} catch (NumberFormatException e) {
						Common.normalToast(Rollout.this, "\u8bf7\u8f93\u51fa\u8f6c\u8d26\u91d1\u989d");
						return;
					}

					if (num == 0)
						Common.normalToast(Rollout.this, "\u91d1\u989d\u4e0d\u80fd\u4e3a0");
					else if (num < 0)
						Common.normalToast(Rollout.this, "\u91d1\u989d\u4e0d\u80fd\u4e3a\u8d1f");
					else {
						// M_ID falls back to an empty string when no login value is stored.
						SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");
						CheckPayPwd checkPayPwd = new CheckPayPwd(result);
						checkPayPwd.execute(M_ID);
					}
				} else
					Common.normalToast(Rollout.this, "\u8bf7\u8f93\u51fa\u8f6c\u8d26\u91d1\u989d");
			}

		});
		getBundleValue();

	}

	private void getBundleValue()
	{
		Bundle bd = this.getIntent().getExtras();
		// Expects the starting intent to carry a "totalMoney" string, shown in the hint of the
		// amount field.
		String totalMoney = bd.getString("totalMoney");
		editText.setHint("\u7406\u8d22\u8d26\u6237\u4f59\u989d\uff1a" + totalMoney + "\u5143");
	}

	protected View getDecorViewDialog() {
		// Dismissing and nulling mDialogWidget before acting lets a later password check build a
		// fresh dialog.
		return PayPasswordView.getInstance(number, this,
				new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String mPass) {
						mDialogWidget.dismiss();
						mDialogWidget = null;

						SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");
						TransToAccount transToAccount = new TransToAccount(result);
						// Argument order must match the indexes read in
						// TransToAccount.doInBackground: M_ID, payamount, strWhere (empty here),
						// payPwd.
						transToAccount.execute(M_ID, number, "", mPass);
					}

					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "\u4ea4\u6613\u5df2\u53d6\u6d88",
								Toast.LENGTH_SHORT).show();
					}
				}).getView();
	}

	// Checks whether a payment password is set before asking for it
	public class CheckPayPwd extends AsyncTask<String, Integer, String> {

		private String string;

		public CheckPayPwd(String string) {
			this.string = string;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// The value is discarded, but getString throws JSONException when the key is
				// absent, so a reply without errmsg falls to the catch and no dialog appears.
				jsonObject.getString("errmsg");
				
				// "1" sends the user to set a password; any other iserror value opens the password
				// dialog.
				if (iserror.equals("1")) {
					ToastUtils.showMessage("\u8bf7\u5148\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801");
					startActivity(new Intent(Rollout.this, SetPayPwd.class));
				} else {
					// An existing dialog is dismissed first so repeated taps do not stack dialogs.
					if (mDialogWidget != null) {
						mDialogWidget.dismiss();
					}
					mDialogWidget = new DialogWidget(Rollout.this, getDecorViewDialog());
					mDialogWidget.show();
				}
			} catch (JSONException e) {
				// A malformed reply is only logged; the user sees no message.
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			// Runs off the UI thread; the raw response body is handed to onPostExecute.
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL_CHECK_PWD);
			return response;
		}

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
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");

				// "0" counts as success; any other value shows the server's errmsg text.
				if (iserror.equals("0")) {
					Common.normalToast(Rollout.this, "\u8f6c\u8d26\u6210\u529f");
					Rollout.this.finish();
				} else {
					Common.normalToast(Rollout.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// When the reply cannot be parsed, a fixed message is shown instead of the server
				// text.
				Common.normalToast(Rollout.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u67e5\u8be2\u8f6c\u8d26\u7ed3\u679c");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("payamount", params[1]);
			param.put("strWhere", params[2]);
			param.put("payPwd", params[3]);
			
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return response;
		}
	}

}
