/*
 * Opens a web payment page in a WebView. The page is built from the channel ID saved by
 * ChannelActivity in the "channel" preferences and the merchant ID in the "login" preferences.
 * Both the title and the page depend on whether the channel ID is "1002". The two IDs are passed
 * as the "m" and "b" query parameters. The back key walks the WebView history before leaving the
 * screen.
 */
package com.zenrimex.qianlaibaopay.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.SysApplication;

public class EbPay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入Activity管理
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ebpay);
		initView();
	}

	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		SharedPreferences spEntrance = getSharedPreferences("channel", 0);
		String C_ID = spEntrance.getString("C_ID", "");
		SharedPreferences spEntrance1 = getSharedPreferences("login", 0);
		String M_ID = spEntrance1.getString("M_ID", "");
		
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);

		// Only the exact text "1002" picks the first title; any other value, including an empty
		// one, uses the second title.
		if(C_ID.equals("1002"))
		{
		tvTitle.setText(getString(R.string.title_activity_eb_pay));	
		}else{tvTitle.setText(R.string.yxb_eeepay_paybox_company);}
		

		// The home button is hidden, and the same variable is then reused for the back button.
		Button btnBack = (Button) findViewById(R.id.home_head_home);
		btnBack.setVisibility(View.GONE);
		
		btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		WebView myWebView = (WebView) findViewById(R.id.webview);
		if(C_ID.equals("1002"))
		{
			// For example, merchant "88" on channel "1002" loads this page with the query
			// ?m=88&b=1002.
			myWebView.loadUrl("http://m.paysite.example/ebpay_mobile.aspx"+"?m="+M_ID+"&b="+C_ID);
			
		}else{myWebView.loadUrl("http://m.paysite.example/wyMPay.aspx"+"?m="+M_ID+"&b="+C_ID);}
		
		
		// JavaScript is enabled after loadUrl is called, and the page is built asynchronously.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The WebView is looked up again because it is not kept in a field.
		WebView myWebView = (WebView) findViewById(R.id.webview);
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		// With no page history left, back falls through to the default handling and finishes the
		// activity.
		return super.onKeyDown(keyCode, event);
	}

}
