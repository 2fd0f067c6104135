/*
 * Activity subclass that adds nothing beyond the platform's onCreate.
 */
package com.zenrimex.zhangguanzhifu.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
