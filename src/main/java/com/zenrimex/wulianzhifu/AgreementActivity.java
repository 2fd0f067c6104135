/*
 * Shows the terms of service and lets the user continue only after ticking a checkbox. Agreeing
 * stores a boolean "agree" set to true in the "agreement" preferences, opens MainActivity and
 * closes this screen. The back button opens LoginActivity instead. The screen also registers
 * itself with the SysApplication singleton when created.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class AgreementActivity extends Activity {
	 private CheckBox mCbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the list kept by the application-wide singleton.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_agreement);
		
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_agreement));
		
		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		// This screen has no home button, so that header button is hidden.
		btnHistory.setVisibility(View.GONE);
		
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		Button btnNext = (Button) findViewById(R.id.agreement_next_step);
		btnNext.setOnClickListener(new btnNextClickListener());
		
		TextView tbAgreement = (TextView) findViewById(R.id.agreement_txt_content);
		tbAgreement.setText(getString(R.string.agreement));
	}
	
	private class btnNextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The checkbox is looked up on each click rather than once in initView.
			mCbox = (CheckBox) findViewById(R.id.agreement_cbox);
			if (mCbox.isChecked()) {
				SharedPreferences sp = getSharedPreferences("agreement", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("agree", true);
                // commit writes synchronously, so the flag is saved before the next screen starts.
                editor.commit();
				
				Intent mIntent = new Intent(AgreementActivity.this, MainActivity.class);
				startActivity(mIntent);
				// Finishing means Back from MainActivity does not return to the agreement.
				finish();
			} else {
				// An unticked box only shows a toast and leaves the user on this screen.
				Common.normalToast(AgreementActivity.this, "请同意本服务条款");
			}
		}
	}
	
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AgreementActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
