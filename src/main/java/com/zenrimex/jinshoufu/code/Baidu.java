/*
 * Shows the fee rate and settlement terms of the channel given by the c_id extra, fetched from
 * getChannelInfo with the stored M_ID on a background task. A progress dialog stays up until the
 * response fills the three labels. The scan and QR rows each check that the typed amount parses
 * above zero, store the text under "num" in the "baidu" preferences, and start ScanBaidu or
 * QrBaidu. Scan results returned under request code 1 are shown as a toast.
 */
package com.zenrimex.jinshoufu.code;

import android.app.Activity;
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

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Baidu extends Activity implements OnClickListener{

	private Button back;
	private RelativeLayout relativeLayout;
	private EditText editText;
	private String number;
	private MyProgressDialog dialog = null;
	/**
	 * Read once in getBundleValue and passed to the task as its second parameter.
	 */
	private String mCID;
	private TextView mTvFeiLv;
	private TextView mTvJieSuan;
	private TextView mTvJieSuanShangXian;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
	
	/**
	 * Matched in onActivityResult to pick out scan results; other request codes fall through the
	 * switch unhandled.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu);
		setTitle();
		back=(Button)findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		relativeLayout=(RelativeLayout)findViewById(R.id.rl_scan_code);
		relativeLayout.setOnClickListener(this);
		// The same field first holds the scan row and then the QR row; both keep this activity as
		// their click listener.
		relativeLayout=(RelativeLayout)findViewById(R.id.rl_qr_code);
		relativeLayout.setOnClickListener(this);
		editText=(EditText)findViewById(R.id.et_number);
		
		mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
		mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
		mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
		 //加载费率和限额
		getBundleValue();
	}

	private void setTitle() {
		TextView textView = (TextView) findViewById(R.id.home_head_title);
		textView.setText(R.string.baidu_pay);
	}
	
	private void getBundleValue(){
		 /* 获取用户ID */
        SharedPreferences userInfo =getSharedPreferences("login", MODE_PRIVATE);
        String MID= userInfo.getString("M_ID", "");
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // The launching intent must carry extras; with none, getExtras returns null and this line
        // throws before the dialog or task starts.
        mCID=bundle.getString("c_id");
         
        // The dialog is dismissed at the end of onPostExecute on both the success and the
        // JSONException path.
        startdialog();
        ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask(); //新建progressbarasynctask对象  
        asyncTask.execute(MID,mCID); //执行异步任务  
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_scan_code:
			number=editText.getText().toString();
			// Empty text is rejected before parsing. A parse failure is mapped to 0 so it shares
			// the ≤ 0 rejection: "0" and "x" show the toast, "8.8" proceeds.
			if(number.equals("")){
				Common.normalToast(this, "输入金额有误");
			}else{
				double i;
				try{
					i=Double.parseDouble(number);
				}catch(NumberFormatException e){
					i=0;
				}
				if(i<=0){
					Common.normalToast(this, "输入金额有误");
				}else{
					SharedPreferences spNumber=getSharedPreferences("baidu", MODE_PRIVATE);
					SharedPreferences.Editor editor=spNumber.edit();
					// Saves the raw typed string rather than the parsed number. commit finishes
					// the write before ScanBaidu is started.
					editor.putString("num", number);
					editor.commit();
					startActivity(new Intent(this,ScanBaidu.class));
					// Only the scan path finishes this screen; the QR path keeps it on the back
					// stack.
					finish();
				}
			}
			break;
		case R.id.rl_qr_code:
			// This local number hides the field, so the QR path leaves the field holding whatever
			// the scan path last stored.
			String number=editText.getText().toString();
			if(number.equals("")){
				Common.normalToast(this, "输入金额有误");
			}else{
				double i;
				try{
					i=Double.parseDouble(number);
				}catch(NumberFormatException e){
					i=0;
				}
				if(i<=0){
					Common.normalToast(this, "输入金额有误");
				}else{				
					SharedPreferences spNumber=getSharedPreferences("baidu", MODE_PRIVATE);
					SharedPreferences.Editor editor=spNumber.edit();
					editor.putString("num", number);
					editor.commit();
					startActivity(new Intent(this,QrBaidu.class));
				}				
			}
			break;
		}
	}

	/**
	 * 处理扫码结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Any other result code, such as a cancelled scan, is ignored. On RESULT_OK the
			// intent's result extra is shown as it was returned.
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				//显示扫描到的内容
				Common.normalToast(Baidu.this, result);
			}
			break;
		}
	}
	
	 /**
	  * Reuses the existing dialog if one is set; stopProgressDialog nulls the field, so the next
	  * call creates a new one.
	  */
	 public void startdialog() {
		 if (dialog == null){
			 dialog = MyProgressDialog.createDialog(Baidu.this);
			 dialog.setMessage("正在加载中...");
		 }
		 dialog.show();
	 }

	 private void stopProgressDialog() {
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
	 
	//新建progressbarasynctask类  3个参数：params为传进的参数，progress为更新进度，结果  
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {  

       @Override  
	   protected String doInBackground(String... params) {  
	    	// Parameter order comes from execute(MID, mCID) in getBundleValue; the keys are the
	    	// form field names the service reads.
	    	Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID",params[0]);
			param.put("C_ID", params[1]);
			
			String strResult = null;
			// Blocking POST on the worker thread; the response text is handed unchanged to
			// onPostExecute on the UI thread.
			strResult = Common.submitPostData(param, "utf-8",SERVICE_URL);
	        
	        return strResult;
	   }  

       @Override  
	   protected void onPreExecute() {  
	   }  

         @Override  
	   protected void onProgressUpdate(Integer... values) {  
	   }  

       @Override  
	   protected void onPostExecute(String result) {  
           Log.e("result=", result);
           String Feilv = null;
           String JieSuan = null;
           String JieSuanShangXian = null;
           try {
               JSONObject jsonObject = new JSONObject(result);
               String data = jsonObject.getString("data");

               // The data value is parsed a second time as its own object; a missing Feilv,
               // Jiesuanfee or Jiesuansx key throws, leaving all three labels unfilled. Feilv
               // "0.6" becomes "0.6元" and Jiesuanfee "3" becomes "3元/笔".
               JSONObject jsonObject1 = new JSONObject(data);
   				
               Feilv = jsonObject1.getString("Feilv") + "元";
               JieSuan = jsonObject1.getString("Jiesuanfee") + "元/笔";
               JieSuanShangXian = jsonObject1.getString("Jiesuansx") + "元/笔";

           }catch (JSONException e1) {
				e1.printStackTrace();
		   }
           // These run after the try, so they also run after a JSONException, with whichever
           // strings were built before it.
           mTvFeiLv.setText(Feilv);
           mTvJieSuan.setText(JieSuan);
           mTvJieSuanShangXian.setText(JieSuanShangXian);
	       //对任务执行的结果进行显示
	       stopProgressDialog();
	   }     
	 }//asynctask类 
}
