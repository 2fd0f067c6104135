/*
 * Shows the about-me screen, with a title, home and back buttons, a hotline row and the app's
 * version name. onCreate registers the activity with the application object and inflates the
 * layout. initView then looks up the views and attaches a listener class to each button and to the
 * hotline row.
 */
package com.zenrimex.liandongxunfu.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.MainActivity;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.update.CurrentVersion;

/**
 * 关于个人账户中心
 *
 */
public class AboutMeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SysApplication.getInstance().addActivity(this); // 在Activity竖直向上添加Activity

		setContentView(R.layout.activity_about_me);
		
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// 当前界面标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_about_me));

		// 返回首页按钮
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		// 返回按钮
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		// 客服热线
		LinearLayout rTel = (LinearLayout) findViewById(R.id.eeepay_tele_layout);
		rTel.setOnClickListener(new rTelClickListener());

		// 显示当前版本号
        TextView txtVersion = (TextView) findViewById(R.id.client_ver);
        CurrentVersion cv = new CurrentVersion();
        // Read once at creation; the "版本号v" prefix is placed in front of the version name.
        String versionName = cv.getVerName(this);
        txtVersion.setText("版本号v" + versionName);
	}

    /**
     * 返回首页点击方法
     */
    private class btnHistoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Finishing after starting the home screen keeps this screen from staying beneath it
            // in the back stack.
            Intent intent = new Intent(AboutMeActivity.this, MainActivity.class);
            AboutMeActivity.this.startActivity(intent);
            AboutMeActivity.this.finish();
        }
    }
	
	/**
	 * 返回（上一步）点击方法
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			AboutMeActivity.this.finish();
		}
	}
	
	/**
	 * 客服热线点击方法
	 */
	private class rTelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The number is read from the on-screen text at click time, so the dialled number is
			// the one displayed.
			TextView mTxtSix = (TextView) findViewById(R.id.about_me_txt_six);
			
			// ACTION_CALL places the call directly instead of opening the dialer; Android requires
			// the CALL_PHONE permission for it.
			Intent localIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + mTxtSix.getText().toString()));
			AboutMeActivity.this.startActivity(localIntent);
		}
	}
}
