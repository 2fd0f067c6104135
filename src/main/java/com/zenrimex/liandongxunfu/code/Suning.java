/*
 * Entry screen for a Suning payment. It loads the channel's fee details and takes an amount for
 * scan or QR payment. On creation it reads the channel id from the "c_id" intent extra and the
 * merchant id from the "login" preferences, shows a loading dialog and fetches channel info in the
 * background to fill the three fee views. Tapping scan or QR first checks that the typed amount is
 * a positive number. It then saves the amount under "num" in the "suning" preferences for the next
 * screen to read, and opens ScanSuning or QrSuning.
 */
package com.zenrimex.liandongxunfu.code;

import android.app.Activity;
import android.content.Context;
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

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苏宁支付
 * 
 */
public class Suning extends Activity implements View.OnClickListener {

	// 服务器地址
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";

	private Button back;
	/**
	 * Reused for both clickable rows, so after onCreate it refers to the QR row.
	 */
	private RelativeLayout relativeLayout;
	private EditText editText;
	private MyProgressDialog dialog = null;
	private String number;
	/**
	 * Channel id from the launching intent, sent as C_ID.
	 */
	private String mCID;

	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;

	/**
	 * Checked in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suning);

		// 初始化标题
		setTitle();

		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);

		//绑定点击事件
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);

		//二维码
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);

		//输入框
		editText = (EditText) findViewById(R.id.et_number);

		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);

		// Runs last, after all views are bound, because the task's onPostExecute writes into the
		// fee views.
		getBundleValue();
	}

	/**
	 * 初始化标题
	 */
	private void setTitle() {
		TextView textTitle = (TextView) findViewById(R.id.home_head_title);
		textTitle.setText(R.string.suning_pay);
	}

	private void getBundleValue(){
		SharedPreferences spri = getSharedPreferences("login", Context.MODE_PRIVATE);
		String MID = spri.getString("M_ID", "");

		Bundle bunde = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so this screen must be launched
		// with "c_id".
		mCID = bunde.getString("c_id");

		startdialog();
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(MID, mCID);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.home_head_back:
			finish();
			break;
		//扫一扫实现
		case R.id.rl_scan_code:
			number = editText.getText().toString();
			if (number.equals("")) {
				// The same message is used for empty, non-numeric and non-positive input; for
				// example, "0" and "abc" are both rejected.
				Common.normalToast(Suning.this, "输入金额有误");
				return;
			}
			double i;
			try {
				i = Double.parseDouble(number);
			} catch (NumberFormatException e) {
				Common.normalToast(Suning.this, "输入金额有误");
				return;
			}
			// "12.5" passes and is saved as the typed text "12.5", not as the parsed double.
			if (i <= 0) {
				Common.normalToast(Suning.this, "输入金额有误");
				return;
			}
			//保存输入的数字
			SharedPreferences spNumber = getSharedPreferences("suning", Context.MODE_PRIVATE);
			SharedPreferences.Editor edNumber = spNumber.edit();
			edNumber.putString("num", number);
			// commit writes synchronously, so the value is stored before ScanSuning's onCreate
			// reads it.
			edNumber.commit();

			startActivity(new Intent(Suning.this, ScanSuning.class));
			// The scan path finishes this screen. The QR path below leaves it on the back stack.
			finish();
			break;
		//二维码
		case R.id.rl_qr_code:
			String strNumber = editText.getText().toString();
			if (strNumber.equals("")) {
				Common.normalToast(Suning.this, "输入金额有误");
				return;
			}
			double iQr;
			try {
				iQr = Double.parseDouble(strNumber);
			} catch (NumberFormatException e) {
				Common.normalToast(Suning.this, "输入金额有误");
				return;
			}
			if (iQr <= 0) {
				Common.normalToast(Suning.this, "输入金额有误");
				return;
			}
			//保存输入的数字
			SharedPreferences spfNumber = getSharedPreferences("suning", Context.MODE_PRIVATE);
			SharedPreferences.Editor edQrNumber = spfNumber.edit();
			edQrNumber.putString("num", strNumber);
			edQrNumber.commit();

			// QrSuning is expected to read the amount from the same "suning" preferences key.
			startActivity(new Intent(Suning.this, QrSuning.class));
			break;
		}
	}

	/**
	 * 返回事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// The scanned text is only shown as a toast.
				Common.normalToast(Suning.this, result);
			}
			break;
		}
	}

	/**
	 *
	 * 加载进度
	 */
	public void startdialog() {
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

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			// Posts the merchant id and channel id; the reply body is passed unchanged to
			// onPostExecute.
			return Common.submitPostData(param,"utf-8",SERVICE_URL);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=",result);
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			JSONObject jsonObject = null;
			try {
				// The reply's "data" field holds a JSON string, which is parsed a second time into
				// jsonObject1.
				jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				// Each value gets a unit suffix; a Feilv of "0.6", for example, is shown as
				// "0.6元".
				Feilv = jsonObject1.getString("Feilv")+ "元";
				JieSuan = jsonObject1.getString("Jiesuanfee")+ "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx")+ "元/笔";
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// If parsing stopped early, the fields not yet read are still null. For example, a
			// missing Jiesuanfee leaves Feilv set and the other two null.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			// Stopped after the views are updated, on both the success path and the parse-failure
			// path.
			stopProgressDialog();
		}
	}
}
