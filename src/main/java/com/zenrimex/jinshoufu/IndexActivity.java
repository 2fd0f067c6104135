/*
 * Welcome screen that decides where the app starts and refreshes the stored update information. If
 * the "new" flag in the "newverson" preferences is unset, it hands off to Newfunction at once.
 * Otherwise it fades in the welcome layout and schedules LoginActivity for three seconds later.
 * While network is available, it also fetches version JSON from the update domain. It compares the
 * reply with the installed version code and either writes update details into the "update"
 * preferences or clears them, and LoginActivity.update reads those preferences.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.jinshoufu.update.CurrentVersion;
import com.zenrimex.jinshoufu.update.GetUpdateInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 欢迎界面
 */
public class IndexActivity extends Activity {

	private LinearLayout mWellcomLayout;
	private Animation mAnimAlphaIn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("newverson", MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences

		// Defaults to false, so a first launch with no stored flag goes to Newfunction.
		Boolean guideSeen = sp.getBoolean("new", false);

		if (guideSeen) {
			final Intent it = new Intent(this, LoginActivity.class);
			// The TimerTask runs once on the timer's own thread after the delay, then starts login
			// and finishes this screen.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					startActivity(it);
					finish();
				}
			};
			timer.schedule(task, 3000);
			setContentView(R.layout.activity_index);

			TextView tvName = (TextView) findViewById(R.id.welcome_txt_company);
			tvName.setText(getString(R.string.app_name) + "\n");

			initView();
		}else{
			startActivity(new Intent(this,Newfunction.class));
	        finish();
		}
	}

	private void initView() {

		// 动画
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);
		mWellcomLayout = (LinearLayout) findViewById(R.id.wellcom_bg);
		mWellcomLayout.startAnimation(mAnimAlphaIn);

		// With no network the check is skipped and the "update" preferences are not touched, so
		// values from an earlier run stay in place.
		boolean res = Common.CheckNetworkState(this, false);
		if (!res) {
			return;
		} else {
			ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
			asyncTask.execute();
		}

	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String serverPath = "http://" + config.updateDomain + "/version.html";
			try {
				// Any failure is caught and result stays "", which skips parsing below.
				result = GetUpdateInfo.getUpdataVerJSON(serverPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(String result) {
			String newVerName = null;
			// Stays "0" when there is no usable reply. If getVerCode throws, nowVerCode stays -1,
			// and 0 > -1 then counts as an update.
			String newVerCode = "0";
			String nowVerName = CurrentVersion.getVerName(IndexActivity.this);
			int nowVerCode = -1;
			String verInfo = null;
			String apkname = null;
			String mustUpdate = null;
			try {
				nowVerCode = CurrentVersion.getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// 有更新信息，则解析，否则不解析
			if (result.length() > 0) {
				Log.e("apk==", result);
				try {
					// Only the first element of the array is read.
					JSONArray jsonArray = new JSONArray(result);
					newVerName = jsonArray.getJSONObject(0).getString("verName")
							.toString();
					// Read as an int and turned into a string, so a non-numeric verCode fails here
					// and newVerCode keeps "0".
					newVerCode = String.valueOf(jsonArray.optJSONObject(0).getInt("verCode"));
					verInfo = jsonArray.optJSONObject(0)
							.getString("verInfo").toString();
					// verInfo arrives URL-encoded and is decoded as UTF-8.
					verInfo = URLDecoder.decode(verInfo,"UTF-8");
					apkname = jsonArray.optJSONObject(0).getString("apkname")
							.toString();
					mustUpdate = jsonArray.optJSONObject(0)
							.getString("mustUpdate").toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
				SharedPreferences sp = getSharedPreferences("update",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Example: installed code 5 with server code 6 writes the details; server code 5
				// or lower clears them.
				if (Integer.parseInt(newVerCode) > nowVerCode) {
					// 有更新，写入信息
					editor.putString("newVerName", newVerName);
					editor.putString("nowVerName", nowVerName);
					editor.putString("verInfo", verInfo);
					editor.putString("apkname", apkname);
					editor.putString("mustUpdate", mustUpdate);
					// LoginActivity.update only checks that this flag is non-empty.
					editor.putString("updateFlag", "1"); // 是否有更新，1:有更新
					editor.commit();
				} else {
					// 无更新，清空更新信息
					editor.clear();
					editor.commit();
				}
		}
	}

}
