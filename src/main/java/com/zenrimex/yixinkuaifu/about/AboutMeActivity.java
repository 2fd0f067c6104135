/*
 * Shows the about screen. It sets the header title, wires the home and back buttons, shows the app
 * version from CurrentVersion, and makes the phone row call the number shown in about_me_txt_six.
 */
package com.zenrimex.yixinkuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.MainActivity;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.update.CurrentVersion;

/**
 * 文件名：AboutMeActivity.java
 */
public class AboutMeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //应用--添加
        SysApplication.getInstance().addActivity(this);
        // The layout must be set before initView, since every findViewById there reads from it.
        setContentView(R.layout.activity_about_me);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_about_me));
        Button btnHistory = (Button) findViewById(R.id.home_head_home);
        btnHistory.setOnClickListener(new btnHistoryClickListener());
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        LinearLayout rTel = (LinearLayout) findViewById(R.id.eeepay_tele_layout);
        rTel.setOnClickListener(new rTelClickListener());

        //设置客户端版本更新显示
        TextView txtVersion = (TextView)findViewById(R.id.client_ver);
        CurrentVersion currentVersion = new CurrentVersion();
        // The label is the text 版本号v followed by whatever getVerName returns for this activity.
        txtVersion.setText("版本号v"+currentVersion.getVerName(AboutMeActivity.this));
    }

    /**
     * @Description:返回首页
     */
    private class btnHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Starts MainActivity, then finishes this screen so it does not stay on the back stack
            // under the new one.
            Intent intent = new Intent(AboutMeActivity.this, MainActivity.class);
            startActivity(intent);
            AboutMeActivity.this.finish();
        }
    }

    /**
     * @Description:返回上一页
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only closes this screen, returning to whatever activity is below it.
            AboutMeActivity.this.finish();
        }
    }

    /**
     * @Description:电话拨打
     */
    private class rTelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The number is read from the label's text at click time, so editing that label
            // changes the number called. ACTION_CALL places the call directly instead of opening
            // the dialer, which the platform allows only with the CALL_PHONE permission.
            TextView mTxtSix = (TextView)findViewById(R.id.about_me_txt_six);
            Intent localIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+mTxtSix.getText().toString()));
            AboutMeActivity.this.startActivity(localIntent);
        }
    }
}
