/*
 * Shows a payment channel's fee details and takes an amount before opening a scan or QR-code
 * payment screen. On creation it reads the member ID from the "login" preferences and the channel
 * ID from the intent's "c_id" extra, then calls getChannelInfo on an AsyncTask while a progress
 * dialog is shown. The reply's data object fills three fee TextViews and closes the dialog. A
 * valid amount is stored under "num" in the "baidu" preferences before ScanBaidu or QrBaidu
 * starts. A result returned under request code 1 is shown as a toast.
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

public class Baidu  extends Activity implements OnClickListener{
	
	/**
	 * The only request code onActivityResult handles; a result under any other code is ignored.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	private Button back;
	private RelativeLayout relativeLayout;
	private EditText editText;
	/**
	 * Amount text from the input; only the scan path writes this field.
	 */
	private String number;
	static final String SERVICE_URL = "http://" + config.domain+ "/mclient/services.asmx/getChannelInfo";
	
	/**
	 * Channel ID from the intent extra, sent to the service as C_ID.
	 */
	private String mCID;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	
	private MyProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.baidu);
		setTitle();
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		
		// The same field is reused for both rows and ends up referring to the QR row.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_number);
		
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);

		getBundleValue();
	}
	
	
	private void setTitle() {
		TextView textView = (TextView) findViewById(R.id.home_head_title);
		textView.setText(R.string.baidu_pay);
	}

	private void getBundleValue() {
		SharedPreferences sp = getSharedPreferences("login", 0);
		String MID = sp.getString("M_ID", "");
		// getExtras() returns null if the activity was started without extras; a missing "c_id"
		// yields null, which is sent as C_ID.
		mCID = getIntent().getExtras().getString("c_id");
		// The dialog is shown here because this task's onPreExecute is empty; onPostExecute
		// dismisses it.
		startdialog();
		ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask();
		asyncTask.execute(new String[]{MID,mCID});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			
			break;
		case R.id.rl_scan_code:
			// Empty text, unparsable text and values at or below zero get the same toast; for
			// example "-3" parses but fails the check, while "8" is stored as the text "8".
			number = editText.getText().toString();
			if(number.equals("")){
				Common.normalToast(this, "输入金额有误");
				return;
			}else {
				double i;
				try {
					i=Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i=0;
				}
				if(!(i<=0)){
					SharedPreferences spNumber = getSharedPreferences("baidu", 0);
					Editor editor = spNumber.edit();
					// commit() writes synchronously, so the amount is saved before ScanBaidu
					// starts.
					editor.putString("num", number);
					editor.commit();
				}else{
					Common.normalToast(this, "输入金额有误");
					return;
				}
			}
			Intent intent = new Intent(this,ScanBaidu.class);
			startActivity(intent);
			// The scan path closes this screen, while the QR path leaves it on the back stack.
			finish();
			
			
			break;
		case R.id.rl_qr_code:
			// This local variable shadows the number field, so the field keeps its previous value
			// on the QR path.
			String number = editText.getText().toString();
			if(number.equals("")){
				Common.normalToast(this, "输入金额有误");
				return;
			}else {
				double i;
				try {
					i=Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i=0;
				}
				if(!(i<=0)){
					SharedPreferences spNumber = getSharedPreferences("baidu", 0);
					Editor editor = spNumber.edit();
					editor.putString("num", number);
					editor.commit();
				}else{
					Common.normalToast(this, "输入金额有误");
					return;
				}
			}
			Intent intent1 = new Intent(this,QrBaidu.class);
			startActivity(intent1);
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
			// Only a RESULT_OK reply is handled; its "result" extra is shown as the toast text.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Common.normalToast(this, result);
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
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The data value is read as a string and parsed again, so it works whether it
				// arrives as a nested object or as JSON text.
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				
				// Suffixes add units; for example a Jiesuansx of "5000" shows as "5000元/笔". After
				// a JSONException, values parsed so far keep their text and the rest stay null, so
				// those TextViews show empty.
				Feilv = jsonObject1.getString("Feilv");
				Feilv += "元";
				JieSuan = jsonObject1.getString("Jiesuanfee");
				JieSuan += "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx");
				JieSuanShangXian += "元/笔";
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			// Runs after parsing whether or not it succeeded, so a bad reply still closes the
			// dialog.
			stopProgressDialog();
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
	}
}
