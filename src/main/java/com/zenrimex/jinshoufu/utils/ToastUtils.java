/*
 * Shows short toasts through the SysApplication instance, so callers need no Context of their own;
 * either text or a string resource id.
 */
package com.zenrimex.jinshoufu.utils;

import android.widget.Toast;

import com.zenrimex.jinshoufu.SysApplication;

/**
 * 不需要 Context 的提示
 */
public class ToastUtils {

	public static void showMessage(String msg) {
		Toast.makeText(SysApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(int resId) {
		Toast.makeText(SysApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
}
