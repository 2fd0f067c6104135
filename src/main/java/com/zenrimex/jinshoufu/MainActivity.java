/*
 * Home screen. It first checks the stored agreement flag, then wires each entry button to start
 * its activity and two buttons to open a web page, and adds the Person fragment once.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zenrimex.jinshoufu.about.HelpActivity;
import com.zenrimex.jinshoufu.code.Code;
import com.zenrimex.jinshoufu.convenient.Credit;
import com.zenrimex.jinshoufu.pay.ChannelActivity;
import com.zenrimex.jinshoufu.pay.Transfer;

/**
 * 主界面：各功能入口和"我的"页面
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未同意服务条款时先显示条款
		if (!getSharedPreferences("agreement", MODE_PRIVATE).getBoolean("agree", false)) {
			startActivity(new Intent(this, AgreementActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		open(R.id.main_code, Code.class);
		open(R.id.main_channel, ChannelActivity.class);
		open(R.id.main_transfer, Transfer.class);
		open(R.id.main_reg, RegStep1.class);
		open(R.id.main_credit, Credit.class);
		open(R.id.main_help, HelpActivity.class);
		openWeb(R.id.main_shop, config.shop);
		openWeb(R.id.main_myshop, config.myshop);
		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, and adding again would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.main_person, new Person()).commit();
		}
	}

	private void open(int id, final Class<?> cls) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, cls));
			}
		});
	}

	/** 商城和店铺页面带上商户编号，在 LoadWeb 中打开 */
	private void openWeb(int id, final String url) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences login = getSharedPreferences("login", MODE_PRIVATE);
				SharedPreferences.Editor editor = getSharedPreferences("LOAD_URL", MODE_PRIVATE).edit();
				// The page address is the configured base with the stored M_ID appended directly,
				// or nothing appended if absent. It is handed over through the "LOAD_URL"
				// preferences, and commit() writes synchronously so the value is stored before the
				// next activity starts.
				editor.putString("loadurl", url + login.getString("M_ID", ""));
				editor.commit();
				startActivity(new Intent(MainActivity.this, LoadWeb.class));
			}
		});
	}
}
