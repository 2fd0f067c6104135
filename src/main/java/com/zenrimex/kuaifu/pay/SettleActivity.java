/*
 * Settlement screen that first asks payPwdIsInit whether the member's payment password exists.
 * Only on iserror "0" does it wire the views and load the amounts from getJiesuanNew; otherwise it
 * stores "set" under set_or_re and offers a dialog leading to CheckPhone. The make-order button
 * reads the password and, if non-empty, posts M_ID and password to JiesuanNew. All three tasks
 * share one progress dialog: the check task leaves it open on success, so the data task's start
 * call reuses it and that task's onPostExecute closes it. After a pay request returns, the button
 * is made unclickable until a background thread re-enables it through the handler about 3000 ms
 * later.
 */
package com.zenrimex.kuaifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;
import com.zenrimex.kuaifu.config;
import com.zenrimex.kuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 * 
 *
 */
public class SettleActivity extends Activity implements View.OnClickListener {

	private MyProgressDialog progressDialog = null;	
	private Button mMakeOrderBtn;
	public static String TAG = "msg";
	/**
	 * paypwd is written by checkPwdIsNull and read by pay right after, so the two must run in that
	 * order.
	 */
	private String paypwd,s;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/JiesuanNew";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getJiesuanNew"; 
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
	
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there; only what == 1
	 * re-enables the button and other codes are ignored.
	 */
	Handler handler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) { 
			if (msg.what == 1) { 
				mMakeOrderBtn.setClickable(true);
			} 
		} 
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_settle);
		SharedPreferences sp = getSharedPreferences("login", 0);
		String M_ID= sp.getString("M_ID", "");
		

        
		// The password check runs before any view is wired; initView and initSettleData wait for
		// its reply.
		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
		asyncTask1.execute(M_ID);		
	}

	
	
	/**
	 * mMakeOrderBtn is assigned here, so the click path and the handler's re-enable only work once
	 * the password check has succeeded.
	 */
	private void initView() {

		TextView tvTitle = (TextView) this.findViewById(R.id.home_head_title);
		tvTitle.setText(this.getString(R.string.title_activity_settle));

		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		mMakeOrderBtn = (Button) this.findViewById(R.id.make_order_btn);
		mMakeOrderBtn.setOnClickListener(this);
	}
	
	private void initSettleData() {
    	TextView tvShoukuan = (TextView) this.findViewById(R.id.txt_shoukuan);
    	TextView tvJiesuanjine = (TextView) this.findViewById(R.id.txt_jiesuanjine);
    	TextView tvDanfee = (TextView) this.findViewById(R.id.txt_danfee);
    	TextView tvSumfee = (TextView) this.findViewById(R.id.txt_sumfee);
    	
    	SharedPreferences sChannel = getSharedPreferences("channel", 0);
    	String C_ID = sChannel.getString("C_ID", "");
    	
    	SharedPreferences sp = getSharedPreferences("login", 0);
		String M_ID= sp.getString("M_ID", "");
		   	
		// The TextViews are handed to the task so its onPostExecute can fill them after the
		// request completes.
		ViewAsyncTask viewAsyncTask = new ViewAsyncTask(tvShoukuan,tvDanfee,tvSumfee,tvJiesuanjine);
		viewAsyncTask.execute(M_ID);    	
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.make_order_btn:
				pay();
				break;
			default:
				break;
		}
	}

	/**
	 * 支付
	 */
	public void pay(){
		
		EditText editText = (EditText)findViewById(R.id.reg_edtxt_authcode);
		SharedPreferences sp = getSharedPreferences("login", 0);
		String M_ID= sp.getString("M_ID", "");
		//支付密码文本框
		editText = (EditText)findViewById(R.id.et_paypwd);
		// checkPwdIsNull also stores the field text in paypwd, which must happen before execute
		// reads it.
		if (!checkPwdIsNull(editText)) {
			ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();			
			asyncTask.execute(M_ID,paypwd);
		} 				
	}
	
	
    /**
     * 检查支付密码是否已设置
     *
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
    	
    	
    	@Override
    	protected void onPreExecute() {
    		startProgressDialog();    		
    	}

    	@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			
			String result = Common.submitPostData(data, "utf-8", SERVICE_URL2);
			return result;
		}
    	

    	@Override
    	protected void onPostExecute(String result) {
    		
    		try {
    			
    			JSONObject jsonObject = new JSONObject(result);
    			String iserror = jsonObject.getString("iserror");
    			String errmsg = jsonObject.getString("errmsg");
    			
    			// On success the dialog is left open on purpose; ViewAsyncTask shows the same
    			// instance and closes it when the amounts arrive.
    			if (iserror.equals("0")) {
    				initView();
    				initSettleData();
				}else {
					stopProgressDialog();
					// The "set" marker is committed synchronously before the dialog appears, so it
					// is stored even if the user never taps the button.
					SharedPreferences sharedPreferences = getSharedPreferences("SET_OR_RE", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("set_or_re", "set");
					editor.commit();
					new AlertDialog.Builder(SettleActivity.this).setTitle("温馨提示").setMessage(errmsg+"，"+"请先设置支付密码").setPositiveButton("去设置",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(SettleActivity.this, CheckPhone.class));
							finish();
						}
					}).show();
				}
    			
    		} catch (JSONException e) {
    			// If the check reply cannot be parsed, the dialog is closed, a network-error toast
    			// is shown and the screen finishes.
    			stopProgressDialog();
    			e.printStackTrace();
    			ToastUtils.showMessage("网络异常，请稍后重试");
    			finish();
    		}
    	}
    
    }
    
    

    
    
    
    /*-------------------------------------------------------------------------------------------------------------------------------
     * 
     * 
     * 方法
     * 
     * 
     *///------------------------------------------------------------------------------------------------------------------------
    
    /**
     * ProgressDialog
     */
    public void startProgressDialog(){        
        // Same lazy create-and-reuse pattern as in the change-password screen; the shared instance
        // spans all three tasks.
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
    
    /**
     * 返回
     *
     */
    private class btnBackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
    }
    
    /**
     * 支付密码是否为空
     */	
	private boolean checkPwdIsNull(EditText editText) {
		// Only exact emptiness counts: a field holding " " returns false and the space is
		// submitted as the password.
		paypwd = editText.getText().toString();
		boolean isnull = false;
		if (paypwd.equals("")) {
			ToastUtils.showMessage(R.string.pay_pwd);
			isnull = true;
		}
		return isnull;
	}
	
	/**
	 * Called from doInBackground once the POST has returned, so the button is disabled only after
	 * the request, not while it runs.
	 */
	private void setMakeOrderBtnClickable() {
		mMakeOrderBtn.setClickable(false); 
		new Thread(new ThreadShow()).start();
	}
	/** 
	* 定时器,3000毫秒后执行一次 
	*/ 
	class ThreadShow implements Runnable { 
		@Override
		public void run() { 
			// The loop exists so that if sleep throws, the exception is printed and the full 3000
			// ms wait starts again; the message is sent only after an uninterrupted sleep, then
			// run returns.
			while (true) { 
				try { 
					// 3000毫秒后执行一次操作 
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
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /*-------------------------------------------------------------------------------------------------------------------------------
     * 
     * 
     * 内部类
     * 
     * 
     *///------------------------------------------------------------------------------------------------------------------------
    
    /**
     * 支付界面显示数据
     *
     */
    public class ViewAsyncTask extends AsyncTask<String, Integer, String>{
    	private TextView tvShoukuan;
    	private TextView tvDanfee;
    	private TextView tvSumfee;
    	private TextView tvJiesuanjine;    	
    	
    	/**
    	 * Holds the four views for the lifetime of the task so the reply can be written into them.
    	 */
    	public ViewAsyncTask(TextView tvShoukuan,TextView tvDanfee,TextView tvSumfee,TextView tvJiesuanjine
    			){
    		this.tvShoukuan = tvShoukuan;
    		this.tvDanfee = tvDanfee;
    		this.tvSumfee = tvSumfee;
    		this.tvJiesuanjine = tvJiesuanjine;
    	}
    	
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> data = new HashMap<String, String>();
			
			data.put("M_ID", params[0]);
			String result = Common.submitPostData(data, "utf-8", SERVICE_URL1);
			
			return result;
		}
    	
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// 关闭加载进度
			stopProgressDialog();
			try {
				// getString followed by a second parse accepts data either as a nested object or
				// as a string containing JSON, for example {"data":"{\"shoukuan\":\"10\",...}"},
				// which gives shoukuan "10".
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new  JSONObject(data);
				String shoukuan = jsonObject1.getString("shoukuan");
				String jiesuanjine = jsonObject1.getString("jiesuanjine");
				String danfee = jsonObject1.getString("danfee");
				String sumfee = jsonObject1.getString("sumfee");				
				// Units are appended to the raw server strings, so shoukuan "10" shows as "10元"
				// and danfee "2" as "2元/笔".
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
     * 支付
     *
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {	
    			
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			data.put("payPwd", params[1]);
			String result = Common.submitPostData(data, "utf-8", SERVICE_URL);
			// Runs on the background thread before onPostExecute, starting the 3000 ms re-enable
			// timer.
			setMakeOrderBtnClickable();
			return result;
		}
		
    	@Override
    	protected void onPreExecute() {       		
    		startProgressDialog();
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		
			stopProgressDialog();
			
    		try {
    			JSONObject jsonObject = new JSONObject(result);
    			String iserror = jsonObject.getString("iserror");
    			String errmsg = jsonObject.getString("errmsg");
    			
    			// iserror "0" toasts the data text and closes the screen, "1" toasts errmsg, and
    			// any other value closes the dialog with no message and leaves the screen open.
    			if (iserror.equals("0")) {
    				String data = jsonObject.getString("data");
    				Common.normalToast(SettleActivity.this, data);
    				finish();
				}else if (iserror.equals("1")) {
					ToastUtils.showMessage(errmsg);
				}
    			
    		} catch (JSONException e) {
    			// A reply that cannot be parsed after the request was sent leaves the outcome
    			// unknown, so the user is told to check the order status instead of retrying
    			// blindly.
    			e.printStackTrace();
    			ToastUtils.showMessage("支付结果未知，请查询订单状态");
    		}
    	}
    	
    }
    
        
}
