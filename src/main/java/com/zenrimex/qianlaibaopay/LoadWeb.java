/*
 * Opens a web page whose URL is stored under "loadurl" in the "LOAD_URL" preferences, inside a
 * WebView with JavaScript and file access enabled. A progress dialog is shown when loading starts
 * and dismissed by the WebViewClient's onPageFinished. Both the header back button and the
 * hardware back key step back through the web history first and leave the screen only when there
 * is none.
 */
package com.zenrimex.qianlaibaopay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrimex.qianlaibaopay.pay.MyWebChromeClient;

public class LoadWeb extends Activity
{
	private WebView webView;
	MyProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadweb);
		// 读取缓存
		SharedPreferences sp = LoadWeb.this.getSharedPreferences("LOAD_URL",
				Context.MODE_PRIVATE);
		// Defaults to null when no URL has been stored.
		String loadurl = sp.getString("loadurl", null);
		// 返回按键
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// webView is assigned further down in onCreate, but the click can only
						// arrive after onCreate returns, so it is set by then.
						if (webView.canGoBack())
						{
							webView.goBack();
						}
						else
						{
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
		// 调整到适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		if (webView != null)
		{
			// The client must be installed before loadUrl so that onPageFinished can dismiss the
			// dialog loadUrl opens.
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					stopProgressDialog();
				}
			});
			loadUrl(loadurl);
		}
		// Web跳转时返回按键上次帧
		webView.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean result = false;
				// Only ACTION_DOWN with back and available history is consumed. In every other
				// case false lets the Activity handle the key, so back with no history closes the
				// screen.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack())
					{
						webView.goBack();
						result = true;
					}
				}
				return result;
			}
		});
	}

	/**
	 * The page is requested, the dialog is shown, and then the page is reloaded. onPageFinished
	 * may fire more than once, but stopProgressDialog nulls the dialog so later calls do nothing.
	 */
	public void loadUrl(String url)
	{
		webView.loadUrl(url);
		startdialog();
		webView.reload();
	}

	// 新建一个加载的进度条
	public void startdialog()
	{
		// The dialog is created lazily and reused while it exists. stopProgressDialog nulls it, so
		// the next start builds a fresh one.
		if (dialog == null)
		{
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}

		dialog.show();// 显示进度条
	}

	/**
	 * 停止进度条
	 */
	private void stopProgressDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

}
