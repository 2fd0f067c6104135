/*
 * Shows the fee terms of one Baidu payment channel and starts a scan or QR payment for an amount
 * the user types. On creation it reads the member ID from the "login" preferences and the channel
 * ID from the intent extra "c_id". It then shows a progress dialog and runs ProgressBarAsyncTask,
 * which posts both IDs to getChannelInfo and fills the rate and settlement labels before closing
 * the dialog. Each payment row checks that the amount is a positive number, saves it in the
 * "baidu" preferences under "num", and opens ScanBaidu or QrBaidu. A returned result with request
 * code 1 is shown as a toast.
 */
package com.zenrimex.yixinkuaifu.code;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Baidu extends Activity implements View.OnClickListener {
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";
	/**
	 * The request code that onActivityResult matches before reading the "result" extra.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String mCID;
	private Button back;
	private RelativeLayout relativeLayout;
	private EditText editText;
	private String number;
	/**
	 * Created lazily by startdialog and nulled by stopProgressDialog.
	 */
	private MyProgressDialog dialog = null;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu);
		setTitle();

		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);

		// The same field is reused for both rows; after onCreate only their listeners matter.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.et_number);

		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		getBundleValue();
	}

	private void setTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(R.string.baidu_pay);
	}

	private void getBundleValue() {
		// 取出登录保存的会员ID
		SharedPreferences spLogin = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		String MID = spLogin.getString("M_ID", "");
		// Precondition: the launching intent must carry extras that include "c_id".
		Bundle bundle = getIntent().getExtras();
		mCID = bundle.getString("c_id");
		// The dialog is shown here because this task's onPreExecute is empty; onPostExecute closes
		// it.
		startdialog();
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(MID, mCID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.home_head_back:
			this.finish();
			break;

		// 扫码交易
		case R.id.rl_scan_code:
			number = this.editText.getText().toString();

			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
			} else {
				double i;
				// Text that does not parse is treated as 0 and rejected like any amount at or
				// below zero. For example, "0" and "x" show a toast, and "8.8" is accepted.
				try { i = Double.parseDouble(number); } catch (NumberFormatException e) { i = 0; }
				if (i <= 0) {
					Common.normalToast(this, "输入金额有误");
				} else {
					SharedPreferences spNumber = getSharedPreferences("baidu",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = spNumber.edit();
					editor.putString("num", number);
					// commit writes synchronously, so the amount is stored before the next
					// activity starts.
					editor.commit();
					Intent intent = new Intent(this, ScanBaidu.class);
					startActivity(intent);
					// The scan path closes this screen, while the QR path leaves it on the back
					// stack.
					finish();
					break;
				}
			}
			break;

		// 二维码交易
		case R.id.rl_qr_code:
			// This local variable shadows the field, so the field keeps whatever the scan row last
			// read.
			String number = editText.getText().toString();
			if (number.equals("")) {
				Common.normalToast(this, "输入金额有误");
			} else {
				double i;
				try { i = Double.parseDouble(number); } catch (NumberFormatException e) { i = 0; }
				if (i <= 0) {
					Common.normalToast(this, "输入金额有误");

				} else {
					SharedPreferences spNumber = getSharedPreferences("baidu",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = spNumber.edit();
					editor.putString("num", number);
					editor.commit();
					Intent intent = new Intent(this, QrBaidu.class);
					startActivity(intent);
					break;
				}
			}
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled; other codes pass through after the super call.
		switch (requestCode) {
		// 扫码结果
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Runs only when resultCode is RESULT_OK, and reads the "result" string from the
				// returned intent's extras.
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

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * doInBackground(Params... params) 方法中所有代码都会在子线程中运行，我们应该在这里去处理所有的耗时任务。任务一旦完成就可以通过return
		 * 语句来将任务的执行结果返回，
		 * 如果AsyncTask的第三个泛型参数指定的是Void，就可以不返回任务执行结果。注意，在这个方法中是不可以进行UI操作，
		 * 否则有可能导致线程不安全。
		 */
		@Override
		protected String doInBackground(String... params) {
			// 封装到Map里方便传递参数
			Map<String, String> param = new HashMap<String, String>();
			// 添加会员ID
			param.put("M_ID", params[0]);
			// 添加通道ID
			param.put("C_ID", params[1]);

			// Posts M_ID and C_ID on the worker thread; the body becomes onPostExecute's argument.
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return str;
		}

		/**
		 * onPostExecute(Result result) 相当于Handler 处理UI的方式，在这里面可以使用在
		 * doInBackground 得到的结果处理操作UI。 此方法在主线程执行，任务执行的结果作为此方法的参数返回
		 * 
		 * 有必要的话你还可以重写以下三个方法，但是如果不是必须的话就不用写了
		 * 
		 * onProgressUpdate(Progress... values) 当在doInBackground(Params... params) 中调用了
		 * , publishProgress(Progress... values)时，此方法会被执行，直接将进度信息更新到UI组件上。 此方法在主线程执行，
		 * 用于显示任务执行的进度。
		 * 
		 * onPreExecute() 这里是最终用户调用Excute时的接口，当任务执行之前开始调用此方法
		 * ，可以在这里显示进度对话框
		 * 
		 * onCancelled() 用户调用取消时，要做的操作
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			JSONObject jsonObject;
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			try {
				// The "data" field is read as a string and parsed a second time. For example, a
				// Feilv of "0.6" is shown as "0.6元".
				String data = new JSONObject(result).getString("data");
				jsonObject = new JSONObject(data);
				Feilv = jsonObject.getString("Feilv") + "元";
				JieSuan = jsonObject.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = jsonObject.getString("Jiesuansx") + "元/笔";
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// After a JSONException these values are still null, which a TextView shows as empty
			// text; the dialog is closed either way.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			stopProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Nulling the field makes the next startdialog create a new dialog.
	 */
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
