/*
 * Loads a payment web page in a WebView for the channel chosen earlier and the logged-in merchant.
 * C_ID comes from the "channel" preferences that ChannelActivity writes, and M_ID from the "login"
 * preferences; both go into the page's query string as m and b. Channel "1002" selects one title
 * and page, and any other value selects the other. The back key walks the page history before
 * closing the activity.
 */
package com.zenrimex.jinshoufu.pay;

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

/**
 *
 * 按所选通道加载支付网页页面
 *
 */
public class EbPay extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ebpay);

		initView();
	}

	private void initView(){

		SharedPreferences sp = getSharedPreferences("channel", MODE_PRIVATE);
		// An empty C_ID, when nothing was stored, takes the else branches and is sent as an empty
		// b value.
		String C_ID = sp.getString("C_ID","");

		sp = getSharedPreferences("login", MODE_PRIVATE);
		String M_ID = sp.getString("M_ID", "");
		//设置标题栏
		TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
		if (C_ID.equals("1002")){
			tvTitle.setText(getString(R.string.title_activity_eb_pay));
		}
		else
			tvTitle.setText(R.string.yxb_eeepay_paybox_company);
		//隐藏home按钮
		Button btnHome = (Button)findViewById(R.id.home_head_home);
		btnHome.setVisibility(View.GONE);

		Button btnBack = (Button)findViewById(R.id.home_head_back);
		//设置返回按钮的点击事件监听器
		btnBack.setOnClickListener(new btnBackClickListener());


		//初始化webview,并设置属性
		WebView mywb = (WebView)findViewById(R.id.webview);
		// The same C_ID test as the title, so the title and the page always come from the same
		// branch.
		if (C_ID.equals("1002"))
			mywb.loadUrl("http://m.payhost.example/ebpay_mobile.aspx?m=" + M_ID + "&b="+C_ID);
		else mywb.loadUrl("http://m.payhost.example/wyMPay.aspx?m=" + M_ID + "&b="+C_ID);
		mywb.getSettings().setJavaScriptEnabled(true);
		mywb.setWebViewClient(new WebViewClient());
		mywb.setWebChromeClient(new MyWebChromeClient());

	}

	//返回键的响应事件问题
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed only while the WebView has history; otherwise the default handling
		// closes the activity.
		WebView mywb = (WebView)findViewById(R.id.webview);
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
