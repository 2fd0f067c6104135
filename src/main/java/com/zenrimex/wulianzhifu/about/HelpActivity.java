/*
 * Shows a help page with two collapsible sections. Clicking a section's header row flips that
 * section's Boolean flag. It then shows or hides the section's divider line and description text
 * and swaps the arrow drawable between up and down. initView must run before any click, because
 * onClick uses the view fields it fills in. The home and back header buttons behave as on the
 * other pages: home opens MainActivity and finishes, back only finishes.
 */
package com.zenrimex.wulianzhifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.MainActivity;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.SysApplication;

/**
 * 名称 ： Activity/HelpActivity<br/>
 * 描述 ： 帮助页面<br/>
 */
public class HelpActivity extends Activity implements View.OnClickListener {
    /**
     * false means collapsed; both flags start false, so the first click on a section expands it.
     */
    private Boolean mBOne=false;
    private Boolean mBTwo=false;
    ImageView mLine01,mLine02;
    ImageView mIvewOne,mIvewTwo;
    TextView mTxtOne,mTxtTwo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_help);
        initView();

    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_help));

        Button btnHistory = (Button) findViewById(R.id.home_head_home);
        btnHistory.setOnClickListener(new btnHistoryClickListener());
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        RelativeLayout rlayoutOne=(RelativeLayout)findViewById(R.id.help_rlayout_one);
        // The activity itself handles both section rows, and onClick tells them apart by view ID.
        rlayoutOne.setOnClickListener(this);
        RelativeLayout rlayoutTwo=(RelativeLayout)findViewById(R.id.help_rlayout_two);
        rlayoutTwo.setOnClickListener(this);

        // These views are cached in fields because onClick toggles them on every tap.
        mLine01=(ImageView)findViewById(R.id.line01);
        mIvewOne=(ImageView)findViewById(R.id.help_ivew_one);
        mTxtOne=(TextView)findViewById(R.id.help_txt_one_instroduce);
        mLine02=(ImageView)findViewById(R.id.line02);
        mIvewTwo=(ImageView)findViewById(R.id.help_ivew_two);
        mTxtTwo=(TextView)findViewById(R.id.help_txt_two_instroduce);
    }

    @Override
    public void onClick(View v) {
        // 展开或收起对应的帮助说明
        switch (v.getId()){
            case R.id.help_rlayout_one:
                if (!mBOne){
                    // The ternary flips the flag, here from false to true, before the views are
                    // shown.
                    mBOne=mBOne?false:true;
                    mLine01.setVisibility(View.VISIBLE);
                    mIvewOne.setBackgroundResource(R.drawable.list_guide_up);
                    mTxtOne.setVisibility(View.VISIBLE);
                }else if(mBOne){
                    mBOne=mBOne?false:true;
                    mLine01.setVisibility(View.GONE);
                    mIvewOne.setBackgroundResource(R.drawable.list_guide_down);
                    mTxtOne.setVisibility(View.GONE);
                }
                break;
            case R.id.help_rlayout_two:
                // The second section keeps its own flag, so both sections can be open at the same
                // time.
                if (!mBTwo){
                    mBTwo=mBTwo?false:true;
                    mLine02.setVisibility(View.VISIBLE);
                    mIvewTwo.setBackgroundResource(R.drawable.list_guide_up);
                    mTxtTwo.setVisibility(View.VISIBLE);
                }else if(mBTwo){
                    mBTwo=mBTwo?false:true;
                    mLine02.setVisibility(View.GONE);
                    mIvewTwo.setBackgroundResource(R.drawable.list_guide_down);
                    mTxtTwo.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /** 返回主页按钮监听事件 */
    private class btnHistoryClickListener implements android.view.View.OnClickListener {
        /**
         * Opens the home page and finishes this help screen.
         */
        public void onClick(View v) {
            Intent intent = new Intent(HelpActivity.this, MainActivity.class);
            HelpActivity.this.startActivity(intent);
            HelpActivity.this.finish();
        }
    }

    /** 返回按钮监听事件 */
    private class btnBackClickListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            HelpActivity.this.finish();
        }
    }
}
