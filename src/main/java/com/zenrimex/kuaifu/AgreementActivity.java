/*
 * Shows the service agreement text and lets the user continue to the main screen only after the
 * consent box is ticked. On consent it writes the boolean agree into the agreement preferences
 * before starting MainActivity. The back button instead returns to the login screen, and the
 * header's home button is hidden.
 */
package com.zenrimex.kuaifu;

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
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_agreement);
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_agreement));

		Button btnHistory = (Button) findViewById(R.id.home_head_home);
		btnHistory.setVisibility(View.GONE);
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		Button btnNext = (Button) findViewById(R.id.agreement_next_step);
		btnNext.setOnClickListener(new btnNextClickListener());
		
		TextView tbAgreement = (TextView) findViewById(R.id.agreement_txt_content);
		tbAgreement.setText(getString(R.string.agreement));

	}
	
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AgreementActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private class btnNextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The checkbox is looked up on each tap, so its state is read at the moment the user
			// presses next.
			mCbox = (CheckBox) findViewById(R.id.agreement_cbox);
			if(mCbox.isChecked()){
				//记录已经点击过同意，之后不需要再显示协议页面
				SharedPreferences sp = getSharedPreferences("agreement",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("agree", true);
				// commit writes synchronously, so the flag is stored before MainActivity is
				// started on the next line.
				editor.commit();
				
				Intent mIntent = new Intent(AgreementActivity.this,MainActivity.class);
				startActivity(mIntent); 
				// Finishing removes this screen from the back stack, so back from the main screen
				// does not return to the agreement.
				finish();
			}
			else{
				Common.normalToast(AgreementActivity.this,"请同意本服务条款");
			}
		}
	}

}
