/*
 * Opens a payment web page for the channel chosen on ChannelActivity, which saved its id as C_ID
 * in the "channel" preferences. Channel "1002" gets its own title and page. Any other id,
 * including an empty one, gets the other title and page. Both pages receive the member id as m and
 * the channel id as b in the query string, and the back key steps through web history before it
 * leaves the screen.
 */
package com.zenrimex.xingfubao.pay;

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

public class EbPay extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_ebpay);
        initView();
    }

    //初始化控件
    private void initView() {
        //得到通道C_ID
        SharedPreferences sp = getSharedPreferences("channel", 0);
        // Empty when no channel has been saved yet, which selects the non-"1002" branch.
        String C_ID = sp.getString("C_ID", "");
        //得到个人的M_ID
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String M_ID = preferences.getString("M_ID", "");

        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        // The same C_ID test chooses the page below, so the title and page always match.
        if(C_ID.equals("1002")){
            tvTitle.setText(getString(R.string.title_activity_eb_pay));
        }else{
            tvTitle.setText(R.string.yxb_eeepay_paybox_company);
        }


        // home键
        Button btnHome = (Button) findViewById(R.id.home_head_home);
        // The shared header's home button is hidden on this screen.
        btnHome.setVisibility(View.GONE);

        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());   // 返回上一页

        //主界面链接
        WebView myWebView = (WebView) findViewById(R.id.webview);
        if(C_ID.equals("1002")){
            // Example: M_ID "55" with C_ID "1002" gives the query ?m=55&b=1002.
            myWebView.loadUrl("http://m.pay-service.example/ebpay_mobile.aspx"+"?m="+M_ID+"&b="+C_ID);
        }else{
            myWebView.loadUrl("http://m.pay-service.example/wyMPay.aspx"+"?m="+M_ID+"&b="+C_ID);
        }


        myWebView.getSettings().setJavaScriptEnabled(true);
        //设置WebViewClient，否则跳转页面时会使用默认浏览器打开
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setWebChromeClient(new MyWebChromeClient());
    }

    //返回上一页监听事件
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EbPay.this.finish();
        }
    }

    //监听手机上的输入页面的哪一个键有按下
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView myWebView = (WebView) findViewById(R.id.webview);
        boolean ifTure = false;
        // Back first walks the page history; only when there is none does the key reach the
        // activity's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();//返回上个页面
            ifTure = true;
        } else {
            ifTure = super.onKeyDown(keyCode, event);
        }
        return ifTure;
    }
}
