/*
 * Shows the fees for one payment channel and lets the user enter an amount before choosing the
 * scan screen or the QR-code screen. onCreate binds the views, then getBundleValue reads M_ID from
 * the "login" preferences and c_id from the launching intent and starts ProgressBarAsyncTask. That
 * task posts both values to getChannelInfo and fills the three fee labels from the nested data
 * object in the reply. A valid amount is saved as text under "num" in the "alipay" preferences
 * instead of being put in the intent.
 */
package com.zenrimex.sidikeji.code;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Alipay extends Activity implements View.OnClickListener {
	/**
	 * Channel id taken from the launching intent's "c_id" extra and sent as C_ID.
	 */
	private String mCID;
	private Button back;
	private RelativeLayout relativeLayout;
	private EditText editText;
	/**
	 * The amount text exactly as typed; this unparsed text is what gets stored.
	 */
	private String number;
	private MyProgressDialog dialog = null;// 加载框
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	// 获取费率等信息的接口
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		setTitle();

		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		// The same field is reused for both rows, because after setup only their listeners matter,
		// and both listeners route to onClick.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.et_number);

		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);

		// Runs last so the fee labels are bound before the task can write to them.
		getBundleValue();
	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.a_li_pay);
	}

	// 获取得到的值
	private void getBundleValue() {
		SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		String MID = preferences.getString("M_ID", "");// 存入的值取出来定义在String
		Intent intent = getIntent();
		// The launching intent must carry extras containing c_id; without extras, getExtras
		// returns null and the next line fails.
		Bundle bundle = intent.getExtras();
		mCID = bundle.getString("c_id");

		// 启动加载框
		startdialog();

		// The dialog started just above stays up until the end of onPostExecute.
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(MID, mCID);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_scan_code:
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
			} else {
				double i;
				try {
					// Unparseable text such as "12a" becomes 0, so it is rejected the same way as
					// a zero or negative amount; "0.5" passes.
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(this, "输入金额有误");
					return;
				}

				SharedPreferences spNumber = getSharedPreferences("alipay", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spNumber.edit();
				editor.putString("num", number);
				// commit writes synchronously, so the amount is saved before the next screen
				// starts.
				editor.commit();

				Intent intent = new Intent(this, ScanAlipay.class);
				startActivity(intent);
				// The scan path closes this screen, while the QR path below leaves it on the back
				// stack.
				finish();
			}
			break;
		case R.id.rl_qr_code:
			number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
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
				SharedPreferences spNumber = getSharedPreferences("alipay", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spNumber.edit();
				editor.putString("num", number);
				editor.commit();
				Intent intent = new Intent(this, QrAlipay.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is created lazily; stopProgressDialog nulls the field, so a later call builds a
	 * new one.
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

	/**
	 * 解析接口, 获取费率,结算手续费和结算上限
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);

			// A blocking POST on the worker thread; the reply string goes to onPostExecute.
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;

			JSONObject jsonObject1;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The fee fields sit inside the "data" value, which is read as a string and parsed
				// a second time.
				String data = jsonObject.getString("data");

				jsonObject1 = new JSONObject(data);
				// Units are appended to the raw values; for example Feilv "0.38" shows as "0.38元"
				// and Jiesuanfee "2" shows as "2元/笔".
				Feilv = jsonObject1.getString("Feilv") + "元";
				JieSuan = jsonObject1.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx") + "元/笔";
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// If parsing fails, any label not yet assigned is still null, and setText shows it
			// blank.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			// The dialog is dismissed only after the labels are filled, so it stays up even when
			// parsing fails.
			stopProgressDialog();
		}
	}
}
