/*
 * Shows a web page for the logged-in user inside a WebView. The page address is config.CreditUrl
 * with the M_ID from the "login" preferences appended. The hardware back key steps through the
 * page's history before it closes the screen.
 */
package com.zenrimex.xingfubao.convenient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.SysApplication;
import com.zenrimex.xingfubao.config;

public class Credit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with the application-wide SysApplication instance.
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_credit);
        initView();
    }

    //初始化控件
    private void initView() {
        //得到个人的M_ID
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // A missing M_ID yields "", so the base address is loaded with nothing appended.
        String M_ID = preferences.getString("M_ID", "");

        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_credit));

        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());   // 返回上一页

        WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.loadUrl(config.CreditUrl + M_ID);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        myWebView.setWebViewClient(new WebViewClient());
    }

    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Credit.this.finish();
        }
    }

    //监听手机上的输入页面的哪一个键有按下
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Looked up again here because initView keeps the WebView only in a local variable.
        WebView myWebView = (WebView) findViewById(R.id.webview);
        boolean ifTure = false;
        // Back first walks the page history; only when there is none does the key reach the
        // activity's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            ifTure = true;
        } else {
            ifTure = super.onKeyDown(keyCode, event);
        }

        return ifTure;
    }
}
