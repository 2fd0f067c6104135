/*
 * Opens a payment web page for the channel chosen earlier. It reads C_ID from the "channel"
 * preferences, written by ChannelActivity on selection, and M_ID from "login", and passes both as
 * query parameters. C_ID "1002" selects one title and page; every other value, including the ""
 * default, selects the other pair. The home button is hidden, and the back key steps through
 * WebView history before leaving.
 */
package com.zenrimex.liandongxunfu.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;

/**
 * 用于app第三方快捷支付接口
 * 
 * 
 */
public class EbPay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ebpay);

		initView();
	}

	private void initView() {
		String C_ID = getSharedPreferences("channel",
				Context.MODE_PRIVATE).getString("C_ID", "");
		
		// 取出M_ID
		String M_ID = getSharedPreferences("login",
				Context.MODE_PRIVATE).getString("M_ID", "");
		
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		// Exact string match: "1002" uses the first title, and anything else uses the second.
		if (C_ID.equals("1002")) {
			tvTitle.setText(getString(R.string.title_activity_eb_pay));
		} else {
			tvTitle.setText(R.string.yxb_eeepay_paybox_company);
		}
		Button btnHome = (Button) findViewById(R.id.home_head_home);
		// GONE removes the button from layout entirely, rather than just hiding it.
		btnHome.setVisibility(View.GONE);

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		WebView myWebView = (WebView) findViewById(R.id.webview);
		if (C_ID.equals("1002")) {
			// m carries the merchant ID and b the channel ID; for example, M_ID "55" with C_ID
			// "1002" gives ?m=55&b=1002.
			myWebView.loadUrl("http://m.pay-portal.example/ebpay_mobile.aspx?m=" + M_ID + "&b=" + C_ID);
		} else {
			myWebView.loadUrl("http://m.pay-portal.example/wyMPay.aspx?m=" + M_ID + "&b=" + C_ID);
		}
		myWebView.getSettings().setJavaScriptEnabled(true);

		// Keeps page navigation inside this WebView.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
	}

	private class btnBackClickListener implements View.OnClickListener {
		public void onClick(View v) {

			finish();
		}
	}

	/**
	 * 重写keyDown事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WebView myWebView = (WebView) findViewById(R.id.webview);
		// Returns true to consume Back while there is page history. Otherwise the default handling
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
