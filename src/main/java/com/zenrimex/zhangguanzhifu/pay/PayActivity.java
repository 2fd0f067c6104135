/*
 * Payment screen that hands order creation to one of two AsyncTasks. onCreate starts a thread that
 * stores merchant info in BaofuInfo, shows the channel name saved in 'channel' preferences, and
 * sends any channel other than 1001 to EbPay. On an order click, M_ID is loaded from 'login'
 * preferences and config.InterfaceVersion selects OrderService or GainRequestSnTask; both read
 * M_ID and BaofuInfo from this activity's public fields. onActivityResult turns the plugin's
 * pay_result into a message.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MainActivity;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;
import com.zenrimex.zhangguanzhifu.config;

public class PayActivity extends Activity {              
	public static String TAG = "msg";
	/**
	 * Loaded from 'login' preferences on every order click, before the task that reads it is
	 * started.
	 */
	public String M_ID;
	/**
	 * Written by the background thread in onCreate; null until that thread finishes.
	 */
	public String BaofuInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The fetch runs off the UI thread and nothing waits for it, so an order started before it
	    // completes sees no merchant info.
	    new Thread(){//后台获取宝付商户信息
	    	public void run(){
			String url = "http://merchant.example/mclient/info.aspx?act=baofu&pd=shanglian";
			BaofuInfo = Common.getApi(url);
	    	}
	    }.start();
		SysApplication.getInstance().addActivity(this);
	    setContentView(R.layout.activity_pay); 
	    initView();
	    
		SharedPreferences sp = this.getSharedPreferences("channel", Context.MODE_PRIVATE);
		final String C_Name = sp.getString("C_Name", "");
		final String C_ID = sp.getString("C_ID", "");
		
		TextView tvChannelName = (TextView) findViewById(R.id.txt_name);
		tvChannelName.setText(C_Name);		
	    
	    final Button makeOrderBtn = (Button)findViewById(R.id.make_order_btn);
	    // Any channel other than 1001 is sent to EbPay; finish() does not return from onCreate, so
	    // the rest of the method still runs.
	    if(!C_ID.equals("1001"))
	    {
	    	Intent intent = new Intent(PayActivity.this, EbPay.class);
			startActivity(intent);
			finish();
	    }   
	    
	    makeOrderBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked again on click; only channel 1001 creates an order.
				if(C_ID.equals("1001"))
				{
					SharedPreferences sp = PayActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
					M_ID = sp.getString("M_ID",""); 
					// An InterfaceVersion of "4" selects OrderService; any other value selects
					// GainRequestSnTask.
					if (config.InterfaceVersion.equals("4"))
					{
						new OrderService(PayActivity.this).execute();	
					}
					else
					{
						new GainRequestSnTask(PayActivity.this).execute(v.getId());
					}					
				}
				else
				{
					new AlertDialog.Builder(PayActivity.this).setTitle("温馨提示").setMessage("暂未开通")
					.setPositiveButton("确定", null).show();
				}					
			}
		});
	    
	}
	
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(this.getString(R.string.title_activity_pay));
		
		Button btnHome = (Button) this.findViewById(R.id.home_head_home);
		btnHome.setOnClickListener(new btnHomeClickListener());
		
		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
	}
	
	//主页点击事件
	private class btnHomeClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Opens MainActivity without finishing this activity.
			Intent intent = new Intent(PayActivity.this, MainActivity.class);
			PayActivity.this.startActivity(intent);
		}
	}
	
	//返回点击事件
	private class btnBackClickListener implements View.OnClickListener {
		public void onClick(View v) 
		{
			PayActivity.this.finish();
		}
	}
	
	/*
	 * 支付控件结果回调
	 */
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
         // A null result Intent shows nothing.
         if (data != null) {    
                 /*  
                  * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消  
                  */    
                 String str = data.getExtras().getString("pay_result");    
                 String msg = "";    
                 // Any other pay_result value leaves msg empty, so the dialog shows only its
                 // title.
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
}
