/*
 * Chooses between two start paths using a stored flag: the new-features screen, or a three-second
 * splash that then opens login. While the splash shows, and only when a network is available, a
 * background task downloads version info and compares its version code with the installed one. It
 * stores the result in the update preferences, which LoginActivity reads to offer an upgrade.
 */
package com.zenrimex.lezhikuaifu;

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

import com.zenrimex.lezhikuaifu.update.CurrentVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 展示程序logo、起始页以及监测应用升级的界面
 * 
 * 
 */
public class IndexActivity extends Activity {

	private LinearLayout mWellcomLayout;
	private Animation mAnimAlphaIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据标记决定进入登录页还是新功能介绍页
		final SharedPreferences preferences = getSharedPreferences("newverson", 0);
		// The flag defaults to false, so without a stored true value the app opens Newfunction
		// instead of the splash.
		final Boolean agree = preferences.getBoolean("new", false);
		if (agree) {
			final Intent it = new Intent(IndexActivity.this,
					LoginActivity.class); // 你要转向的Activity
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					startActivity(it); // 执行
					finish();
				}
			};
			// The timer fires once, after 3000 ms, on its own thread; it then starts login and
			// closes this splash.
			timer.schedule(task, 3000); // 3秒后
			setContentView(R.layout.activity_index);
			TextView tvName = (TextView) findViewById(R.id.welcome_txt_company);
			tvName.setText(getString(R.string.app_name) + "\n"); // 启动页面显示应用名称
			initView();
		} else {

			Intent intent = new Intent(IndexActivity.this, Newfunction.class);
			startActivity(intent);
			finish();
		}

	}

	private void initView() {
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);
		mWellcomLayout = (LinearLayout) findViewById(R.id.wellcom_bg);
		mWellcomLayout.startAnimation(mAnimAlphaIn);

		// Without a network the update check is skipped entirely, and the update preferences keep
		// their previous contents.
		if (Common.CheckNetworkState(this, false)) {
			ProgressBarAsyncTask mAsynTask = new ProgressBarAsyncTask();
			mAsynTask.execute(new String[] {});
		}
	}

	// 获取应用升级信息异步任务
	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the download throws, and onPostExecute treats an empty string as no
			// update info.
			String updateXML = "";
			String updateURL = "http://" + config.updateDomain
					+ "/version.html";
			try {
				// 获取服务器版本信息
				GetUpdateInfo updateHelper = new GetUpdateInfo();
				updateXML = updateHelper.getUpdataVerJSON(updateURL);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return updateXML;
		}

		@Override
		protected void onPostExecute(String updateXML) {
			String newVerName = null;
			// Defaults to "0", so when nothing is parsed the comparison below uses version code 0.
			String newVerCode = "0";
			String verInfo = null;
			String apkname = null;
			String mustUpdate = null;

			String nowVerName = new CurrentVersion().getVerName(IndexActivity.this);
			int nowVerCode = -1;
			try {
				nowVerCode = new CurrentVersion().getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (updateXML.length() > 0) {
			     Log.e("apk==", updateXML);
				try {
					// 解析版本信息JSON数据包
					JSONArray jsonArray = new JSONArray(updateXML);
					newVerName = jsonArray.getJSONObject(0).getString("verName")
							.toString();
					newVerCode = String.valueOf(jsonArray.optJSONObject(0).getInt("verCode"));
					verInfo = URLDecoder.decode(
							jsonArray.optJSONObject(0).getString("verInfo")
									.toString(), "UTF-8");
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

			SharedPreferences preUpdate = getSharedPreferences("update", 0);
			SharedPreferences.Editor editor = preUpdate.edit();

			// For example, a server verCode of 12 against an installed code of 11 stores the new
			// version details with updateFlag "1". An equal or lower code clears the whole update
			// file, so no earlier prompt survives.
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
