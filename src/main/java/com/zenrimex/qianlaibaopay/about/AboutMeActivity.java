/*
 * Shows the about screen: registers with SysApplication, fills the shared header and wires three
 * clicks. Home opens MainActivity and closes this screen, back only closes it, and the phone row
 * dials the number shown on screen. The version label is filled from CurrentVersion when the
 * screen is created.
 */
package com.zenrimex.qianlaibaopay.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.MainActivity;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.SysApplication;
import com.zenrimex.qianlaibaopay.update.CurrentVersion;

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
        CurrentVersion  currentVersion  = new CurrentVersion();
        // The version name gets 版本号v in front, e.g. a version name of 1.2 shows as 版本号v1.2.
        txtVersion.setText("版本号v"+currentVersion.getVerName(this));
    }

    private class btnHistoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AboutMeActivity.this,
                MainActivity.class);
            startActivity(intent);

            // Finishing after launching MainActivity takes this screen off the back stack, so
            // pressing back from home does not return here.
            finish();
        }
    }

    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
    private class rTelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View paramView) {
            // The number is read from the TextView at tap time, so changing that text changes the
            // number dialled; ACTION_CALL places the call directly and needs the CALL_PHONE
            // permission.
            TextView mTxtSix = (TextView)findViewById(R.id.about_me_txt_six);
            Intent localIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+mTxtSix.getText().toString()));
            startActivity(localIntent);
        }
    }
}
