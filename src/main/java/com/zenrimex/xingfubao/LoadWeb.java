/*
 * Shows a single web page whose URL is read from "loadurl" in the "LOAD_URL" prefs. A progress
 * dialog appears when loading starts and is dismissed from onPageFinished. Both the header back
 * button and the hardware back key step back through the WebView history before leaving the
 * screen.
 */
package com.zenrimex.xingfubao;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.xingfubao.pay.MyWebChromeClient;

public class LoadWeb extends Activity {
	MyProgressDialog dialog = null;
	/**
	 * Creates the dialog lazily and reuses it; stopProgressDialog nulls the field, so the next
	 * call builds a fresh dialog.
	 */
	public void startdialog(){
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadweb);

		SharedPreferences sp = getSharedPreferences("LOAD_URL", 0);
		 // Null when no URL has been stored under "loadurl".
		 String url = sp.getString("loadurl", null);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Goes back through page history first and finishes the activity only when
						// there is no history left.
						if (webView.canGoBack()) {
							webView.goBack();

						} else {
							finish();
						}

					}
				});
		
		
		webView = (WebView)findViewById(R.id.wv_loadweb);
		   WebSettings webSettings = webView.getSettings();


	        webSettings.setJavaScriptEnabled(true);//加入js

	        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据

	        webSettings.setBuiltInZoomControls(false);
	        
	        webView.setWebChromeClient(new MyWebChromeClient());

	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//自适应屏幕
	        webSettings.setUseWideViewPort(true);//自适应参数二

	        
	        if (webView != null) {     
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {   
					        //页面加载完毕   
							 stopProgressDialog();
					    }  

				});
				loadUrl(url);
	        }
	        // Consumes back only on ACTION_DOWN while history exists; returning false lets the
	        // activity handle back otherwise.
	        webView.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	                    	webView.goBack();
	                        return true;
	                    }
	                }
	                return false;
	            }

	        });
	}


	public void loadUrl(String url) {
		webView.loadUrl(url);//加载url
		startdialog();
		webView.reload();
	}
	
	/**
	 * Does nothing when the dialog is already dismissed, so repeated onPageFinished calls are
	 * harmless.
	 */
	private void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
