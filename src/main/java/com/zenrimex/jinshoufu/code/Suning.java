/*
 * Lets the user enter an amount for the Suning channel, after loading that channel's fee figures.
 * On creation it posts M_ID and the c_id extra to getChannelInfo and writes three values from the
 * nested "data" object into the rate and settlement labels. Both the scan row and the QR row
 * accept the amount only if it is non-empty and parses to a number above zero. They store it under
 * "num" in the "suning" preferences, where ScanSuning reads it, before opening the next screen.
 * The scan path finishes this screen and the QR path keeps it.
 */
package com.zenrimex.jinshoufu.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苏宁
 */
public class Suning extends Activity implements OnClickListener {

	/**
	 * Request code that onActivityResult matches to show a scan result.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private Button back;
	private EditText editText;
	private String number;
	private RelativeLayout relativeLayout;
	/**
	 * Channel ID from the starting intent, sent as C_ID.
	 */
	private String mCID;
	private TextView mTvFeiLv, mTvJieSuan, mTvJieSuanShangXian;
	/**
	 * Progress dialog created by startdialog and cleared by stopProgressDialog.
	 */
	private MyProgressDialog dialog = null;

	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suning);

		setTitle();

		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.et_number);
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);

		getBundleValue();
	}

	// 设置标题
	private void setTitle() {
		TextView textView = (TextView) findViewById(R.id.home_head_title);
		textView.setText(R.string.suning_pay);
	}

	// 读取传入的通道ID并查询通道信息
	private void getBundleValue() {

		String MID = getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("M_ID", "");
		// getExtras() must not be null here, so whoever starts this activity has to supply the
		// "c_id" extra.
		mCID = getIntent().getExtras().getString("c_id");
		// The dialog shows until onPostExecute fills the labels.
		startdialog();
		ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
		// Order must match doInBackground: index 0 is M_ID, index 1 is C_ID.
		progressBarAsyncTask
				.execute(new String[] { MID, mCID });

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_scan_code:
			/**
			 * 获取扫码支付的数值
			 */
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(Suning.this, "输入金额有误");
			} else {
				double i;
				try {
					// Text that isn't a number falls back to 0 and so fails the check below, e.g.
					// "abc" gives 0 and a toast, "-5" is rejected, "0.01" passes.
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(Suning.this, "输入金额有误");
				} else {
					SharedPreferences spNumber = getSharedPreferences("suning",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spNumber.edit();
					editor.putString("num", number);
					// commit() writes synchronously, so ScanSuning's onCreate reads the new
					// amount.
					editor.commit();
					startActivity(new Intent(this, ScanSuning.class));
					// Finishing means Back from the scan screen skips this entry page.
					finish();
				}
			}
			break;

		case R.id.rl_qr_code:
			/**
			 * 获取二维码支付的数值
			 */
			String numberQr = editText.getText().toString();
			if (numberQr.equals("")) {
				Common.normalToast(Suning.this, "输入金额有误");
			} else {
				double i;
				try {
					// Same rule as the scan path: unparseable input becomes 0 and is rejected.
					i = Double.parseDouble(numberQr);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(Suning.this, "输入金额有误");
				} else {
					SharedPreferences spNumber = getSharedPreferences("suning",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spNumber.edit();
					editor.putString("num", numberQr);
					editor.commit();
					// This activity is not finished, so Back from the QR screen returns here with
					// the amount still in the field.
					startActivity(new Intent(this, QrSuning.class));
				}
			}
			break;
		default:
			break;
		}
	}

	// 处理扫码返回的结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// The scanned text is only shown as a toast; it is not used for payment here.
				Common.normalToast(Suning.this, result);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 查询通道信息并更新界面
	 */
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		// 后台运行
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();

			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			String resultData = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			return resultData;
		}

		// 在主线程中执行
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		// 返回的结果在主线程显示
		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// "data" is itself a JSON string, so it is parsed a second time to reach the fee
				// fields.
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				// Units are appended as text, e.g. a Feilv of "0.38" shows as "0.38元" and a
				// Jiesuanfee of "2" as "2元/笔".
				Feilv = jsonObject1.getString("Feilv") + "元";
				JieSuan = jsonObject1.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx") + "元/笔";
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// If parsing failed, these values are still null, and setText(null) leaves the labels
			// empty.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			// Dismissed after the labels update, whether parsing worked or not.
			stopProgressDialog();
		}

	}

	// 启动进度表盘
	public void startdialog() {
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}

	//关闭进度表盘
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
