/*
 * Shows a help page with two collapsible sections. Each section is a tappable row that shows or
 * hides a divider and an explanatory text and swaps its arrow image. The activity listens for
 * clicks on both rows: onClick dispatches by view ID to that section's toggle, and each toggle
 * flips its own flag. The header home and back buttons behave as on the other about screens.
 */
package com.zenrimex.kuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.kuaifu.MainActivity;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;

public class HelpActivity  extends Activity implements View.OnClickListener{
		  //第一个模块的属性值
		  ImageView mLine01;
		  ImageView mIvewOne;
		  TextView mTxtOne;
		  //第二个模块的属性值
		  ImageView mLine02;
		  ImageView mIvewTwo;
		  TextView mTxtTwo;
		 //默认第一个模块，没点击，所以默认为没展开(false)
		 private Boolean mBOne = false;
		//默认第二个模块，没点击，所以默认为没展开(false)
		 private Boolean mBTwo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_help);
		initView();
	}
	// 返回主界面
		private class btnHistoryClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpActivity.this, MainActivity.class);
				HelpActivity.this.startActivity(intent);
				HelpActivity.this.finish();
			}
		}

		// 返回上层
		private class btnBackClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		}
		/**
		 * The row listeners are set before the view fields are filled, but both happen inside
		 * onCreate, before any tap can arrive, so the toggles always find these fields set.
		 */
		private void initView() {
			// 更改Title显示
			TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
			tvTitle.setText(getString(R.string.title_activity_help));

			// 返回主界面
			Button btnHistory = (Button) findViewById(R.id.home_head_home);
			btnHistory.setOnClickListener(new btnHistoryClickListener());

			// 返回上层
			Button btnBack = (Button) findViewById(R.id.home_head_back);
			btnBack.setOnClickListener(new btnBackClickListener());
			
			
			
			//1.获取第一个模块的布局对象
			RelativeLayout rlayoutOne = (RelativeLayout) findViewById(R.id.help_rlayout_one);
			//2.给第一个模块布局添加点击事件
	        rlayoutOne.setOnClickListener(this);
	        //3.获取第二个模块的布局对象
		    RelativeLayout rlayoutTwo = (RelativeLayout) findViewById(R.id.help_rlayout_two);
		    //4.给第二个模块布局添加点击事件   
		    rlayoutTwo.setOnClickListener(this);
		    
		 // 分割线
	        this.mLine01 = (ImageView) findViewById(R.id.line01);
	        // 右箭头
	        this.mIvewOne = (ImageView) findViewById(R.id.help_ivew_one);
	        // 用来展开或关闭的TextView
	        this.mTxtOne = (TextView) findViewById(R.id.help_txt_one_instroduce);
	        	        
		 // 分割线
	        this.mLine02 = (ImageView) findViewById(R.id.line02);
	        // 右箭头
	        this.mIvewTwo = (ImageView) findViewById(R.id.help_ivew_two);
	        // 用来展开或关闭的TextView
	        this.mTxtTwo = (TextView) findViewById(R.id.help_txt_two_instroduce);
		}

	/**
	 * 第one点击模块，展开或关闭第one个模块下面的View
	 */
	private void clonTxtOneInstroduce(View view)
	{
		//展开与隐藏
		if (!mBOne)
		{
			// The flag flips first, then the views follow it: expanded means the divider and text
			// are VISIBLE and the up arrow is shown.
			mBOne = !mBOne;
			//设置划线
			mLine01.setVisibility(View.VISIBLE);
			//右箭头 
			mIvewOne.setBackgroundResource(R.drawable.list_guide_up);
			//展开
			mTxtOne.setVisibility(View.VISIBLE);
		} else
		{
			// GONE rather than INVISIBLE, so the hidden text gives up its space and the rows below
			// move up.
			mBOne = !mBOne;
			//取消划线;
			mLine01.setVisibility(View.GONE);
			//右箭头
			mIvewOne.setBackgroundResource(R.drawable.list_guide_down);
			//关闭
			mTxtOne.setVisibility(View.GONE);

		}
	}

	/**
	 * 第two点击模块，展开或关闭第two个模块下面的View
	 */
       private void clonTxtTwoInstroduce(View view)
	{
			//展开与隐藏
			if (!mBTwo)
			{
				mBTwo = !mBTwo;
				//设置划线
				mLine02.setVisibility(View.VISIBLE);
				//右箭头 
				mIvewTwo.setBackgroundResource(R.drawable.list_guide_up);
				//展开
				mTxtTwo.setVisibility(View.VISIBLE);
			} else
			{
				mBTwo = !mBTwo;
				//取消划线
				mLine02.setVisibility(View.GONE);
				//右箭头
				mIvewTwo.setBackgroundResource(R.drawable.list_guide_down);
				//关闭
				mTxtTwo.setVisibility(View.GONE);

			}
	}

	@Override
	public void onClick(View view) {
		// Taps on any view other than the two section rows fall to default and change nothing.
		switch (view.getId())
		{
		case R.id.help_rlayout_one:
			this.clonTxtOneInstroduce(view);
			break;

		case R.id.help_rlayout_two:
			this.clonTxtTwoInstroduce(view);
			break;
		default:
			break;
		}
		
	}

}
