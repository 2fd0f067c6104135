/*
 * Shows the service terms during registration. Tapping next checks the agree box: if it is ticked,
 * acceptance is stored as "agree" = true in the private "agreement" preferences, then MainActivity
 * opens and this screen closes. If it is not ticked, a toast asks the user to agree. The header
 * back button returns to LoginActivity.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 
 * 注册的时候 同意协议界面
 * 
 */
public class AgreementActivity extends Activity {

	private CheckBox mCbox;// 同意协议的 勾选框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the application-wide SysApplication instance.
		SysApplication.getInstance().addActivity(this);// 保存此类
		setContentView(R.layout.activity_agreement);
		initView();
	}

	private void initView() {

		// 设置头部标题
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_agreement));
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		// The home button in the shared header is hidden, so the only ways out are back or next.
		btnHistory.setVisibility(View.GONE);

		// 点击返回
		// 返回按键点击事件
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		// 按钮
		Button btnNext = (Button) findViewById(R.id.agreement_next_step);
		btnNext.setOnClickListener(new btnNextClickListener());
		TextView tbAgreement = (TextView) findViewById(R.id.agreement_txt_content);
		tbAgreement.setText(getString(R.string.agreement));
	}

	/**
	 * 
	 * 下一步 点击事件
	 * 
	 */
	private class btnNextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 获取checkBox的值
			mCbox = (CheckBox) AgreementActivity.this
					.findViewById(R.id.agreement_cbox);
			// 判断同意勾选 是否选择
			if (mCbox.isChecked()) {
				// 记录已同意协议
				SharedPreferences sp = getSharedPreferences("agreement",
						Context.MODE_PRIVATE);
				// commit() writes the flag synchronously, so it is already stored when
				// MainActivity starts.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("agree", true);
				editor.commit();// 提交

				Intent mIntent = new Intent(AgreementActivity.this,
						MainActivity.class);
				startActivity(mIntent);
				// Finishing removes the agreement screen, so back from MainActivity does not
				// return here.
				finish();
			} else {
				Common.normalToast(AgreementActivity.this, "请同意本服务条款");
			}
		}
	}

	/**
	 * 头部点击返回
	 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Opens LoginActivity explicitly and finishes, instead of only popping this screen.
			Intent intent = new Intent(AgreementActivity.this,
					LoginActivity.class);
			AgreementActivity.this.startActivity(intent);
			AgreementActivity.this.finish();

		}

	}

}
