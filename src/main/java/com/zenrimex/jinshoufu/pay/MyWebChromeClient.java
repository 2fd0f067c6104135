/*
 * Shows a page's JavaScript alert as a native dialog with a single button that releases the
 * waiting script.
 */
package com.zenrimex.jinshoufu.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页的alert用对话框显示
 */
public class MyWebChromeClient extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The page's script stays blocked until confirm() is called.
				result.confirm();
			}
		});
		// Not cancelable, so the button is the only way out and confirm() is always reached.
		builder.setCancelable(false);
		builder.create().show();
		// true tells WebView the alert is handled here, so it shows no dialog of its own.
		return true;
	}
}
