/*
 * Shows the payment screen for the channel saved in the "channel" preferences and starts an order
 * task when the order button is pressed. onCreate fetches the gateway info string into BaofuInfo
 * on a plain thread, and OrderService later splits it. Channels whose C_ID is not "1001" are sent
 * to EbPay, and this activity finishes. onActivityResult turns a returned pay_result extra into a
 * message.
 */
package com.zenrimex.jinshoufu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MainActivity;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.config;

public class PayActivity extends Activity {
	public static String TAG = "msg";
	/**
	 * Null until the thread started in onCreate finishes; a tap before then makes OrderService
	 * fail.
	 */
	public String BaofuInfo;
	/**
	 * Read from the "login" preferences on each tap, just before a task starts, so the task sees
	 * the current value.
	 */
	public String M_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取宝付分配给商户的三个参数
		new Thread() {
			@Override
			public void run() {
				String url = "http://m.merchant.example/mclient/info.aspx?act=baofu&pd=shanglian";
				// Runs off the UI thread because it is a network call; the result is stored as
				// returned.
				BaofuInfo = Common.getApi(url);
			}
		}.start();

		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay);
		initView();
		final SharedPreferences sp = getSharedPreferences("channel", MODE_PRIVATE);
		final String C_Name = sp.getString("C_Name", "");
		final String C_ID = sp.getString("C_ID", "");
		TextView tvChannelName = (TextView) findViewById(R.id.txt_name);
		tvChannelName.setText(C_Name);
		Button btnPaytest = (Button) findViewById(R.id.make_order_btn);
		//是否为移动宝付通道
		if (!C_ID.equals("1001")) {
			Intent intent = new Intent(PayActivity.this, EbPay.class);
			startActivity(intent);
			PayActivity.this.finish();
		}

		btnPaytest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (C_ID.equals("1001")) {
					SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
					M_ID = sp.getString("M_ID", "");
					// Interface version "4" selects OrderService; any other value uses
					// GainRequestSnTask.
					if (config.InterfaceVersion.equals("4")) {
						new OrderService(PayActivity.this).execute();
					} else {
						// The view ID passed here is ignored by the task.
						new GainRequestSnTask(PayActivity.this).execute(v
								.getId());
					}
				} else {
					new AlertDialog.Builder(PayActivity.this).setTitle("温馨提示")
							.setMessage("暂未开通").setPositiveButton("确定", null).show();
				}
			}
		});
	}

	private void initView() {
		TextView tvTitle = (TextView) this.findViewById(R.id.home_head_title);
		tvTitle.setText(this.getString(R.string.title_activity_pay));
		Button btnHome = (Button) this.findViewById(R.id.home_head_home);
		btnHome.setOnClickListener(new btnHomeClickListener());
		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no returned intent, there is nothing to report.
		if (data == null) {
			return;
		}
		String payResult = data.getExtras().getString("pay_result");

		// An unrecognised result leaves msg empty, so the dialog appears with no text.
		String msg = "";
		if (payResult.equalsIgnoreCase("success")) {
			msg = "支付成功";
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "支付已被取消";
		}

		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	private class btnHomeClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens MainActivity without finishing this screen.
			Intent intent = new Intent(PayActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	private class btnBackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			PayActivity.this.finish();
		}
	}

}
