/*
 * Shows the help screen with two collapsible entries. Tapping an entry's row flips that entry's
 * own flag. It then shows or hides the entry's divider line and description text and swaps its
 * arrow icon between up and down, so the two entries open and close independently. The shared
 * header offers home and back buttons.
 */
package com.zenrimex.lezhikuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.MainActivity;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;

public class HelpActivity extends Activity implements View.OnClickListener{
	/**
	 * Both flags start false, so the first tap on either entry expands it.
	 */
	private Boolean mBOne=false; 
	private Boolean mBTwo=false;
	ImageView mLine01,mIvewOne,mLine02,mIvewTwo;
	TextView mTxtOne,mTxtTwo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_help);
		initView();
	}
	private void initView() {
		//设置标题
		TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_help));
		
		//主页点击事件
		Button btnHistory = (Button)findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());	
		//后退点击事件
		Button btnBack = (Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		RelativeLayout rlayoutOne = (RelativeLayout) findViewById(R.id.help_rlayout_one);  
		// The activity itself handles both row clicks; onClick tells them apart by view id.
		rlayoutOne.setOnClickListener(this);
		
		RelativeLayout rlayoutTwo = (RelativeLayout) findViewById(R.id.help_rlayout_two);  
		rlayoutTwo.setOnClickListener(this);
		
		mLine01 = (ImageView) findViewById(R.id.line01);
		mIvewOne = (ImageView) findViewById(R.id.help_ivew_one);  
		mTxtOne = (TextView)findViewById(R.id.help_txt_one_instroduce);
		
		mLine02 = (ImageView) findViewById(R.id.line02);
		mIvewTwo = (ImageView) findViewById(R.id.help_ivew_two);
		mTxtTwo = 	(TextView)findViewById(R.id.help_txt_two_instroduce);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.help_rlayout_one:
			// Going from closed to open sets the flag, shows the line and text, and switches the
			// arrow to list_guide_up. The else branch reverses all three, so the flag and the
			// views stay in step as long as nothing else changes those views.
			if(!mBOne){
		    	mBOne=!mBOne; 
		    	mLine01.setVisibility(View.VISIBLE);
				mIvewOne.setBackgroundResource(R.drawable.list_guide_up);	
				mTxtOne.setVisibility(View.VISIBLE);
		    }else{
		    	mBOne=!mBOne; 
		    	mLine01.setVisibility(View.GONE);
		    	mIvewOne.setBackgroundResource(R.drawable.list_guide_down);
		    	mTxtOne.setVisibility(View.GONE);
		    }
			break;
	        case R.id.help_rlayout_two:
	        	// Same toggle as the first entry, using the second entry's flag and views.
	        	if(!mBTwo){
	        		mBTwo=!mBTwo; 
		    	mLine02.setVisibility(View.VISIBLE);
				mIvewTwo.setBackgroundResource(R.drawable.list_guide_up);	
				mTxtTwo.setVisibility(View.VISIBLE);
		    }else{
		    	mBTwo=!mBTwo; 
		    	mLine02.setVisibility(View.GONE);
		    	mIvewTwo.setBackgroundResource(R.drawable.list_guide_down);
		    	mTxtTwo.setVisibility(View.GONE);
		    }
	            break;
	        // Any other id reaching this listener is ignored.
	        default:
	            break;
		}
	}
	//设置“主页”图标点击事件
		private class btnHistoryClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				// Goes to the main screen and finishes this one, so Back from there does not
				// return here.
				Intent intent = new Intent(HelpActivity.this, MainActivity.class);
				startActivity(intent);
				HelpActivity.this.finish();
			}
		}
		//设置“返回”图标点击事件
		private class btnBackClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		}
}
