/*
 * Lets the merchant enter an amount for a Suning channel and choose scan or QR payment, after
 * showing the channel's fee and settlement terms. On creation it posts the logged-in M_ID and the
 * c_id intent extra to getChannelInfo in a background task, then fills three text views from the
 * nested data object. A positive amount is saved as typed under "num" in the "suning" preferences,
 * where ScanSuning reads it. The scan choice then opens ScanSuning and closes this screen, while
 * the QR choice opens QrSuning and keeps it.
 */
package com.zenrimex.zhangguanzhifu.code;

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

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Suning extends Activity implements View.OnClickListener {
	private Button back;//返回按钮
	/**
	 * Reused for both rows, so after onCreate it holds only the QR code row; clicks on either row
	 * still reach onClick.
	 */
	private RelativeLayout relativeLayout; // 扫码支付,二维码支付
	private EditText editText;
	/**
	 * mCID comes from the launching intent; number holds the last amount text submitted for
	 * scanning.
	 */
	private String mCID,number;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";//苏宁API接口
	private TextView mTvFeiLv;//费率
	private TextView mTvJieSuan;//结算
	private TextView mTvJieSuanShangXian;//结算上限
	private MyProgressDialog dialog = null; // 加载数据
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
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
	private void setTitle(){
		TextView textView = (TextView) findViewById(R.id.home_head_title);
		textView.setText(R.string.suning_pay);
		
	}
	
	private void getBundleValue() {
		SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);
		String MID = pref.getString("M_ID", "");
		// The launching intent must carry extras with a c_id string; with no extras, getExtras
		// returns null and this line throws.
		mCID = getIntent().getExtras().getString("c_id");
		// The loading dialog stays up until the channel-info task finishes and calls
		// stopProgressDialog.
		startdialog();
		ProgressBarAsyncTask bar = new ProgressBarAsyncTask();
		bar.execute(MID,mCID);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_scan_code://扫码支付
			 number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
			} else {
				double b;
				try {
					// Unparseable text becomes 0 so it fails the same positive check: "abc" and
					// "-3" are rejected, while "12.5" passes.
					b = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					b = 0;
				}
				if (b <= 0) {
					Common.normalToast(this, "输入金额有误");
				} else {
					SharedPreferences sp = getSharedPreferences("suning", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// The raw text is stored, not the parsed number, so "1e2" passes as 100 but is
					// saved, and later sent by ScanSuning, as "1e2".
					editor.putString("num", number);
					// commit writes synchronously, so the value is stored before ScanSuning reads
					// it in its onCreate.
					editor.commit();
					startActivity(new Intent(Suning.this, ScanSuning.class));
					// This screen closes, so leaving ScanSuning does not come back here.
					finish();
				}
			}
			break;
		case R.id.rl_qr_code://二维码支付
			String numb = editText.getText().toString();
			if (numb.equals("")) {
				Common.normalToast(this, "输入金额有误");
			} else {
				double b;
				try {
					b = Double.parseDouble(numb);
				} catch (NumberFormatException e) {
					b = 0;
				}
				if (b <= 0) {
					Common.normalToast(this, "输入金额有误");
				} else {
					SharedPreferences sp = getSharedPreferences("suning",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("num", numb);
					editor.commit();
					// Unlike the scan path, this screen stays open, so backing out of QrSuning
					// returns here with the amount still entered.
					startActivity(new Intent(Suning.this, QrSuning.class));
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
				if (resultCode == RESULT_OK) { // 处理扫描结果（在界面上显示）
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result"); // 显示扫描到的内容
					// A returned scan result is only shown as a toast.
					Common.normalToast(this, scanResult);
				}
				break;
		}
	}
	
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
		protected void onPreExecute() {	}
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param= new HashMap<String, String>();
			param.put("M_ID",params[0]);
			param.put("C_ID",params[1]);
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL); 
			return response;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(String result) {
			Log.e("result=",result);
			String Feilv = null, JieSuan = null, JieSuanShangXian = null;
			try {
				JSONObject jsonObject = new JSONObject(result); 
				// data is read as text and parsed again; because getString also stringifies a
				// nested object, this works whether the service sends an embedded string or a
				// nested object.
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				// Units are appended here: the rate gets 元 and both settlement values get 元/笔, so
				// a Jiesuanfee of 2 shows as "2元/笔".
				Feilv = jsonObject1.getString("Feilv")+"元";
				JieSuan = jsonObject1.getString("Jiesuanfee")+"元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx")+"元/笔";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// After a parse error all three values are still null and are set as-is, and the
			// dialog is still dismissed below.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			stopProgressDialog();
		}
	}
	
}
