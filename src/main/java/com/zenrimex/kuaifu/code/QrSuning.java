/*
 * Shows a payment QR code for the amount saved under the "num" key of the "suning" preferences,
 * and lets the user check whether it was paid. onCreate reads the merchant id from the "login"
 * preferences, shows the amount, opens the progress dialog and starts ProgressBarAsyncTask, which
 * posts both values to the QR-code service off the main thread. On success that task draws the
 * returned qrcodestr as a QR bitmap and closes the dialog. Only then does it wire the confirm
 * button to ProgressBarAsyncTask1, which posts the returned querystr to the query service and
 * shows the answer in a toast. Both tasks share the activity's one progressDialog through
 * startProgressDialog and stopProgressDialog.
 */
package com.zenrimex.kuaifu.code;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrSuning extends Activity {
	private ImageView imageView;
	private  TextView  textView;
	/**
	 * Created lazily and set back to null when dismissed, so the next startProgressDialog builds a
	 * fresh one.
	 */
	private MyProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_suning);
		setTitle();
		// The dialog opens before the request starts, and each branch of
		// ProgressBarAsyncTask.onPostExecute closes it.
		startProgressDialog();
		SharedPreferences sh = getSharedPreferences("login", MODE_PRIVATE);
		String M_ID = sh.getString("M_ID","");
		imageView =(ImageView)findViewById(R.id.img_qr_code);
		SharedPreferences sharepreferences = this.getSharedPreferences("suning", Context.MODE_PRIVATE);
		// An absent key yields an empty string, which is shown and sent as the amount unchanged.
		String number= sharepreferences.getString("num","").toString();
		textView=(TextView) findViewById(R.id.tv_number);
		textView.setText(number);
		ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask(imageView);
		// The argument order, merchant id then amount, must match params[0] and params[1] in
		// doInBackground.
		asyncTask.execute(M_ID,number);
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void setTitle(){
		TextView title = (TextView) findViewById(R.id.home_head_title);
		title.setText(R.string.suning_pay);
	}
		/**
		 * Reuses an open dialog if there is one, otherwise creates it with the loading message;
		 * the confirm button's listener calls it again.
		 */
		public void startProgressDialog(){
			if (progressDialog == null){
				progressDialog = MyProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中...");
			}
			progressDialog.show();
		}
		
		private void stopProgressDialog(){
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}	
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
    	private ImageView imageView;
    
    			
        public ProgressBarAsyncTask(ImageView imageView){
        	  this.imageView=imageView;
        }
    	@Override
    	protected String doInBackground(String... params) {	
    		Map<String,String> param = new HashMap<String,String>();
    		param.put("M_ID",params[0]);
    		param.put("Amount",params[1]);
    		return Common.submitPostData(param, "utf-8",
        			"http://" + config.domain + "/mclient/services.asmx/SuningQRCode");
    	}
    	@Override
    	protected void onPostExecute(String result) {  
    		JSONObject jsonObject;
    		try {
    	   jsonObject = new JSONObject(result);
    	   
    	   // The string "0" in iserror means success; any other value takes the errmsg branch. The
    	   // data field is itself a JSON string, so it is parsed a second time.
    	   if (jsonObject.getString("iserror").equals("0")) {
	    	   String	data = jsonObject.getString("data");
	  
			JSONObject jsonObject1 = new JSONObject(data);
			String qrcodestr=jsonObject1.getString("qrcodestr");
			// Declared final so the click listener below can capture it for the later status
			// query.
			final String  querystr=jsonObject1.getString("querystr");
			Bitmap mBitmap = null;
			try {
				// Encodes qrcodestr as a 400-pixel square QR image; if encoding throws, mBitmap
				// stays null and the image view is cleared.
				mBitmap = EncodingHandler.createQRCode(qrcodestr, 400);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			imageView.setImageBitmap(mBitmap);
			stopProgressDialog();
			// The confirm button queries whether the order shown in the QR code was paid
			findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startProgressDialog();
					SharedPreferences sh = getSharedPreferences("login", MODE_PRIVATE);
					String M_ID = sh.getString("M_ID","");
					ProgressBarAsyncTask1 asyncTask=new ProgressBarAsyncTask1(textView);
					asyncTask.execute(M_ID,querystr);					
				}
			});
			
    	   }else{
    		   String errmsg=jsonObject.getString("errmsg");
    		   stopProgressDialog();
    		   Common.normalToast(QrSuning.this, errmsg);
    	   }
    	   
		} catch (JSONException e) {
			
			// A missing key or a malformed body lands here, which closes the dialog and shows a
			// generic load-failure toast.
			e.printStackTrace();
			stopProgressDialog();
			Common.normalToast(QrSuning.this, "加载失败");
		}     
    	}   
    }
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
    	private TextView textView;
        public ProgressBarAsyncTask1(TextView textView){
        	this.textView=textView;
        }
    	@Override
    	protected String doInBackground(String... params) {	
    		Map<String,String> param = new HashMap<String,String>();
    		param.put("M_ID",params[0]);
    		param.put("querystr",params[1]);
    		return Common.submitPostData(param, "utf-8",
        			"http://" + config.domain + "/mclient/services.asmx/SuningQuery");
    	}
    	@Override
    	protected void onPostExecute(String result) {  
    		JSONObject jsonObject;
    		try {
    	    jsonObject = new JSONObject(result);
			String iserror = jsonObject.getString("iserror");
			String errmsg = jsonObject.getString("errmsg");
			// The dialog closes before the branch, so both outcomes hide it; "0" means paid, and
			// any other value shows the server's errmsg.
			stopProgressDialog();
			if (iserror.equals("0")) {
					Common.normalToast(QrSuning.this, "订单已支付");
				} else {
					Common.normalToast(QrSuning.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				Common.normalToast(QrSuning.this, "查询失败");
			}
    	}   
    }
}
