/*
 * Acts as the launch screen. If the "new" flag in the "newverson" preferences is false or absent,
 * it goes straight to Newfunction and closes. Otherwise it shows a fading welcome layout for three
 * seconds and then opens LoginActivity. While the welcome layout shows, and only if a network is
 * available, a background task downloads version info from the update server. The task compares
 * that info with the installed version code and then either saves the update details or clears the
 * "update" preferences; the login screen reads that file afterwards.
 */
package com.zenrimex.kuaifu;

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

import com.zenrimex.kuaifu.update.CurrentVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexActivity extends Activity {
	private Animation mAnimAlphaIn; 
	//welcom页 
	private LinearLayout mWellcomLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences("newverson",
				Activity.MODE_PRIVATE);
		Boolean agree = sharedPreferences.getBoolean("new", false);
		if (agree) {
			final Intent it = new Intent(IndexActivity.this, LoginActivity.class);
			// The TimerTask runs on the timer's own thread, and after 3000 ms it calls
			// startActivity and finish from there. Nothing waits for the update check, which may
			// still be running when the login screen opens.
			Timer timer = new Timer();
	        TimerTask tast = new TimerTask() {
				@Override
				public void run() {
					startActivity(it);
					finish();
				}
			};
			timer.schedule(tast, 3000);
			setContentView(R.layout.activity_index); 
			TextView tvName = (TextView) findViewById(R.id.welcome_txt_company);
			tvName.setText(getString(R.string.app_name) + "\n");
			initView();
		} else {
			startActivity(new Intent(IndexActivity.this, Newfunction.class));
			finish();
		}
	}
	
    private void initView() {
    	mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);  
        mWellcomLayout = (LinearLayout)findViewById(R.id.wellcom_bg);
        mWellcomLayout.startAnimation(mAnimAlphaIn);  
        // Without a network the update check is skipped, so the "update" preferences keep whatever
        // the previous run wrote.
        if (Common.CheckNetworkState(IndexActivity.this, false)) {
			IndexActivity.ProgressBarAsyncTask asyncTask =
					new IndexActivity.ProgressBarAsyncTask();
			asyncTask.execute();
        }
	}
    /**
	 * 检查更新
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the download throws, and onPostExecute then skips parsing.
			String serverJSON = "";
			String serverPath = "http://" + config.updateDomain + "/version.html";
			// 从服务器获取最新版本信息
			try {
				GetUpdateInfo gui = new GetUpdateInfo();
				serverJSON = gui.getUpdataVerJSON(serverPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverJSON;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {	
			String newVerName = null;
			String newVerCode = "0";
			String verInfo = null;
			String apkname = null;
			String mustUpdate = null;
			CurrentVersion vi = new CurrentVersion();
			String nowVerName = vi.getVerName(IndexActivity.this);
			// Stays -1 when the package lookup throws NameNotFoundException.
			int nowVerCode = -1;
			
			try {
				nowVerCode = vi.getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			if (result.length() > 0) {
				Log.e("apk==",result);
				try {
					// Only the first array element is read. It must hold verName, an integer
					// verCode, a URL-encoded verInfo, apkname and mustUpdate. A missing key stops
					// parsing at that point, and the later values keep their defaults (null, or
					// "0" for the code).
					JSONArray jsonArray = new JSONArray(result);
					newVerName = jsonArray.getJSONObject(0).getString("verName").toString();
					newVerCode = String.valueOf(jsonArray.optJSONObject(0).getInt("verCode"));
					verInfo = URLDecoder.decode(jsonArray.optJSONObject(0).getString(
							"verInfo").toString(), "UTF-8");
					apkname = jsonArray.optJSONObject(0).getString("apkname").toString();
					mustUpdate = jsonArray.optJSONObject(0).getString("mustUpdate").toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			SharedPreferences sp = getSharedPreferences("update", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// 更新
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
