/*
 * Shows the about screen: sets the header title, wires the home and back header buttons, shows the
 * version name and places a call to the number shown on screen when the phone row is tapped.
 * onCreate registers the activity with SysApplication before inflating the layout. initView runs
 * after setContentView because each findViewById needs the inflated views.
 */
package com.zenrimex.zhangguanzhifu.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.MainActivity;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;
import com.zenrimex.zhangguanzhifu.update.CurrentVersion;

public class AboutMeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_about_me);
        initView();
    }
    private void initView() {
        TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
        tvTitle.setText(this.getString(R.string.title_activity_about_me));
        Button btnHistory = (Button)findViewById(R.id.home_head_home);
        // 添加监听
        btnHistory.setOnClickListener(new btnHistoryClickListener());


        Button btnBack = (Button)findViewById(R.id.home_head_back);
        // 添加监听
        btnBack.setOnClickListener(new btnBackClickListener());

        // 添加点击拨打电话的监听
        LinearLayout rTel = (LinearLayout) findViewById(R.id.eeepay_tele_layout);
        rTel.setOnClickListener(new rTelClickListener());

        TextView txtVersion=(TextView)findViewById(R.id.client_ver);
        CurrentVersion ver=new CurrentVersion();
        // Prefixes the version name from CurrentVersion, e.g. 1.2 shows as 版本号v1.2.
        String verNo="版本号v"+ver.getVerName(this);
        txtVersion.setText(verNo);

    }
    // 返回首页
    private class btnHistoryClickListener implements View.OnClickListener{
        public void onClick(View v) {

            // Starts MainActivity and finishes this screen, so back from home does not return
            // here.
            Intent intent=new Intent(AboutMeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // 返回
    private class btnBackClickListener implements View.OnClickListener{
        public void onClick(View v) {
            finish();
        }
    }
    // 点击拨打电话
    private class rTelClickListener implements View.OnClickListener{
        public void onClick(View v) {
            // 电话号码
            TextView mTxtSix=(TextView)findViewById(R.id.about_me_txt_six);
            // The number is read from about_me_txt_six at tap time; ACTION_CALL places the call
            // directly instead of only opening the dialer with the number.
            Intent localIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mTxtSix.getText().toString()));
            startActivity(localIntent);
        }
    }

}
