/*
 * Shows one web page in a WebView, taking the URL from the LOAD_URL preferences under the key
 * loadurl. A progress dialog opens when loading starts and closes when the page finishes. Both the
 * header back button and the device back key step back through the page history before leaving.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.lezhikuaifu.pay.MyWebChromeClient;

/**
 * 加载网页的页面
 * 
 */
public class LoadWeb extends Activity {

	private WebView webView;

	MyProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadweb);

		SharedPreferences sp = this.getSharedPreferences("LOAD_URL", 0);
		// Defaults to null when no URL has been stored.
		String url = sp.getString("loadurl", null);

		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							finish();
						}
					}
				});

		// webView加载网页
		webView = (WebView) findViewById(R.id.wv_loadweb);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 允许WebView支持Javascript
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);

		// 设置WebChromeClient对象
		webView.setWebChromeClient(new MyWebChromeClient());

		// 自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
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
				boolean result = false;
				// Consumes the back key only on key-down when history is available; otherwise it
				// returns false, so the activity handles back and closes.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();
							result = true;
						}
					}
				}

				return result;
			}
		});

	}

	// 加载url
	public void loadUrl(String url) {

		// The dialog is shown after loading begins and the page is reloaded; onPageFinished then
		// dismisses it.
		webView.loadUrl(url);
		startdialog();
		webView.reload();
	}

	public void startdialog() {
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the reference makes the next startdialog build a fresh dialog instead of
			// reshowing a dismissed one.
			dialog = null;
		}
	}

}
