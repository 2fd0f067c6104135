/*
 * Loads a payment channel's fee details for the signed-in merchant and takes an amount before
 * moving on to a scan screen or a QR screen. onCreate binds the views, then getBundleValue reads
 * the merchant id from the "login" preferences and the channel id from the launching intent, shows
 * the loading dialog and starts ProgressBarAsyncTask. That task posts both ids to getChannelInfo
 * off the main thread, then fills the three fee labels and dismisses the dialog. An accepted
 * amount is passed on through the "num" key of the "wechat" preferences, not through the intent.
 */
package com.zenrimex.sidikeji.code;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChat extends Activity implements View.OnClickListener {

	private Button back;
	private EditText editText;
	private TextView mTvFeiLv, mTvJieSuan, mTvJieSuanShangXian;

	/**
	 * onActivityResult reads a result only when it arrives with this request code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	private RelativeLayout relativeLayout;
	private String number, mCID;
	private MyProgressDialog dialog = null;

	/**
	 * Built once from config.domain when the class loads; it is the same getChannelInfo endpoint
	 * that ChannelActivity queries when a channel is selected.
	 */
	final static String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		setTitle();
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		// The field is reused, so after this line it holds only the QR row, but the scan row keeps
		// the listener set on it just above.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_number);
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		
		// Must run after the three fee labels are found, because the task's onPostExecute writes
		// into them.
		getBundleValue();
		
	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.we_chat_pay);
	}

	private void getBundleValue() {
		SharedPreferences sp = this.getSharedPreferences("login", this.MODE_PRIVATE);
		String MID = sp.getString("M_ID", "");

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; getExtras() returns null when there are none,
		// and the "c_id" value is sent to the server as is.
		mCID = extras.getString("c_id");
		// Shown before the task starts, and dismissed only by the task's onPostExecute.
		startdialog();
		WeChat.ProgressBarAsyncTask progressBarAsyncTask = this.new ProgressBarAsyncTask();
		progressBarAsyncTask.execute(MID,mCID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_scan_code:
			number = editText.getText().toString();
			if(number.equals(""))
			{
				Common.normalToast(this, "输入金额有误");
				return;
			}
			// Unparseable text falls to 0 so the single check below rejects it: "abc" gives 0,
			// "-5" gives -5, and both toast; "12.5" passes.
			double amount;
			try {
				amount=Double.parseDouble(number);
			} catch (NumberFormatException e) {
				amount=0;
			}
			if(amount<=0){
				Common.normalToast(this, "输入金额有误");
				return;
			}
			SharedPreferences spNumber = getSharedPreferences("wechat",this.MODE_PRIVATE);
			SharedPreferences.Editor editor = spNumber.edit();
			// The raw text is stored, not the parsed number, so "012.50" is saved exactly as
			// typed.
			editor.putString("num", number);
			// commit() writes synchronously, so the amount is stored before the next activity is
			// started.
			editor.commit();
			startActivity(new Intent(this, ScanWechat.class));
			// The scan path closes this screen, while the QR path below leaves it on the back
			// stack.
			finish();
			break;
		case R.id.rl_qr_code:
			String number1 = editText.getText().toString();
			if(number1.equals(""))
			{
				Common.normalToast(this, "输入金额有误");
				return;
			}
			double amount2;
			try {
				amount2=Double.parseDouble(number1);
			} catch (NumberFormatException e) {
				amount2=0;
			}
			if(amount2<=0){
				Common.normalToast(this, "输入金额有误");
				return;
			}
			SharedPreferences spNumber1 = getSharedPreferences("wechat",this.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = spNumber1.edit();
			editor1.putString("num", number1);
			editor1.commit();
			startActivity(new Intent(this, QrWechat.class));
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
				String result=bundle.getString("result");	
				Common.normalToast(WeChat.this, result);
			}
			break;
		}
	}
	
	/**
	 * Reuses an existing dialog; stopProgressDialog sets the field to null, so the next call
	 * builds a fresh one.
	 */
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
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);

			JSONObject jsonObject_des = null;
			String Feilv = null,JieSuan = null,JieSuanShangXian = null;
			
			try {
				// The reply must be an object whose "data" value is itself JSON text, hence the
				// second parse: a "data" of {"Feilv":"0.38","Jiesuanfee":"2","Jiesuansx":"50"}
				// gives "0.38元", "2元/笔" and "50元/笔".
				jsonObject_des = new JSONObject(result);
				String data = jsonObject_des.getString("data");

				JSONObject jsonObject1 = new JSONObject(data);
				
				Feilv = jsonObject1.getString("Feilv")+"元";
				JieSuan = jsonObject1.getString("Jiesuanfee")+"元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx")+"元/笔";
				
			} catch (JSONException e) {
				// Any field not reached before the exception stays null, and its label is set with
				// null below.
				e.printStackTrace();
			}
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			
			// Runs even when parsing failed, so the dialog never stays up after a reply.
			stopProgressDialog();
		}
	}
}
