/*
 * Shows a help screen with two collapsible sections. Each section header toggles its own Boolean
 * flag. From that flag it shows or hides a divider line and an explanation text, and swaps the
 * arrow drawable between up and down. The two sections are independent, and the header home and
 * back buttons behave as on the other about screens.
 */
package com.zenrimex.jinshoufu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.jinshoufu.MainActivity;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;

public class HelpActivity extends Activity implements OnClickListener {

	ImageView mIvewOne;
	ImageView mLine01;
	ImageView mIvewTwo;
	ImageView mLine02;
	TextView mTxtOne;
	TextView mTxtTwo;
	/**
	 * A false flag means the section counts as collapsed, so the first tap expands it. These boxed
	 * fields are never null, because they start false and are only ever negated.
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

	/**
	 * View初始化
	 */
	private void initView()
	{
		TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_help));
		Button btnHistory = (Button)findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		Button btnBack = (Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		RelativeLayout rlayoutOne = (RelativeLayout)findViewById(R.id.help_rlayout_one);
		rlayoutOne.setOnClickListener(this);
		RelativeLayout rlayoutTwo = (RelativeLayout)findViewById(R.id.help_rlayout_two);
		rlayoutTwo.setOnClickListener(this);
		
		// The views are cached in fields because onClick toggles them later, so initView must run
		// before any tap.
		mLine01 = (ImageView)findViewById(R.id.line01);
		mIvewOne = (ImageView)findViewById(R.id.help_ivew_one);
		mTxtOne = (TextView)findViewById(R.id.help_txt_one_instroduce);
		mLine02 = (ImageView)findViewById(R.id.line02);
		mIvewTwo = (ImageView)findViewById(R.id.help_ivew_two);
		mTxtTwo = (TextView)findViewById(R.id.help_txt_two_instroduce);
	}
	
	private class btnHistoryClickListener implements OnClickListener
	{
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(HelpActivity.this, MainActivity.class);
		HelpActivity.this.startActivity(intent);
		HelpActivity.this.finish();
	}		
	}
	
	private class btnBackClickListener implements OnClickListener
	{
	@Override
	public void onClick(View v) {
		HelpActivity.this.finish();
	}		
	}

	@Override
	public void onClick(View view) {
		// A true flag means expanded. A tap flips it to false, hides the line and text, and shows
		// the down arrow; a false flag does the reverse. Two taps on the same header therefore
		// return it to its starting state.
		switch (view.getId()) {
		case R.id.help_rlayout_one:
			if (mBOne){
				mBOne = !mBOne;
				mLine01.setVisibility(View.GONE);
				mIvewOne.setBackgroundResource(R.drawable.list_guide_down);
				mTxtOne.setVisibility(View.GONE);
			}else {
				mBOne = !mBOne;
				mLine01.setVisibility(View.VISIBLE);
				mIvewOne.setBackgroundResource(R.drawable.list_guide_up);
				mTxtOne.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.help_rlayout_two:
			if (mBTwo) {
				mBTwo = !mBTwo;
				mLine02.setVisibility(View.GONE);
				mIvewTwo.setBackgroundResource(R.drawable.list_guide_down);
				mTxtTwo.setVisibility(View.GONE);
			}else {
				mBTwo = !mBTwo;
				mLine02.setVisibility(View.VISIBLE);
				mIvewTwo.setBackgroundResource(R.drawable.list_guide_up);
				mTxtTwo.setVisibility(View.VISIBLE);
			}
			break;
		// Clicks from any other view id are ignored.
		default:
			break;
		}
	}
}
