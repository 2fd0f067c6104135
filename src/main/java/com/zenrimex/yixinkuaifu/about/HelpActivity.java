/*
 * Shows a help screen with two collapsible entries. Clicking either header row toggles its
 * explanation text, a divider line and an up/down arrow. Each entry's open state is its own
 * Boolean flag, which onClick reads to choose show or hide and then flips. The views it changes
 * are looked up once in initView, which onCreate runs before any click can arrive.
 */
package com.zenrimex.yixinkuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.MainActivity;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;

/**
 * 文件名：HelpActivity.java
 */
public class HelpActivity extends Activity implements View.OnClickListener{
    ImageView mLine01;
    ImageView mIvewOne;
    TextView mTxtOne;
    ImageView mLine02;
    ImageView mIvewTwo;
    TextView mTxtTwo;

    /**
     * Both start false, and the false branch in onClick is the one that shows, so the first click
     * on a header always expands it.
     */
    private Boolean mBOne = false;
    private Boolean mBTwo = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //应用--添加
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_help);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_help));
        Button btnHistory = (Button) findViewById(R.id.home_head_home);
        btnHistory.setOnClickListener(new btnHistoryClickListener());
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        //二级菜单
        RelativeLayout rlayoutOne = (RelativeLayout)findViewById(R.id.help_rlayout_one);
        // The activity itself listens to both header rows; onClick tells them apart by view ID.
        rlayoutOne.setOnClickListener(HelpActivity.this);
        RelativeLayout rlayoutTwo = (RelativeLayout)findViewById(R.id.help_rlayout_two);
        rlayoutTwo.setOnClickListener(HelpActivity.this);

        mLine01 = (ImageView)findViewById(R.id.line01);
        mIvewOne = (ImageView)findViewById(R.id.help_ivew_one);
        mTxtOne = (TextView)findViewById(R.id.help_txt_one_instroduce);

        mLine02 = (ImageView)findViewById(R.id.line02);
        mIvewTwo = (ImageView)findViewById(R.id.help_ivew_two);
        mTxtTwo = (TextView)findViewById(R.id.help_txt_two_instroduce);
    }

    @Override
    public void onClick(View paramView) {
        // Trace for entry one: the first click sees mBOne false, sets it true and shows line01,
        // the up arrow and the text. The second click sees true, sets it false and hides them with
        // GONE, so they also give up their layout space. Entry two works the same way; any other
        // ID does nothing.
        switch (paramView.getId()) {
            case R.id.help_rlayout_one:
                if (!mBOne)
                {//如果属性隐藏
                    // Flips the flag; inside this branch it always ends true, and in the else
                    // branch always false.
                    mBOne = (mBOne?false:true);
                    mLine01.setVisibility(View.VISIBLE);//显示竖斜线标识
                    mIvewOne.setBackgroundResource(R.drawable.list_guide_up);//添加上向标识
                    mTxtOne.setVisibility(View.VISIBLE);
                } else {//如果显现
                    mBOne = (mBOne?false:true);
                    mLine01.setVisibility(View.GONE);//隐藏竖斜线标识
                    mIvewOne.setBackgroundResource(R.drawable.list_guide_down);//添加下向标识
                    mTxtOne.setVisibility(View.GONE);
                }
                break;
            case R.id.help_rlayout_two:
                if (!mBTwo)
                {//如果属性隐藏
                    mBTwo = (mBTwo?false:true);
                    mLine02.setVisibility(View.VISIBLE);//显示竖斜线标识
                    mIvewTwo.setBackgroundResource(R.drawable.list_guide_up);//添加上向标识
                    mTxtTwo.setVisibility(View.VISIBLE);
                } else {//如果显现
                    mBTwo = (mBTwo?false:true);
                    mLine02.setVisibility(View.GONE);//隐藏竖斜线标识
                    mIvewTwo.setBackgroundResource(R.drawable.list_guide_down);//添加下向标识
                    mTxtTwo.setVisibility(View.GONE);
                }
                break;
            default:break;
        }
    }
    /**
     * @Description:返回首页
     */
    private class btnHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same as the home button elsewhere: opens MainActivity and finishes this help screen.
            Intent intent = new Intent(HelpActivity.this, MainActivity.class);
            startActivity(intent);
            HelpActivity.this.finish();
        }
    }

    /**
     * @Description:返回上一页
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes only this screen; the open state of the entries is not kept.
            HelpActivity.this.finish();
        }
    }

}
