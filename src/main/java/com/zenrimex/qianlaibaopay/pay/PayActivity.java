/*
 * Screen from which a payment order is started. onCreate starts a thread that fills BaofuInfo,
 * registers the activity, shows the channel name from the "channel" preferences, and hands off to
 * EbPay when the channel ID is not "1001". The order button loads M_ID from the "login"
 * preferences, then starts OrderService or GainRequestSnTask depending on config.InterfaceVersion.
 * onActivityResult turns the plugin's pay_result into a message dialog.
 */
package com.zenrimex.qianlaibaopay.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MainActivity;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.SysApplication;
import com.zenrimex.qianlaibaopay.config;

public class PayActivity extends Activity {
	 public static String TAG = "msg";
	 /**
	  * Filled by the thread started in onCreate; null until that request returns.
	  */
	 public String BaofuInfo;
	 /**
	  * Set on the button click just before a task starts; GainRequestSnTask reads it while
	  * building AdditionalInfo.
	  */
	 public String M_ID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	new Thread() 
		{ 
  		  public void run() 
  		  { 
			    String url="http://m.payserver.example/mclient/info.aspx?act=baofu&pd=shanglian";
		        BaofuInfo = Common.getApi(url);
  		   } 
  		 }.start();  
		  
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay);
		initView();
		
		SharedPreferences sp = getSharedPreferences("channel", Activity.MODE_PRIVATE);
		final String C_Name = sp.getString("C_Name", "");
		final String C_ID = sp.getString("C_ID", "");
		
		TextView tvChannelName = (TextView) findViewById(R.id.txt_name);
		tvChannelName.setText(C_Name);
		
		
		Button btnPaytest = (Button) findViewById(R.id.make_order_btn);

		// finish() does not end onCreate, so the button listener below is still attached after the
		// redirect.
		if(!C_ID.equals("1001"))
		{
		  Intent intent = new Intent (this,EbPay.class);
	      startActivity(intent);
	      finish();
		}
		
		btnPaytest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(C_ID.equals("1001"))  
				{
					SharedPreferences sp = getSharedPreferences("login",Activity.MODE_PRIVATE);
					M_ID = sp.getString("M_ID", "");
					  // Version "4" uses OrderService; any other value uses GainRequestSnTask,
					  // which ignores the view ID it is given.
					  if(config.InterfaceVersion.equals("4"))
					     new OrderService(PayActivity.this).execute();
			   	      else
					     new GainRequestSnTask(PayActivity.this).execute(v.getId());
				}  
				else
					new AlertDialog.Builder(PayActivity.this).setTitle("温馨提示").setMessage("暂未开通")
					.setPositiveButton("确定", null).show();
			}
		});
	}
	
    /**
     * 初始化组件
     */
    private void initView() {
    	//设置标题
    	TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
    	tvTitle.setText(getString(R.string.title_activity_pay));
    	
    	//设置左上角主页Button点击事件
    	Button btnHome = (Button) findViewById(R.id.home_head_home);
    	btnHome.setOnClickListener(new btnHomeClickListener());
    	
    	//左上角返回Button点击事件
    	Button btnBack = (Button) findViewById(R.id.home_head_back);
    	btnBack.setOnClickListener(new btnBackClickListener());
    }
    
	private class btnHomeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens MainActivity without finishing this activity.
			Intent intent = new Intent(PayActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 银联支付成功或者失败按照自定义方式弹出对话框
		 ************************************************/
		if (data == null) {
			// A null result Intent is ignored without showing any dialog.
			return;
		}
		String msg = "";
		// A value other than the three below leaves msg empty, and the dialog is still shown.
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "支付已被取消";
		}

		new AlertDialog.Builder(PayActivity.this).setTitle("温馨提示").setMessage(msg)
		.setPositiveButton("确定", null).show();
	}
	
	
}
