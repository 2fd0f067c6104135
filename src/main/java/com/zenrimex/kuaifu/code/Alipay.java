/*
 * Shows the fee rate and settlement limits of one payment channel, then takes an amount and opens
 * either the scan-payment or the static-QR screen. onCreate binds the views and calls
 * getBundleValue. getBundleValue reads M_ID from the "login" preferences and c_id from the intent,
 * shows the dialog, and posts both to getChannelInfo. The task's onPostExecute fills the three
 * rate labels and closes the dialog. A positive amount is saved as "num" in the "alipay"
 * preferences before either target activity starts.
 */
package com.zenrimex.kuaifu.code;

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

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝
 * 
 */
public class Alipay extends Activity implements View.OnClickListener {

	private Button back;// 返回

	/**
	 * Reused for both tappable layouts; each one gets this listener, and after onCreate the field
	 * points to the QR layout.
	 */
	private RelativeLayout relativeLayout;// 二维码or扫描二维码点击

	private EditText editText;// 输入金额
	/**
	 * Holds the raw text of the amount, not the parsed number.
	 */
	private String number;// 输入金额
	private TextView mTvFeiLv;//费率
	private TextView mTvJieSuan;//结算费
	private TextView mTvJieSuanShangXian;//结算上线
	
	private MyProgressDialog dialog = null;// 加载框
	private String mCID;
	
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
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
	
		// Called last because the task's onPostExecute writes to the text views bound above.
		getBundleValue();
	}

	/**
	 * 设置标题栏显示的内容
	 */
	private void setTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(R.string.a_li_pay);
	}
	
	//获取渠道ID和用户名
	private void getBundleValue() {
		SharedPreferences userSettings = this.getSharedPreferences("login", 0);
		String MID = userSettings.getString("M_ID", "");
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		// Requires the launching intent to carry extras; if it has none, mBundle is null and this
		// line throws.
		mCID = mBundle.getString("c_id");
	
		// The dialog is shown here rather than in the empty onPreExecute, and onPostExecute closes
		// it.
		startdialog();
		//获取渠道信息一起
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(new String[] { MID, mCID });
		
	}
	


	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.home_head_back:
			finish();
			break;
		// 扫描二维码付款
		case R.id.rl_scan_code:
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
			} else {
				// Anything that fails to parse becomes -1, so "abc", "0" and "-5" are all rejected
				// by the check below, while "1e2" parses to 100 and is accepted.
				double i = parseAmount(number);
				if (i <= 0) {
					Common.normalToast(this, "输入金额有误");
				} else {
					SharedPreferences sp = getSharedPreferences("alipay", 0);
					SharedPreferences.Editor et = sp.edit();
					// The entered text is stored as typed, for example "12.50", not the parsed
					// double.
					et.putString("num", number);
					// commit writes synchronously, so the amount is saved before the next activity
					// starts.
					et.commit();
					Intent intent = new Intent(this, ScanAlipay.class);
					startActivity(intent);
					// The scan path closes this screen, but the QR path below leaves it on the
					// back stack.
					finish();
				}
			}
			// 静态二维码付款
			break;
		case R.id.rl_qr_code:
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
			} else {
				double i = parseAmount(number);
				if (i <= 0) {
					Common.normalToast(this, "输入金额有误");
				} else {
					SharedPreferences sp = getSharedPreferences("alipay", 0);
					SharedPreferences.Editor et = sp.edit();
					et.putString("num", number);
					et.commit();
					Intent intent = new Intent(this, QrAlipay.class);
					startActivity(intent);
				}
			}
			break;
		}
	}
	

	/**
	 * A parse failure returns -1, so the caller's single "<= 0" check rejects unparsable text the
	 * same way as zero or a negative amount.
	 */
	private double parseAmount(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 显示加载框
	 *
	 * */
	public void startdialog() {
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		
		dialog.show();
	}

	/**
	 * 关闭加载框
	 * */
	private void stopProgressDialog() {
		// Clearing the field after dismissing lets startdialog build a new dialog next time.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	//获取渠道信息
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
	    }
		
		@Override
		protected String doInBackground(String... params) {
			
			// Position 0 is the merchant ID and position 1 is the channel ID, matching the array
			// built in getBundleValue.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			
			//支付宝费率
			String Feilv = null;
			//单笔结算
			String JieSuan = null;
			//结算上线
			String JieSuanShangXian = null;
			
			JSONObject jsonObject1 = null;
			String data;
			try {
				// The reply's "data" value is parsed again as a JSON object holding Feilv,
				// Jiesuanfee and Jiesuansx; units are appended, so a Jiesuanfee of "2" is shown as
				// "2元/笔".
				JSONObject jsonObject = new JSONObject(result);
				data = jsonObject.getString("data");
				jsonObject1 = new JSONObject(data);
				Feilv = jsonObject1.getString("Feilv") + "元";
				JieSuan = jsonObject1.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx") + "元/笔";
				
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Any value not reached before a JSONException stays null and leaves its label empty;
			// the dialog is closed in either case.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			stopProgressDialog();
			
		}
	
		
	};
	
}
