/*
 * Payment screen that shows the channel name, loads merchant payment details in the background
 * and, on the pay button, starts one of two order tasks. Channels other than "1001" are redirected
 * to EbPay. Both tasks read M_ID from this activity, and OrderService also reads BaofuInfo. The
 * payment plugin's result comes back through onActivityResult and is shown in a dialog.
 */
package com.zenrimex.liandongxunfu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MainActivity;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.config;

public class PayActivity extends Activity {
	public static String TAG = "msg";
	/**
	 * Refreshed from the "login" preferences on each pay click, just before a task starts.
	 */
	public String M_ID;//保存在PayActivity类中的代理商ID
	/**
	 * Expected as "memberID,terminalID,key", which OrderService splits on commas; it is written by
	 * the thread started in onCreate.
	 */
	public String BaofuInfo;//商户编号与密钥

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //从后台获取宝付的商户编号、终端号与密钥
		new Thread() {
			public void run(){	
				String url="http://m.shop.example/mclient/info.aspx?act=baofu&pd=demo";
				BaofuInfo=Common.getApi(url);
			}
		}.start();
		
		
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay);
		this.initView();
		
		//获取C_ID值,和C_Name
		SharedPreferences sp = getSharedPreferences("channel", MODE_PRIVATE);
		final String C_Name = sp.getString("C_Name","");
		final String C_ID = sp.getString("C_ID","");
		TextView tvChannelName = (TextView) findViewById(R.id.txt_name);
		tvChannelName.setText(C_Name+"");
		Button btnPaytest = (Button) findViewById(R.id.make_order_btn);
        // C_ID defaults to "", so a missing preference also redirects; finish() does not return
        // from onCreate, so the listener below is still set.
        if(!C_ID.equals("1001")){//判断如果不等于1001的,统一走易宝
        	Intent intent = new Intent(PayActivity.this, EbPay.class);
        	startActivity(intent);
        	finish();
        }

		btnPaytest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
                if(C_ID.equals("1001")){
                //获取M_ID值
                SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                // Read at click time; a missing value gives "", which OrderService rejects by
                // returning null from getParams4.
                M_ID = sp.getString("M_ID","");

				// Interface version "4" selects OrderService; any other value uses
				// GainRequestSnTask.
				if (config.InterfaceVersion.equals("4")) {
					new OrderService(PayActivity.this).execute();
				
				}else {		
					new GainRequestSnTask(PayActivity.this).execute(v.getId());
				}
				
                }else {
                	new android.app.AlertDialog.Builder(PayActivity.this).setTitle("温馨提示").setMessage("暂未开通").setPositiveButton("确定", null).show();		
				}

			}
		});
	}

	private void initView() {
		// initTitle
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(this.getString(R.string.title_activity_pay));

		Button btnHome = (Button) findViewById(R.id.home_head_home);
		btnHome.setOnClickListener(new btnHomeClickListener());

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
	}

	private class btnHomeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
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

	// 解析支付控件返回的数据,向用户展示支付结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Matched case-insensitively against success, fail and cancel; any other value leaves
			// msg empty.
			String str = data.getExtras().getString("pay_result");
			String msg = "";
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "支付已被取消";
			}
			new android.app.AlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg).setPositiveButton("确定", null).show();
		}
	}

}
