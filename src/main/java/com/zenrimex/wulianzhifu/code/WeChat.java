/*
 * Shows the fee details of one payment channel for the logged-in merchant, then takes a payment
 * amount and hands it to a scan screen or a QR screen. onCreate binds the views and then calls
 * getBundleValue. getBundleValue reads M_ID from the "login" preferences and c_id from the
 * launching intent, shows the progress dialog and starts ProgressBarAsyncTask. That task posts
 * both ids and fills the three fee labels before closing the dialog. onClick checks the typed
 * amount and saves it as "num" in the "wechat" preferences, where the next screen can read it.
 */
package com.zenrimex.wulianzhifu.code;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//微信
public class WeChat extends Activity implements View.OnClickListener {

	/**
	 * Request code checked in onActivityResult; a matching result shows its "result" extra as a
	 * toast.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * Created lazily by startdialog. stopProgressDialog resets it to null, so the next startdialog
	 * builds a fresh dialog.
	 */
	private MyProgressDialog dialog = null;

	/**
	 * Takes M_ID and C_ID; the reply's "data" field holds a second JSON document as a string.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";

	private Button back;
	private RelativeLayout relativeLayout;
	private EditText editText;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;

	/**
	 * Channel id from the "c_id" intent extra, sent as the second task parameter.
	 */
	private String mCID;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		// 标题
		setTitle();
		// 返回按钮
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		// 扫条形码
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		// The same field is reused for the QR row below; only the click listeners matter after
		// this.
		relativeLayout.setOnClickListener(this);
		// 扫二维码
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.et_number);
		
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		
		// Must run after the fee TextViews are bound, because the task's onPostExecute writes into
		// them.
		getBundleValue();
	}

	/**
	 * 设置标题
	 */
	private void setTitle() {
		TextView title = ((TextView) findViewById(R.id.home_head_title));
		title.setText(R.string.we_chat_pay);
	}

	private void getBundleValue() {
		SharedPreferences MID = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		// Falls back to an empty string when no login was stored, and that empty id is still
		// posted.
		String M_ID = MID.getString("M_ID", "");

		Bundle bundle = getIntent().getExtras();
		mCID = bundle.getString("c_id");

		// The dialog is shown before the task starts so that onPostExecute can dismiss it.
		startdialog();
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(M_ID, mCID);
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			// Keys follow the order of execute(M_ID, mCID): params[0] is the merchant id and
			// params[1] is the channel.
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);

			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		// 返回执行结果
		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			JSONObject jsonObject = null;
			String data = null;
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			
			try {
				// Two-level parse: for example,
				// {"data":"{\"Feilv\":\"0.38\",\"Jiesuanfee\":\"2\",\"Jiesuansx\":\"5\"}"} yields
				// "0.38元", "2元/笔" and "5元/笔".
				jsonObject = new JSONObject(result);
				data = jsonObject.getString("data");

				jsonObject = new JSONObject(data);
				Feilv = jsonObject.getString("Feilv");
				Feilv = Feilv + "元";
				
				JieSuan = jsonObject.getString("Jiesuanfee");
				JieSuan = JieSuan + "元/笔";
				
				JieSuanShangXian = jsonObject.getString("Jiesuansx");
				JieSuanShangXian = JieSuanShangXian + "元/笔";
			} catch (JSONException e) {
				// Values parsed before the failure keep their text and later ones stay null, so
				// those labels end up blank.
				e.printStackTrace();
			}

			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			
			// Runs whether or not parsing succeeded, so the dialog always closes once a result
			// string arrives.
			stopProgressDialog();
		};

		// 执行时的界面工作，与进度条
		@Override
		protected void onPreExecute() {
		}

		// 界面的更新
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			this.finish();
			break;

		case R.id.rl_scan_code:
			number = editText.getText().toString();

			// Validation: "" is rejected here, "abc" fails parsing and becomes 0, and "0" or "-3"
			// are rejected by the money <= 0 check. "12.5" passes.
			if (number.equals("")) {
				Common.normalToast(WeChat.this,
						"输入金额有误");
			} else {
				double money;
				try {
					money = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					money = 0;
				}

				if (money <= 0) {
					Common.normalToast(WeChat.this,
							"输入金额有误");
				} else {

					SharedPreferences spNumber = getSharedPreferences(
							"wechat", Activity.MODE_PRIVATE);
					SharedPreferences.Editor msp = spNumber.edit();
					// Stores the text as typed, so "012" is saved as "012" and not as a parsed
					// number. commit writes synchronously before the next screen starts.
					msp.putString("num", number);
					msp.commit();

					Intent intent = new Intent();
					intent.setClass(WeChat.this, ScanWechat.class);
					startActivity(intent);
					// Closes this screen so Back from the scan screen skips it. The QR branch
					// below leaves this screen open.
					this.finish();
				}
			}
			break;
			
		case R.id.rl_qr_code:
			String stringNumber = editText.getText().toString();

			if (stringNumber.equals("")) {
				Common.normalToast(WeChat.this, "输入金额有误");
			} else {
				double money;
				try {
					money = Double.parseDouble(stringNumber);
				} catch (NumberFormatException e) {
					money = 0;
				}

				if (money <= 0) {
					Common.normalToast(WeChat.this, "输入金额有误");
				} else {

					SharedPreferences snNumber = getSharedPreferences(
							"wechat", Activity.MODE_PRIVATE);
					SharedPreferences.Editor msp = snNumber.edit();
					msp.putString("num", stringNumber);
					msp.commit();

					Intent intent = new Intent();
					intent.setClass(WeChat.this, QrWechat.class);
					startActivity(intent);
				}
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				final String result = bundle.getString("result");
				Common.normalToast(WeChat.this, result);
			}
			break;
		}
	}

	/**
	 * 创建加载页面及显示数据
	 */
	public void startdialog() {
		// Reuses an existing dialog instead of stacking a second one.
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}

	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
