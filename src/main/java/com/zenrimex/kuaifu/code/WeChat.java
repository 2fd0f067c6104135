/*
 * Shows a payment screen whose fee figures come from the server and whose amount is checked before
 * moving on. On creation it reads the merchant id from the "login" preferences and a channel id
 * from the launching intent, then shows a progress dialog. It posts both ids to the getChannelInfo
 * service on a background task, and the reply's nested "data" object fills three text views before
 * the dialog closes. Two clickable rows check the typed amount and reject empty, unparsable or
 * non-positive text with a toast. Otherwise they save the raw text under "num" in the "wechat"
 * preferences and start ScanWechat, which also finishes this screen, or QrWechat.
 */
package com.zenrimex.kuaifu.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChat extends Activity implements OnClickListener{

	private Button back;
	private EditText editText;
	private RelativeLayout relativeLayout;
	/**
	 * Only the scan-row branch writes this field; the QR branch declares a local with the same
	 * name.
	 */
	private String number;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	private String mCID;
	private MyProgressDialog dialog = null;
	/**
	 * Built once when the class loads, from config.domain; ChannelActivity uses the same endpoint
	 * as SERVICE_URL1.
	 */
	static final String SERVICE_URL=("http://"+config.domain+"/mclient/services.asmx/getChannelInfo");	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wechat);
		
		setTitle();
		
		back = (Button)findViewById(R.id.home_head_back);
		back.setOnClickListener(this);	
		
		// The same field is reused for both rows; each row keeps its listener because the listener
		// is set before the field is reassigned.
		relativeLayout = (RelativeLayout)findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		
		relativeLayout = (RelativeLayout)findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		
		editText = (EditText)findViewById(R.id.et_number);
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		// Must run after the three text views are looked up, since the task's onPostExecute writes
		// into them.
		getBundleValue();
	}

	private void setTitle() {
		TextView textView = (TextView)findViewById(R.id.home_head_title);
		textView.setText(R.string.we_chat_pay);		
	}
	
	/**
	 * Requires the launching intent to carry extras; getExtras returns null when there are none.
	 */
	private void getBundleValue() {
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		String MID = sharedPreferences.getString("M_ID", "");
		Bundle cBundle = this.getIntent().getExtras();
		mCID = cBundle.getString("c_id");
		// The dialog is shown before the task starts, and onPostExecute dismisses it.
		startdialog();
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		// The parameter order matters: index 0 is the merchant id and index 1 the channel id, as
		// doInBackground reads them.
		asyncTask.execute(new String[] { MID,mCID });
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			// Runs on a worker thread; the returned string is handed to onPostExecute on the UI
			// thread.
			String result = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result=", result);
			String Feilv = null;
			String JieSuan = null;
			String JieSuanShangXian = null;
			// Expects a JSON object whose "data" value holds another JSON object; for example a
			// Feilv value of "0.6" is shown as "0.6" plus the fixed suffix.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				
				JSONObject jsonObject1 = new JSONObject(data);
				Feilv = jsonObject1.getString("Feilv")+"\u5143";//费率
				
				JieSuan = jsonObject1.getString("Jiesuanfee")+"\u5143/\u7b14";//结算费
				
				JieSuanShangXian = jsonObject1.getString("Jiesuansx")+"\u5143/\u7b14";//结算上限
				
			} catch (JSONException e) {
				// On a parse failure, any strings not yet assigned stay null, so some views can
				// end up filled and others cleared.
				e.printStackTrace();
			}
			mTvFeiLv.setText(Feilv);	
			mTvJieSuan.setText(JieSuan);
			mTvJieSuanShangXian.setText(JieSuanShangXian);
			// The reference is cleared so that the next startdialog call builds a fresh dialog.
			stopProgressDialog();
			
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_head_back:
			finish();			
			break;
		case R.id.rl_scan_code:
			number = editText.getText().toString();
			// Empty text is rejected before parsing, and unparsable text is mapped to 0 so it hits
			// the same non-positive check; "abc" gets a toast, while "12.5" is saved.
			if(number.equals("")){
				Common.normalToast(this, "\u8f93\u5165\u91d1\u989d\u6709\u8bef");
			}else{
				double num;
				try {
					num = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					num = 0;
				}
				// Zero and negative amounts are both rejected.
				if(num <= 0){
					Common.normalToast(this, "\u8f93\u5165\u91d1\u989d\u6709\u8bef");
				}else{
					SharedPreferences sharedPreferences = getSharedPreferences("wechat", Context.MODE_PRIVATE);
					
					//步骤2： 实例化SharedPreferences.Editor对象
					SharedPreferences.Editor editor = sharedPreferences.edit();
					//步骤3：将获取过来的值放入文件
					editor.putString("num", number);
					//步骤4：提交
					editor.commit(); 
					// The typed string itself is stored, not the parsed number, so "012" is saved
					// as "012".
					Intent intent = new Intent(this,ScanWechat.class);
					startActivity(intent);
					// Only the scan path finishes this screen; the QR path leaves it on the back
					// stack.
					finish();
				}
			}
			break;
		case R.id.rl_qr_code:
			String number = editText.getText().toString();
			if(number.equals("")){
				Common.normalToast(this, "\u8f93\u5165\u91d1\u989d\u6709\u8bef");
			}else{
				double num;
				try {
					num = Double.parseDouble(number);
				} catch (NumberFormatException e) {
					num = 0;
				}
				if(num <= 0){
					Common.normalToast(this, "\u8f93\u5165\u91d1\u989d\u6709\u8bef");
				}else{
					SharedPreferences sharedPreferences = getSharedPreferences("wechat", Context.MODE_PRIVATE);
					
					//步骤2： 实例化SharedPreferences.Editor对象
					SharedPreferences.Editor editor = sharedPreferences.edit();
					//步骤3：将获取过来的值放入文件
					editor.putString("num", number);
					//步骤4：提交
					editor.commit(); 
					Intent intent = new Intent(this,QrWechat.class);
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
	    // Only request code 1 is handled, and only when the result is RESULT_OK.
	    switch (requestCode) {
	        case SCANNIN_GREQUEST_CODE:
	            if(resultCode == RESULT_OK){
	                    //显示扫描到的内容
	            	Bundle bundle = data.getExtras();
	            	String result = bundle.getString("result");
	                Common.normalToast(this, result);
	            }
	            break;
	    }  
	}
	/**
	 * Reuses the existing dialog if it has not been dismissed yet.
	 */
	public void startdialog() {
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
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
