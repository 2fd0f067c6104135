/*
 * Shows a member's financing figures and links to the related screens. On each resume it reads the
 * M_ID saved by login and starts four background posts to the service endpoints. Each post writes
 * the "data" field of its JSON reply into one TextView. The tasks are inner classes so they can
 * reach the activity. ProgressBarAsyncTask2 also stores the total in mTotalMoney, which the
 * roll-out button passes to Rollout, so that value stays null until that reply has been parsed
 * once.
 */
package com.zenrimex.xingfubao;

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

public class Financial extends Activity {
	/**
	 * Null until ProgressBarAsyncTask2 parses a reply, then holds the text of its "data" field;
	 * sent to Rollout as "totalMoney".
	 */
	private String mTotalMoney;
	private Button button;
	/**
	 * Each endpoint is built from config.domain when the class loads; each task posts to exactly
	 * one of them.
	 */
	static final String SERVICE_URL = "http://" + config.domain  + "/mclient/services.asmx/getYesterdayInterest";
	static final String SERVICE_URL1 = "http://" + config.domain  + "/mclient/services.asmx/getFinancing"; 
    	static final String SERVICE_URL2 = "http://" + config.domain  + "/mclient/services.asmx/getInterestSum"; 
    	static final String SERVICE_URL3 = "http://" + config.domain  + "/mclient/services.asmx/getRate";
    	private TextView interest;
    	private LinearLayout linearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financial);

		// The one variable is reused for three lookups, so each listener must be set before the
		// next reassignment; the field ends up holding the back button.
		button = (Button) findViewById(R.id.bt_rollin);
		button.setOnClickListener(onclickListener);
		button = (Button) findViewById(R.id.bt_rollout);
		button.setOnClickListener(onclickListener);
		button = (Button) findViewById(R.id.home_head_back);
		button.setOnClickListener(onclickListener);

		// The same reuse applies here: three rows share one listener, and only the "list" layout
		// stays in the field.
		linearLayout = (LinearLayout) findViewById(R.id.shouyi);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout) findViewById(R.id.leiji);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout) findViewById(R.id.list);
		linearLayout.setOnClickListener(onclickListener);
	}

	/**
	 * Dispatches on the clicked view's id; the "shouyi" and "leiji" rows both open Earn.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_rollin:
				startActivity(new Intent(Financial.this, Rollin.class));

				break;
			case R.id.bt_rollout:
				Bundle bundle = new Bundle();
				// Reads mTotalMoney at click time, so Rollout gets null if the total has not
				// arrived yet.
				bundle.putString("totalMoney", mTotalMoney);
				Intent intent = new Intent(Financial.this, Rollout.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.home_head_back:
				finish();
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
			default:
				break;
			}
		}
	};
	/**
	 * Posts M_ID to SERVICE_URL1 and shows the returned total with a 元 suffix; the same text is
	 * kept in mTotalMoney for the roll-out button.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
	    	   private TextView textView;
		 	public ProgressBarAsyncTask2(TextView txt){
		 		this.textView =txt;
		 	}
	        	@Override
			protected String doInBackground(String... M_ID) {
		    Map<String, String> param = new HashMap<String, String>();
		    param.put("M_ID",M_ID[0]);
		    
		    return Common.submitPostData(param, "utf-8",SERVICE_URL1);
			}

	       	@Override
			protected void onPostExecute(String str) {
				String transResult = ""; 
				// If the reply is not JSON or has no "data" key, the exception is only logged and
				// the label keeps its previous text.
				try {
				    JSONObject jsonObject = new JSONObject(str);
				    transResult=jsonObject.getString("data");
				   textView.setText(transResult+"元");
				   mTotalMoney =transResult;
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
	/**
	 * Posts an empty parameter map to SERVICE_URL3, so it reads no arguments and can be executed
	 * with none, as onResume does.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
	    	   private TextView textView;
		 	public ProgressBarAsyncTask1(TextView txt){
		 		this.textView =txt;
		 	}
	           @Override
			protected String doInBackground(String... M_ID) {
		    Map<String, String> param = new HashMap<String, String>();
		    
		    return Common.submitPostData(param, "utf-8",SERVICE_URL3);
			}

	       	@Override
			protected void onPostExecute(String str) {
			    String transResult = ""; 
			    try {
			        JSONObject jsonObject = new JSONObject(str);
			        transResult=jsonObject.getString("data");
                                textView.setText(transResult);
			    } catch (JSONException e) {
			       e.printStackTrace();
			    }
			}

	   }
	/**
	 * Posts M_ID to SERVICE_URL and shows the "data" field of the reply.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
	    	   private TextView textView;
		 	public ProgressBarAsyncTask(TextView txt){
		 		this.textView =txt;
		 	}
	        	@Override
			protected String doInBackground(String... M_ID) {
		    Map<String, String> param = new HashMap<String, String>();
		    param.put("M_ID",M_ID[0]);
		    
		    return Common.submitPostData(param, "utf-8",SERVICE_URL);
			}

	       	@Override
			protected void onPostExecute(String backdata) {
	
				    String transResult = ""; 
		                // A reply body of exactly "0" skips parsing, which leaves the label
		                // unchanged.
		                if(!backdata.equals("0")) {
			            try {
			                JSONObject jsonObject = new JSONObject(backdata);
			                transResult=jsonObject.getString("data");
                                        textView.setText(transResult);

			            } catch (JSONException e) {
			               e.printStackTrace();
			            }
			      }

			}
	   }
	/**
	 * Sends both M_ID and strWhere to SERVICE_URL2; onResume passes an empty strWhere.
	 */
	public class Interest extends AsyncTask<String, Integer, String> {
    	   private TextView textView;
	 	public Interest(TextView txt){
	 		this.textView =txt;
	 	}
        	@Override
		protected String doInBackground(String... strings) {
		    Map<String, String> param = new HashMap<String, String>();
		    param.put("M_ID",strings[0]);
		    param.put("strWhere",strings[1]);
		    
		    return Common.submitPostData(param, "utf-8",SERVICE_URL2);
		}

       	@Override
		protected void onPostExecute(String str) {
			String transResult = ""; 
			try {
			    JSONObject jsonObject = new JSONObject(str);
			    transResult=jsonObject.getString("data");
			    textView.setText(transResult);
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




	/**
	 * Runs every time the screen returns to the foreground, so all four figures are fetched again,
	 * not only when the activity is first created.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("login", 0);
		// An empty M_ID is used when no login was saved, and it is still posted.
		String M_ID = sp.getString("M_ID", "");
		TextView jine = (TextView)findViewById(R.id.tv_jine);
		ProgressBarAsyncTask2 asyncTask2 =new ProgressBarAsyncTask2(jine);
		asyncTask2.execute(M_ID);

		interest = (TextView)findViewById(R.id.tv_cumulative);    
		Interest interest1 = new Interest(interest);
		interest1.execute(M_ID,"");
		TextView zuori = (TextView)findViewById(R.id.tv_earnings);   
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(zuori);
		asyncTask.execute(M_ID," addtime>Convert(varchar(10),Getdate()-1,111) and addtime<Convert(varchar(10),Getdate(),111) ");
    		TextView wanfen = (TextView)findViewById(R.id.tv_wanfen);    
		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(wanfen);
		asyncTask1.execute();
	}
}
