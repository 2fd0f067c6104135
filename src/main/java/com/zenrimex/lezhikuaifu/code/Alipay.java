/*
 * Shows one Alipay channel's fee rate, settlement fee and settlement cap, fetched from
 * getChannelInfo with the logged-in member ID and the c_id extra passed in the Intent. onCreate
 * starts the request through getBundleValue on a background task while a progress dialog is shown,
 * and onPostExecute fills the three labels and then dismisses the dialog. A tap on the scan or QR
 * row checks that the typed amount is a number above zero, saves it as text under "num" in the
 * "alipay" preferences, and opens ScanAlipay or QrAlipay.
 */
package com.zenrimex.lezhikuaifu.code;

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

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Alipay extends Activity implements View.OnClickListener {
	/*------------------------------网络请求参数---------------------------------*/
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";//网络接口
	private String mCID;	//充值渠道ID
	private String number;
	private Button back;//返回项
	private TextView mTvFeiLv;//费率
	private TextView mTvJieSuan;//结算
	private TextView mTvJieSuanShangXian;//结算上限
	private RelativeLayout relativeLayout;//条目布局
	private EditText editText;
	private MyProgressDialog dialog = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		setTitle();
		//获取各种控件
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		// The same field is reused for both rows, so after onCreate it refers to the QR row; each
		// row still keeps its own listener.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);//扫码
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);//二维码
		relativeLayout.setOnClickListener(this);
		//获取输入框文本
		editText = (EditText) findViewById(R.id.et_number);
		//获取TextView控件
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);

		getBundleValue();
	}

	private void setTitle(){
		//获得窗口标题，控件本身
		TextView customTitle=(TextView) findViewById(R.id.home_head_title);
		customTitle.setText(R.string.a_li_pay);
	}

	/**
	 *	获取Intent中传过来的值
	 */
	private void getBundleValue(){
		String MID = getSharedPreferences("login", MODE_PRIVATE).getString("M_ID", "");
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the Intent carries no extras, so callers must start this
		// screen with a c_id extra.
		mCID = bundle.getString("c_id");
		// The dialog shown here is dismissed only at the end of onPostExecute.
		startdialog();
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(MID,mCID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_head_back:
				this.finish();
				break;
			case R.id.rl_scan_code://扫码
				// Example: "12.5" parses to 12.5 and passes. "abc" throws and is treated as 0, and
				// "0" and "-3" also fail the check, so all three show the same toast. The typed
				// text, not the parsed double, is what gets saved.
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
					} else {
						SharedPreferences spNumber = getSharedPreferences(
								"alipay", MODE_PRIVATE);
						SharedPreferences.Editor editor = spNumber.edit();
						editor.putString("num", number);
						// commit writes synchronously, so the amount is stored before ScanAlipay
						// starts and reads it.
						editor.commit();
						startActivity(new Intent(this, ScanAlipay.class));
						// The scan path closes this screen, while the QR path below leaves it on
						// the back stack.
						finish();
					}
				}
				break;
			case R.id.rl_qr_code://二维码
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
					} else {
						SharedPreferences spNumber = getSharedPreferences(
								"alipay", MODE_PRIVATE);
						SharedPreferences.Editor editor = spNumber.edit();
						editor.putString("num", number);
						editor.commit();
						startActivity(new Intent(this, QrAlipay.class));
					}
				}
				break;
			default:
				break;
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
		//后台任务开始之前被调用
			
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID",params[0]);
			param.put("C_ID",params[1]);
			String str = Common.submitPostData(param,"utf-8",SERVICE_URL);
			return str;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=",result);
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The value under "data" is read as a string and parsed again into its own object
				// holding Feilv, Jiesuanfee and Jiesuansx.
				String data  = jsonObject.getString("data");
				JSONObject jsonObject1= new JSONObject(data);
				// Example: a Feilv of "0.6" is shown as "0.6元", and a Jiesuanfee of "2" as "2元/笔".
				Feilv = jsonObject1.getString("Feilv") +"元";
				JieSuan = jsonObject1.getString("Jiesuanfee") +"元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx")+"元/笔";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed, any label whose string had not yet been built is set to null.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);

			stopProgressDialog();

		}

	}

	public void startdialog()
	{
		if (dialog == null)
		{
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	/**
	 * 停止ProgressDialog
	 * @param 无
	 * @return void
	 */
	private void stopProgressDialog()
	{
		// Clearing the field lets startdialog build a new dialog on its next call.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

}
