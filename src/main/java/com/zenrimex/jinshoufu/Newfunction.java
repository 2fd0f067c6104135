/*
 * Guide screen. The start button and the back key both run leave(), which stores the "new" flag,
 * opens LoginActivity and finishes this screen so it is not in the back stack.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * 新功能引导，首次运行时显示
 */
public class Newfunction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfunction);
		findViewById(R.id.newfunction_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	private void leave() {
		SharedPreferences.Editor editor = getSharedPreferences("newverson", MODE_PRIVATE).edit();
		editor.putBoolean("new", true);
		// commit() is synchronous, so the flag is on disk before the next screen starts.
		editor.commit();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
