/*
 * Shows the about screen: it sets the title, displays the app version from CurrentVersion, and
 * wires two header buttons and a hotline row. The home button opens MainActivity and finishes this
 * screen, while the back button only finishes it. Tapping the hotline row calls the number shown
 * in the layout.
 */
package com.zenrimex.kuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.kuaifu.MainActivity;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;
import com.zenrimex.kuaifu.update.CurrentVersion;

public class AboutMeActivity  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_me);
		initView();
	}
	// 返回主界面
	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AboutMeActivity.this, MainActivity.class);
			AboutMeActivity.this.startActivity(intent);
			AboutMeActivity.this.finish();
		}
	}
	// 返回上层
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AboutMeActivity.this.finish();
		}
	}
	
	//客服热线
	private class rTelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The number is read from the TextView at tap time, so whatever text it holds becomes
			// the tel: URI. ACTION_CALL starts the call directly and needs the CALL_PHONE
			// permission.
			TextView mTxtSix = (TextView)findViewById(R.id.about_me_txt_six);
			Intent localIntent = new Intent("android.intent.action.CALL",Uri
					.parse("tel:" + mTxtSix.getText().toString()));
			AboutMeActivity.this.startActivity(localIntent);
		}
	}
	
	private void initView() {
		// 更改Title显示
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_about_me));
		
		// 返回主界面
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		// 返回上层
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
				
		LinearLayout rTel = (LinearLayout)findViewById(R.id.eeepay_tele_layout);
		rTel.setOnClickListener(new rTelClickListener());
		//动态加载当前版本号
		TextView txtVersion = (TextView) findViewById(R.id.client_ver);
		CurrentVersion cv = new CurrentVersion();
		// getVerName is static and takes this activity as its Context; its result is shown after
		// the "版本号v" prefix.
		txtVersion.setText("版本号v"+CurrentVersion.getVerName(this));
	}

}
