/*
 * Runs a settlement screen in three network steps. onCreate sends M_ID to payPwdIsInit through
 * ProgressBarAsyncTask1. If iserror is "0", it wires the header and button and starts
 * ViewAsyncTask, which loads amounts from getJiesuanNew into four text views. Any other value
 * stores "set" under set_or_re and shows a dialog that leads to CheckPhone. Pressing the order
 * button reads the pay-password field and, if it is non-empty, runs ProgressBarAsyncTask against
 * JiesuanNew. After that post returns, the task disables the button, and ThreadShow with handler
 * re-enables it three seconds later. All tasks share one progress dialog.
 */
package com.zenrimex.jinshoufu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.config;
import com.zenrimex.jinshoufu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算界面
 * 
 */
public class SettleActivity extends Activity implements OnClickListener {
	public static String TAG = "msg";
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/JiesuanNew";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/getJiesuanNew";
	static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/payPwdIsInit";
	/**
	 * Written by checkPwdIsNull and then sent by pay, so checkPwdIsNull must run before the task
	 * starts.
	 */
	private String paypwd;
	private Button mMakeOrderBtn;
	private MyProgressDialog progressDialog = null;
	private String s;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_settle);
		
		SharedPreferences preferences1 = getSharedPreferences("login", Context.MODE_PRIVATE);
		String M_ID = preferences1.getString("M_ID", "");
		
		// The views are not wired here; initView and initSettleData run only after the
		// pay-password check returns "0", so until then the order button has no listener.
		ProgressBarAsyncTask1 progressBarAsyncTask1 = new ProgressBarAsyncTask1();
		progressBarAsyncTask1.execute(M_ID);
		
	}

	/**
	 * 初始化直接控件
	 */
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_settle));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		mMakeOrderBtn = (Button) findViewById(R.id.make_order_btn);
		mMakeOrderBtn.setOnClickListener(this);
	}

	private void initSettleData() {
		TextView tvShoukuan = (TextView) findViewById(R.id.txt_shoukuan);
		TextView tvJiesuanjine = (TextView) findViewById(R.id.txt_jiesuanjine);
		TextView tvDanfee = (TextView) findViewById(R.id.txt_danfee);
		TextView tvSumfee = (TextView) findViewById(R.id.txt_sumfee);
		
		SharedPreferences preferences = getSharedPreferences("channel", Context.MODE_PRIVATE);
		String C_ID = preferences.getString("C_ID", "");
		SharedPreferences preferences1 = getSharedPreferences("login", Context.MODE_PRIVATE);
		String M_ID = preferences1.getString("M_ID", "");
		
		// The text views are handed to the task so that onPostExecute can fill them on the UI
		// thread.
		ViewAsyncTask viewAsyncTask = new ViewAsyncTask(tvShoukuan,tvDanfee,tvSumfee,tvJiesuanjine);
		viewAsyncTask.execute(M_ID);
	}
	
	public class ViewAsyncTask extends AsyncTask<String, Integer, String>{
		private TextView tvShoukuan;
		private TextView tvDanfee;
		private TextView tvSumfee;
		private TextView tvJiesuanjine;
		
		public ViewAsyncTask(TextView tvShoukuan,TextView tvDanfee,TextView tvSumfee,TextView tvJiesuanjine){
			this.tvShoukuan = tvShoukuan;
			this.tvDanfee = tvDanfee;
			this.tvSumfee = tvSumfee;
			this.tvJiesuanjine = tvJiesuanjine;
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String result = Common.submitPostData(map,"utf-8", SERVICE_URL1);
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			// ProgressBarAsyncTask1 leaves its dialog open on success, so this call reuses that
			// dialog and this task's onPostExecute is what dismisses it.
			startProgressDialog();
		}
		
		@Override
		protected void onPostExecute(String result) {
			String shoukuan;
			String jiesuanjine;
			String danfee;
			String sumfee;
			stopProgressDialog();
			try {
				JSONObject resultjsonObject = new JSONObject(result);
				// The amounts sit in an object under "data"; getString returns it as text, which
				// is then parsed a second time.
				String data = resultjsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				shoukuan = jsonObject1.getString("shoukuan");
				jiesuanjine = jsonObject1.getString("jiesuanjine");
				danfee = jsonObject1.getString("danfee");
				sumfee = jsonObject1.getString("sumfee");
				
				// Each value gets a unit suffix; for example, danfee "2" is shown as "2元/笔".
				tvShoukuan.setText(shoukuan+"元");
				tvDanfee.setText(danfee+"元/笔");
				tvSumfee.setText(sumfee+"元");
				tvJiesuanjine.setText(jiesuanjine+"元");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回键
	 */
	private class btnBackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the order button is dispatched here; the back button has its own listener.
		switch (v.getId()) {
		case R.id.make_order_btn:
			pay();
			break;
		}
	}

	public void pay() {
		EditText editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
		SharedPreferences preferences1 = getSharedPreferences("login", Context.MODE_PRIVATE);
		final String M_ID = preferences1.getString("M_ID", "");
		editText = (EditText) findViewById(R.id.et_paypwd);
		// checkPwdIsNull also stores the field text in paypwd, and the next line sends that value.
		if(!checkPwdIsNull(editText)){
			ProgressBarAsyncTask progressTaskTask = new ProgressBarAsyncTask();
			progressTaskTask.execute(M_ID, paypwd);
		}
	}
	
	private boolean checkPwdIsNull(EditText editText){
		boolean isNull = false;
		paypwd = editText.getText().toString();
		// Only an exact empty string blocks the request; text made only of spaces is sent.
		if (paypwd.equals("")) {
			ToastUtils.showMessage(R.string.pay_pwd);
			isNull = true;
		}
		return isNull;
	}
	
	/**
	 * 下单按钮点击后不可用
	 */
	private void setMakeOrderBtnClickable() {
		// Blocks repeat taps until ThreadShow posts message 1 three seconds later.
		mMakeOrderBtn.setClickable(false);
		new Thread(new ThreadShow()).start();
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{
    	
    	@Override
    	protected void onPreExecute() {
    		startProgressDialog();
    	}

    	@Override
    	protected String doInBackground(String... params) {
    		Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("payPwd", params[1]);
    		String result = Common.submitPostData(map,"utf-8", SERVICE_URL);
    		setMakeOrderBtnClickable();
    		return result;
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		stopProgressDialog();
    		try {
				JSONObject resultjsonObject = new JSONObject(result);
				String iserror = resultjsonObject.getString("iserror");
				String errmsg = resultjsonObject.getString("errmsg");
				
				// Only "0" and "1" are handled, so any other iserror value leaves the screen
				// unchanged with no toast. On "0", data holds the text shown before the screen
				// closes.
				if(iserror.equals("0")){
					String data = resultjsonObject.getString("data");
					Common.normalToast(SettleActivity.this, data);
					finish();
				}else if(iserror.equals("1")){
					ToastUtils.showMessage(errmsg);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
				// The request may have finished even when the reply cannot be parsed, so the user
				// is pointed to the settlement records rather than told it failed.
				ToastUtils.showMessage("结算结果未知，请查看结算记录");
			}
    		
    	}
    	
    }
	
	
	/**
	 * 3秒后恢复下单按钮可用
	 * 
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			// When sleep succeeds the loop body runs once, because return follows the send. If
			// sleep is interrupted, the exception is logged and the three-second wait starts over.
			while (true) {
				try {
					Thread.sleep(3000);

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					return;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and can
	 * change the button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mMakeOrderBtn.setClickable(true);
			}
		}
	};
	
	/**
	 * Reuses an existing dialog, so tasks started back to back share one dialog, and the first
	 * stopProgressDialog dismisses it for all of them.
	 */
	public void startProgressDialog(){
        if (progressDialog == null){
        	progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }
	private void stopProgressDialog(){
        // Clearing the field lets the next startProgressDialog build a fresh dialog.
        if (progressDialog != null){
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    }
	
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String>{
    	
    	@Override
    	protected void onPreExecute() {
    		startProgressDialog();
    	}

    	@Override
    	protected String doInBackground(String... params) {
    		Map<String, String> map = new HashMap<String, String>();
    			map.put("M_ID", params[0]);
	    		String result = Common.submitPostData(map,"utf-8", SERVICE_URL2);
	    		return result;
	    	}
	    	
	    	@Override
	    	protected void onPostExecute(String result) {
	    		try {
					JSONObject jsonObject = new JSONObject(result);
					
					String iserror = jsonObject.getString("iserror");
					String errmsg = jsonObject.getString("errmsg");
					
					// The dialog stays open here; ViewAsyncTask, started by initSettleData,
					// dismisses it.
					if (iserror.equals("0")) {
						initView();
						initSettleData();
						
					} else{
						stopProgressDialog();
						SharedPreferences preferences = getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);  
						SharedPreferences.Editor editor = preferences.edit();  
						// Saves "set" under set_or_re in the SET_OR_RE preferences before
						// CheckPhone opens; commit writes synchronously.
						editor.putString("set_or_re", "set");
						editor.commit();
						
						// The alert offers only a positive button; choosing it opens CheckPhone
						// and closes this screen.
						new AlertDialog.Builder(SettleActivity.this).setTitle("温馨提示").setMessage(errmsg+"，请先设置支付密码").setPositiveButton("去设置", new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int which) {  
			            	startActivity(new Intent(SettleActivity.this, CheckPhone.class));
							finish();
			            }  
			        }).show();

					}
				} catch (JSONException e) {
					// A reply that cannot be parsed closes the screen after a toast, since its
					// views were never wired.
					stopProgressDialog();
					e.printStackTrace();
					ToastUtils.showMessage("网络异常，请稍后重试");
					finish();
				}
	    		
	    	}
	    	
	    }
	 
}
