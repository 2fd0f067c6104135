/*
 * Wraps a caller's view in a title-less dialog that an outside touch does not close and that is
 * shown at full width.
 */
package com.zenrimex.jinshoufu.payui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 承载支付密码界面的对话框
 */
public class DialogWidget {

	private final Activity mActivity;
	private final Dialog mDialog;

	public DialogWidget(Activity activity, View view) {
		mActivity = activity;
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		// Showing a dialog for a finishing activity can throw a bad-token error, so the call is
		// skipped.
		if (mActivity.isFinishing()) {
			return;
		}
		mDialog.show();
		Window window = mDialog.getWindow();
		if (window != null) {
			// Set after show(): the window gets full width and height wrapped to its content.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void dismiss() {
		// Makes a repeated dismiss a no-op.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
