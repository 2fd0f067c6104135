/*
 * Opens an online-banking payment page in a WebView for the channel stored in the "channel"
 * preferences. The page and title are chosen by whether that channel id equals 1002, and the
 * merchant and channel ids go into the query string. The back key walks back through the page
 * history before closing the screen.
 */
package com.zenrimex.lezhikuaifu.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;

/**
 * 快捷支付-- 欧邦网银
 * 
 */
public class EbPay extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ebpay);
		initView();
	}

	private void initView()
	{
		// Both ids default to empty strings, which go into the URL unchanged when nothing was
		// stored.
		String C_ID = getSharedPreferences("channel", 0).getString("C_ID", "");
		String M_ID = getSharedPreferences("login", 0).getString("M_ID", "");
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);

		if (C_ID.equals("1002"))
		{
			tvTitle.setText(getString(R.string.title_activity_eb_pay));
		}
		else
		{
			tvTitle.setText(R.string.yxb_eeepay_paybox_company);
		}
		Button btnHome = (Button) findViewById(R.id.home_head_home);
		// The home button is hidden, leaving back as the only header action.
		btnHome.setVisibility(View.GONE);
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		WebView myWebView = (WebView) findViewById(R.id.webview);
		if (C_ID.equals("1002"))
		{
			// The merchant id goes in the m parameter and the channel id in b.
			myWebView.loadUrl("http://m.acmepay.example/ebpay_mobile.aspx?m=" + M_ID + "&b=" + C_ID);
		}
		else
		{
			myWebView.loadUrl("http://m.acmepay.example/wyMPay.aspx?m=" + M_ID + "&b=" + C_ID);
		}
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient());
		// MyWebChromeClient is set alongside the plain WebViewClient, which keeps link navigation
		// inside this view.
		myWebView.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * 返回
	 * 
	 *
	 */
	private class btnBackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			finish();
		}
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Looked up again because initView keeps the view only as a local; with no page history
		// the key falls through and the screen closes.
		WebView myWebView = (WebView) findViewById(R.id.webview);
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack())
		{
			myWebView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
