/*
 * Shows the about screen. It registers itself with the application-wide activity list, sets the
 * title and the installed version text, and wires the header buttons and a phone row. Home starts
 * MainActivity and closes this screen, back only closes it, and tapping the phone row places a
 * call to the number shown on screen.
 */
package com.zenrimex.jinshoufu.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.jinshoufu.MainActivity;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.update.CurrentVersion;

public class AboutMeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_me);
		initView();
	}

	/**
	 * View初始化
	 */
	private void initView()
	{
		TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_about_me));
		Button btnHistory = (Button)findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		Button btnBack = (Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		LinearLayout rTel = (LinearLayout)findViewById(R.id.eeepay_tele_layout);
		rTel.setOnClickListener(new rTelClickListener());
		TextView txtVersion = (TextView)findViewById(R.id.client_ver);
		CurrentVersion version=new CurrentVersion();
		// The label is the prefix 版本号v followed by whatever version name CurrentVersion reports
		// for this context.
		txtVersion.setText("版本号v"+version.getVerName(this));
	}
	
	private class btnHistoryClickListener implements OnClickListener
	{
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(AboutMeActivity.this, MainActivity.class);
		AboutMeActivity.this.startActivity(intent);
		// Finishing right after starting MainActivity removes this screen from the back stack.
		AboutMeActivity.this.finish();
	}		
	}
	
	private class btnBackClickListener implements OnClickListener
	{
	@Override
	public void onClick(View v) {
		AboutMeActivity.this.finish();
	}		
	}

	private class rTelClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			TextView mTxtSix = (TextView)findViewById(R.id.about_me_txt_six);
			// The number is read from the text view at click time and passed to ACTION_CALL. That
			// action dials directly instead of opening the dialer, so the app needs the call-phone
			// permission.
			AboutMeActivity.this.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mTxtSix.getText().toString())));
		}

	}	
}
