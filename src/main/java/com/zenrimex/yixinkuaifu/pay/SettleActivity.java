/*
 * Runs the settlement screen. On creation it asks the payPwdIsInit service whether the user's
 * payment password is set up. Only on iserror "0" does it wire the views and load the settlement
 * figures from getJiesuanNew; otherwise it stores "set" under SET_OR_RE and offers a route to
 * CheckPhone. The pay button posts M_ID and the entered password to JiesuanNew, after which
 * ThreadShow and the handler re-enable the button about three seconds later. All three AsyncTasks
 * share one progress dialog: ProgressBarAsyncTask1 opens it, and ViewAsyncTask shows the same
 * instance again and then closes it.
 */
package com.zenrimex.yixinkuaifu.pay;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.config;
import com.zenrimex.yixinkuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleActivity extends Activity implements View.OnClickListener {
    /**
     * SERVICE_URL submits the settlement, SERVICE_URL1 fetches the figures shown on screen, and
     * SERVICE_URL2 checks the payment password state.
     */
    static final String SERVICE_URL =  "http://"+config.domain+"/mclient/services.asmx/JiesuanNew"; 
    static final String SERVICE_URL1 =  "http://"+config.domain+"/mclient/services.asmx/getJiesuanNew"; 
    static final String SERVICE_URL2 =  "http://"+config.domain+"/mclient/services.asmx/payPwdIsInit"; 
    public static String TAG = "msg";
    private MyProgressDialog progressDialog =null;
    /**
     * Set by checkPwdIsNull and read by pay() straight afterwards, so the check must run before
     * the task starts.
     */
    private String paypwd;
    private String s;
    /**
     * Created during field initialisation on the UI thread, so handleMessage runs there; what == 1
     * re-enables the pay button and other codes are ignored.
     */
    Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				mMakeOrderBtn.setClickable(true);
			}
		};
	};
	/**
	 * Assigned only in initView, which runs after the password-state check succeeds; until then it
	 * is null.
	 */
	private Button mMakeOrderBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_settle);
        
        SharedPreferences preferences = getSharedPreferences("login",MODE_PRIVATE);
        final String M_ID = preferences.getString("M_ID", "");
        
        // The rest of the screen waits on this check, and no view is wired until it reports
        // success.
        ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
		asyncTask1.execute(M_ID);
    }

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_settle));
		
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		mMakeOrderBtn = (Button) findViewById(R.id.make_order_btn);
		mMakeOrderBtn.setOnClickListener(this);
	}
    /**
     * 初始化结算信息数据
     */
	private void initSettleData() {
		TextView tvShoukuan = (TextView) findViewById(R.id.txt_shoukuan);
		TextView tvJiesuanjine = (TextView) findViewById(R.id.txt_jiesuanjine);
		TextView tvDanfee = (TextView) findViewById(R.id.txt_danfee);
		TextView tvSumfee = (TextView) findViewById(R.id.txt_sumfee);
		
		SharedPreferences sharedPreferences = getSharedPreferences("channel", MODE_PRIVATE);
		final String channelId =  sharedPreferences.getString("C_ID", "");
		
		SharedPreferences preferences= getSharedPreferences("login",MODE_PRIVATE);
		final String M_ID = preferences.getString("M_ID", "");
		
	 		// The four views are handed to the task so it can fill them on the UI thread once the
	 		// reply arrives.
	 		ViewAsyncTask asyncTask = new ViewAsyncTask(tvShoukuan,tvDanfee,tvSumfee,tvJiesuanjine);
			asyncTask.execute(M_ID);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.make_order_btn:
                pay();
                break;
        }
    }

    /**
     * 点击付款按钮
     */
    public void pay() {
        EditText edtxtAuthCode = (EditText) findViewById(R.id.reg_edtxt_authcode);
        SharedPreferences preferences= getSharedPreferences("login",MODE_PRIVATE);
		final String M_ID = preferences.getString("M_ID", "");
		EditText et_paypwd = (EditText) findViewById(R.id.et_paypwd);
		// A request goes out only when the field is non-empty, using the paypwd value that
		// checkPwdIsNull has just stored.
		if(!checkPwdIsNull(et_paypwd)){
			 ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
			 asyncTask.execute(M_ID,paypwd);
		}
    }
    
    /**
     * 检验支付密码是否为空
     * 
     * @param et_paypwd
     * @return
     */
    private boolean checkPwdIsNull(EditText et_paypwd) {
        boolean isNull = false;

        paypwd = et_paypwd.getText().toString();
        // Only an exactly empty string counts as missing; whitespace-only input is sent as the
        // password.
        if (paypwd.equals(""))
        {
            ToastUtils.showMessage(R.string.pay_pwd);
            isNull = true;
        }
        return isNull;
    }
    
    /**
     * 将付款按钮设置成不可点，由后台线程定时恢复
     */
    private void setMakeOrderBtnClickable() {
    	// The button is disabled here and the new thread re-enables it through the handler, so
    	// taps are ignored for about three seconds.
    	mMakeOrderBtn.setClickable(false);
		new Thread(new ThreadShow()).start();
	}
    
    class ThreadShow implements Runnable{
		
		@Override
		public void run() {
			// If the sleep throws, the outer loop retries it. The first pass that completes sends
			// one message with what = 1 and returns, ending the thread.
			while (true) {
				try {
					while (true) {
						Thread.sleep(3000);// 毫秒
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    // 开启showProgressBar
	public void startProgressDialog(){
        if (progressDialog == null){
        	progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
            progressDialog.show();
    }
    
    // 关闭ProgressBar
    private void stopProgressDialog(){
        if (progressDialog != null){
        	progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    private class btnBackClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
    }
    
	 public class ProgressBarAsyncTask
		   extends AsyncTask<String, Integer, String> {
	
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			 param.put("payPwd", params[1]);
		 		String result = Common.submitPostData(param, "utf-8",SERVICE_URL); 
		 		// Called after the post has returned, so the three-second lockout starts once the
		 		// reply is in, not when the button is pressed.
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
				// iserror "0" shows the server's data text and closes the screen, and "1" shows
				// errmsg. Any other value shows nothing, though the dialog is already dismissed.
				if(iserror.equals("0")){
					String data = jsonObject.getString("data");
					Common.normalToast(SettleActivity.this, data);
					finish();
				}else if(iserror.equals("1")){
					ToastUtils.showMessage(errmsg);
				}
			} catch (JSONException e) {
				// Parse failures after a settlement request produce a toast saying the result is
				// unknown and should be checked later, not a plain failure.
				e.printStackTrace();
				ToastUtils.showMessage("结算结果未知，请稍后查询");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
    }
	 
	 public class ProgressBarAsyncTask1
	   extends AsyncTask<String, Integer, String> {
	
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
		 		String result = Common.submitPostData(param, "utf-8",SERVICE_URL2); 
		 		return result;
		}
	
		@Override
		protected void onPostExecute(String result) {
			try {			
				JSONObject jsonObject = new JSONObject(result);		
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");

				// On success the dialog is left open; ViewAsyncTask shows the same instance and
				// dismisses it.
				if(iserror.equals("0")){
					initView();
					initSettleData();
				}else{
					stopProgressDialog();
					// Records "set" under SET_OR_RE before offering CheckPhone; commit() writes
					// synchronously, so the value is stored before the dialog appears.
					SharedPreferences sharedPreferences = getSharedPreferences("SET_OR_RE", MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("set_or_re", "set");
					edit.commit();
					new AlertDialog.Builder(SettleActivity.this)
					.setTitle("温馨提示")
					.setMessage(errmsg+"，请先设置支付密码")
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(SettleActivity.this,CheckPhone.class));
							finish();
						}
					})
					.show();
				}
			} catch (JSONException e) {
				// Without a parsable password-state reply nothing can be shown, so the screen
				// closes after a network-error toast.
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
	
	 public class ViewAsyncTask
	   extends AsyncTask<String, Integer, String> {
	 	private TextView tvShoukuan;
	 	private TextView tvDanfee;
	 	private TextView tvSumfee;
		private TextView tvJiesuanjine;
	
		public ViewAsyncTask(TextView tvShoukuan, TextView tvDanfee,TextView tvSumfee,TextView tvJiesuanjine){
			this.tvShoukuan = tvShoukuan;
			this.tvDanfee = tvDanfee;
			this.tvSumfee = tvSumfee;
			this.tvJiesuanjine = tvJiesuanjine;
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
		 		String result = Common.submitPostData(param, "utf-8",SERVICE_URL1); 
		 		return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
		
			stopProgressDialog();
			try {			
				JSONObject jsonObject = new JSONObject(result);		
				// data holds a JSON string rather than an object, so it is parsed a second time to
				// reach the four amounts.
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				
				String shoukuan = jsonObject1.getString("shoukuan");
				String jiesuanjine = jsonObject1.getString("jiesuanjine");
				String danfee = jsonObject1.getString("danfee");
				String sumfee = jsonObject1.getString("sumfee");

				// The amounts are shown exactly as the server sent them, with a unit suffix added
				// and no numeric formatting.
				tvShoukuan.setText(shoukuan+"元");
				tvDanfee.setText(danfee+"元/笔");
				tvSumfee.setText(sumfee+"元");
				tvJiesuanjine.setText(jiesuanjine+"元");
			} catch (JSONException e) {
				// On a parse failure the dialog is already closed and the four fields are left as
				// they were.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}
}
