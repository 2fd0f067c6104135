/*
 * Shows a credit page in a WebView and lets the back key step through the page history before
 * leaving the activity. The page address is config.CreditUrl with the logged-in merchant id
 * appended. The activity registers itself with SysApplication on creation.
 */
package com.zenrimex.zhangguanzhifu.convenient;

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
import com.zenrimex.zhangguanzhifu.config;

public class Credit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_credit);
		
		
		// 初始化视图
		initView();
	}
	

	/** 视图初始化方法 */
	private void initView() {
		// 获取之前记录的登陆信息
		SharedPreferences sp = getSharedPreferences("login", 0);
		String M_ID = sp.getString("M_ID", "");
		
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_credit));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		WebView myWebView = (WebView) findViewById(R.id.webview);
		// M_ID defaults to an empty string, so without a stored login the bare CreditUrl is
		// loaded; the WebViewClient set below keeps followed links inside this view.
		myWebView.loadUrl(config.CreditUrl + M_ID);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient());
	}

	// 按键响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Looks the WebView up again on each key press; back walks the page history first and
		// falls through to default handling only once there is none.
		WebView myWebView = (WebView) findViewById(R.id.webview);
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 返回响应 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

}
