/*
 * Shows a member's financial summary and routes to the transfer, earnings and list screens. Each
 * time the screen resumes, it reads the stored member id from the "login" preferences and starts
 * four independent background requests, one per figure. Each request posts form data to a web
 * service and writes the "data" field of the JSON reply into its own TextView. The task that loads
 * the total amount also caches it in mTotalMoney, which the roll-out click handler forwards to the
 * next screen. Clicks on all six views go through one shared listener that switches on the view
 * id.
 */
package com.zenrimex.zhangguanzhifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Financial extends Activity {
	/**
	 * Endpoint for yesterday's interest, used by ProgressBarAsyncTask; all four URLs are built
	 * once from config.domain when the class loads.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getYesterdayInterest";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getFinancing";
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/getInterestSum";
	static final String SERVICE_URL3 = "http://" + config.domain + "/mclient/services.asmx/getRate";
	/**
	 * Reused for each of the three buttons in turn; only the listener registration matters, so the
	 * field ends up holding the back button.
	 */
	private Button button;
	private LinearLayout linearLayout;
	private TextView interest;
	/**
	 * Last total returned by ProgressBarAsyncTask2, without the unit suffix; it stays null until
	 * that task first succeeds and is passed as "totalMoney" to Rollout.
	 */
	private String mTotalMoney;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financial);
		button = (Button) findViewById(R.id.bt_rollin);
		button.setOnClickListener(onclickListener);
		button = (Button) findViewById(R.id.bt_rollout);
		button.setOnClickListener(onclickListener);
		button = (Button) findViewById(R.id.home_head_back);
		button.setOnClickListener(onclickListener);
		linearLayout= (LinearLayout) findViewById(R.id.shouyi);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout= (LinearLayout) findViewById(R.id.leiji);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout= (LinearLayout) findViewById(R.id.list);
		linearLayout.setOnClickListener(onclickListener);

	}
	@Override
	protected void onResume(){
		super.onResume();
		// The requests run here rather than in onCreate so the figures refresh each time the user
		// comes back from another screen; an absent M_ID is read as the default given here.
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		String M_ID=sp.getString("M_ID", "");
		TextView tv_jine = (TextView) findViewById(R.id.tv_jine);
		ProgressBarAsyncTask2 progressBarAsyncTask2= new ProgressBarAsyncTask2(tv_jine);
		progressBarAsyncTask2.execute(M_ID);

		interest = (TextView) findViewById(R.id.tv_cumulative);
		Interest interest1= new Interest(interest);
		interest1.execute(M_ID,"");

		TextView tv_earnings = (TextView) findViewById(R.id.tv_earnings);
   	    ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask(tv_earnings);
		progressBarAsyncTask.execute(M_ID,
				" addtime>Convert(varchar(10),Getdate()-1,111) and addtime<Convert(varchar(10),Getdate(),111) ");
		
   		TextView tv_wanfen = (TextView) findViewById(R.id.tv_wanfen);
    	 ProgressBarAsyncTask1 progressBarAsyncTask1 = new ProgressBarAsyncTask1(tv_wanfen);
		progressBarAsyncTask1.execute();
	}

	/**
	 * Posts M_ID to the yesterday-interest service and shows the returned value in the given view.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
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
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(String result) {
			// A reply of exactly "0" leaves the view untouched. Any other reply must be a JSON
			// object with a "data" key; otherwise the JSONException is printed and the view keeps
			// its old text.
			if(!result.equals("0"))
			try {
				JSONObject jsonObject = new JSONObject(result);
				String str=jsonObject.getString("data");
				textView.setText(str);
			} 
			  catch (JSONException e) 
				{
				 
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Posts M_ID plus a strWhere field to the interest-sum service; unlike ProgressBarAsyncTask,
	 * it parses every reply without first checking for "0".
	 */
	public class Interest extends AsyncTask<String, Integer, String> {
		private TextView textView;
		public Interest(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("strWhere", params[1]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL2);
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String str=jsonObject.getString("data");
				textView.setText(str);
			} 
			  catch (JSONException e) 
				{
				 
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Loads the total financed amount, shows it followed by a unit character, and stores the bare
	 * value in mTotalMoney for the roll-out screen.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		private TextView textView;
		public ProgressBarAsyncTask2(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL1);
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String str=jsonObject.getString("data");
				textView.setText(str+"元");
				// Set in onPostExecute, which runs on the UI thread, the same thread the click
				// listener reads it on.
				mTotalMoney = str;
			} 
			  catch (JSONException e) 
				{
				 
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Fetches the rate shown in tv_wanfen; it sends no form fields, and execute() is called with
	 * no arguments.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView textView;
		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			return Common.submitPostData(param, "utf-8", SERVICE_URL3);
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String str=jsonObject.getString("data");
				textView.setText(str);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * One listener serves all six views; every case opens another screen except the back button,
	 * which finishes this activity.
	 */
	private OnClickListener onclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
				case R.id.bt_rollin:
					intent =  new Intent(Financial.this,Rollin.class);
					startActivity(intent);
					break;
				case R.id.bt_rollout:
					Bundle bundle = new Bundle();
					// Carries the cached total to Rollout; if ProgressBarAsyncTask2 has not
					// finished yet, the value put here is null.
					bundle.putString("totalMoney", mTotalMoney);
					intent =  new Intent(Financial.this,Rollout.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.id.list:
					intent=new Intent(Financial.this, Rollist.class);
					startActivity(intent);
					break;
				case R.id.home_head_back:
					finish();
					break;
				// The earnings panel and the cumulative panel both open the same Earn screen.
				case R.id.shouyi:
					intent=new Intent(Financial.this, Earn.class);
					startActivity(intent);
					break;
				case R.id.leiji:
					intent=new Intent(Financial.this, Earn.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
}
