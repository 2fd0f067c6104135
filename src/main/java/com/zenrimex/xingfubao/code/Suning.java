/*
 * Amount entry screen for Suning payments that also shows the channel's fee terms. onCreate wires
 * the back button and the two option rows. getBundleValue then reads c_id from the launching
 * intent and requests channel info from getChannelInfo while a loading dialog shows. Tapping
 * either row checks that the amount is a positive number and saves it under "num" in the "suning"
 * preferences, where ScanSuning reads it. The scan row opens ScanSuning and finishes this screen;
 * the QR row opens QrSuning and keeps this screen on the back stack.
 */
package com.zenrimex.xingfubao.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Suning extends Activity  implements View.OnClickListener{
	/**
	 * One field serves both option rows; after onCreate it refers to the QR row and is used only
	 * to attach listeners.
	 */
	private RelativeLayout relativeLayout;		//　Next button
	private EditText editText;					//  number editex
	private Button back;
	/**
	 * Last amount accepted on the scan path, kept exactly as typed.
	 */
	private String number;
	private static final int SCANNIN_GREQUEST_CODE = 1;		//扫码请求码
    /**
     * Null when no loading dialog is showing; stopProgressDialog resets it.
     */
    private MyProgressDialog dialog=null;
	/**
	 * Channel-info endpoint on config.domain, called once from getBundleValue.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getChannelInfo";
	/**
	 * Channel ID from the launching intent, sent as C_ID.
	 */
	private String mCID;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suning);
		setTitle();
		back=(Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		relativeLayout=(RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		relativeLayout=(RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		editText=(EditText) findViewById(R.id.et_number);
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);  //结算
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		getBundleValue();
	}
	//set title
	private void setTitle() {
		((TextView)findViewById(R.id.home_head_title)).setText(R.string.suning_pay);
	}
	private void getBundleValue() {
		SharedPreferences sp1 = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		String MID = sp1.getString("M_ID",  "");
		Intent intent = getIntent();
		Bundle data=intent.getExtras();
		// The launching intent must carry extras with c_id, which picks the channel whose terms
		// are loaded.
		mCID = data.getString("c_id");
		// The dialog is shown before the request starts, and onPostExecute dismisses it.
		startdialog();
		ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask();  //网络请求
		asyncTask.execute(MID,mCID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_scan_code:
			number=editText.getText().toString();
			// An empty field is rejected before parsing.
			if (number .equals("")) 
			{
				Common.normalToast(this, "输入金额有误");
			}else {
				double num_d;
				try {
					// Text that doesn't parse becomes 0, so the positive check rejects it together
					// with zero and negatives; for example "abc" and "-5" fail, while "12.5"
					// passes.
					num_d = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					num_d = 0;
				}
				if(num_d>0){
					//存储键查询
					SharedPreferences spNumber = this.getSharedPreferences("suning", Context.MODE_PRIVATE);
					// The value is stored as typed, so "12.50" stays "12.50"; commit writes
					// synchronously, so the value is saved before the next activity starts.
					Editor editor=spNumber.edit();
					editor.putString("num", number);
					editor.commit();
					//进入扫码界面view
					Intent i2=new Intent(Suning.this, ScanSuning.class);
					startActivity(i2);
					// Finishing removes the entry screen, so back from ScanSuning does not return
					// here.
					finish();
				}else{
					Common.normalToast(this, "输入金额有误");
				}
			}
			break;
		case R.id.rl_qr_code:
            String number2 =editText.getText().toString();
			if (number2 .equals("")) 
			{
				Common.normalToast(this, "输入金额有误");
			}else {
				double num_d;
				try {
					num_d = Double.parseDouble(number2);
				} catch (NumberFormatException e) {
					num_d = 0;
				}
				if(num_d>0){
					//存储键查询
					SharedPreferences spNumber = this.getSharedPreferences("suning", Context.MODE_PRIVATE);
					Editor editor=spNumber.edit();
					// Same key as the scan path, so the last row tapped decides which amount is
					// stored.
					editor.putString("num", number2);
					editor.commit();
					Intent i2=new Intent(Suning.this, QrSuning.class);
					startActivity(i2);
				}else{
					Common.normalToast(this, "输入金额有误");
				}
			}
			break;
		}
	}
	//	activite扫描 回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result =bundle.getString("result")	;
				Common.normalToast(this, result);
			}
			break;
		}
	}
	public void startdialog(){
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	private void stopProgressDialog() 
	{
		if (dialog != null) 
		{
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
			String charset = "utf-8";
			String webpage = Common.submitPostData(param, charset,SERVICE_URL);
			return webpage;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			JSONObject jsonObject;
			try {
				// The reply's data field is itself a JSON string, so it is parsed a second time.
				String data = new JSONObject(result).getString("data");
				jsonObject=new JSONObject(data);
				// Units are added for display; for example a Feilv of "0.38" shows as "0.38元".
				Feilv=jsonObject.getString("Feilv")+"元";
				JieSuan=jsonObject.getString("Jiesuanfee")+"元/笔";
				JieSuanShangXian=jsonObject.getString("Jiesuansx")+"元/笔";
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			// The dialog is dismissed after the views are set, whether or not parsing succeeded.
			stopProgressDialog();
		}

	}
}
