/*
 * Opens a payment page in a WebView for the channel chosen in ChannelActivity. The channel id from
 * the "channel" preferences picks both the title and the page. Id 1002 loads one page and any
 * other id another, each with the merchant id as m and the channel id as b.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;

public class EbPay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_ebpay);
		
	// 初始化视图
		initView();
	}

	/** 视图初始化方法 */
	private void initView() {
		// C_ID defaults to an empty string, which takes the non-1002 branches for both the title
		// and the page.
		SharedPreferences sp = getSharedPreferences("channel", 0);
		String C_ID = sp.getString("C_ID", "");
		SharedPreferences sp1 = getSharedPreferences("login", 0);
		String M_ID = sp1.getString("M_ID", "");
		
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		if(C_ID.equals("1002")){
			tvTitle.setText(getString(R.string.title_activity_eb_pay));
		}else{
			tvTitle.setText(R.string.yxb_eeepay_paybox_company);
		}
		
		Button mBtnHome=(Button)findViewById(R.id.home_head_home);
		// The home button is hidden, leaving back as the only header action.
		mBtnHome.setVisibility(View.GONE);
		
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		WebView myWebView = (WebView) findViewById(R.id.webview);
		//判断如果C_ID是1002 加载EB 若不是 加载外部接口
		if(C_ID.equals("1002")){
			//EB 接口
			myWebView.loadUrl("http://m.payhost.example/ebpay_mobile.aspx?m=" + M_ID + "&b=" + C_ID);
		}else{
			//外部接口
			myWebView.loadUrl("http://m.payhost.example/wyMPay.aspx?m=" + M_ID + "&b=" + C_ID
					);
		}
		
		// JavaScript is enabled, WebViewClient keeps followed links in this view, and
		// MyWebChromeClient receives the browser-chrome callbacks.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
	}

	// 按键响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first, then falls through to default handling, which closes
		// the activity.
		WebView myWebView = (WebView) findViewById(R.id.webview);
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/** 返回点击事件 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			finish();
		}
		
	}

}
