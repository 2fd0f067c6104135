/*
 * Collects an amount for a payment and shows the fee and settlement figures for one channel.
 * onCreate wires the views and then calls getBundleValue. That method reads the merchant id from
 * the "login" preferences and the channel id from the launching intent, shows the progress dialog
 * and starts ProgressBarAsyncTask. The task's onPostExecute fills the three text views and
 * dismisses the dialog. Either pay row checks the typed amount, stores it under "num" in the
 * "wechat" preferences and opens the scan or QR screen.
 */
package com.zenrimex.zhangguanzhifu.code;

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

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChat extends Activity implements View.OnClickListener{
	
	/**
	 * Posts to the same getChannelInfo endpoint that ChannelActivity uses for its fee fields; the
	 * host comes from config.domain.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
	
	/**
	 * Request code that onActivityResult answers by toasting the returned "result" extra.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
    private Button back;
    /**
     * Assigned once per row in onCreate; each row gets its listener before the reassignment, so
     * the field ends up holding the QR row.
     */
    private RelativeLayout relativeLayout;
    private EditText editText;
    /**
     * Last amount text read by the scan-code branch; the QR branch uses a local of the same name
     * instead.
     */
    private String number;
    
    private TextView mTvFeiLv, mTvJieSuan, mTvJieSuanShangXian;
    
    /**
     * Channel id taken from the intent's "c_id" extra and sent to the server as C_ID.
     */
    private String mCID;
    
    private MyProgressDialog dialog = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		setTitle();
		
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		
		editText= (EditText) findViewById(R.id.et_number);
		
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		
		
		// Must come after the findViewById calls above, because the task's onPostExecute writes
		// into the three text views.
		getBundleValue();
		
	}
	
	private void setTitle(){
        TextView title = (TextView)findViewById(R.id.home_head_title);
        title.setText(R.string.we_chat_pay);
    }
	
	/**
	 * Requires the launching intent to carry extras with "c_id", since getExtras() is dereferenced
	 * directly; M_ID falls back to an empty string and is still sent.
	 */
	private void getBundleValue(){
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		String MID = sp.getString("M_ID", ""); 
		
		mCID = this.getIntent().getExtras().getString("c_id");
		
		// Shown before the task starts so it covers the whole request; onPostExecute dismisses it.
		startdialog();
		
		ProgressBarAsyncTask task = new ProgressBarAsyncTask();
		task.execute(MID, mCID);
	}
	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_scan_code:
			// Empty text, text Double.parseDouble rejects (mapped to 0) and any value <= 0 all get
			// the same toast; e.g. "12.5" passes, "abc" and "-3" do not.
			number = editText.getText().toString();
			if(number.equals("")){
				Common.normalToast(WeChat.this, "输入金额有误");
			}else{
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(WeChat.this, "输入金额有误");
				}else{
					SharedPreferences sp = getSharedPreferences("wechat", 0);
			        SharedPreferences.Editor editor = sp.edit();
			        // Stores the raw typed text, not the parsed double, so "012.50" is kept as
			        // typed; commit() writes synchronously before the next screen starts.
			        editor.putString("num",number);
			        editor.commit();
			        
					startActivity(new Intent(this,ScanWechat.class));
					// This screen closes after opening the scan screen, whereas the QR branch
					// below leaves it on the back stack.
					finish();
				}
			}
			break;
		case R.id.rl_qr_code:
			// Shadows the number field, which this branch leaves unchanged.
			String number = editText.getText().toString();
			if(number.equals("")){
				Common.normalToast(WeChat.this, "输入金额有误");
			}else{
				double i;
				try {
					i = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					i = 0;
				}
				if (i <= 0) {
					Common.normalToast(WeChat.this, "输入金额有误");
				}else{
					SharedPreferences sp = getSharedPreferences("wechat", 0);
			        SharedPreferences.Editor editor = sp.edit();
					editor.putString("num",number);
			        editor.commit();
					startActivity(new Intent(this, QrWechat.class));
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
		
		/** 二维码 */
		switch (requestCode) {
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
	 * Creates the dialog lazily and reuses it until stopProgressDialog clears the reference, so
	 * repeated calls show a single instance.
	 */
	public void startdialog() {// 加载的进度条
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}

	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Dropping the reference makes the next startdialog build a fresh dialog.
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
			
			String responseData = Common.submitPostData(param, "utf-8", SERVICE_URL);
			
			return responseData;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			
			String Feilv = null, JieSuan = null, JieSuanShangXian = null;
			
			try {
				JSONObject json = new JSONObject(result);
				String data = json.getString("data");
				
				JSONObject json1 = new JSONObject(data);
				
				Feilv = json1.getString("Feilv") + "元";
				JieSuan = json1.getString("Jiesuanfee") + "元/笔";
				JieSuanShangXian = json1.getString("Jiesuansx") + "元/笔";
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mTvFeiLv.setText(Feilv);
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			
			stopProgressDialog();
			
		}
	}

}
