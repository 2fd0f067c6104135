/*
 * Shows, in a WebView, the address stored under "loadurl" in the "LOAD_URL" preferences, with
 * JavaScript and file access enabled. A progress dialog stays up until a page finishes loading.
 * Both the on-screen back button and the hardware back key step back through the page history
 * before leaving the screen.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.kuaifu.pay.MyWebChromeClient;

public class LoadWeb extends Activity {
	MyProgressDialog dialog = null;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadweb);
		// 获取要加载的地址
		SharedPreferences loadUrl = getSharedPreferences("LOAD_URL",
				Activity.MODE_PRIVATE);
		// Null if no address has been stored.
		String url = loadUrl.getString("loadurl", null);
		View top = findViewById(R.id.home_head_back);
		top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// webView is assigned further down in onCreate, but this code only runs on a
				// click, after onCreate has finished.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		webView = (WebView) findViewById(R.id.wv_loadweb);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// 不显示缩放控件
		webSettings.setBuiltInZoomControls(false);
		webView.setWebChromeClient(new MyWebChromeClient());
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 宽视图，支持web页面的视窗，即允许webview对网页进行缩放。默认为false;
		webSettings.setUseWideViewPort(true);
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					stopProgressDialog();
				}
			});
			loadUrl(url);
		}
		webView.setOnKeyListener(new View.OnKeyListener() {	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any other key, or back on the first page, returns false. That leaves the event
				// to the activity's default handling, which closes the screen.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {// 表示按返回键
						webView.goBack();
						return true; 
					}
				}
				return false;
			}
		});
	}
	public void loadUrl(String url) {
		webView.loadUrl(url);
		startdialog();
		webView.reload();
	}
	/**
	 * Reuses the existing dialog if there is one. stopProgressDialog nulls the field, so the next
	 * call after a dismissal creates a fresh dialog.
	 */
	public void startdialog() {
		if(dialog == null){
			dialog = MyProgressDialog.createDialog(LoadWeb.this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	/**
	 * Does nothing when no dialog exists, so repeated page-finished callbacks have no further
	 * effect.
	 */
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
