/*
 * Shows a payment channel's fee, settlement fee and settlement cap, and takes an amount before
 * opening a scan or QR collection screen. On creation it reads the member id from the login
 * preferences and the channel id from the launching intent, shows a wait dialog and posts both ids
 * to getChannelInfo on a background task. The reply's nested data object fills three text views,
 * and then the dialog is dismissed. Each collect row checks the typed amount and commits it to the
 * alipay preferences under num for the next screen to read.
 */
package com.zenrimex.liandongxunfu.code;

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

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝收款费率计算
 * 
 * 
 */
public class Alipay extends Activity implements View.OnClickListener {

	private Button back;
	private RelativeLayout relativeLayout;
	/**
	 * Channel id taken from the c_id extra and sent with the member id in the channel query.
	 */
	private String mCID;
	private EditText editText;
	/**
	 * Raw text of the last amount entered; it is saved exactly as typed, so "012.50" is stored
	 * unchanged and not as the parsed number.
	 */
	private String number;
	private MyProgressDialog dialog = null;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;

	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		setTitle();

		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);

		// The same field is reused for the second row; both rows share this activity as listener
		// and onClick tells them apart by view id.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.et_number);

		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);

		getBundleValue();

	}

	/**
	 * 设置中间标题
	 */
	private void setTitle() {
		TextView textView = (TextView) findViewById(R.id.home_head_title);
		textView.setText(R.string.a_li_pay);
	}

	private void getBundleValue() {
		// 后台运行
		SharedPreferences sharedPreferences = getSharedPreferences("login",
				MODE_PRIVATE);
		String MID = sharedPreferences.getString("M_ID", "");

		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so this screen must be launched
		// with a c_id extra.
		mCID = bundle.getString("c_id");

		// The dialog is shown here rather than in the task's empty onPreExecute, and onPostExecute
		// dismisses it.
		startdialog();

		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(MID, mCID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_scan_code:
			number = editText.getText().toString();
			
			// Three checks share one message: "" fails here, "abc" fails parsing, and "0" or "-5"
			// fail the sign test, while "12.5" passes all three.
			if(number.equals("")){
				Common.normalToast(Alipay.this, "输入金额有误");
				break ;
			}
			double i;
			try {
				i = Double.parseDouble(number);
			} catch (NumberFormatException e) {
				Common.normalToast(Alipay.this, "输入金额有误");
				break ;
			}
			if(i <= 0){
				Common.normalToast(Alipay.this, "输入金额有误");
				break ;
			}
			SharedPreferences spNumber = getSharedPreferences("alipay", MODE_PRIVATE); 
			SharedPreferences.Editor editor = spNumber.edit(); 
			editor.putString("num", number); 
			// commit writes synchronously, so the amount is saved before the next activity starts
			// and reads it.
			editor.commit(); 
			startActivity(new Intent(Alipay.this, ScanAlipay.class));
			// The scan path closes this screen, while the QR path below leaves it on the back
			// stack.
			finish();
				
			break;
		case R.id.rl_qr_code:
			number = editText.getText().toString();
			
			if(number.equals("")){
				Common.normalToast(Alipay.this, "输入金额有误");
				break ;
			}
			double j;
			try {
				j = Double.parseDouble(number);
			} catch (NumberFormatException e) {
				Common.normalToast(Alipay.this, "输入金额有误");
				break ;
			}
			if(j <= 0){
				Common.normalToast(Alipay.this, "输入金额有误");
				break ;
			}
			SharedPreferences sp = getSharedPreferences("alipay", MODE_PRIVATE); 
			SharedPreferences.Editor editor2 = sp.edit(); 
			editor2.putString("num", number); 
			editor2.commit(); 
			startActivity(new Intent(Alipay.this, QrAlipay.class));
			break;
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(String... params) {
			// 设置参数

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]); // M_ID
			param.put("C_ID", params[1]); // C_ID

			// 提交数据
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		/**
		 * 此方法在主线程中被调用，用来显示异步处理的结果
		 */
		@Override
		protected void onPostExecute(String result) {
			
			Log.e("result=", result);
			String data;
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				data = jsonObject.getString("data");
				// data arrives as a string that holds JSON, so it is parsed a second time to reach
				// the fee fields.
				JSONObject jsonObject1 = new JSONObject(data);
				// Example: a data object {"Feilv":"0.38","Jiesuanfee":"2","Jiesuansx":"50000"}
				// gives the labels 0.38元, 2元/笔 and 50000元/笔.
				Feilv = jsonObject1.getString("Feilv");
				Feilv = Feilv + "元";
				JieSuan = jsonObject1.getString("Jiesuanfee");
				JieSuan = JieSuan + "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx");
				JieSuanShangXian = JieSuanShangXian + "元/笔";
			} catch (JSONException e) {
				// On a parse failure, any label not yet built stays null and is still passed to
				// setText below, and the dialog is still dismissed.
				e.printStackTrace();
			}

			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			stopProgressDialog();
		}

	}

	/**
	 * Creates the dialog only when none exists, so repeated calls reuse it until
	 * stopProgressDialog clears the field.
	 */
	public void startdialog() {
		if (dialog == null) {
			// 等待框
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

}
