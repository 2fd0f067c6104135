/*
 * Settles a merchant's balance. On creation it asks the payPwdIsInit service whether a payment
 * password exists. If it does, it wires the views and loads the amounts into four TextViews. If it
 * does not, it stores "set" in the "SET_OR_RE" preferences and offers a dialog that opens
 * CheckPhone. Pressing make_order_btn with a non-empty password posts it to the JiesuanNew
 * service. The button is then made unclickable and a background thread re-enables it 3 seconds
 * later through the handler. All three AsyncTasks share one progress dialog field.
 */
package com.zenrimex.wulianzhifu.pay;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.SysApplication;
import com.zenrimex.wulianzhifu.config;
import com.zenrimex.wulianzhifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算视图
 */
public class SettleActivity extends Activity implements OnClickListener {
	public static String TAG = "msg";
	/**
	 * Written by checkPwdIsNull as a side effect and read by pay() right after it.
	 */
	private String paypwd;
	private Button mMakeOrderBtn;
	/**
	 * Submits a settlement with the payment password.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/JiesuanNew";
	/**
	 * Returns the amounts shown on this screen.
	 */
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getJiesuanNew";
	/**
	 * Reports whether the merchant has set a payment password.
	 */
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
	/**
	 * Shown by each task's onPreExecute and dismissed by the onPostExecute that ends a flow.
	 */
	private MyProgressDialog progressDialog = null;  
	private String s;
	/**
	 * Created on the main thread with the activity, so handleMessage runs there; message code 1
	 * makes the order button clickable again.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 识别码1（接受倒计时信息）
				mMakeOrderBtn.setClickable(true);
			}
		}

	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_settle);
		SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
		String M_ID = sharedPreferences.getString("M_ID", "");
		ProgressBarAsyncTask1 asyncTask = new ProgressBarAsyncTask1();
		// The views get no listeners until this check succeeds.
		asyncTask.execute(M_ID);
	}
	
	public class ProgressBarAsyncTask1 extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String result = Common.submitPostData(map,"utf-8",SERVICE_URL2);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// On success the dialog stays open: ViewAsyncTask's onPreExecute finds the field
				// non-null and only calls show again, and its onPostExecute dismisses it.
				if(iserror.equals("0")){
					initView();
					initSettleData();
				}else{
					stopProgressDialog();
					SharedPreferences sharedPreferences = getSharedPreferences("SET_OR_RE", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("set_or_re", "set");
					// commit writes the flag synchronously, before the dialog appears.
					editor.commit();
					// The dialog has only a positive button, and the activity finishes only when
					// it is pressed.
					new AlertDialog.Builder(SettleActivity.this).setTitle("温馨提示").setMessage(errmsg+"，请先设置支付密码").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(SettleActivity.this, CheckPhone.class));
							finish();
						}
					}).show();
				}
			} catch (JSONException e) {
				// An unreadable reply closes the dialog, shows a toast and ends the activity.
				e.printStackTrace();
				stopProgressDialog();
				ToastUtils.showMessage("网络异常，请稍后重试");
				finish();
			}
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}
	
	/**
	 * 初始化视图控件
	 */
	private void initView() {
		//设置标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_settle));
		//点击返回
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		mMakeOrderBtn = (Button) findViewById(R.id.make_order_btn);	
		mMakeOrderBtn.setOnClickListener(this);
	}
	private void initSettleData(){

		final TextView tvShoukuan = (TextView) findViewById(R.id.txt_shoukuan);
		final TextView tvJiesuanjine = (TextView) findViewById(R.id.txt_jiesuanjine);
		final TextView tvDanfee = (TextView) findViewById(R.id.txt_danfee);
		final TextView tvSumfee = (TextView) findViewById(R.id.txt_sumfee);

		SharedPreferences sharechannel = getSharedPreferences("channel", MODE_PRIVATE);
		sharechannel.getString("C_ID", "");
		
		SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
		final String M_ID = sharedPreferences.getString("M_ID", "");
		
		// The constructor takes the views in the order shoukuan, danfee, sumfee, jiesuanjine, not
		// in the order they are looked up above.
		ViewAsyncTask asyncTask = new ViewAsyncTask(tvShoukuan,tvDanfee,tvSumfee,tvJiesuanjine);
		asyncTask.execute(M_ID);
	}
	
	public class ViewAsyncTask extends AsyncTask<String,Integer,String>{

