/*
 * A dialog built in code, with a spinner and a text line, that the back key cannot close.
 * createDialog and a chained setMessage build and label it in one expression.
 */
package com.zenrimex.jinshoufu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示框
 */
public class MyProgressDialog extends Dialog {

	private TextView tvMsg;

	public MyProgressDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding values are raw pixels, not dp.
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		tvMsg = new TextView(context);
		tvMsg.setPadding(20, 0, 0, 0);
		layout.addView(tvMsg);
		setContentView(layout);
		// The owner must call dismiss().
		setCancelable(false);
	}

	public static MyProgressDialog createDialog(Context context) {
		return new MyProgressDialog(context);
	}

	public MyProgressDialog setMessage(String strMessage) {
		tvMsg.setText(strMessage);
		return this;
	}
}
