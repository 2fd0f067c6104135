/*
 * Shows the fee terms of one payment channel and collects a payment amount before handing off to a
 * scan or QR screen. On creation it reads the merchant ID from the "login" preferences and the
 * channel ID from the launching intent. It shows a progress dialog and posts both IDs to the
 * channel-info service on a background task. When the reply arrives, it fills three labels and
 * closes the dialog. Each of the two amount rows accepts only a positive number, saves it as "num"
 * in the "wechat" preferences, and then starts its own next activity.
 */
package com.zenrimex.qianlaibaopay.code;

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

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChat extends Activity implements View.OnClickListener {
	// 定义一个整型常量作为扫描二维码返回码
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private Button back;
	private RelativeLayout relativeLayout;
	private EditText editText;
	private String number;

	/**
	 * Created lazily by startdialog and set back to null by stopProgressDialog, so each load after
	 * a dismiss builds a new dialog.
	 */
	private MyProgressDialog dialog = null;
	/**
	 * The endpoint receives the M_ID and C_ID form fields posted by ProgressBarAsyncTask.
	 */
	final static String SERVICE_URL = "http://" + config.domain+"/mclient/services.asmx/getChannelInfo";
	private String mCID;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		setTitle(); // 设置标题

		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		// The field is reused, so it ends up holding the QR row; both rows still reach onClick,
		// which tells them apart by view id.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.et_number);
        mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
        mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
        mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
        // Runs after the three labels are looked up, because onPostExecute writes into them.
        getBundleValue();
	}
	
	private void setTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(R.string.we_chat_pay);
	}
	
	private void getBundleValue(){
		// Mode 0 is MODE_PRIVATE; a missing M_ID yields an empty string that is still posted.
		SharedPreferences sp = getSharedPreferences("login", 0);
		String MID=sp.getString("M_ID", "");
		// The launching intent must carry the "c_id" extra, because getExtras() is read directly.
		mCID = this.getIntent().getExtras().getString("c_id");
		startdialog();
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(MID, mCID);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.home_head_back:
			finish();
			break;
		// 扫描二维码按钮
		case R.id.rl_scan_code:
			// For example, "" and "-5" each show the error toast; "abc" fails to parse, becomes 0
			// and is rejected; "12.5" passes.
			this.number=editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
				break;
			}
			double i;
			try {
				i=Double.parseDouble(number);
			} catch (NumberFormatException e) {
				i=0;
			}
			if (i<=0) {
				Common.normalToast(this, "输入金额有误");
				break;
			}
			SharedPreferences spNumber = getSharedPreferences("wechat", 0);
		    SharedPreferences.Editor editor = spNumber.edit();
			editor.putString("num", number);
			// commit writes synchronously, so the amount is stored before the next screen starts.
			editor.commit();
			startActivity(new Intent(WeChat.this, ScanWechat.class));
			// Only the scan path closes this screen; the QR path leaves it on the back stack.
			finish();
			break;
		case R.id.rl_qr_code:
			// This local variable shadows the field, so the field keeps whatever the scan path
			// last stored.
			String number=editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
				break;
			}
			double j;
			try {
				j=Double.parseDouble(number);
			} catch (NumberFormatException e) {
				j=0;
			}
			if (j<=0) {
				Common.normalToast(this, "输入金额有误");
				break;
			}
			
			SharedPreferences spNumberJ = getSharedPreferences("wechat", 0);
		    SharedPreferences.Editor editorJ = spNumberJ.edit();
			editorJ.putString("num", number);
			editorJ.commit();
			startActivity(new Intent(WeChat.this, QrWechat.class));
			break;
		}
	}
	
	// 处理扫描返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Common.normalToast(this, result);
			}
			break;
		}
	}
	
	// 开启对话框
	public void startdialog() {
		// An existing dialog is reused and only shown again.
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	
	// 关闭对话框
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
		/** 后台异步获取数据. **/
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);

			// Sent on the worker thread; the raw response text goes to onPostExecute on the UI
			// thread.
			String json = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return json;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString returns "data" as text whether it is a string or a nested object, so
				// it is parsed a second time. For example, a "data" value of {"Feilv":"0.6",...}
				// gives "0.6元".
				result = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(result);

				Feilv = jsonObject1.getString("Feilv") + "元";
				// The settlement fee and the settlement cap both get a per-transaction ("元/笔")
				// suffix.
				JieSuan = jsonObject1.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx") + "元/笔";

			} catch (JSONException e) {
				// After a parse error, any label not yet filled is set from a null string, and the
				// dialog is still dismissed below.
				e.printStackTrace();
			}
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			stopProgressDialog();
		}

		@Override
		protected void onPreExecute() {// 在开始执行后台任务前执行
		}
	}
}
