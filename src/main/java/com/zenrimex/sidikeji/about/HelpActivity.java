/*
 * Shows a help screen with two collapsible entries. Tapping an entry's row shows or hides its
 * divider line and description and swaps its arrow icon between up and down. Each entry's expanded
 * state lives in its own Boolean field, starting false (collapsed). The activity itself is the
 * click listener for both rows and dispatches by view id. Home and back buttons in the shared
 * header either open MainActivity or close this screen.
 */
package com.zenrimex.sidikeji.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.sidikeji.MainActivity;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;

public class HelpActivity extends Activity implements View.OnClickListener {


    ImageView mIvewOne;
    ImageView mIvewTwo;
    ImageView mLine01;
    ImageView mLine02;
    TextView mTxtOne;
    TextView mTxtTwo;

    /**
     * Expanded flags for the first and second entry; false means the entry's line and text are
     * hidden, and each click flips the flag along with the views so the two stay in step.
     */
    private Boolean mBOne = false;
    private Boolean mBTwo = false;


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

        RelativeLayout rlayoutOne = (RelativeLayout) findViewById(R.id.help_rlayout_one);
        rlayoutOne.setOnClickListener(this);
        RelativeLayout rlayoutTwo = (RelativeLayout) findViewById(R.id.help_rlayout_two);
        rlayoutTwo.setOnClickListener(this);

        //获取第一个条目布局的子控件
        mLine01 = (ImageView) findViewById(R.id.line01);
        mIvewOne = (ImageView) findViewById(R.id.help_ivew_one);
        mTxtOne = (TextView) findViewById(R.id.help_txt_one_instroduce);

        //获取第二个条目布局的子控件
        mLine02 = (ImageView) findViewById(R.id.line02);
        mIvewTwo = (ImageView) findViewById(R.id.help_ivew_two);
        mTxtTwo = (TextView) findViewById(R.id.help_txt_two_instroduce);
    }

    @Override
    public void onClick(View view) {
        // Only the two entry rows are registered with this listener, so any other id falls to the
        // default branch and does nothing.
        switch (view.getId()) {
            case R.id.help_rlayout_one:
                //在这个条目的内容没有展开的时候
                if (mBOne == false) {
                    // Inside this branch mBOne is false, so the expression sets it to true and
                    // marks the entry expanded.
                    mBOne = mBOne == false ? true : false;
                    mLine01.setVisibility(View.VISIBLE);
                    mIvewOne.setBackgroundResource(R.drawable.list_guide_up);
                    mTxtOne.setVisibility(View.VISIBLE);
                } else {
                    //在这个条目的内容已经展开的时候，再次点击则将其关闭
                    mBOne = !mBOne;
                    // GONE rather than INVISIBLE, so the collapsed entry takes up no space in the
                    // layout.
                    mLine01.setVisibility(View.GONE);
                    mIvewOne.setBackgroundResource(R.drawable.list_guide_down);
                    mTxtOne.setVisibility(View.GONE);
                }
                break;
            case R.id.help_rlayout_two:
                //在这个条目的内容没有展开的时候
                if (mBTwo == false) {
                    // Same toggle as the first entry, applied to the second entry's flag and
                    // views.
                    mBTwo = mBTwo == false ? true : false;
                    mLine02.setVisibility(View.VISIBLE);
                    mIvewTwo.setBackgroundResource(R.drawable.list_guide_up);
                    mTxtTwo.setVisibility(View.VISIBLE);
                } else {
                    //在这个条目的内容已经展开的时候，再次点击则将其关闭
                    mBTwo = !mBTwo;
                    mLine02.setVisibility(View.GONE);
                    mIvewTwo.setBackgroundResource(R.drawable.list_guide_down);
                    mTxtTwo.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 回到主页*
     */
    private class btnHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens MainActivity and finishes this screen so it does not stay beneath it.
            Intent intent = new Intent(HelpActivity.this, MainActivity.class);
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
            HelpActivity.this.finish();
        }

    }

}
