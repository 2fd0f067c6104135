/*
 * Shows the credit page in a WebView, with the saved merchant id appended to config.CreditUrl and
 * JavaScript enabled. A plain WebViewClient keeps link navigation inside the view. The header back
 * button finishes the screen, while the hardware back key steps through the page history first.
 */
package com.zenrimex.kuaifu.convenient;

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
import com.zenrimex.kuaifu.config;

public class Credit extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the app-wide SysApplication instance.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_credit);
		initView();	
	}
	
	private void initView() {
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		
		String M_ID = sharedPreferences.getString("M_ID", "");
		TextView tv = (TextView) findViewById(R.id.home_head_title);
		tv.setText(getString(R.string.title_activity_credit));
		Button btn = (Button) findViewById(R.id.home_head_back);
		btn.setOnClickListener(new btnBackClickListener());
		WebView myWebView = (WebView) findViewById(R.id.webview);
		// M_ID defaults to an empty string, so the bare base URL is loaded when no login has been
		// saved.
		myWebView.loadUrl(config.CreditUrl+M_ID);
		myWebView.getSettings().setJavaScriptEnabled(true); 
		// With a default WebViewClient set, links load inside this WebView instead of being handed
		// to a browser.
		myWebView.setWebViewClient(new WebViewClient());  
	}

	private class btnBackClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    WebView myWebView = (WebView) findViewById(R.id.webview);
	    // The key is consumed only while history exists; otherwise default handling closes the
	    // screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
	        myWebView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	
}
