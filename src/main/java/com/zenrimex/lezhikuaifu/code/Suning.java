/*
 * Shows a Suning channel's terms and collects the payment amount before the payment screens. On
 * open it reads the member id from "login" preferences and the channel id from the launch extras.
 * It then fetches fee, settlement fee and settlement cap from getChannelInfo in the background.
 * Each of the two entry rows validates the typed amount and commits it under "num" in the "suning"
 * preferences. It then opens ScanSuning, finishing itself, or QrSuning, staying open; both screens
 * read that value.
 */
package com.zenrimex.lezhikuaifu.code;

import android.app.Activity;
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

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Suning extends Activity implements OnClickListener {
	/**
	 * Matched in onActivityResult against results returned for this code.
	 */
	private final static int SCANNIN_GREQUEST_CODE = 1;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
	private Button back;
	private RelativeLayout relativeLayout;
	private EditText editText;
	/**
	 * Only the scan-code row writes this field; the QR row uses a local of the same name.
	 */
	private String number;
	/**
	 * Channel id from the launch extras, sent as C_ID.
	 */
	private String mCID;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	

	private MyProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suning);
		setTitle();
		
		//返回标题
		back = (Button)findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		
		//扫码输金额
		 relativeLayout = (RelativeLayout)findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		
		//二维码输金额
		 relativeLayout = (RelativeLayout)findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		
		//输入金额
		editText = (EditText) findViewById(R.id.et_number);
		
		//获取费率
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		//获取结算金额
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		//获取结算金额上限
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		
		// Must run after the three TextViews are found, since the task's onPostExecute writes into
		// them.
		getBundleValue();

	}

	private void setTitle() {
		TextView textView = (TextView)findViewById(R.id.home_head_title);
		textView.setText(R.string.suning_pay);
	}
	
	private void getBundleValue() {
		SharedPreferences memberidSp = getSharedPreferences("login", 0);
		String MID = memberidSp.getString("M_ID", "");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent has to carry extras with "c_id"; getExtras returns null otherwise.
		mCID = bundle.getString("c_id");
		// Dialog goes up before the request and is taken down at the end of onPostExecute.
		startdialog();
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(MID,mCID);	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.home_head_back:
			finish();
			break;
			
		case R.id.rl_scan_code://扫描二维码输金额
			
			number = editText.getText().toString();
			// Rejects empty input, text Double.parseDouble cannot read, and values <= 0: "0" and
			// "abc" both toast, while "12.5" passes.
			if(number.equals("")){
				Common.normalToast(this,"输入金额有误");
			}else {
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					Common.normalToast(this, "输入金额有误");
					// break here leaves the whole switch, so nothing is saved.
					break;
				}
				if(i<=0){
					Common.normalToast(this, "输入金额有误");
				}else{
					SharedPreferences spNumber = getSharedPreferences("suning",0);
					SharedPreferences.Editor editor = spNumber.edit();
					editor.putString("num", number);
					// commit writes synchronously, so the value is already stored when ScanSuning
					// reads "num" in its onCreate.
					editor.commit();
					startActivity(new Intent(this ,ScanSuning.class));
					// This screen closes after handing over to the scanner flow, unlike the QR
					// branch, which stays in the back stack.
					finish();
				}
			}
			break;
			
		case R.id.rl_qr_code://二维码输金额
			// Same checks as the scan branch, but the result only goes to preferences, not to the
			// field.
			String number = editText.getText().toString();
			if(number.equals("")){
				Common.normalToast(this,"输入金额有误");
			}else {
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					Common.normalToast(this, "输入金额有误");
					break;
				}
				if(i<=0){
					Common.normalToast(this, "输入金额有误");
				}else{
					SharedPreferences spNumber = getSharedPreferences("suning",0);
					SharedPreferences.Editor editor = spNumber.edit();
					editor.putString("num", number);
					editor.commit();
					startActivity(new Intent(this ,QrSuning.class));
				}
			}
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){
		case SCANNIN_GREQUEST_CODE:
			// -1 is RESULT_OK; the scanned text is just shown as a toast.
			if (resultCode == -1) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Common.normalToast(this, result);
				
			}
		}
	}
	
	public void startdialog(){
		if (dialog == null){
			// Reused while held; stopProgressDialog nulls it so a later call builds a fresh one.
			dialog = MyProgressDialog.createDialog(this);		
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	private void stopProgressDialog(){
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	/**
	 * 异步加载
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... str) {
			// 要提交的post参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", str[0]);
			params.put("C_ID", str[1]);
			// 提交请求，并获得返回值
			String result = Common.submitPostData(params, "utf-8", SERVICE_URL);
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				// "data" arrives as a string holding JSON, so it is parsed a second time.
				JSONObject jsonObject1 = new JSONObject(data);
				// Units are appended to the raw values: Feilv "0.38" shows as "0.38元", and
				// Jiesuanfee "2" as "2元/笔".
				Feilv = jsonObject1.getString("Feilv")+"元";
				JieSuan = jsonObject1.getString("Jiesuanfee")+"元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx")+"元/笔";
			} catch (JSONException e) {
				// Any value not reached before the exception stays null and is still passed to
				// setText.
				e.printStackTrace();
			}
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			
			// Dismissed after the views are updated, even when parsing failed.
			stopProgressDialog();
			
		

		}
	}
}