		private TextView tvShoukuan,tvDanfee,tvSumfee,tvJiesuanjine;
		
		public ViewAsyncTask(TextView tvShoukuan,TextView tvDanfee,TextView tvSumfee,TextView tvJiesuanjine){
			this.tvShoukuan = tvShoukuan;
			this.tvDanfee = tvDanfee;
			this.tvSumfee = tvSumfee;
			this.tvJiesuanjine = tvJiesuanjine;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			
			String result = Common.submitPostData(map,"utf-8",SERVICE_URL1);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog that has stayed open since the password check.
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				// getString returns a nested object's JSON text, so re-parsing it works whether
				// "data" arrives as a string or an object.
				String data1 = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data1);
				String shoukuan = jsonObject1.getString("shoukuan");
				String jiesuanjine = jsonObject1.getString("jiesuanjine");
				String danfee = jsonObject1.getString("danfee");
				String sumfee = jsonObject1.getString("sumfee");
				// Units are appended to the server values: a shoukuan of "100.00" shows as
				// "100.00元".
				tvShoukuan.setText(shoukuan+"元");
				tvDanfee.setText(danfee+"元/笔");
				tvSumfee.setText(sumfee+"元");
				tvJiesuanjine.setText(jiesuanjine+"元");
					
			} catch (JSONException e) {
				// On a parse failure the TextViews keep their layout text.
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.make_order_btn: {
			pay();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 提交结算请求
	 */
	public void pay(){
		EditText editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
		
		SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
		String M_ID = sharedPreferences.getString("M_ID", "");
		
		EditText mUserNameEt = (EditText) findViewById(R.id.et_paypwd);
		
		// checkPwdIsNull returns true for an empty field, so only a non-empty password is sent.
		if(!checkPwdIsNull(mUserNameEt)) {
			ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
			// Argument order must match the indexes read in doInBackground: 0 is the merchant id,
			// 1 the password.
			asyncTask.execute(M_ID,paypwd);
		}
	}
	
	/**
	 * 密码为空判断
	 * 
	 * @param editText
	 * @return true:密码为空，false:密码不为空
	 */
	private boolean checkPwdIsNull(EditText editText){
		paypwd = editText.getText().toString();
		if (paypwd.equals("")) {
			ToastUtils.showMessage(R.string.pay_pwd);
			return true;
		}
		return false;
	}
	
	
	public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			map.put("payPwd", params[1]);
			String result = Common.submitPostData(map,"utf-8",SERVICE_URL);
			// Runs after the POST returns, so the 3-second lock starts when the reply arrives.
			setMakeOrderBtnClickable();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "0" shows the reply's data text and closes the screen. "1" shows errmsg. Any
				// other code only dismisses the dialog.
				if(iserror.equals("0")){

					String data2 = jsonObject.getString("data");
					Common.normalToast(SettleActivity.this, data2);
					finish();
				}else if(iserror.equals("1")){
					ToastUtils.showMessage(errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The request may have been processed even though the reply could not be read, so
				// the screen stays open and the toast points to the settlement records.
				ToastUtils.showMessage("结算结果未知，请查看结算记录");
			}
		}
		
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		
		
	}
	
	/**
	 * MakeOrderBtn点击后，3秒内无法再次点击。
	 */
	private void setMakeOrderBtnClickable(){
		mMakeOrderBtn.setClickable(false);
		// ThreadShow sleeps and then posts the message that undoes this.
		new Thread(new ThreadShow()).start();
	}
	
	// 3秒后恢复按钮可点击
	class ThreadShow implements Runnable {

		
		@Override
		public void run() {
			try {
				Thread.sleep(3000);// 休眠3s
				Message msg = new Message();// 消息类
				msg.what = 1;
				// The message is handled on the main thread by handler, which restores
				// clickability.
				handler.sendMessage(msg);// 发送
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class btnBackClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
			
		}
		
	}
	
	/**
	 * Creates the dialog the first time and reuses it until stopProgressDialog clears the field.
	 */
	public void startProgressDialog() {  
        if (progressDialog == null) {    
            progressDialog = MyProgressDialog.createDialog(this);    
            progressDialog.setMessage("正在加载中...");    
        }  
      
        progressDialog.show();    
  
    }  
  
	private void stopProgressDialog() {  
        if (progressDialog != null) {    
            progressDialog.dismiss();    
            // Clearing the field makes the next start build a new dialog.
            progressDialog = null;    
        }    
    }
}
