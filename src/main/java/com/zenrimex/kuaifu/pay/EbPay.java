/*
 * Opens a channel's web payment page in a WebView. It reads C_ID from "channel", written by
 * ChannelActivity's spinner, and M_ID from "login". Channel "1002" gets one title and the
 * ebpay_mobile page, and every other id gets another title and the wyMPay page; both pages receive
 * the ids as the m and b query parameters. The header home button is hidden, the back button
 * finishes the screen, and the hardware back key walks the page history first.
 */
package com.zenrimex.kuaifu.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;

public class EbPay extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ebpay);
		initView();
	}

	private void initView() {
		String C_ID ;
		String M_ID ;
		SharedPreferences channel = getSharedPreferences("channel", Context.MODE_PRIVATE);		
		C_ID = channel.getString("C_ID", "");
		SharedPreferences sharedPreferences = getSharedPreferences("login",Context.MODE_PRIVATE);		
		M_ID = sharedPreferences.getString("M_ID", "");
		TextView tv = (TextView) findViewById(R.id.home_head_title);
		// String comparison; a missing C_ID defaults to an empty string and takes the else branch.
		if(C_ID.equals("1002")){
			tv.setText(getString(R.string.title_activity_eb_pay));
		}else{
			tv.setText(R.string.yxb_eeepay_paybox_company);
		}
		Button home = (Button) findViewById(R.id.home_head_home);
		home.setVisibility(View.GONE);
		Button btn = (Button) findViewById(R.id.home_head_back);
		btn.setOnClickListener(new btnBackClickListener());
		WebView myWebView = (WebView) findViewById(R.id.webview);
		//1002就用这个
		if(C_ID.equals("1002")){
			// The page is chosen by the same C_ID test as the title above.
			myWebView.loadUrl("http://m.paysite.example/ebpay_mobile.aspx?m="+M_ID+"&b="+C_ID);
		}else{
			myWebView.loadUrl("http://m.paysite.example/wyMPay.aspx?m="+M_ID+"&b="+C_ID);
		}
		
		myWebView.getSettings().setJavaScriptEnabled(true); 
		myWebView.setWebViewClient(new WebViewClient());  
		myWebView.setWebChromeClient(new MyWebChromeClient());
	}

	private class btnBackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    WebView myWebView = (WebView) findViewById(R.id.webview);
	    // The key is consumed only while web history exists; otherwise the screen closes normally.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
	        myWebView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
