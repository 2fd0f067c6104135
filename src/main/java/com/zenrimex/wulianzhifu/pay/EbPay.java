/*
 * Opens a web payment page for the channel saved in the "channel" preferences, passing the
 * merchant id as m and the channel id as b. Channel "1002" gets one title and page, and every
 * other value, including an empty one, gets the other. The home button is hidden. The hardware
 * Back key steps back through page history before it leaves the screen.
 */
package com.zenrimex.wulianzhifu.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.SysApplication;

public class EbPay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//登记Activity，退出时将所有Activity全部关闭
		SysApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_ebpay);
		initView();
	}
	
	private void initView() {
		// Written by the channel picker; empty if no channel was chosen.
		SharedPreferences C_ID = getSharedPreferences("channel", Activity.MODE_PRIVATE);
		String c_id = C_ID.getString("C_ID", "");
		
		SharedPreferences M_ID = getSharedPreferences("login", Activity.MODE_PRIVATE);
		String mID = M_ID.getString("M_ID", "");		
		final String M_ID1 =mID;
		
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		// "1002" selects the eb_pay title. "1003" or "" fall to the else branch.
		if (c_id.equals("1002")) {
			tvTitle.setText(getString(R.string.title_activity_eb_pay));
		} else {
			tvTitle.setText(R.string.yxb_eeepay_paybox_company);
		}
		
		Button btnHome = (Button) findViewById(R.id.home_head_home);
		// Hidden so the header's only exit is Back.
		btnHome.setVisibility(View.GONE);
		
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		WebView myWebView = (WebView) findViewById(R.id.webview);
		if (c_id.equals("1002")) {
			myWebView.loadUrl("http://m.paycenter.example/ebpay_mobile.aspx?m="+M_ID1+"&b="+c_id);
		} else {
			myWebView.loadUrl("http://m.paycenter.example/wyMPay.aspx?m="+M_ID1+"&b="+c_id);
		}
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Keeps link navigation inside this WebView instead of an external browser.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
	}
	
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			EbPay.this.finish();
		}
	}
    /**
     * 监听处理物理按键返回
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		WebView myWebView = (WebView) findViewById(R.id.webview);
		
	    // Back with web history goes back one page and consumes the key. Otherwise the default
	    // handling closes the screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
	        value = true;
	    }else {
	        value = super.onKeyDown(keyCode, event);
	    }
	    
	    return value;
	}
}
