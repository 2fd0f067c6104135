/*
 * Shows the logged-in user's earnings summary and links to the deposit, withdrawal, earnings and
 * statement screens. Each time the screen resumes, it reads the user ID saved in the login
 * preferences. It then starts four separate background requests: account total, cumulative
 * interest, yesterday's interest and rate. Each request writes the "data" field of its JSON reply
 * into one TextView. The account-total request also keeps the value in mTotalMoney, which the
 * withdraw button passes on to Rollout. All click targets share one listener that switches on the
 * view ID.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益主界面
 * 
 */
public class Financial extends Activity {
	/**
	 * All four endpoints are built from config.domain, so changing that host moves every request
	 * on this screen at once.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getYesterdayInterest";
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/getFinancing";
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/getInterestSum";
	static final String SERVICE_URL3 = "http://" + config.domain
			+ "/mclient/services.asmx/getRate";
	private Button button;
	private LinearLayout linearLayout;// 收益、累计收益、账户流水入口
	/**
	 * Holds the last account total parsed from the server. It stays null until
	 * ProgressBarAsyncTask2 succeeds, and it is what Rollout receives as totalMoney.
	 */
	private String mTotalMoney;
	private TextView interest; // 累计收益

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both the yesterday-earnings panel and the cumulative-earnings panel open Earn; only
			// the back header finishes this activity.
			switch (v.getId()) {
			case R.id.home_head_back:
				finish();
				break;
			case R.id.bt_rollin:
				startActivity(new Intent(Financial.this, Rollin.class));
				break;
			case R.id.bt_rollout:
				// The total is passed as the raw string the server sent, without the 元 suffix
				// shown on screen.
				Bundle bundle = new Bundle();
				bundle.putString("totalMoney", mTotalMoney);
				Intent intent = new Intent(Financial.this, Rollout.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.shouyi:
				startActivity(new Intent(Financial.this, Earn.class));
				break;
			case R.id.leiji:
				startActivity(new Intent(Financial.this, Earn.class));
				break;
			case R.id.list:
				startActivity(new Intent(Financial.this, Rollist.class));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financial);

		// The button and layout fields are reused for each lookup, so afterwards they hold only
		// the last view found; the listeners stay attached to every view.
		button = (Button) findViewById(R.id.bt_rollin);
		button.setOnClickListener(onclickListener);

		button = (Button) findViewById(R.id.bt_rollout);
		button.setOnClickListener(onclickListener);

		button = (Button) findViewById(R.id.home_head_back);
		button.setOnClickListener(onclickListener);

		linearLayout = (LinearLayout) findViewById(R.id.shouyi);
		linearLayout.setOnClickListener(onclickListener);

		linearLayout = (LinearLayout) findViewById(R.id.leiji);
		linearLayout.setOnClickListener(onclickListener);

		linearLayout = (LinearLayout) findViewById(R.id.list);
		linearLayout.setOnClickListener(onclickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// LoginActivity writes M_ID after a successful login; an empty string is returned when
		// none is stored.
		SharedPreferences sp = this.getSharedPreferences("login", 0);// 文件名为login.xml，应用私有
		String M_ID = sp.getString("M_ID", ""); // 得到用户ID

		// Loading in onResume rather than onCreate refreshes every figure when the user comes back
		// from a deposit or withdrawal screen.
		TextView jine = (TextView) findViewById(R.id.tv_jine); // 帐户总金额显示
		ProgressBarAsyncTask2 mAsynTask2 = new ProgressBarAsyncTask2(jine);
		mAsynTask2.execute(new String[] { M_ID });

		interest = (TextView) findViewById(R.id.tv_cumulative); // 累计收益
		Interest mAsynTask3 = new Interest(interest);
		// Interest reads two parameters, so a second element for strWhere must be supplied even
		// when it is empty.
		mAsynTask3.execute(new String[] { M_ID, "" });

		TextView zuori = (TextView) findViewById(R.id.tv_earnings); // 昨日收益
		ProgressBarAsyncTask mAsynTask = new ProgressBarAsyncTask(zuori);
		mAsynTask.execute(new String[] {
				M_ID,
				" addtime>Convert(varchar(10),Getdate()-1,111) and addtime<Convert(varchar(10),Getdate(),111) " });

		TextView wanfen = (TextView) findViewById(R.id.tv_wanfen);// 万分比
		ProgressBarAsyncTask1 mAsynTask1 = new ProgressBarAsyncTask1(wanfen);
		// The rate request takes no parameters and posts an empty form.
		mAsynTask1.execute(new String[] { });
	}

 // JSON提交异步任务，帐户总金额
	public class ProgressBarAsyncTask2 extends
			AsyncTask<String, Integer, String> {

		private TextView textView;

		public ProgressBarAsyncTask2(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			// Posts M_ID to getFinancing; the raw reply string then reaches onPostExecute on the
			// UI thread.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL1);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Expects a JSON object such as {"data":"1200.50"}, which is shown as 1200.50元. A
				// reply that is not valid JSON, or has no data field, only logs the exception and
				// leaves both the view and mTotalMoney unchanged.
				String data = new JSONObject(result).getString("data");
				textView.setText(data + "元");
				mTotalMoney = data;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	// JSON提交异步任务，万分比
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {

		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			// The rate endpoint is called without a user, so the form map stays empty.
			return Common.submitPostData(param, "utf-8", SERVICE_URL3);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String jsonString = new JSONObject(result).getString("data");
				textView.setText(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// JSON提交异步任务，昨日收益
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			// A bare reply of "0" counts as no data and leaves the yesterday figure as laid out;
			// any other reply is parsed for its data field.
			if (!result.equals("0")) {

				try {
					String jsonString = new JSONObject(result).getString("data");
					textView.setText(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	// JSON提交异步任务，累计收益
	public class Interest extends AsyncTask<String, Integer, String> {

		private TextView textView;

		public Interest(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			// strWhere is forwarded unchanged from the second parameter.
			param.put("M_ID", params[0]);
			param.put("strWhere", params[1]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL2);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String jsonString = new JSONObject(result).getString("data");
				textView.setText(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

}
