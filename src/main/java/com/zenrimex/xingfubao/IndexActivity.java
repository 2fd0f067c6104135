/*
 * Serves as the launch screen. A boolean in "newverson" prefs decides the route: when the flag is
 * missing or false, it jumps to Newfunction; otherwise it shows a fading welcome view and opens
 * LoginActivity after three seconds. While the welcome view shows, and only if a network is
 * reported, it fetches a version JSON array from config.updateDomain and compares its verCode with
 * the installed one. A newer version is written to "update" prefs with updateFlag "1", which
 * LoginActivity later turns into an update prompt. Otherwise those prefs are cleared.
 */
package com.zenrimex.xingfubao;

import android.app.Activity;
import android.content.Context;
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

import com.zenrimex.xingfubao.update.CurrentVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexActivity extends Activity {

	private Animation mAnimAlphaIn;
	private LinearLayout mWellcomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("newverson", 0);
		Boolean agree = sp.getBoolean("new", false);
		if (agree) {
			final Intent it = new Intent(this, LoginActivity.class); // 你要转向的Activity
			Timer timer = new Timer();
			// Fires once after 3000 ms on the Timer's thread. It opens the login screen and
			// finishes the splash whether or not the version check has finished.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					startActivity(it); // 执行
					finish();
				}
			};
			timer.schedule(task, 3000); // 3秒后
			setContentView(R.layout.activity_index);
			TextView tvName = (TextView) findViewById(R.id.welcome_txt_company);
			tvName.setText(getString(R.string.app_name) + "\n");
			initView();
		}else {
			startActivity(new Intent(this, Newfunction.class));
			finish();
		}
	}

	private void initView() {
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);
		mWellcomLayout = (LinearLayout) findViewById(R.id.wellcom_bg);
		mWellcomLayout.startAnimation(mAnimAlphaIn);
		// The version check runs only when Common.CheckNetworkState reports a network; otherwise
		// the "update" prefs are left as they were.
		if (Common.CheckNetworkState(this, false)) {
			ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
			asyncTask.execute();
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {
			// Stays "" if the fetch throws; onPostExecute treats an empty string as no version
			// information.
			String array = "";
			String url = "http://" + config.updateDomain + "/version.html";
			try {
				GetUpdateInfo getInfo = new GetUpdateInfo();
				array = getInfo.getUpdataVerJSON(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return array;
		}

		@Override
		protected void onPostExecute(String str) {
			String newVerName = null;
			// The "0" default keeps parseInt valid when the reply is empty or unparsable; for
			// example, with an installed code of 10, 0 > 10 is false and the prefs are cleared.
			String newVerCode = "0";
			String verInfo = null;
			String apkname = null;
			String mustUpdate = null;
			CurrentVersion currentVersion = new CurrentVersion();
			String nowVerName = currentVersion.getVerName(IndexActivity.this);
			int nowVerCode = -1;
			try {
				nowVerCode = currentVersion.getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (str.length() > 0) {
				Log.e("apk==", str);
				try {
					// Only the first element of the array is read, and its verInfo is URL-decoded
					// as UTF-8.
					JSONArray jsonArray = new JSONArray(str);
					newVerName = jsonArray.getJSONObject(0).getString("verName")
							.toString();
					newVerCode = String.valueOf(jsonArray.optJSONObject(0).getInt("verCode"));
					verInfo = URLDecoder.decode(jsonArray.optJSONObject(0)
							.getString("verInfo").toString(), "UTF-8");
					apkname = jsonArray.optJSONObject(0).getString("apkname")
							.toString();
					mustUpdate = jsonArray.optJSONObject(0)
							.getString("mustUpdate").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			SharedPreferences sp = getSharedPreferences("update",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// For example, a remote verCode of 12 against an installed 10 stores the details. An
			// equal or lower code clears every key, so LoginActivity then sees an empty
			// updateFlag.
			if (Integer.parseInt(newVerCode) > nowVerCode) {
				editor.putString("newVerName", newVerName);
				editor.putString("nowVerName", nowVerName);
				editor.putString("verInfo", verInfo);
				editor.putString("apkname", apkname);
				editor.putString("mustUpdate", mustUpdate);
				editor.putString("updateFlag", "1");
				editor.commit();
			} else {
				editor.clear();
				editor.commit();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
