/*
 * Shows a help page with two expandable sections: tapping a header row toggles its divider line,
 * description text and arrow icon between shown and hidden. The activity itself is the click
 * listener for both rows, and onClick tells them apart by view id. Each section's open state lives
 * in its own Boolean flag, so the two toggle independently. The home and back header buttons use
 * small inner listeners, and initView must run after setContentView because it looks up every view
 * in the inflated layout.
 */
package com.zenrimex.zhangguanzhifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.MainActivity;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;

public class HelpActivity extends Activity implements View.OnClickListener {

    /**
     * Open state of section one; it starts false, so the first tap on the row expands it.
     */
    private Boolean mBOne = false;
    private Boolean mBTwo = false;
    ImageView mLine01;
    ImageView mLine02;
    ImageView mIvewOne;
    ImageView mIvewTwo;
    TextView  mTxtOne;
    TextView  mTxtTwo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_help);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
        tvTitle.setText(this.getString(R.string.title_activity_help));
        Button btnHistory = (Button)findViewById(R.id.home_head_home);
        ((Button) btnHistory).setOnClickListener(new btnHistoryClickListener());


        Button btnBack = (Button)findViewById(R.id.home_head_back);
        ((Button) btnBack).setOnClickListener(new btnBackClickListener());


        // 添加监听
        RelativeLayout rlayoutOne = (RelativeLayout) findViewById(R.id.help_rlayout_one);
        rlayoutOne.setOnClickListener(this);

        RelativeLayout rlayoutTwo = (RelativeLayout) findViewById(R.id.help_rlayout_two);
        rlayoutTwo.setOnClickListener(this);

        // one
        mLine01=(ImageView)findViewById(R.id.line01);
        mIvewOne=(ImageView)findViewById(R.id.help_ivew_one);
        mTxtOne=(TextView)findViewById(R.id.help_txt_one_instroduce);
        // two
        mLine02=(ImageView)findViewById(R.id.line02);
        mIvewTwo=(ImageView)findViewById(R.id.help_ivew_two);
        mTxtTwo=(TextView)findViewById(R.id.help_txt_two_instroduce);
    }
    /**
     * The Boolean fields are unboxed for the == false test; since they start false, the first tap
     * on a row expands it and the second collapses it.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.help_rlayout_one:
                if(mBOne==false)
                {

                    mBOne=true;
                    // Expanding shows the line and text and swaps the icon to list_guide_up.
                    // Collapsing uses GONE rather than INVISIBLE, so the hidden text takes no
                    // space and the rows below move up.
                    mLine01.setVisibility(View.VISIBLE);
                    mIvewOne.setBackgroundResource(R.drawable.list_guide_up);
                    mTxtOne.setVisibility(View.VISIBLE);

                }else{
                    mBOne=true;
                    mBOne=false;
                    mLine01.setVisibility(View.GONE);
                    mIvewOne.setBackgroundResource(R.drawable.list_guide_down);
                    mTxtOne.setVisibility(View.GONE);
                }

                break;
            // Section two repeats the same toggle with its own flag and views, so opening one
            // section leaves the other as it is.
            case R.id.help_rlayout_two:
                if(mBTwo==false)
                {
                    mBTwo=true;
                    mLine02.setVisibility(View.VISIBLE);
                    mIvewTwo.setBackgroundResource(R.drawable.list_guide_up);
                    mTxtTwo.setVisibility(View.VISIBLE);
                }else{
                    mBTwo=true;
                    mBTwo=false;
                    mLine02.setVisibility(View.GONE);
                    mIvewTwo.setBackgroundResource(R.drawable.list_guide_down);
                    mTxtTwo.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }
    // 返回首页
    private class btnHistoryClickListener implements View.OnClickListener{
        public void onClick(View v) {
            // Going home finishes this screen so it is not left behind MainActivity.
            Intent intent=new Intent(HelpActivity.this, MainActivity.class);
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

}
