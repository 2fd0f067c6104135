// Stand-in for UnionPay's payment plugin SDK (com.unionpay.UPPayAssistEx),
// which no registry serves. Written from the app's callers: the plugin is
// never installed, so startPay always answers "plugin not found" and nothing
// is ever paid; installUPPayPlugin installs nothing and says so.
package com.unionpay;

import android.content.Context;
import android.widget.Toast;

public class UPPayAssistEx {
	/** What the SDK answers when the UnionPay plugin is not on the device. */
	private static final int PLUGIN_NOT_FOUND = -1;

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		// Every argument is ignored; the real SDK starts the installed plugin.
		return PLUGIN_NOT_FOUND;
	}

	public static boolean installUPPayPlugin(Context context) {
		Toast.makeText(context, "无法安装银联支付插件", Toast.LENGTH_SHORT).show();
		return false;
	}
}
