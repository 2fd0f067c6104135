/*
 * Settlement screen that runs its network calls as a chain. On creation it asks payPwdIsInit
 * whether a payment password exists; only if "iserror" is "0" does it wire up the views and fetch
 * the settlement figures from getJiesuanNew into four text views. Otherwise it stores "set" under
 * set_or_re and offers a dialog leading to CheckPhone. The order button posts the entered payment
 * password with the member id to JiesuanNew. After that request returns, a worker thread and the
 * handler make the button unclickable for three seconds. All tasks share one progress dialog
 * field.
 */
package com.zenrimex.sidikeji.pay;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;
import com.zenrimex.sidikeji.config;
import com.zenrimex.sidikeji.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleActivity extends Activity implements View.OnClickListener{
    public static String TAG  = "msg";
    private Button mMakeOrderBtn;
    private String paypwd;
    private String s;
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/JiesuanNew";  //结算
    static final String SERVICE_URL1 = "http://"+ config.domain +"/mclient/services.asmx/getJiesuanNew";  //获取结算数据
    static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit"; //检测是否设置支付密码
    private MyProgressDialog progressDialog = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_settle);
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        final String M_ID = preferences.getString("M_ID", "");
        // No click listeners exist yet; initView runs only after this check succeeds, so the
        // screen stays inert until then.
        ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
		asyncTask1.execute(new String[] { M_ID });
      
    }

	/**
	 * Binds the title, the back button and the order button, which routes to this activity's
	 * onClick.
	 */
	private void initView(){
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(getString(R.string.title_activity_settle));
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
    
        mMakeOrderBtn = (Button) findViewById(R.id.make_order_btn);
        mMakeOrderBtn.setOnClickListener(this);           
    }

    private void initSettleData(){
    	TextView tvShoukuan = (TextView) findViewById(R.id.txt_shoukuan);
        TextView tvJiesuanjine = (TextView) findViewById(R.id.txt_jiesuanjine);
        TextView tvDanfee = (TextView) findViewById(R.id.txt_danfee);
        TextView tvSumfee = (TextView) findViewById(R.id.txt_sumfee);
        SharedPreferences preferences1 = getSharedPreferences("channel",
				MODE_PRIVATE);
		@SuppressWarnings("unused")
		String mySourceId = preferences1.getString("C_ID", "");
		SharedPreferences preferences2 = getSharedPreferences("login",
				MODE_PRIVATE);
		// M_ID is read again from the same "login" preferences and passed to the figures request.
		final String M_ID = preferences2.getString("M_ID", "");
		 //填充数据
        ViewAsyncTask asyncTask = new ViewAsyncTask(tvShoukuan, tvDanfee, tvSumfee, tvJiesuanjine);
        asyncTask.execute(new String[] { M_ID });
    }
    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		
    	case R.id.make_order_btn:
		    //调用pay方法
			
			pay();
			break;

		default:
			break;
		}
		
	}
    
    public void pay() {
		    EditText authcode_edt = (EditText) findViewById(R.id.reg_edtxt_authcode);
		    SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
	        final String M_ID = preferences.getString("M_ID", "");
	        EditText editText = (EditText) findViewById(R.id.et_paypwd);
	        // checkPwdIsNull returns true when the field is empty and also stores its text in
	        // paypwd, which is the value sent here.
	        if(!checkPwdIsNull(editText)){
	        	ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		        asyncTask.execute(new String[] { M_ID, paypwd });
	        }
	        
	 }
    
    /**
     * Returns true, after showing a toast, only for an empty password; a non-empty one leaves
     * check at false.
     */
    private boolean checkPwdIsNull(EditText editText){
    	boolean check = false;
    	paypwd = editText.getText().toString();
    	if(paypwd.equals("")){
    		ToastUtils.showMessage(R.string.pay_pwd);
    		return true;
    	}
    	return check;
    }
    
    private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SettleActivity.this.finish();
		}
	}
    
    /**
     * Called from ProgressBarAsyncTask.doInBackground once the POST has returned, so the
     * three-second lockout starts after the request rather than at the click.
     */
    private void setMakeOrderBtnClickable() {
        mMakeOrderBtn.setClickable(false);
        new Thread(new ThreadShow()).start();
    }   
    /**
     * Bound to the thread that constructs the activity, so message 1 is handled there and the
     * button becomes clickable again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mMakeOrderBtn.setClickable(true);
            }
        }
    };
    
    // 3 秒后恢复按钮可点击
    class ThreadShow implements Runnable{
        @Override
        public void run() {
            try {
                // Any exception here, including an interrupt, is only printed, and then no message
                // is sent to re-enable the button.
                Thread.sleep(3000);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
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
			progressDialog = null;
		}

	}
    
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("payPwd", params[1]);

			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			// Disabling happens here, after submitPostData returns, so the button stays clickable
			// while the request is in flight.
			setMakeOrderBtnClickable();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				String status = jsonObj.getString("iserror");
				String message = jsonObj.getString("errmsg");
				// "0" shows the server's "data" text and closes the screen, and "1" shows errmsg.
				// Any other status only dismisses the dialog.
				if (status.equals("0")) {
					String message1 = jsonObj.getString("data");
					Common.normalToast(SettleActivity.this, message1);
					finish();
				} else if (status.equals("1")) {
				    
					ToastUtils.showMessage(message);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showMessage("结算结果未知，请稍后查询");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}
    
    public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			String result = Common.submitPostData(param, "utf-8", SERVICE_URL2);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				String iserror = jsonObj.getString("iserror");
				String errmsg = jsonObj.getString("errmsg");
				if (iserror.equals("0")) {
				    initView();
				    initSettleData();
				} else {
					stopProgressDialog();
					// Stores "set" under set_or_re in the SET_OR_RE preferences; commit writes it
					// synchronously before the dialog appears.
					SharedPreferences sharedPreferences = getSharedPreferences("SET_OR_RE", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("set_or_re", "set");
					editor.commit();
					// The dialog has only a positive button, which opens CheckPhone and closes
					// this screen.
					new AlertDialog.Builder(SettleActivity.this).setTitle("温馨提示").setMessage(errmsg + "，请先设置支付密码").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							SettleActivity.this.startActivity(new Intent(SettleActivity.this, CheckPhone.class));
							finish();
						}
					}).show();

				}
			} catch (JSONException e) {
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
     * Fills the four text views given to its constructor with the settlement figures returned by
     * the server.
     */
    public class ViewAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView tvShoukuan;
		private TextView tvDanfee;
		private TextView tvSumfee;
		private TextView tvJiesuanjine;
		public ViewAsyncTask(TextView tvShoukuan, TextView tvDanfee, TextView tvSumfee,TextView tvJiesuanjine){
			 this.tvShoukuan = tvShoukuan;
			 this.tvDanfee = tvDanfee;
			 this.tvSumfee = tvSumfee;
			 this.tvJiesuanjine = tvJiesuanjine;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;
		}
		@Override
		protected void onPostExecute(String result) { 
			// Dismisses the dialog opened by ProgressBarAsyncTask1 and reused by this task's
			// onPreExecute.
			stopProgressDialog();
			JSONObject jsonObj;
			try {				
				jsonObj = new JSONObject(result);
				// "data" holds a JSON object; for example, if it contains "shoukuan":"10" and
				// "danfee":"2", the views show "10元" and "2元/笔".
				String data = jsonObj.getString("data");
				JSONObject jsonObject = new JSONObject(data);
				
				String shoukuan = jsonObject.getString("shoukuan");
				String jiesuanjine = jsonObject.getString("jiesuanjine");
				String danfee = jsonObject.getString("danfee");
				String sumfee = jsonObject.getString("sumfee");
				tvShoukuan.setText(shoukuan + "元");
				tvDanfee.setText(danfee + "元/笔");
				tvSumfee.setText(sumfee + "元");
				tvJiesuanjine.setText(jiesuanjine + "元");
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * The dialog is usually still showing from the password check, so this call shows the same
		 * instance rather than creating a new one.
		 */
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}
}
