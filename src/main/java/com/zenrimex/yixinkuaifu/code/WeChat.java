/*
 * Shows the fee terms of one WeChat payment channel and takes an amount to pay. On creation it
 * reads the merchant id from the "login" preferences and the channel id from the launching
 * intent's "c_id" extra. It posts both to getChannelInfo in a background task behind a loading
 * dialog, and the task's result fills the three fee labels and closes the dialog. Either pay row
 * checks the typed amount, stores it as "num" in the "wechat" preferences and opens the scan or QR
 * screen.
 */
package com.zenrimex.yixinkuaifu.code;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChat extends Activity implements View.OnClickListener {
	private MyProgressDialog dialog = null;
	/**
	 * Endpoint that returns the rate, the settlement fee per transaction and the settlement cap
	 * for one merchant and channel.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";
	private String mCID;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	private EditText editText;
	private String number;
	private Button back;
	private RelativeLayout relativeLayout;
	/**
	 * Request code whose returned "result" extra onActivityResult shows as a toast.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		setTitle();
		/** 头部返回 **/
		back = (Button) this.findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		// The same field is reused for both rows. Each listener is attached before the next lookup
		// replaces the field, so both rows stay clickable.
		relativeLayout = (RelativeLayout) this.findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) this.findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		editText = (EditText) this.findViewById(R.id.et_number);
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		getBundleValue();
	}

	private void setTitle() {
		TextView tvTitle = (TextView) this.findViewById(R.id.home_head_title);
		tvTitle.setText(R.string.we_chat_pay);
	}

	private void getBundleValue() {
		SharedPreferences sp = getSharedPreferences("login", 0);
		String MID = sp.getString("M_ID", "");
		// The activity must be started with extras holding "c_id": getExtras() returns null when
		// an intent has no extras, and this line would then throw.
		mCID = getIntent().getExtras().getString("c_id");
		// The dialog is shown before the task starts and is dismissed only in onPostExecute.
		startdialog();
		ProgressBarAsyncTask mTask = new ProgressBarAsyncTask();
		mTask.execute(MID, mCID);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			this.finish();
			break;
		case R.id.rl_scan_code:
			// Empty text is rejected at once. Any other text is parsed, and text that does not
			// parse counts as 0, so "abc", "0" and "-3" all reach the same error toast while "0.5"
			// passes.
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(WeChat.this, "输入金额有误");
			} else {
				double m;
				try { m = Double.parseDouble(number); } catch (NumberFormatException e) { m = 0; }
				if (m > 0) {
					// The next screen gets the amount through preferences, as the raw typed text
					// rather than the parsed number.
					SharedPreferences sp = getSharedPreferences("wechat", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("num", number);
					editor.commit();
					Intent intent = new Intent(WeChat.this, ScanWechat.class);
					startActivity(intent);
					// Unlike the QR branch, the scan branch closes this screen after opening the
					// next one.
					WeChat.this.finish();
				} else {
					Common.normalToast(WeChat.this, "输入金额有误");
				}
			}
			break;
		case R.id.rl_qr_code:
			// This local variable shadows the field, so this branch leaves the field unchanged.
			String number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(WeChat.this, "输入金额有误");
			} else {
				double m;
				try { m = Double.parseDouble(number); } catch (NumberFormatException e) { m = 0; }
				if (m > 0) {
					SharedPreferences sp = getSharedPreferences("wechat", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("num", number);
					editor.commit();
					Intent ii = new Intent(WeChat.this, QrWechat.class);
					// This screen stays open under the QR screen.
					startActivity(ii);
				} else {
					Common.normalToast(WeChat.this, "输入金额有误");
				}
			}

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
				String result = bundle.getString("result");
				Common.normalToast(WeChat.this, result);
			}
			break;
		}
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... Params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", Params[0]);
			param.put("C_ID", Params[1]);
			String results = null;
			// Runs off the main thread, and whatever text comes back goes straight to
			// onPostExecute.
			results = Common.submitPostData(param, "utf-8", SERVICE_URL);// 带数据提交
			return results;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			Log.e("result=", result);
			JSONObject jsonObject;
			try {
				// The response's "data" value is read as text and parsed again as its own object
				// holding Feilv, Jiesuanfee and Jiesuansx; a Feilv of "0.38" shows as "0.38元". If
				// any step throws, the values not yet read stay null and their labels are set to
				// null.
				jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				jsonObject = new JSONObject(data);
				Feilv = jsonObject.getString("Feilv");
				Feilv += "元";
				JieSuan = jsonObject.getString("Jiesuanfee");
				JieSuan += "元/笔";
				JieSuanShangXian = jsonObject.getString("Jiesuansx");
				JieSuanShangXian += "元/笔";

			} catch (JSONException e) {
				e.printStackTrace();
			}

			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			// Dismissing also clears the field, so the next startdialog call builds a new dialog.
			stopProgressDialog();

		}

		@Override
		protected void onPreExecute() {

		}

	}

	/** 等待框 **/
	public void startdialog() {
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();

	}

	/** 关闭等待框 **/
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
