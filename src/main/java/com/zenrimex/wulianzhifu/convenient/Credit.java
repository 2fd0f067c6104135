/*
 * Shows a merchant-specific web page inside the app. The page address is config.CreditUrl with the
 * stored M_ID appended. JavaScript is enabled and links open inside the same WebView. The hardware
 * Back key steps back through page history before it leaves the screen.
 */
package com.zenrimex.wulianzhifu.convenient;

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
import com.zenrimex.wulianzhifu.config;

public class Credit extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登记Activity，退出时将所有Activity全部关闭
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_credit);

		initView();
	}

	private void initView() {
		SharedPreferences mid = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		String M_ID = mid.getString("M_ID", "");

		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_credit));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		WebView myWebView = (WebView) findViewById(R.id.webview);
		// M_ID is appended with no separator or encoding; if no login is stored it is empty and
		// only the base URL loads.
		myWebView.loadUrl(config.CreditUrl + M_ID);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, clicked links would leave the app for an external browser.
		myWebView.setWebViewClient(new WebViewClient());
	}

	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Credit.this.finish();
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
		// handling runs, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}

		return value;
	}
}
