/*
 * Lets the user enter a payment amount, shows one channel's rate, settlement fee and settlement
 * cap, and hands off to one of two payment screens. On creation it reads M_ID from the "login"
 * preferences and c_id from the launching intent's extras, shows a progress dialog and starts
 * ProgressBarAsyncTask. That task posts both ids to SERVICE_URL, fills the three text views and
 * then dismisses the dialog. Tapping either payment row validates the amount, stores it under
 * "num" in the "wechat" preferences and starts ScanWechat or QrWechat; only the scan path also
 * finishes this activity.
 */
package com.zenrimex.jinshoufu.code;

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

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微 信  支付 选择界面
 *
 */
public class WeChat extends Activity implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult; a result under it carries a "result" extra that is
	 * shown as a toast.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private Button back;
	private RelativeLayout relativeLayout;
	private EditText editText;
	/**
	 * Amount text last read by the scan row; the QR row reads into a local instead.
	 */
	private String number;
	private MyProgressDialog dialog = null;
	/**
	 * Channel id from the launching intent, sent as C_ID to the rate service.
	 */
	private String mCID;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	/** 获取  微信费率、结算费 、结算限额 等 URL   */
	static final String SERVICE_URL=  "http://"+ config.domain +"/mclient/services.asmx/getChannelInfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		setTitle();
		
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		// relativeLayout is reassigned, so after onCreate it refers to the QR row, but both rows
		// keep this activity as their listener.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_number);

		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);

		// Runs after the text views are bound, because the task's onPostExecute writes into them.
		getBundleValue();
	}
	
	private void setTitle()
	{
		TextView tv1=(TextView) findViewById(R.id.home_head_title);
		tv1.setText(R.string.we_chat_pay);
	}

	private void getBundleValue() {
		SharedPreferences sp=getSharedPreferences("login", MODE_PRIVATE);
		//用户编号
		String MID = sp.getString("M_ID", "");
		// getExtras() is dereferenced directly, so this activity has to be started with an extras
		// bundle, and c_id is read from it.
		mCID = this.getIntent().getExtras().getString("c_id");

		// The dialog is shown before the request starts and is dismissed only in onPostExecute.
		startdialog();
		ProgressBarAsyncTask pba = new ProgressBarAsyncTask();
		pba.execute(MID, mCID);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case  R.id.rl_scan_code:
			number = editText.getText().toString();
			// Three checks reject the amount with the same toast: empty text, text
			// Double.parseDouble cannot read, and a value of zero or below; e.g. "0" parses to 0.0
			// and is rejected, while "12.5" passes.
			if (number.equals("")) {
				Common.normalToast(WeChat.this, "输入金额有误");
				break;
			}
			double amount;
			try {
				amount=Double.parseDouble(number);
			} catch (NumberFormatException e) {
				Common.normalToast(WeChat.this, "输入金额有误");
				break;
			}
			if(amount<=0) 
			{
				Common.normalToast(WeChat.this, "输入金额有误");
				break;
			}
			
			//保存金额，供支付页面读取
			SharedPreferences spNumber=getSharedPreferences("wechat", MODE_PRIVATE);
			SharedPreferences.Editor editor=spNumber.edit();
			editor.putString("num", number);
			// commit() writes synchronously, so the amount is stored before the next activity is
			// started.
			editor.commit();
			WeChat.this.startActivity(new Intent(WeChat.this, ScanWechat.class));
			// Only the scan path finishes this screen; the QR path leaves it on the back stack.
			finish();
			break;

		// Same validation and the same "num" key as the scan row, so whichever row was tapped last
		// decides the stored amount.
		case R.id.rl_qr_code:
			String number1 = editText.getText().toString();
			if (number1.equals("")) {
				Common.normalToast(WeChat.this, "输入金额有误");
				break;
			}
			double amount2;
			try {
				amount2=Double.parseDouble(number1);
			} catch (NumberFormatException e) {
				Common.normalToast(WeChat.this, "输入金额有误");
				break;
			}
			if(amount2<=0) 
			{
				Common.normalToast(WeChat.this, "输入金额有误");
				break;
			}
			
			//保存金额，供支付页面读取
			SharedPreferences spNumber2=getSharedPreferences("wechat", MODE_PRIVATE);
			SharedPreferences.Editor editor2=spNumber2.edit();
			editor2.putString("num", number1);
			editor2.commit();
			WeChat.this.startActivity(new Intent(WeChat.this, QrWechat.class));
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String resultString = bundle.getString("result");
				Common.normalToast(this, resultString);
			}
			break;
		}
	}

	/**
	 * Reuses a held dialog if there is one; stopProgressDialog clears the field, so the next call
	 * builds a new dialog.
	 */
	public void startdialog() {
		if (dialog == null) {
			dialog =MyProgressDialog.createDialog(this);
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

	//异步任务   获取通道费率信息
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected String doInBackground(String... params) {		
			//将参数封装入Map集合中
			Map<String, String> paramsMap = new HashMap<String,String>();
			paramsMap.put("M_ID", params[0]);
			paramsMap.put("C_ID", params[1]);
			//访问网络，获取返回的数据
			String result = Common.submitPostData(paramsMap, "utf-8",SERVICE_URL);			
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
			JSONObject jsonObject1 = null;
			try {
				// The reply must be an object whose "data" field is itself a JSON string; e.g.
				// Feilv "0.38" displays as "0.38元" and Jiesuanfee "2" as "2元/笔".
				String data = new JSONObject(result).getString("data");
				jsonObject1 = new JSONObject(data);
				Feilv = jsonObject1.getString("Feilv") + "元";
				JieSuan = jsonObject1.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx") + "元/笔";
			} catch (JSONException e) {
				// Any field not reached before a parse error stays null and is still passed to
				// setText below.
				e.printStackTrace();
			}

			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			stopProgressDialog();
		}
	}
}
