/*
 * Shows the credit-card web page for the logged-in merchant in a WebView, under a title bar whose
 * back button closes the activity. The page URL is config.CreditUrl with the M_ID from the "login"
 * preferences appended. The hardware back key steps back through the page history before it leaves
 * the activity.
 */
package com.zenrimex.jinshoufu.convenient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.config;

/**
 *
 * 信用卡页面，使用webview加载信用卡网页
 *
 */
public class Credit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_credit);
        initView();
    }

    private void initView(){

        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        String M_ID = sp.getString("M_ID", "");

        //设置标题栏
        TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_credit));
        Button btnBack = (Button)findViewById(R.id.home_head_back);
        //设置返回按钮的点击事件监听器
        btnBack.setOnClickListener(new btnBackClickListener());

        //初始化webview,并设置属性
        WebView mywb = (WebView)findViewById(R.id.webview);
        // M_ID is appended as-is, so an empty id from missing preferences yields the bare base
        // URL.
        mywb.loadUrl(config.CreditUrl + M_ID);
        mywb.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mywb.setWebViewClient(new WebViewClient());
    }

    //返回键的响应事件问题
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The WebView is looked up again because initView keeps it only as a local.
        WebView mywb = (WebView)findViewById(R.id.webview);
        // Back is consumed only while the page has history; otherwise the default handling closes
        // the activity.
        if((keyCode == KeyEvent.KEYCODE_BACK) && mywb.canGoBack()){
            //返回上一个页面
            mywb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置返回按钮的点击事件的监听器
     */
    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //关闭当前Activity
            finish();
        }
    }
}
