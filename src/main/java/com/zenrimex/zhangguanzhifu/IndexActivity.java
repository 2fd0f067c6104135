/*
 * Splash screen that picks the first screen and checks for an app update. If the flag "new" in the
 * "newverson" preferences is set, it shows the welcome layout with a fade animation and schedules
 * a jump to login after three seconds. When the network is up, it also fetches a version JSON in
 * the background; if the flag is not set, it opens Newfunction at once. The update task compares
 * the server version code with the installed one and writes the outcome into the "update"
 * preferences, which LoginActivity reads to offer the upgrade.
 */
package com.zenrimex.zhangguanzhifu;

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

import com.zenrimex.zhangguanzhifu.update.CurrentVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity {

	private Animation mAnimAlphaIn;
	private LinearLayout mWellcomLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false when the flag has never been stored, which routes the user to
		// Newfunction instead of the splash.
		Boolean agree = getSharedPreferences("newverson", MODE_PRIVATE).getBoolean("new", false);
		if (agree)
		{
			final Intent it = new Intent(IndexActivity.this, LoginActivity.class); // 你要跳转的界面
			Timer timer = new Timer();
			// Runs on the Timer's own background thread; startActivity and finish are called from
			// there after 3000 ms.
			TimerTask task = new TimerTask() {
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
		}

		else
		{
			startActivity(new Intent(IndexActivity.this, Newfunction.class));
			finish();
            }
	}
		

	private void initView() {
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);
		mWellcomLayout = (LinearLayout) findViewById(R.id.wellcom_bg);
		mWellcomLayout.startAnimation(mAnimAlphaIn);
		// With no network the update task is skipped, so the "update" preferences keep whatever an
		// earlier run wrote.
		if (Common.CheckNetworkState(this, false)) {
			ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
			progressBarAsyncTask.execute();
		}

	}


	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the fetch throws, and onPostExecute then skips parsing.
			String result = "";
			String serverPath = "http://" + config.updateDomain + "/version.html";
			try {
				GetUpdateInfo updateInfo=new GetUpdateInfo();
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
			String newVerName = null; // 网络版本
			int newVerCode = 0; // 网络版本号
			String verInfo = null; // 版本信息
			String apkname = null; // apk文件名
			String mustUpdate = null;
			CurrentVersion cv=new CurrentVersion();
			String nowVerName = cv.getVerName(IndexActivity.this); // 当前版本
			// Stays -1 if the package lookup throws NameNotFoundException.
			int nowVerCode = -1; // 当前版本号
			try {
				nowVerCode = cv.getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			// 解析JSON
			if (result.length() > 0) {
				Log.e("apk==", result);
				try {
					// The reply must be a JSON array whose first element holds verName, verCode,
					// verInfo, apkname and mustUpdate, with verInfo URL-decoded as UTF-8. A
					// failure part-way leaves the later fields null, and newVerCode stays 0 if it
					// was not reached.
					JSONArray jsonarray = new JSONArray(result);
					JSONObject jsondata = jsonarray.getJSONObject(0);
					newVerName = jsondata.getString("verName").toString();// 版本名称
					newVerCode = Integer.parseInt(jsondata.getString("verCode").toString());// 版本号
					verInfo = URLDecoder.decode(jsondata.getString("verInfo").toString(), "UTF-8");// 版本说明
					apkname = jsondata.getString("apkname").toString();
					mustUpdate = jsondata.getString("mustUpdate").toString();

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			final SharedPreferences sp = getSharedPreferences("update", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Example: a server verCode of 12 against an installed 11 stores all fields plus
			// updateFlag "1". An equal or lower code clears the file, so LoginActivity shows no
			// prompt.
			if (newVerCode > nowVerCode) {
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
