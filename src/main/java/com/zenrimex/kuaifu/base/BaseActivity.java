/*
 * Base Activity that only forwards onCreate to Activity and adds no behaviour of its own.
 */
package com.zenrimex.kuaifu.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity基类
 * 
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
