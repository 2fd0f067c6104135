/*
 * Collects an amount for a Suning payment and lets the user choose the scan flow (ScanSuning) or
 * QrSuning. On creation it reads the "c_id" extra and the saved merchant ID, shows a loading
 * dialog, and fetches the channel's fee, settlement fee and settlement cap from getChannelInfo,
 * filling three labels when the reply arrives. Both choice rows validate the amount the same way,
 * commit it under "num" in the "suning" preferences, where ScanSuning reads it, and then start the
 * next screen. Only the scan path closes this screen.
 */
package com.zenrimex.qianlaibaopay.code;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苏宁主扫界面
 * 
 */
public class Suning extends Activity implements OnClickListener {

	private RelativeLayout relativeLayout;
	private Button back;
	private EditText editText;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String number;
	/**
	 * This label and the next two show the channel figures with their units attached, or stay
	 * empty if the reply fails to parse.
	 */
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	/**
	 * Channel ID from the launching intent, sent to the service as "C_ID".
	 */
	private String mCID;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
	/**
	 * Loading dialog owned by startdialog and stopProgressDialog; it is null whenever none is
	 * showing.
	 */
	private MyProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suning);
		setTitle();

		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		// The field is reused for the second row, so it ends up holding the QR-code row; both rows
		// have already been given this listener.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_number);
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);

		getBundleValue();

	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.suning_pay);
	}
	/**
	 * Requires the launching intent to carry extras, because getExtras is dereferenced without a
	 * check.
	 */
	private void getBundleValue() {
		String MID = getSharedPreferences("login", 0).getString("M_ID", "");
		Bundle bundle = getIntent().getExtras();
		mCID = bundle.getString("c_id");
		startdialog();
		// Passes the merchant ID first and the channel ID second, matching the indexes read in
		// doInBackground.
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();  
        asyncTask.execute(MID,mCID);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;

		case R.id.rl_scan_code:
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(Suning.this, "输入金额有误");
				break;
			} else {
				// An unparsable entry becomes 0, so "abc", "0" and "-5" are all rejected, while
				// "0.01" passes.
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(Suning.this, "输入金额有误");
					break;
				}
			}
			// 传递数据
			SharedPreferences spNumber = getSharedPreferences("suning", 0);// 定义传递数据
			Editor editor2 = spNumber.edit();
			editor2.putString("num", number);
			// Uses commit rather than apply, so the amount is written before ScanSuning reads it
			// in onCreate.
			editor2.commit();
			startActivity(new Intent(Suning.this, ScanSuning.class));
			// Closing this screen means the back button in ScanSuning does not return here.
			finish();
			break;
		case R.id.rl_qr_code:
			// Local variable that shadows the field, so the QR path leaves the field unchanged.
			String number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(Suning.this, "输入金额有误");
				break;
			} else {
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(Suning.this, "输入金额有误");
					break;
				}
			}
			// 传递数据
			SharedPreferences spNumber2 = getSharedPreferences("suning", 0);// 定义传递数据
			Editor editor3 = spNumber2.edit();
			editor3.putString("num", number);
			editor3.commit();
			startActivity(new Intent(Suning.this, QrSuning.class));
			// This screen stays open, so returning from QrSuning lands back here.
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Shows the "result" extra of a RESULT_OK answer as a toast.
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Common.normalToast(Suning.this, result);
			}
			break;
		}
	}
	/**
	 * Fetches the channel fee information and fills the three labels on the UI thread.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {  
        @Override  
        protected String doInBackground(String... params) {  
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("C_ID", params[1]);
            String response = Common.submitPostData(param, "utf-8",
            		SERVICE_URL);
            return response;
        }  
  
        @Override  
        protected void onPreExecute() {  
        }  
  
        @Override  
        protected void onPostExecute(String result) {  
        	Log.e("result=",result);
        	String Feilv = null;
        	String JieSuan = null;
        	String JieSuanShangXian = null;
        	try {
        		// The "data" value is itself a JSON string and is parsed a second time.
        		JSONObject jsonObject = new JSONObject(result);
        		String data = jsonObject.getString("data");
        		JSONObject jsonObject1 = new JSONObject(data);
        		 // Appends units to the raw values, e.g. a Feilv of "0.38" shows as "0.38元" and a
        		 // Jiesuanfee of "2" as "2元/笔".
        		 Feilv = jsonObject1.getString("Feilv")+"元";
        		 JieSuan = jsonObject1.getString("Jiesuanfee")+"元/笔";
        		 JieSuanShangXian = jsonObject1.getString("Jiesuansx")+"元/笔";
        	} catch (JSONException e1) {
        		e1.printStackTrace();
        	}
        	// After a parse failure these values are still null, and the labels are shown empty.
        	mTvFeiLv.setText(Feilv);
        	mTvJieSuan.setText(JieSuan);
        	mTvJieSuanShangXian.setText(JieSuanShangXian);
        	// Dismissed whether or not parsing succeeded.
        	Suning.this.stopProgressDialog();
        }  
  
        @Override  
        protected void onProgressUpdate(Integer... values) {  
        }  
    }  

	/**
	 * Creates the dialog on first use and shows the held one after that.
	 */
	public void startdialog() {
		if (this.dialog == null) {
			this.dialog = MyProgressDialog.createDialog(this);
			this.dialog.setMessage("正在加载中...");
		}
		this.dialog.show();
	}

	/**
	 * A no-op when nothing is held; clearing the field lets startdialog build a new dialog.
	 */
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
