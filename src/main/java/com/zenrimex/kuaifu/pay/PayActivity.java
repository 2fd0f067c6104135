/*
 * Payment screen that shows the saved channel name, sends users whose channel id is not 1001 to
 * EbPay, and on the order button starts OrderService or GainRequestSnTask depending on
 * config.InterfaceVersion. onCreate starts a thread that fetches BaofuInfo, and the click handler
 * loads M_ID from login preferences; both are public fields the order tasks read. onActivityResult
 * turns the pay_result extra into a message dialog.
 */
package com.zenrimex.kuaifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MainActivity;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;
import com.zenrimex.kuaifu.config;

public class PayActivity extends Activity {
	/**
	 * Filled on each order tap before a task starts; the tasks read it on their worker threads.
	 */
	public  String M_ID;	//会员Id用于存会员Id
	/**
	 * Set by the thread started in onCreate and null until that request returns; OrderService
	 * fails if the button is tapped earlier.
	 */
	public  String BaofuInfo; //宝付账户信息
	
	public static String TAG = "msg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new Thread()
		{
			@Override
			public void run()
			{
				String url = "http://m.shop.example/mclient/info.aspx?act=baofu&pd=shanglian"; //获取宝付账户信息
				// Network fetch kept off the UI thread; nothing waits for it, so the button can be
				// tapped before it finishes.
				BaofuInfo = Common.getApi(url);
			}
		}.start();

		//将该活动添加到活动管理器里
		SysApplication.getInstance().addActivity(this); 
		// Must come before initView and the findViewById calls, which need this layout.
		setContentView(R.layout.activity_pay);
		initView();
		
		//获取之前选择的渠道
		SharedPreferences sp = getSharedPreferences("channel",  
				Activity.MODE_PRIVATE); 
		
		//获取渠道表中渠道名称和渠道编号
		final String C_Name = sp.getString("C_Name", "");
		final String  C_ID  = sp.getString("C_ID", "");  
        
        TextView txt_name = (TextView)findViewById(R.id.txt_name);   
        txt_name.setText(C_Name);
        
        //下单按钮
        Button btn_paytest = (Button)findViewById(R.id.make_order_btn);
        
        // Other channels go to EbPay and this activity finishes, though the rest of onCreate still
        // runs.
        if(!C_ID.equals("1001"))
    	{
    		//跳转到官方支付页
    		Intent intent = new Intent(this,EbPay.class);
    		startActivity(intent);
    		finish();
    	}
        
        btn_paytest.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// The channel is checked again at tap time; other channels only get the
				// not-yet-available notice.
				if (C_ID.equals("1001"))
				{
					 	SharedPreferences sp      = getSharedPreferences("login", 
				        Activity.MODE_PRIVATE);  
			        
			        	// Read fresh on each tap, empty when absent; then only InterfaceVersion
			        	// "4" picks OrderService and any other value picks GainRequestSnTask.
			        	M_ID  = sp.getString("M_ID", "");  

			        	//按接口版本选择下单方式
			        	if(config.InterfaceVersion.equals("4"))
			        	{
			        		//v4.0
			        		OrderService orderService = new OrderService(PayActivity.this); //宝付v4.0
			    			orderService.execute();
			        	}
			        	else
			        	{
			        		GainRequestSnTask getRequestSnTask = new GainRequestSnTask(PayActivity.this); //宝付v3.0
							getRequestSnTask.execute(v.getId());
			        	}
			        	
				}
				else 
				{
					new AlertDialog.Builder(PayActivity.this)
					.setTitle("温馨提示")
					.setMessage("暂未开通")
					.setPositiveButton("确定",null)
					.show();
				}
			}
		});
	}
	
	//设置标题栏
	private void initView() {
		TextView title = (TextView)findViewById(R.id.home_head_title);
		title.setText(this.getString(R.string.title_activity_pay));
		
		Button btn_home = (Button)findViewById(R.id.home_head_home);
		btn_home.setOnClickListener(new btnHomeClickListener());
		
		Button btn_back = (Button)findViewById(R.id.home_head_back);
		btn_back.setOnClickListener(new btnBackClickListener());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without data no message is shown.
		if (data == null) {
			return;
		}
		String msg = "";
		// An unrecognized pay_result leaves msg empty, so the dialog shows no text.
		String str = data.getExtras().getString("pay_result");
		//结果:
		//success  支付成功
		//fail  	     支付失败
		//cancel 支付已被取消
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "支付已被取消";
		}
		new AlertDialog.Builder(PayActivity.this)
		.setTitle("温馨提示")
		.setMessage(msg)
		.setPositiveButton("确定",null)
		.show();
	}
 	
	/**
	 * Opens MainActivity without finishing this screen.
	 */
	private class btnHomeClickListener implements View.OnClickListener {	
		@Override
		public void onClick(View v) {  
	        Intent intent = new Intent(PayActivity.this, MainActivity.class);
	        PayActivity.this.startActivity(intent);
		}
	}
	/**
	 * Closes this screen and returns to whatever started it.
	 */
	private class btnBackClickListener implements View.OnClickListener {	
		@Override
		public void onClick(View v) {  
			PayActivity.this.finish();  
		}
	}
}
