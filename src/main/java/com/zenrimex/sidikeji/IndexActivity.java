/*
 * Acts as the launch splash screen. If the new flag in the newverson preferences is set, it shows
 * a fading welcome layout and opens LoginActivity after three seconds. Meanwhile, when the network
 * check passes, it fetches a version descriptor. Without the flag it goes straight to Newfunction.
 * The first object of the fetched JSON array is compared with the installed version code, and the
 * result is saved in the update preferences, which LoginActivity.update reads to decide whether to
 * offer a new version.
 */
package com.zenrimex.sidikeji;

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

import com.zenrimex.sidikeji.update.CurrentVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexActivity extends Activity {
	private LinearLayout mWellcomLayout;
	private Animation mAnimAlphaIn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("newverson",
				Context.MODE_PRIVATE);
		Boolean agree = settings.getBoolean("new", false);
		if (agree) {
			final Intent it = new Intent(this, LoginActivity.class);
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					startActivity(it); // 执行
					finish();
				}
			};
			// The TimerTask runs on the Timer's own thread 3000 ms later, starting LoginActivity
			// and closing the splash; the version request runs during this delay.
			timer.schedule(task, 3000); // 3秒后
			setContentView(R.layout.activity_index);
			TextView tvName = (TextView) findViewById(R.id.welcome_txt_company);
			tvName.setText(getString(R.string.app_name) + "\n");
			initView();
		} else {
			// Without the flag, no splash is shown and no version check runs on this launch.
			Intent localIntent1 = new Intent(this, Newfunction.class);
			startActivity(localIntent1);
			finish();

		}

	}

	private void initView() {
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);
		mWellcomLayout = (LinearLayout) findViewById(R.id.wellcom_bg);
		mWellcomLayout.startAnimation(mAnimAlphaIn);

		// When the check fails no task starts, so the update preferences keep whatever an earlier
		// launch left in them.
		if (Common.CheckNetworkState(IndexActivity.this, false)) {
			ProgressBarAsyncTask task = new ProgressBarAsyncTask();
			task.execute();
		}
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Returns the raw body, or the empty string if the fetch throws; onPostExecute skips
		 * parsing for an empty result.
		 */
		protected String doInBackground(String... uid) {
			String result = "";
			String serverPath = "http://" + config.updateDomain
					+ "/version.html";
			try {
				GetUpdateInfo updateInfo = new GetUpdateInfo();
				result = updateInfo.getUpdataVerJSON(serverPath);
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
			// newVerCode starts as "0" so the parseInt below still succeeds when there is no reply
			// or the reply cannot be parsed; nowVerCode stays -1 if the package lookup fails.
			String newVerCode = "0";
			String verInfo = null;
			String apkname = null;
			String mustUpdate = null;

			CurrentVersion version = new CurrentVersion();
			String nowVerName = version.getVerName(IndexActivity.this);
			int nowVerCode = -1;
			try {
				CurrentVersion version1 = new CurrentVersion();
				nowVerCode = version1.getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (result.length() > 0) {
				Log.e("apk==", result);
				try {
					JSONArray jsonArray = new JSONArray(result);

					newVerName = jsonArray.getJSONObject(0).getString("verName")
							.toString();
					// verCode is read as an int and turned back into a string, which is parsed
					// again for the comparison.
					newVerCode = String.valueOf(jsonArray.optJSONObject(0).getInt("verCode"));
					verInfo = jsonArray.optJSONObject(0).getString("verInfo")
							.toString();
					// verInfo arrives percent-encoded and is decoded as UTF-8 before it is stored.
					verInfo = URLDecoder.decode(verInfo, "UTF-8");
					apkname = jsonArray.optJSONObject(0).getString("apkname")
							.toString();
					mustUpdate = jsonArray.optJSONObject(0)
							.getString("mustUpdate").toString();

				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}

			SharedPreferences sp = getSharedPreferences("update",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Example: a server verCode of 5 against an installed 4 gives 5 > 4, so the new
			// version details and updateFlag 1 are saved. A server code equal to or below the
			// installed one clears the whole update file, so LoginActivity finds an empty
			// updateFlag and offers nothing.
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

	}

}
