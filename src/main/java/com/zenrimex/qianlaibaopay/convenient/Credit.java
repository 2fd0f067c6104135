/*
 * Shows a web page for the logged-in merchant inside a WebView. The page address is
 * config.CreditUrl with the merchant ID from the "login" preferences appended. The back key first
 * steps back through the page history and only leaves the screen when there is no history left.
 */
package com.zenrimex.qianlaibaopay.convenient;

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
import com.zenrimex.qianlaibaopay.config;

public class Credit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入Activity管理
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_credit);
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
		SharedPreferences spEntrance = getSharedPreferences("login", 0);
		// If no merchant is stored, this is an empty string and the bare CreditUrl is loaded.
		String M_ID=spEntrance.getString("M_ID", "");
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_credit));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.loadUrl(config.CreditUrl+M_ID);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		myWebView.setWebViewClient(new WebViewClient());
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The WebView is not kept in a field, so it is looked up again on each key press.
		WebView myWebView = (WebView) findViewById(R.id.webview);
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		// Any other key, or back with no page history, gets the default handling, which for back
		// finishes the activity.
		return super.onKeyDown(keyCode, event);
	}

}
