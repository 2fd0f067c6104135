/*
 * Shows the about screen: the app's version name, a home button, a back button and a row that
 * places a phone call. initView gives each control its listener and is called from onCreate after
 * setContentView, because findViewById needs the inflated layout. The activity registers itself
 * with SysApplication's shared instance when created.
 */
package com.zenrimex.sidikeji.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.sidikeji.MainActivity;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;
import com.zenrimex.sidikeji.update.CurrentVersion;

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
        CurrentVersion cv = new CurrentVersion();
        // The text reads 版本号v followed by whatever CurrentVersion returns for this context, e.g.
        // 版本号v1.2 for version name 1.2.
        txtVersion.setText("版本号v" + cv.getVerName(AboutMeActivity.this));
    }

    /**
     * 回到主页*
     */
    private class btnHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Starts MainActivity and finishes this screen, so this screen is not left on the back
            // stack beneath it.
            Intent intent = new Intent(AboutMeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    ;

    /**
     * 回退*
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AboutMeActivity.this.finish();
        }

    }

    //拨打客服
    private class rTelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The number is read from the on-screen text at click time, so changing that view's
            // text changes the number called; ACTION_CALL places the call directly and needs the
            // CALL_PHONE permission.
            TextView mTxtSix = (TextView) findViewById(R.id.about_me_txt_six);
            Intent localIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mTxtSix.getText().toString()));
            startActivity(localIntent);


        }

    }

    ;
}
