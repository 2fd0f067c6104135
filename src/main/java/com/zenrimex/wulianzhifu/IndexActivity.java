/*
 * Acts as the entry screen. On the first launch, when the "new" flag in the "newverson"
 * preferences is not yet set, it goes straight to Newfunction. Otherwise it shows the welcome
 * layout with a fade-in, schedules LoginActivity after three seconds, and, if a network is
 * available, fetches version JSON in the background. It compares the server's verCode with the
 * installed one. If the server's is higher, it caches the update details in the "update"
 * preferences with updateFlag "1" for LoginActivity.update to act on; if not, it clears that file.
 */
package com.zenrimex.wulianzhifu;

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

import com.zenrimex.wulianzhifu.update.CurrentVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexActivity extends Activity {
	// 欢迎界面布局
	private LinearLayout mWellcomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		SharedPreferences getfouce = getSharedPreferences("newverson",Context.MODE_PRIVATE);
		// The default is false, so a device with no stored flag takes the Newfunction branch.
		Boolean newversion = getfouce.getBoolean("new", false);
		if (newversion) {
			final Intent it = new Intent(this, LoginActivity.class);
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					startActivity(it);
					finish();
				}
			};
			// The delay is 3000 ms; the welcome layout below is shown during that time.
			timer.schedule(task, 3000);

			setContentView(R.layout.activity_index);

			 
			TextView tvName = (TextView) findViewById(R.id.welcome_txt_company);
			tvName.setText(getString(R.string.app_name) + "\n");
			initView();
			 
		} else {
			Intent mainIntent = new Intent(this, Newfunction.class);
			startActivity(mainIntent);
			finish();
		}
		  
	
	
	}

	// 初始化控件
	private void initView() {
		// 加载动画
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);
		mWellcomLayout = (LinearLayout) findViewById(R.id.wellcom_bg);
		mWellcomLayout.startAnimation(mAnimAlphaIn);

		// 检测版本更新
		if (Common.CheckNetworkState(this, false) == true) {
			ProgressBarAsyncTask updataTask = new ProgressBarAsyncTask();
			updataTask.execute();
		}
	}

	private Animation mAnimAlphaIn;

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			// Any exception leaves the result as an empty string, and onPostExecute then treats it
			// as having no version info.
			String result = "";
			String serverPath = "http://" + config.updateDomain + "/version.html";
			try {
				GetUpdateInfo info = new GetUpdateInfo();
				result = info.getUpdataVerJSON(serverPath);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			String v_verName = null;
			// v_verCode starts as "0", so with no usable reply the comparison is 0 against the
			// installed code. For an installed code of 5, 0 > 5 is false and the cache is cleared.
			String v_verCode = "0";
			String v_verInfo = null;
			String v_apkname = null;
			String v_mustUpdate = null;
			CurrentVersion info = new CurrentVersion();
			String nowVerName = info.getVerName(IndexActivity.this);
			int nowVerCode = -1;
			try {
				nowVerCode = info.getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}

			if (result.length() > 0) {
				Log.e("apk==", result);
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Only the first array element is read, field by field. If a later field is
					// missing, the values before it are already set. For example, a missing
					// verCode leaves verName set and verCode at "0".
					v_verName = jsonArray.getJSONObject(0).getString("verName")
							.toString();
					v_verCode = String.valueOf(jsonArray.optJSONObject(0).getInt("verCode"));
					// verInfo arrives URL-encoded and is decoded as UTF-8 before it is cached.
					v_verInfo = URLDecoder.decode(jsonArray.optJSONObject(0).getString("verInfo").toString(),"UTF-8");
					v_apkname = jsonArray.optJSONObject(0).getString("apkname")
							.toString();
					v_mustUpdate = jsonArray.optJSONObject(0)
							.getString("mustUpdate").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} 
			
			//将更新信息缓存起来
			SharedPreferences sp = getSharedPreferences("update",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// For example, a server code of 12 against an installed 11 stores the details with
			// updateFlag "1". An equal or lower code clears the whole file, so LoginActivity finds
			// an empty flag.
			if(Integer.parseInt(v_verCode)>nowVerCode){
				editor.putString("newVerName", v_verName);
				editor.putString("nowVerName", nowVerName);
				editor.putString("verInfo", v_verInfo);
				editor.putString("apkname", v_apkname);
				editor.putString("mustUpdate", v_mustUpdate);
				editor.putString("updateFlag", "1");
				editor.commit();
			}else{
				editor.clear();
				editor.commit();
			}
	
		
			
		}
	}

}
