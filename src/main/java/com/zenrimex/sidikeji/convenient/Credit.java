/*
 * Shows a web page for the signed-in merchant, built by appending M_ID from the "login"
 * preferences to config.CreditUrl. The page runs with JavaScript enabled and a plain
 * WebViewClient, and the back key steps through the page history before it leaves the screen.
 */
package com.zenrimex.sidikeji.convenient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;
import com.zenrimex.sidikeji.config;

public class Credit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_credit);

		initView();
	}

	private void initView() {
		String M_ID;
		SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
		M_ID = sp.getString("M_ID", "");

		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_credit));
		
		Button btnBack=(Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		WebView myWebView = (WebView) findViewById(R.id.webview);
		// An empty M_ID loads config.CreditUrl with nothing appended.
		myWebView.loadUrl(config.CreditUrl+M_ID);
		
		myWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		myWebView.setWebViewClient(new WebViewClient());
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret = false;
		WebView myWebView = (WebView) findViewById(R.id.webview);
	    // Back first steps through the page history; only when there is none does the key close
	    // the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
	    	myWebView.goBack();
	        ret = true;
	    } else {
	        ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Credit.this.finish();
		}
	}

}
