/*
 * Shows a credit web page for the logged-in merchant inside a WebView. The address is
 * config.CreditUrl with the merchant id from the "login" preferences appended. The back key steps
 * through the page history before it leaves the screen, while the header back button closes it at
 * once.
 */
package com.zenrimex.yixinkuaifu.convenient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.config;

public class Credit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the app-wide activity list kept by SysApplication.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_credit);
		
		initView();
		
	}
	private void initView(){
		SharedPreferences sp = getSharedPreferences("login", 0);
		String M_ID = sp.getString("M_ID", "");
		
		TextView tvTitle = (TextView) this.findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_credit));
		
		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		WebView myWebView = (WebView) this.findViewById(R.id.webview);
		myWebView.loadUrl(config.CreditUrl+M_ID);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		myWebView.setWebViewClient(new WebViewClient());
	}
	/**
	 * 按下返回后，返回上页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	     // Back first walks the WebView history. Only when there is none does the default handling
	     // run, which closes the activity.
	     boolean result ;
	     WebView myWebView = (WebView) findViewById(R.id.webview);
	     //拦截返回事件做处理
	     if(keyCode == KeyEvent.KEYCODE_BACK&& myWebView.canGoBack())
	     {
					//返回上一页面
	    	 myWebView.goBack();
	         result = true;
	     }
	     else
	     {
	        result = super.onKeyDown(keyCode, event);
	     }
	     
	     return result;
	}
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Credit.this.finish();
		}
		
	}
}
