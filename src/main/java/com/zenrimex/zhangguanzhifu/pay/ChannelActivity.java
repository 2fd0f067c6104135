/*
 * Lets the merchant pick a payment channel and see its fees, then go on to pay or to settlement.
 * onCreate starts ProgressBarAsyncTask, which posts the merchant id to getChannel and fills the
 * spinner with Dict entries built from C_ID and C_Name. Each spinner selection starts
 * SpinnerChangeAsyncTask to fetch that channel's rate, settlement fee and settlement cap. Each
 * selection also saves C_ID and C_Name in the "channel" preferences, which EbPay reads. The
 * progress dialog is shown and hidden only around the fee request.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;
import com.zenrimex.zhangguanzhifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends Activity {
	
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getChannel";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/getChannelInfo";
	/**
	 * Login user name, read in onCreate and sent as "username" by pay().
	 */
	String username;

	/**
	 * Shared by startProgressDialog and stopProgressDialog; created lazily and dropped on dismiss.
	 */
	private MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);
		initView();
		// initView runs first; these reads supply username for pay() and M_ID for both tasks.
		SharedPreferences sp = getSharedPreferences("login", 0);
		username=sp.getString("user", "");
		final String M_ID = sp.getString("M_ID", "");
		
		final Spinner spinner = (Spinner) findViewById(R.id.spiner_channel);
		final TextView tvFeilv = (TextView) findViewById(R.id.tvJiaoyifeilv);
		final TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee);
		final TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx);
		
		// The spinner is handed to the task so onPostExecute can set its adapter on the UI thread.
		ProgressBarAsyncTask task = new ProgressBarAsyncTask(spinner);
		task.execute(M_ID);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// Both the request and the saved preferences use the spinner's current Dict; e.g. a
			// Dict with id 1002 is stored as the string "1002", the value EbPay compares against.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpinnerChangeAsyncTask taskChange = new SpinnerChangeAsyncTask(tvFeilv, tvJiesuanfee, tvJiesuansx);
				taskChange.execute(M_ID, ((Dict) spinner.getSelectedItem()).getId().toString());
				
				SharedPreferences sp = getSharedPreferences("channel", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("C_ID", ((Dict) spinner.getSelectedItem()).getId().toString());
				editor.putString("C_Name", ((Dict) spinner.getSelectedItem()).getText());
				editor.commit();  
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/** 视图初始化方法 */
	private void initView() {
		
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_channel));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		

	}
	
	/**
	 * Sends a location record with empty coordinates on a plain background thread and does not
	 * wait for or read the reply before opening PayActivity.
	 */
	public void pay(View view){
		final Map<String,String> param = new HashMap<String, String>();
		param.put("act", "location");
		param.put("pd", "shanglian");
		param.put("username",username);
		param.put("op", "3");
		param.put("latitude","");
		param.put("lontitude","");
		param.put("addr","");
		new Thread(){
			public void run() {
				Common.submitPostData(param,"utf-8",
						"http://m.payhost.example/mclient/info.aspx");
			};
			
		}.start();
		Intent intent=new Intent(this, PayActivity.class);
		startActivity(intent);
	};
	
	/**
	 * Opens SettleActivity and closes this screen, unlike pay(), which keeps it on the back stack.
	 */
	public void apply(View view){
		Intent intent=new Intent(this, SettleActivity.class);
		startActivity(intent);
		finish();
		
	};
	
	/** 返回响应 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();

		}

	}

	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Holds the three fee views given by onCreate. Each selection creates a new instance, so
	 * several may overlap; the last to finish sets the text, and the first to finish closes the
	 * shared dialog.
	 */
	public class SpinnerChangeAsyncTask extends AsyncTask<String, Integer, String> {
		
		private TextView tvFeilv;
		
		private TextView tvJiesuanfee;
		
		private TextView tvJiesuansx;
		
		public SpinnerChangeAsyncTask(TextView tvFeilv, TextView tvJiesuanfee, TextView tvJiesuansx){
			this.tvFeilv = tvFeilv;
			this.tvJiesuanfee = tvJiesuanfee;
			this.tvJiesuansx = tvJiesuansx;
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			
			String responseData = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses first, so the dialog closes even when the parsing below fails.
			stopProgressDialog();		
			
			String Feilv = null, Jiesuanfee = null, Jiesuansx = null;
			
			try {
				// Same nested shape as in WeChat: "data" holds a JSON string with Feilv,
				// Jiesuanfee and Jiesuansx; on a parse error all three views get null text.
				JSONObject json = new JSONObject(result);
				String data = json.getString("data");
				
				JSONObject json1 = new JSONObject(data);
				
				Feilv = json1.getString("Feilv")+"元";
				Jiesuanfee =  json1.getString("Jiesuanfee")+"元/笔";
				Jiesuansx = json1.getString("Jiesuansx")+"元/笔";
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			tvFeilv.setText(Feilv);
			tvJiesuanfee.setText(Jiesuanfee);
			tvJiesuansx.setText(Jiesuansx);
			
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		
	}
	
	/**
	 * Loads the channel list for the merchant id passed to execute and installs it as the
	 * spinner's adapter.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		
		private Spinner spinner;
		
		public ProgressBarAsyncTask(Spinner sp){
			spinner = sp;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String responseData = Common.submitPostData(param, "utf-8", SERVICE_URL);
			
			return responseData;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(String result) {
						
			List<Dict> dicts = new ArrayList<Dict>();
			JSONArray jsonObjs = null;
			
			// A reply that is not a JSON array stops here and leaves the spinner without an
			// adapter, so no selection or fee request follows.
			try {
				jsonObjs = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

	        
	        int iCount = jsonObjs.length();
	        
	        // Each element is read for C_ID and C_Name, and C_ID is parsed as an int; e.g. "1002"
	        // becomes Dict(1002, name).
	        for(int i=0;i<iCount;i++) {
	        	String C_ID = null, C_Name = null;
	        	try {
					C_ID = jsonObjs.optJSONObject(i).getString("C_ID").toString();
					C_Name = jsonObjs.optJSONObject(i).getString("C_Name").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	
	        	dicts.add(new Dict(Integer.parseInt(C_ID), C_Name));
	        }

			ArrayAdapter<Dict> LTRadapter = new ArrayAdapter<Dict>(ChannelActivity.this, android.R.layout.simple_spinner_item, dicts);
			// Dropdown rows use the single-choice dialog layout, so each channel shows a choice
			// mark.
			LTRadapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spinner.setAdapter(LTRadapter);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
						
		}
		
	}

}
