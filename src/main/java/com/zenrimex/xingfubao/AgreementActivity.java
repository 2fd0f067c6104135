/*
 * Shows the service agreement screen. It registers itself with the app-wide activity list, fills
 * in the title and agreement text, and hides the home button. The next button checks the agreement
 * checkbox. If it is ticked, an agree flag of true is stored in the private agreement preferences
 * and MainActivity opens; if not, a toast asks for consent. The back button returns to
 * LoginActivity. Both paths finish this activity, so it does not stay behind on the back stack.
 */
package com.zenrimex.xingfubao;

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
	
	private void initView(){
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_agreement));
        Button btnHome = (Button) findViewById(R.id.home_head_home);
        btnHome.setVisibility(View.GONE);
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
			// The checkbox is looked up on each click rather than in initView, so mCbox only holds
			// a value once the next button has been pressed.
			mCbox = (CheckBox) findViewById(R.id.agreement_cbox);
			
			if(mCbox.isChecked()){
				
				//记录已同意协议
				SharedPreferences sp = getSharedPreferences("agreement", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("agree", true);
				// commit writes synchronously, so the flag is stored before MainActivity starts
				// and this screen finishes.
				editor.commit();
				
				Intent mIntent = new Intent(AgreementActivity.this, MainActivity.class);
				AgreementActivity.this.startActivity(mIntent); 
				AgreementActivity.this.finish();
			}else{
				Common.normalToast(AgreementActivity.this, "请同意本服务条款");
			}
		}
		
	}

	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AgreementActivity.this,LoginActivity.class);
			AgreementActivity.this.startActivity(intent); 
        	AgreementActivity.this.finish();
		}
		
	}
}
