/*
 * Shows a merchant-specific web page in an in-app WebView. The page URL is config.CreditUrl with
 * the stored M_ID appended, and JavaScript is enabled. The hardware back key steps back through
 * page history before it leaves the screen. The activity registers itself on SysApplication's
 * activity stack.
 */
package com.zenrimex.liandongxunfu.convenient;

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
import com.zenrimex.liandongxunfu.config;

public class Credit extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_credit);
		
		initView();
	}

	private void initView() {
		// 取出M_ID
		String M_ID = getSharedPreferences("login",
				Context.MODE_PRIVATE).getString("M_ID", "");
		
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_credit));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		WebView myWebView = (WebView) findViewById(R.id.webview);
		
		// M_ID defaults to "" when absent, in which case the base URL is loaded unchanged.
		myWebView.loadUrl(config.CreditUrl + M_ID);
		myWebView.getSettings().setJavaScriptEnabled(true);
		
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		myWebView.setWebViewClient(new WebViewClient());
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
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		WebView myWebView = (WebView) findViewById(R.id.webview);
		// With history available, Back goes to the previous page and consumes the event. Otherwise
		// the default handling finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()){
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
