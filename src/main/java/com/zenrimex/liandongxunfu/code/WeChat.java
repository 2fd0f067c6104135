/*
 * Shows the fee rate, settlement fee and settlement cap of one payment channel, and lets the
 * merchant enter an amount before going on to scan-code or QR-code payment. On create it reads the
 * merchant ID from the "login" preferences and the channel ID from the launching intent. It then
 * shows a progress dialog and runs ProgressBarAsyncTask, which posts both IDs to the channel-info
 * service off the main thread and, back on it, fills the three TextViews and closes the dialog.
 * Both payment rows check the amount the same way and store it under "num" in the "wechat"
 * preferences before starting ScanWechat or QrWechat.
 */
package com.zenrimex.liandongxunfu.code;

import android.app.Activity;
import android.content.Context;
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

public class WeChat extends Activity implements View.OnClickListener {
	private Button back;
	private EditText editText;
	private String number;
	private RelativeLayout relativeLayout;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	/** 扫描二维码 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Created lazily by startdialog and set back to null by stopProgressDialog, so a later
	 * startdialog builds a new dialog instead of reusing a dismissed one.
	 */
	private MyProgressDialog dialog = null;
	private String mCID;
	/**
	 * Built once when the class loads, from config.domain. The endpoint answers with JSON whose
	 * "data" member holds the channel's rate fields.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		// Must run after setContentView, because findViewById only searches the inflated layout.
		setTitle();
		back = (Button) this.findViewById(R.id.home_head_back);
		back.setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		// The field is reassigned, so from here on it holds only the QR row. The scan row keeps
		// working because this activity was already registered as its listener.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_number);

		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		
		// Runs last so the TextViews that the task fills are already looked up.
		getBundleValue();

	}

	private void setTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(R.string.we_chat_pay);
	}
	
	private void getBundleValue() {
		// 登录商户号
		String MID = getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("M_ID", "");
		// 传过来的C_ID
		mCID = getIntent().getExtras().getString("c_id");
		
		// 开始加载对话框
		startdialog();
		// 微信渠道轮询
		ProgressBarAsyncTask asyncTask1 = new ProgressBarAsyncTask();
		// Argument order matters: doInBackground reads index 0 as M_ID and index 1 as C_ID. M_ID
		// is "" if nothing was stored at login.
		asyncTask1.execute(MID, mCID);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 退出
		case R.id.home_head_back:
			finish();
			break;
		// 扫码支付
		case R.id.rl_scan_code:
			number = editText.getText().toString();
			// Empty text is rejected before parsing. Text that fails to parse is mapped to 0, so
			// the same check rejects "abc", "0" and "-5", while "12.5" passes.
			if (number.equals("")) {
				Common.normalToast(WeChat.this, "输入金额有误");
			} else {
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(WeChat.this, "输入金额有误");
				} else {
					SharedPreferences sp = getSharedPreferences("wechat",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// commit writes synchronously, so the amount is on disk before the next
					// activity starts.
					editor.putString("num", number);
					editor.commit();
					Intent intent = new Intent(WeChat.this, ScanWechat.class);
					startActivity(intent);
					// Finishes here, unlike the QR branch, so backing out of the scan screen does
					// not return to this one.
					finish();
				}
			}

			break;
		// 二维码支付
		case R.id.rl_qr_code:
			// This local shadows the field; only the scan branch updates the field.
			String number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(WeChat.this, "输入金额有误");
			} else {
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(WeChat.this, "输入金额有误");
				} else {
					SharedPreferences sp = getSharedPreferences("wechat",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("num", number);
					editor.commit();
					Intent intent = new Intent(WeChat.this, QrWechat.class);
					startActivity(intent);
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 1 with RESULT_OK is handled: the "result" extra is shown as a toast.
		// Cancelled results and other codes are ignored.
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Common.normalToast(WeChat.this, result);
			}
			break;
		}
	}

	/**
	 * 开启提示框
	 */
	public void startdialog() {
		// An existing dialog that has not yet been stopped is shown again rather than rebuilt.
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");

		}
		dialog.show();
	}

	/**
	 * 关闭提示框
	 */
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
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			
			// 调用Common方法与服务器进行连接
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);

			// 费率，结算，及结算上限
			String Feilv = null, JieSuan = null, JieSuanShangXian = null;

			try {
				// 取出json中的data
				JSONObject jsonObject0 = new JSONObject(result);
				// The response is nested: "data" is read as a string and parsed a second time. For
				// example, {"data":"{\"Feilv\":\"0.6\",...}"} gives "0.6元".
				String data0 = jsonObject0.getString("data");

				// 取出data中的费率、结算费及结算上限
				JSONObject jsonObject1 = new JSONObject(data0);
				Feilv = jsonObject1.getString("Feilv") + "元";
				JieSuan = jsonObject1.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx") + "元/笔";

			} catch (JSONException e) {
				// Any value not reached before a JSONException stays null, and
				// TextView.setText(null) leaves that view empty.
				e.printStackTrace();
			}

			// 设置到界面上
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			
			// 关闭加载框
			stopProgressDialog();
		}

	}


}
