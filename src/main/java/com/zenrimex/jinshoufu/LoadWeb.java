/*
 * Shows a web page whose URL is read from "loadurl" in the "LOAD_URL" preferences. It enables
 * JavaScript and file access, sets a custom chrome client, and shows a progress dialog from the
 * start of loading until onPageFinished. Both the header back button and the hardware back key
 * step back through page history before leaving.
 */
package com.zenrimex.jinshoufu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.jinshoufu.pay.MyWebChromeClient;

@SuppressLint("SetJavaScriptEnabled")
public class LoadWeb extends Activity {

	private WebView webView;
	MyProgressDialog dialog = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadweb);
		 
		SharedPreferences sp = getSharedPreferences("LOAD_URL", MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
		// Null when no URL has been stored.
		String url = sp.getString("loadurl",null);
		
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Steps back one page while history exists, and closes the screen only
						// from the first page.
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							finish();
						}
					}
				});
		
		webView = (WebView)this.findViewById(R.id.wv_loadweb);
		 
		 // 设置WebView支持javaScript
		 WebSettings webSettings = webView.getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 webSettings.setAllowFileAccess(true);
		 webSettings.setBuiltInZoomControls(false);

		 webView.setWebChromeClient(new MyWebChromeClient());
     
		 webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		 webSettings.setUseWideViewPort(true);
		 
         if(webView != null) {
             // Each finished page load dismisses the dialog.
             webView.setWebViewClient(new WebViewClient(){
                 @Override
                 public void onPageFinished(WebView view, String url) {
                     // 加载完毕监听
                     stopProgressDialog();
                 }
             });
             loadUrl(url);
         }
		 
         webView.setOnKeyListener(new View.OnKeyListener() 
         {
             @Override
             public boolean onKey(View v, int keyCode, KeyEvent event) 
             {
                 // Only the key-down of Back is consumed, and only when there is history.
                 // Returning false lets the activity handle Back normally and finish.
                 if ((event.getAction() == KeyEvent.ACTION_DOWN) 
                        && (keyCode == KeyEvent.KEYCODE_BACK))
                 {
                     if (webView.canGoBack()) 
                     {
                         webView.goBack();// 返回前一个页面 
                         return true;
                     }
                 }
                 return false;
             }
         }); 
		
	}


	
	/**
	 * Starts the load, shows the progress dialog, then reloads. The client's onPageFinished closes
	 * the dialog.
	 */
	public void loadUrl(String url) {
		// 加载URL
		webView.loadUrl(url);

		startdialog();
		webView.reload();
	}
	
	/**
	 * 启动进度框
	 */
	public  void startdialog() {
		// Reuses a dialog that has not been dismissed yet, so repeated calls do not stack dialogs;
		// stopProgressDialog nulls it so the next call builds a fresh one.
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(LoadWeb.this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	
	/**
     * 停止进度框
     */
    private void stopProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
