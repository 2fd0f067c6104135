/*
 * Shows the fee terms of one payment channel and takes an amount before opening a scan or QR
 * payment screen. On create it reads the member id from the login preferences and c_id from the
 * intent extras. It then shows the progress dialog and runs ProgressBarAsyncTask, which posts both
 * values to getChannelInfo and fills the three fee labels from the reply's nested data object.
 * Each of the two option rows checks the typed amount, saves the raw text under num in the alipay
 * preferences, and starts ScanAlipay or QrAlipay.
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

public class Alipay extends Activity implements View.OnClickListener {

	private Button back;
	private EditText editText;
	private RelativeLayout relativeLayout;
	private String number;
	private String mCID;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	private MyProgressDialog dialog = null;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		setTitle();
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		// One field is reused for both rows. Only the listener registration matters, and
		// afterwards the field holds the QR row.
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
	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.a_li_pay);
	}
	
	private void getBundleValue() {
		SharedPreferences userInfo = getSharedPreferences("login", 0);
		String MID = userInfo.getString("M_ID", "");
		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so whoever starts this screen
		// must supply c_id.
		mCID = bundle.getString("c_id");
		
		startdialog();
		//调用执行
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
			// Empty text is rejected at once. Text that fails to parse becomes 0, and any value of
			// 0 or less is rejected. For example, "abc" and "-5" both fail, while "0.01" passes.
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
				return;
			} else {
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(this, "输入金额有误");
					return;
				}
			}
			
			// The text is saved as typed, so "1.50" stays "1.50". commit writes synchronously
			// before the next activity is started.
			SharedPreferences spNumber = getSharedPreferences("alipay", 0);
			SharedPreferences.Editor editor = spNumber.edit();
			editor.putString("num", number);
			editor.commit();
			startActivity(new Intent(this, ScanAlipay.class));
			// The scan path closes this screen, while the QR path below leaves it on the back
			// stack.
			finish();
			break;
		case R.id.rl_qr_code:
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
				return;
			} else {
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(this, "输入金额有误");
					return;
				}
			}
			
			SharedPreferences sp = getSharedPreferences("alipay", 0);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("num", number);
			edit.commit();
			startActivity(new Intent(this, QrAlipay.class));
			break;

		}
	}
	
	/**
	 * Takes the member id and channel id in that order and returns the raw reply text from the
	 * POST.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);

			String result = Common.submitPostData(param, "utf-8",SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			String data;
			
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			
			try {
				// The value under data is itself a JSON string, so it is parsed a second time.
				// Feilv gets the suffix 元 and the two settlement values get 元/笔; for example, a
				// Jiesuanfee of "2" shows as "2元/笔".
				JSONObject jsonObject = new JSONObject(result);
				data = jsonObject.getString("data");
				
				JSONObject object = new JSONObject(data);
				Feilv = object.getString("Feilv") + "元";
				JieSuan = object.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = object.getString("Jiesuansx") + "元/笔";
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// If parsing threw, all three labels receive null. The dialog is still dismissed
			// below.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			
			stopProgressDialog();
			
		}
	}
	
	
	 public void startdialog(){
	        // Reuses the existing dialog if there is one. stopProgressDialog clears the field so
	        // the next call creates a new dialog.
	        if (dialog == null){
	            dialog = MyProgressDialog. createDialog(this);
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


}
