/*
 * Displays a web page whose address is read from the loadurl entry of the LOAD_URL preferences, so
 * the caller must store the URL there before starting this screen. The WebView runs JavaScript. A
 * progress dialog is shown when loading starts and dismissed by the WebViewClient's
 * onPageFinished. Both the header back button and the hardware back key step back through the page
 * history first; the header button closes the screen once no history remains.
 */
package com.zenrimex.sidikeji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.sidikeji.pay.MyWebChromeClient;

/**
 * webview 加载URL;
 */
public class LoadWeb extends Activity {

    private WebView webView;
    MyProgressDialog dialog = null;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadweb);
        //从sharePerfence里取出URL
        SharedPreferences settings = getSharedPreferences("LOAD_URL", Context.MODE_PRIVATE);
        String url = settings.getString("loadurl", null);

        //返回键
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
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
        webSettings.setBuiltInZoomControls(false);
        webView.setWebChromeClient(new MyWebChromeClient());
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        if (webView != null) {

            // onPageFinished can fire for each page loaded, including the reload and later
            // navigations, so stopProgressDialog checks for null and is harmless once the dialog
            // is gone.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    stopProgressDialog();
                }
            });
            loadUrl(url);
        }


        webView.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Only a BACK key-down with history to go back to is consumed; returning false
                // otherwise lets the activity handle BACK normally and close.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            ret = true;
                        }
                    }
                }
                return ret;
            }
        });
    }

    /**
     * 加载URL
     */
    public void loadUrl(String url) {

        // WebView loading is asynchronous, so the dialog shown next is already up when
        // onPageFinished later dismisses it.
        webView.loadUrl(url);
        startdialog();
        webView.reload();
    }

    public void startdialog() {
        // The dialog is created lazily and reused while it is open; stopProgressDialog sets it to
        // null, so the next start builds a fresh one.
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();

    }

    private void stopProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


}
