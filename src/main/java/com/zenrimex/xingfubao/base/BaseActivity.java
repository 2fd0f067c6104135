/*
 * An Activity base whose onCreate only calls the platform implementation and adds no behavior.
 */
package com.zenrimex.xingfubao.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * this is base activity
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

}
