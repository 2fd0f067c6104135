/*
 * Shows the about screen: it registers with the application-wide SysApplication instance, sets the
 * header title and the version text, and wires three click handlers. The home button opens
 * MainActivity and finishes this screen, the back button only finishes it, and tapping the phone
 * row starts a call intent for the number shown in a text view.
 */
package com.zenrimex.wulianzhifu.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.MainActivity;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.SysApplication;
import com.zenrimex.wulianzhifu.update.CurrentVersion;

/**
 * 名称 ： Activity/AboutMeActivity<br/>
 * 描述 ： 关于我们<br/>
 */
public class AboutMeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_about_me);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_about_me));

        Button btnHistory = (Button) findViewById(R.id.home_head_home);
        btnHistory.setOnClickListener(new btnHistoryClickListener());
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        LinearLayout rTel = (LinearLayout) findViewById(R.id.eeepay_tele_layout);
        rTel.setOnClickListener(new rTelClickListener());

        TextView txtVersion = (TextView) findViewById(R.id.client_ver);
        // The new instance is discarded; the version name comes from the static getVerName, using
        // this activity as the context.
        new CurrentVersion();
        // Shown as the prefix followed by the version name, e.g. 版本号v1.2 for a version name of
        // 1.2.
        txtVersion.setText("版本号v"+CurrentVersion.getVerName(this));
    }

    /** 返回主页按钮监听事件 */
    private class btnHistoryClickListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            Intent intent = new Intent(AboutMeActivity.this, MainActivity.class);
            AboutMeActivity.this.startActivity(intent);
            // Finishing after starting MainActivity removes this screen, so going back from the
            // home page does not return here.
            AboutMeActivity.this.finish();
        }
    }

    /** 返回按钮监听事件 */
    private class btnBackClickListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            AboutMeActivity.this.finish();
        }
    }

    /** 电话布局监听 */
    private class rTelClickListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            // The number is read from the displayed text at click time and appended to "tel:", so
            // whatever that view shows is what gets dialled.
            TextView mTxtSix = (TextView) findViewById(R.id.about_me_txt_six);
            Intent localIntent=new Intent("android.intent.action.CALL", Uri.parse("tel:"
                    + mTxtSix.getText().toString()));
            AboutMeActivity.this.startActivity(localIntent);
        }
    }


}
