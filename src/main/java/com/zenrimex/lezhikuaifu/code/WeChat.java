/*
 * Shows a payment entry screen for one channel. On creation it reads the merchant id from the
 * "login" preferences and the channel id from the launching intent's "c_id" extra. It posts both
 * on a background task to the channel-info service and fills three fee labels from the reply. Both
 * entry rows check the typed amount, store it under "num" in the "wechat" preferences and open the
 * next screen, which must read it from there. The progress dialog shown before the request is
 * dismissed in onPostExecute.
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

public class WeChat extends Activity implements View.OnClickListener
{
	/**
	 * Endpoint built from the configured domain; this service returns the rate and per-transaction
	 * settlement values shown on this screen.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
	
	private Button back;
	private RelativeLayout relativeLayout;
	/**
	 * Request code matched in onActivityResult; a result arrives only from a screen started for
	 * result with this code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String mCID;
	private EditText editText;
	private String number;
	
	private TextView mTvFeiLv, mTvJieSuan, mTvJieSuanShangXian;
	
	private MyProgressDialog dialog = null;//进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		
		setTitle();
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		
		// The same field is reused for both rows; only the listeners matter after this, so it ends
		// up holding the QR row.
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		
		editText = (EditText) findViewById(R.id.et_number);
		
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		
		// Must run after the labels are bound, since the task's callback writes into them.
		getBundleValue();
	}
	
	private void setTitle()
	{
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.we_chat_pay);
	}
	
	private void getBundleValue()
	{
		// Empty string when no login has been stored; it is still sent as the M_ID parameter.
		String MID = getSharedPreferences("login", 0).getString("M_ID", "");
		// getExtras() is called directly, so this screen must be started with an intent that
		// carries a c_id extra.
		mCID = getIntent().getExtras().getString("c_id");
		
		startdialog();//显示进度条
		
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(MID, mCID);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.home_head_back:
				finish();
				break;
			case R.id.rl_scan_code:
				// Empty text, text that Double.parseDouble rejects, or a value at or below zero
				// all show the same toast; for example "abc" fails parsing, "0" fails the range
				// check and "12.5" passes.
				number = editText.getText().toString();
				
				if (number.equals(""))
				{
					Common.normalToast(this, "输入金额有误");
					break;
				}
				else
				{
					double i;
					try
					{
						i = Double.parseDouble(number);
					}
					catch (NumberFormatException e)
					{
						Common.normalToast(this, "输入金额有误");
						// break leaves the switch here, so nothing is stored for an amount that
						// cannot be parsed.
						break;
					}
					if (i <= 0)
					{
						Common.normalToast(this, "输入金额有误");
					}
					else
					{
						// The raw text is saved, not the parsed double, so "012.50" is stored
						// exactly as typed.
						SharedPreferences spNumber = getSharedPreferences(
								"wechat", 0);
						SharedPreferences.Editor edNumber = spNumber.edit();
						edNumber.putString("num", number);
						edNumber.commit();
						
						Intent intent1 = new Intent(this, ScanWechat.class);
						startActivity(intent1);
						// This row closes the screen after launching the next one, while the QR
						// row below leaves it on the back stack.
						finish();
					}
				}
				break;
			case R.id.rl_qr_code:
				// Same checks and storage as the scan row; only the target screen and the missing
				// finish() differ.
				String number = editText.getText().toString();
				if (number.equals(""))
				{
					Common.normalToast(this, "输入金额有误");
					break;
				}
				else
				{
					double i;
					try
					{
						i = Double.parseDouble(number);
					}
					catch (NumberFormatException e)
					{
						Common.normalToast(this, "输入金额有误");
						break;
					}
					if (i <= 0)
					{
						Common.normalToast(this, "输入金额有误");
					}
					else
					{
						SharedPreferences spNumber = getSharedPreferences(
								"wechat", 0);
						SharedPreferences.Editor edNumber = spNumber.edit();
						edNumber.putString("num", number);
						edNumber.commit();
						
						Intent intent2 = new Intent(this, QrWechat.class);
						startActivity(intent2);
					}
				}
				break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case SCANNIN_GREQUEST_CODE:
				if (resultCode == RESULT_OK)
				{
					// The returned extras must carry the scanned text under "result", which is
					// then shown as a toast.
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					Common.normalToast(WeChat.this, scanResult);
				}
				break;
		}
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Runs off the UI thread; params must hold the merchant id and then the channel id, in
			// that order.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			String response = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			Log.e("result=", result);
			
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				// The reply wraps the payload as a string under "data", so it is parsed a second
				// time; for example, a data object with Feilv 0.6 becomes the label text "0.6元".
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				
				Feilv = jsonObject1.getString("Feilv") + "元";
				JieSuan = jsonObject1.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = jsonObject1.getString("Jiesuansx") + "元/笔";
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			
			// On a parse failure all three strings stay null, so the labels are cleared before the
			// dialog is hidden.
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			
			stopProgressDialog();//加载完成,隐藏进度条
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// 任务执行的进度，如用等待框时可不用
		}
		
		@Override
		protected void onPreExecute()
		{
			// 在doInBackground前调用，工作在UI线程
		}
	}
	
	public void startdialog()
	{
		// Creates the dialog lazily; stopProgressDialog nulls the field, so each load after a stop
		// builds a new dialog.
		if (dialog == null)
		{
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	
	private void stopProgressDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
}
