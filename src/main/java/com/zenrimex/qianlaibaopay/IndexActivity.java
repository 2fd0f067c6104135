/*
 * Acts as the launch screen. If the "new" flag in the "newverson" preferences is false, it hands
 * off to Newfunction and finishes immediately. Otherwise it shows the fading splash and schedules
 * LoginActivity after 3000 ms. When the network is on, it also checks for a newer version. That
 * check fetches a JSON array from version.html and compares its verCode with the installed one. It
 * then either writes the update details with updateFlag "1" into the "update" preferences or
 * clears them, and LoginActivity.update reads that file.
 */
package com.zenrimex.qianlaibaopay;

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

import com.zenrimex.qianlaibaopay.update.CurrentVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 欢迎页
 */
public class IndexActivity extends Activity {
	private LinearLayout mWellcomLayout;
	private Animation mAnimAlphaIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首次安装启动引导页
		SharedPreferences sp = this.getSharedPreferences("newverson",
				Context.MODE_PRIVATE);
		Boolean agree = sp.getBoolean("new", false);
		if (agree) {
			// 直接进入登录页
			final Intent it = new Intent(this, LoginActivity.class);
			// 定时器
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					startActivity(it); // 执行
					finish();
				}
			};
			// The TimerTask runs on the Timer's own thread after 3000 ms. LoginActivity reads the
			// "update" preferences in its onCreate, so the version check must commit before then
			// to prompt on this launch.
			timer.schedule(task, 3000);
			setContentView(R.layout.activity_index);
			TextView temp = (TextView) this
					.findViewById(R.id.welcome_txt_company);
			temp.setText(getString(R.string.app_name) + "\n");
			initView();
		} else {
			// 首次启动
			startActivity(new Intent(this,Newfunction.class));
			finish();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);
		mWellcomLayout = (LinearLayout) findViewById(R.id.wellcom_bg);
		mWellcomLayout.startAnimation(mAnimAlphaIn);
		// Without a network the version check is skipped entirely, so the "update" preferences
		// keep whatever a previous launch stored.
		if (Common.CheckNetworkState(this, false)) // 网络已开启,可直接更新
		{
			ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
			asyncTask.execute();
		}

	}

	/**
	 * 异步查询版本号
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {

		public ProgressBarAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception from the fetch leaves result empty, so onPostExecute skips parsing and
			// falls through to the comparison with defaults.
			String result = "";
			String spath = "http://" + config.updateDomain + "/version.html";
			try {
				new GetUpdateInfo();
				result = GetUpdateInfo.getUpdataVerJSON(spath);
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
			// Starts as "0" so Integer.parseInt at the comparison always has a number, even when
			// the reply is empty or fails to parse.
			String newVerCode = "0";
			String verInfo = null;
			String apkname = null;
			String mustUpdate = null;
			new CurrentVersion();
			String nowVerName = CurrentVersion.getVerName(IndexActivity.this);
			// Stays -1 if the package lookup throws.
			int nowVerCode = -1;
			try {
				new CurrentVersion();
				nowVerCode = CurrentVersion.getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			if (result.length() > 0) {
				Log.e("apk==", result);
				JSONArray jsonArray = null;
				try {
					// Only the first array element is read. A JSONException partway through keeps
					// the fields parsed so far and leaves the rest null.
					jsonArray = new JSONArray(result);
					newVerName = jsonArray.getJSONObject(0).getString("verName")
							.toString();
					newVerCode = String.valueOf(jsonArray.optJSONObject(0).getInt("verCode"));
					verInfo = jsonArray.optJSONObject(0).getString("verInfo")
							.toString();
					// verInfo arrives URL-encoded and is decoded as UTF-8 before it is stored for
					// the update dialog.
					verInfo = URLDecoder.decode(verInfo, "UTF-8");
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
			SharedPreferences sp = IndexActivity.this.getSharedPreferences(
					"update", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Worked example: a reply with verCode 5 and an installed code of 4 gives 5 > 4, so
			// the details are stored. A reply with verCode 4 clears the file.
			if (Integer.parseInt(newVerCode) > nowVerCode) { // 有新版本
				editor.putString("newVerName", newVerName);
				editor.putString("nowVerName", nowVerName);
				editor.putString("verInfo", verInfo);
				editor.putString("apkname", apkname);
				editor.putString("mustUpdate",mustUpdate);
				editor.putString("updateFlag", "1");//1:有新版本
				editor.commit();
			} else { // 无新版本
				// Clearing removes updateFlag, which makes LoginActivity.update skip the prompt.
				editor.clear();
				editor.commit();
			}
		}

	}

}
