/*
 * Opens a channel's web payment page in a WebView. The channel id saved in the "channel"
 * preferences and the merchant id from "login" decide the title and the page: id "1002" gets one
 * title and page, and any other id gets the alternative. The home button is hidden, and the back
 * key steps back through the page history before it closes the screen.
 */
package com.zenrimex.yixinkuaifu.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;

public class EbPay extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ebpay);
		
		initView();
		
	}
	private void initView(){
		SharedPreferences sp = getSharedPreferences("channel", 0);
		// This is empty when no channel has been saved, and an empty id takes the non-"1002"
		// branch.
		String C_ID = sp.getString("C_ID", "");
		SharedPreferences sp1 = getSharedPreferences("login", 0);
		String M_ID = sp1.getString("M_ID", "");
		
		TextView tvTitle = (TextView) this.findViewById(R.id.home_head_title);
		if(C_ID.equals("1002")){
			tvTitle.setText(getString(R.string.title_activity_eb_pay));
		}else{
			tvTitle.setText(R.string.yxb_eeepay_paybox_company);
		}
		Button btnHome = (Button) this.findViewById(R.id.home_head_home);
		btnHome.setVisibility(View.GONE);
		
		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		WebView myWebView = (WebView) this.findViewById(R.id.webview);
		if(C_ID.equals("1002")){
			// Both ids go into the query string, the merchant as m and the channel as b.
			myWebView.loadUrl("http://m.paygate.example/ebpay_mobile.aspx?m="+M_ID+"&b="+C_ID);
		}else{
			myWebView.loadUrl("http://m.paygate.example/wyMPay.aspx?m="+M_ID+"&b="+C_ID);
		}
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
	}
	/**
	 * 按下返回后，返回上页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	     boolean result ;
	     WebView myWebView = (WebView) findViewById(R.id.webview);
	     //拦截返回事件做处理
	     if(keyCode == KeyEvent.KEYCODE_BACK&& myWebView.canGoBack())
	     {
					//返回上一页面
	    	 myWebView.goBack();
	         result = true;
	     }
	     else
	     {
	        // With no page history left, the default handling closes this screen.
	        result = super.onKeyDown(keyCode, event);
	     }
	     
	     return result;
	}
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			EbPay.this.finish();
		}
		
	}
}
