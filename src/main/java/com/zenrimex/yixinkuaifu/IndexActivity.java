/*
 * Splash entry point. The boolean "new" in the "newverson" preferences picks the path. When it is
 * false, the default, the app goes straight to Newfunction and this activity finishes. When it is
 * true, the app shows the splash with a fade animation, schedules LoginActivity after 3000 ms and,
 * if the network check passes, fetches the server's version JSON. The result of that check is left
 * in the "update" preferences, where LoginActivity.update() reads updateFlag to decide whether to
 * prompt.
 */
package com.zenrimex.yixinkuaifu;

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

import com.zenrimex.yixinkuaifu.update.CurrentVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 开机启动画面
 */
public class IndexActivity extends Activity {
	/** 渐渐隐现动画 */
	private Animation mAnimAlphaIn;
	/** 启动页面布局 */
	private LinearLayout mWellcomLayout;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SharedPreferences sp = getSharedPreferences("newverson", 0);
        Boolean agree = sp.getBoolean("new", false);
        if (agree) {
			Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
			Timer timer = new Timer();
			// The task runs on the Timer's thread. finish() removes the splash from the back
			// stack, so Back from login does not return here.
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					startActivity(intent);
					finish();
				}
			};
			// The 3000 ms delay does not wait for the update check, so the check can complete
			// after LoginActivity has already read the preferences.
			timer.schedule(task, 3000);
            setContentView(R.layout.activity_index);
            TextView tvName = (TextView)findViewById(R.id.welcome_txt_company);
            // 设置启动界面公司名称
            tvName.setText(getString(R.string.app_name)+ "\n");
            initView();
		} else {
		    startActivity(new Intent(IndexActivity.this, Newfunction.class));
		    finish();
		}
    }
    /**
     * 初始化View
     */
    private void initView() {
        mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.fade);
        mWellcomLayout = (LinearLayout) findViewById(R.id.wellcom_bg);
        mWellcomLayout.startAnimation(mAnimAlphaIn);
        
        // When this check fails, no request is made and the "update" preferences keep whatever an
        // earlier run stored.
        if (Common.CheckNetworkState(this, false)) {
            ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
            asyncTask.execute();
        }
    }
    /**
     * 检测更新
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the request throws, so onPostExecute skips parsing.
			String result = "";
            String serverPath = "http://" + config.updateDomain  + "/version.html";
            try {
            	new GetUpdateInfo();
                /* 获取Json格式的更新说明文件 */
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
			String newVerName =null;
	        // Defaults to "0" so that parseInt below always receives a number, even with no reply
	        // or a failed parse.
	        String newVerCode ="0";
	        String verInfo = null;
	        String apkname = null;
	        String mustUpdate = null;
			
			String nowVerName = null;
			CurrentVersion NowcurrentVersion = new CurrentVersion();
			nowVerName = NowcurrentVersion.getVerName(IndexActivity.this);
			// Stays -1 if the package lookup fails.
			int nowVerCode = -1;
			try {
				nowVerCode = new CurrentVersion().getVerCode(IndexActivity.this);
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}
			if (result.length() > 0) {
				Log.e("apk==", result);
				try {
					// Only the first element of the array is read. Any parse failure leaves the
					// remaining fields at their defaults.
					JSONArray jsonArray = new JSONArray(result);
					newVerName = jsonArray.getJSONObject(0).getString("verName").toString();
					newVerCode = String.valueOf(jsonArray.optJSONObject(0).getInt("verCode"));
					// verInfo arrives URL-encoded and is decoded as UTF-8.
					verInfo = URLDecoder.decode(jsonArray.optJSONObject(0).getString("verInfo").toString(), "UTF-8");
					apkname = jsonArray.optJSONObject(0).getString("apkname").toString();
					mustUpdate = jsonArray.optJSONObject(0).getString("mustUpdate").toString();
				} catch (JSONException e) {
					 e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			SharedPreferences sp = getSharedPreferences("update", 0);
			SharedPreferences.Editor editor = sp.edit();
			// Example: server verCode 12 and installed 11 gives 12 > 11, so the fields are stored
			// with updateFlag "1". With an installed 12, the else branch runs.
			if (Integer.parseInt(newVerCode) > nowVerCode ) {
				editor.putString("newVerName", newVerName);
				editor.putString("nowVerName", nowVerName);
				editor.putString("verInfo", verInfo);
				editor.putString("apkname", apkname);
				editor.putString("mustUpdate", mustUpdate);
				editor.putString("updateFlag", "1");
				editor.commit();
			} else {
				// Clearing removes every key, including updateFlag, so LoginActivity shows no
				// prompt.
				editor.clear();
				editor.commit();
			}
		}
    }
}
