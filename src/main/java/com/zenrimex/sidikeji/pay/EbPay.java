/*
 * Opens a web payment page chosen by the saved channel. C_ID comes from the "channel" preferences,
 * which ChannelActivity writes on each selection, and M_ID from the "login" preferences. C_ID
 * "1002" picks one title and page; any other value, including the empty default, picks the other.
 * The home button is hidden, and the back key walks the page history before it leaves the screen.
 */
package com.zenrimex.sidikeji.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;

public class EbPay extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ebpay);
		
		initView();
	}
	
	private void initView() {
		String C_ID,M_ID;
		
		SharedPreferences sp = this.getSharedPreferences("channel", MODE_PRIVATE);
		C_ID = sp.getString("C_ID", "");
		SharedPreferences spLogin = this.getSharedPreferences("login", MODE_PRIVATE);
		M_ID = spLogin.getString("M_ID", "");
		
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		// The same "1002" test picks the page below, so the title and page always match.
		if(C_ID.equals("1002")){
			tvTitle.setText(getString(R.string.title_activity_eb_pay));
		}else{
			tvTitle.setText(R.string.yxb_eeepay_paybox_company);
		}
		Button btnHome=(Button)findViewById(R.id.home_head_home);
		btnHome.setVisibility(View.GONE);
		
		Button btnBack=(Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		WebView myWebView = (WebView) findViewById(R.id.webview);
		if(C_ID.equals("1002")){
			// Both ids go in the query string: M_ID as m and C_ID as b, so b is 1002 on this
			// branch.
			myWebView.loadUrl("http://m.acme.example/ebpay_mobile.aspx?m="+M_ID+"&b="+C_ID);
		}else{
			myWebView.loadUrl("http://m.acme.example/wyMPay.aspx?m="+M_ID+"&b="+C_ID);
		}
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret = false;
		WebView myWebView = (WebView) findViewById(R.id.webview);
	    // Back first steps through the page history; only when there is none does the key close
	    // the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
	    	myWebView.goBack();
	        ret = true;
	    } else {
	        ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EbPay.this.finish();
		}
	}

}
