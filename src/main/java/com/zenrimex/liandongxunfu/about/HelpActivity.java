/*
 * Shows a help screen with two collapsible sections. Tapping a section's header row flips that
 * section's flag, shows or hides its divider and description, and swaps its arrow between down and
 * up. initView makes the activity itself the click handler for both header rows and stores the
 * views the toggles change. onClick picks the section by the clicked view's id.
 */
package com.zenrimex.liandongxunfu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.MainActivity;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;

/**
 * 帮助信息
 *
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	
	ImageView mLine01;
	ImageView mIvewOne;
	TextView mTxtOne;
	ImageView mLine02;
	ImageView mIvewTwo;
	TextView mTxtTwo;
	
	/**
	 * Expansion flags. Both start false, so the first tap on a header expands its section.
	 */
	private Boolean mBOne = false;
	private Boolean mBTwo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SysApplication.getInstance().addActivity(this); // 在Activity竖直向上添加Activity

		setContentView(R.layout.activity_help);
		
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// 当前界面标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_help));

		// 返回首页按钮
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		// 返回按钮
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		// 避免冲突之功能描述
		RelativeLayout rlayoutOne = (RelativeLayout) findViewById(R.id.help_rlayout_one);
		// Attached before the section views are looked up below. Clicks are delivered only after
		// onCreate returns, and by then the fields are set.
		rlayoutOne.setOnClickListener(HelpActivity.this);
		
		// 提现描述
		RelativeLayout rlayoutTwo = (RelativeLayout) findViewById(R.id.help_rlayout_two);
		rlayoutTwo.setOnClickListener(HelpActivity.this);
		
		// 避免冲突之功能描述
		mLine01 = (ImageView) findViewById(R.id.line01);
		mIvewOne = (ImageView) findViewById(R.id.help_ivew_one);
		mTxtOne = (TextView) findViewById(R.id.help_txt_one_instroduce);
		
		// 提现描述
		mLine02 = (ImageView) findViewById(R.id.line02);
		mIvewTwo = (ImageView) findViewById(R.id.help_ivew_two);
		mTxtTwo = (TextView) findViewById(R.id.help_txt_two_instroduce);
		
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		// 避免冲突之功能描述
		case R.id.help_rlayout_one:
				// Collapsing: GONE removes the divider and text from layout so the section takes
				// no space, and the arrow turns to point down.
				if (mBOne) { // true
					mBOne = false;
					mLine01.setVisibility(View.GONE);
					mIvewOne.setBackgroundResource(R.drawable.list_guide_down);
					mTxtOne.setVisibility(View.GONE);
				} else { // false
					mBOne = true;
					mLine01.setVisibility(View.VISIBLE);
					mIvewOne.setBackgroundResource(R.drawable.list_guide_up);
					mTxtOne.setVisibility(View.VISIBLE);
				}
			break;
		
		// 提现描述
		case R.id.help_rlayout_two:
				// Same toggle for the second section, using its own flag and views.
				if (mBTwo) { // true
					mBTwo = false;
					mLine02.setVisibility(View.GONE);
					mIvewTwo.setBackgroundResource(R.drawable.list_guide_down);
					mTxtTwo.setVisibility(View.GONE);
				} else { // false
					mBTwo = true;
					mLine02.setVisibility(View.VISIBLE);
					mIvewTwo.setBackgroundResource(R.drawable.list_guide_up);
					mTxtTwo.setVisibility(View.VISIBLE);
				}
			break;
			
		default:
			break;
		}
		
	}

    /**
     * 返回首页点击方法
     */
    private class btnHistoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the home screen and finishes this one so it is not left behind it.
            Intent intent = new Intent(HelpActivity.this, MainActivity.class);
            HelpActivity.this.startActivity(intent);
            HelpActivity.this.finish();
        }
    }
	
	/**
	 * 返回（上一步）点击方法
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HelpActivity.this.finish();
		}
	}
}
