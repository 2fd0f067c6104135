/*
 * Shows the about screen, with a title, home and back buttons in the shared header, the client's
 * version name, and a hotline row that places a phone call. The activity registers itself with the
 * application-wide instance when it is created, before its layout is set.
 */
package com.zenrimex.lezhikuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.MainActivity;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;
import com.zenrimex.lezhikuaifu.update.CurrentVersion;

public class AboutMeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_me);
		initView();
	}

	private void initView() {
		//设置标题
		TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_about_me));
		
		//主页点击事件
		Button btnHistory = (Button)findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());	
		//后退点击事件
		Button btnBack = (Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		//咨询客服热线
		LinearLayout  rTel= (LinearLayout) findViewById(R.id.eeepay_tele_layout);
		rTel.setOnClickListener(new rTelClickListener());

		//客户端版本号
		TextView txtVersion = (TextView)findViewById(R.id.client_ver);
		CurrentVersion curVer = new CurrentVersion();
		// The version name gets the 版本号v prefix, so a version name of 2.1 shows as 版本号v2.1.
		txtVersion.setText("版本号v"+curVer.getVerName(this));
		
	}
	//设置“主页”图标点击事件
	private class btnHistoryClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Opens the main screen and finishes this one, so pressing Back from the main screen
			// does not come back here.
			Intent intent = new Intent(AboutMeActivity.this, MainActivity.class);
			startActivity(intent);
			AboutMeActivity.this.finish();
		}
	}
	//设置“返回”图标点击事件
	private class btnBackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Closes only this screen and returns to whatever started it.
			AboutMeActivity.this.finish();
		}
	}
	
	//联系电话
	private class rTelClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			TextView  mTxtSix = (TextView)findViewById(R.id.about_me_txt_six);
			// The number dialed is whatever text about_me_txt_six shows, so changing that text
			// changes the number called. ACTION_CALL places the call directly and needs the
			// CALL_PHONE permission.
			Intent localIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+mTxtSix.getText().toString())); 
			startActivity(localIntent);
		}
	}
	
}
