/*
 * Shows a web page whose address was stored under "loadurl" in the "LOAD_URL" preferences, with
 * JavaScript and file access enabled. A progress dialog opens when loading starts and closes when
 * the client reports the page finished. Both the header back button and the hardware back key step
 * back through web history before leaving the screen.
 */
package com.zenrimex.zhangguanzhifu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.zhangguanzhifu.pay.MyWebChromeClient;

public class LoadWeb extends Activity{
	MyProgressDialog dialog = null;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadweb);
		SharedPreferences sp = getSharedPreferences("LOAD_URL", MODE_PRIVATE);
		String url = sp.getString("loadurl", null);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Walks back through visited pages and finishes the activity only once no
						// history is left.
						if(webView.canGoBack()){
							webView.goBack();
						}else{
							finish();
						}
					}
				});
		webView = (WebView) findViewById(R.id.wv_loadweb);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);  
		webSettings.setBuiltInZoomControls(false);
		webView.setWebChromeClient(new MyWebChromeClient());

		webSettings.setLayoutAlgorithm(
		WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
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
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();// 返回上一页面
					handled = true;
				}
				// Returning false for other keys, or when there is no history, lets the activity
				// handle back itself.
				return handled;
			}
		});

	}

	/**
	 * The dialog is shown after the load is issued, and a reload follows; onPageFinished dismisses
	 * the dialog.
	 */
	public void loadUrl(String url){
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
			// Cleared so the next startdialog builds a new dialog instead of reusing a dismissed
			// one.
			dialog = null;
		}
	}
}
