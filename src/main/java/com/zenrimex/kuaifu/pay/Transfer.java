/*
 * Screen that moves money from the logged-in member to another user. Clicking transfer checks the
 * three fields, then ProgressBarAsyncTask1 posts the recipient name to the lookup service. On
 * success, a confirm dialog shows the returned name and the amount, and its confirm button starts
 * ProgressBarAsyncTask, which posts the transfer. The fields stored on click are read again by the
 * dialog, and both tasks share one progress dialog through startProgressDialog and
 * stopProgressDialog.
 */
package com.zenrimex.kuaifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity 
{
	/**
	 * Set on each transfer click and read later by the confirm dialog when it builds the transfer
	 * task's parameters.
	 */
	private String out_username,amount,paypwd;
	private EditText editText;		
	/**
	 * Built from config.domain; SERVICE_URL performs the transfer and SERVICE_URL1 returns the
	 * recipient's name.
	 */
	final static String SERVICE_URL = "http://"+config.domain +"/mclient/services.asmx/TransToOther";
	final static String SERVICE_URL1 = "http://"+config.domain +"/mclient/services.asmx/getHuming";
	/**
	 * Null means no dialog has been created since the last stop.
	 */
	private MyProgressDialog progressDialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);		
		
		//返回
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Transfer.this.finish();		
			}
		});
		
		//转账
		findViewById(R.id.reg_btn_trans).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				//获取editText文恩内容
				editText = (EditText)findViewById(R.id.reg_edtxt_username);
				out_username = editText.getText().toString();//接收方用户名
				editText = (EditText)findViewById(R.id.reg_edtxt_amount);
				amount = editText.getText().toString();//转账金额
				editText = (EditText)findViewById(R.id.reg_edtxt_pwd);
				paypwd = editText.getText().toString();//支付密码
				
				// Checks run in order (name, password, amount), so only the first missing field is
				// reported.
				if(TextUtils.isEmpty(out_username))
				{
					Common.normalToast(Transfer.this, "收款方登录名不能为空");
					return;
				}
				if(TextUtils.isEmpty(paypwd))
				{
					Common.normalToast(Transfer.this, "支付密码不能为空");
					return;
				}
				if(TextUtils.isEmpty(amount))
				{
					Common.normalToast(Transfer.this, "转账金额不能为空");
					return;
				}
				double amn;
				try {
					// For example, "12.5" parses, while "abc" throws and is caught below.
					amn = Double.valueOf(amount);
				} catch (NumberFormatException e) {
					Common.normalToast(Transfer.this, "转账金额格式不正确");
					return;
				}
				// "0.00" parses to 0 and is caught by this branch, and "-5" is caught by the next.
				if(amn==0){
					Common.normalToast(Transfer.this, "转账金额不能为0");
					return;			
				}else if(amn<0){
					Common.normalToast(Transfer.this, "转账金额不能为负");
					return;
				}
				ProgressBarAsyncTask1 task1 = new ProgressBarAsyncTask1();//获取收款人姓名
				// Only the name lookup starts here; the transfer itself waits for confirmation in
				// the dialog.
				task1.execute(out_username);
			}
		});					
	}
	
	public void startProgressDialog()
	{
        // A new dialog is created only after stopProgressDialog has cleared the reference;
        // otherwise the same one is shown again.
        if (progressDialog == null)
        {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");                   
        }        
        progressDialog.show();
    }
	
	private void stopProgressDialog() 
	{
        if (progressDialog != null) 
        {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    }
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{
			startProgressDialog();			
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Index order must match the execute call in the confirm dialog: sender ID, recipient,
			// amount, password.
			Map<String, String> rawParams = new HashMap<String, String>();
	   	    rawParams.put("sourceID",params[0]);
	   	    rawParams.put("M_username", params[1]);
	   	    rawParams.put("Amount", params[2]);
	   	    rawParams.put("payPwd", params[3]);
	   	    String returnData = Common.submitPostData(rawParams, "utf-8",SERVICE_URL);
	   	    return returnData;
		}		

		@Override
		protected void onPostExecute(String result)
		{				
			stopProgressDialog();
			
			String iserror,errmsg;						
			
			try 
			{
				// A reply that fails to parse or lacks iserror or errmsg ends in the catch, which
				// warns that the result is unknown instead of reporting failure.
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");	
				
				// Only "0" counts as success and closes the screen; any other value shows errmsg
				// and keeps the entered data.
				if(iserror.equals("0"))
				{//成功
					Common.normalToast(Transfer.this, "转账成功！");
					Transfer.this.finish();
					return;
				}
				else
				{//失败
					Common.normalToast(Transfer.this, errmsg);
					return;
				}																							
			} catch (JSONException e) 
			{
				e.printStackTrace();
				Common.normalToast(Transfer.this, "转账结果未知，请稍后查询账户记录");
			}						
		}		
	}
	
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{
			startProgressDialog();			
		}

		public ProgressBarAsyncTask1() 
		{
		}

		@Override
		protected String doInBackground(String... params)
		{
			Map<String, String> rawParams = new HashMap<String, String>();
	   	    // Only the recipient login name is sent; the amount and password stay local until
	   	    // confirmation.
	   	    rawParams.put("M_username", params[0]);   	    
	   	    String returnData = Common.submitPostData(rawParams, "utf-8",SERVICE_URL1);
	   	    return returnData;
		}		

		@Override
		protected void onPostExecute(String result)
		{	
			stopProgressDialog();
			
			String iserror,errmsg;						
			
			try 
			{
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");	
				// getString throws if huming is missing, so a reply without it goes to the catch
				// even when iserror is nonzero.
				String huming = jsonObject.getString("huming");
				if(iserror.equals("0"))
				{//成功					
					// The message shows the amount exactly as typed, not the parsed number.
					new AlertDialog.Builder(Transfer.this)
					.setTitle("温馨提示")
					.setMessage("收款人姓名："+huming+"\n转账金额："+amount)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
			            public void onClick(DialogInterface dialog, int whichButton) 
			            {				            	
			            	// The task's onPreExecute calls this again; because the reference is
			            	// not null, it re-shows the same dialog.
			            	startProgressDialog();
			    			SharedPreferences sp = getSharedPreferences("login", 0);
			    			// Falls back to an empty string when no M_ID is stored under "login".
			    			final String M_ID = sp.getString("M_ID", "");//转出方ID
			            				
			            	ProgressBarAsyncTask task = new ProgressBarAsyncTask();
			            	task.execute(M_ID,out_username,amount,paypwd);
			            }
			        }).show();					
				}
				else{
					Common.normalToast(Transfer.this, errmsg);
					return;
				}				
			} catch (JSONException e) 
			{
				// Parse failures here are only logged, so the user sees no dialog and no toast.
				e.printStackTrace();
			}						
		}		
	}
}
