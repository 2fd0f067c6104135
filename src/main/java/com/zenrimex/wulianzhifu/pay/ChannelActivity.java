/*
 * Lets the merchant pick a payment channel and shows that channel's fees. ProgressBarAsyncTask
 * fills the spinner from the channel list for the stored M_ID. Each selection starts
 * SpinnerChangeAsyncTask, which fills the three fee labels. The selection also saves C_ID and
 * C_Name to the "channel" preferences, which EbPay later reads. pay reports a location record on a
 * background thread and opens PayActivity, and apply opens SettleActivity and closes this screen.
 */
package com.zenrimex.wulianzhifu.pay;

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

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.SysApplication;
import com.zenrimex.wulianzhifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends Activity {

	/**
	 * Login user name, read in onCreate and sent by pay.
	 */
	String username;
	private MyProgressDialog progressDialog = null;
	
	/**
	 * Returns a JSON array of objects, each with C_ID and C_Name.
	 */
	static final String SERVICE_URL = "http://" + config.domain	+ "/mclient/services.asmx/getChannel";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);

		initView();

		SharedPreferences name = getSharedPreferences("login", Activity.MODE_PRIVATE);
		username = name.getString("user", "");

		SharedPreferences M_ID = getSharedPreferences("login", Activity.MODE_PRIVATE);
		String mID = M_ID.getString("M_ID", "");
		// Final copy so the anonymous selection listener can capture it.
		final String M_ID1 = mID;

		Spinner spinner_channel = (Spinner) findViewById(R.id.spiner_channel);

		final TextView tvFeilv =(TextView) findViewById(R.id.tvJiaoyifeilv);  
		final TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee);  		
		final TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx); 
		
		// 通道列表的Adapter
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(spinner_channel);
		// The spinner has no items until this task sets its adapter, so fees are loaded only
		// through the selection listener below.
		asyncTask.execute(M_ID1);

		final Spinner spinner = spinner_channel;
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A new task per selection, since an AsyncTask instance runs only once.
				// Overlapping requests write to the same labels in whichever order they finish.
				SpinnerChangeAsyncTask asyncTask = new SpinnerChangeAsyncTask(
						tvFeilv, tvJiesuanfee, tvJiesuansx);
				asyncTask.execute(M_ID1,
						((Dict) spinner.getSelectedItem()).getId().toString());

				// Persists the choice so later screens know the channel. EbPay, for example, reads
				// C_ID from this "channel" file.
				SharedPreferences sp = getSharedPreferences("channel",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor spe = sp.edit();// 进行获得编辑器对象操作
				spe.putString("C_ID", ((Dict) spinner.getSelectedItem()).getId()
						.toString());
				spe.putString("C_Name",
						((Dict) spinner.getSelectedItem()).getText());
				spe.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_channel));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
	}

	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ChannelActivity.this.finish();
		}
	}

	/**
	 * Posts fixed act/pd/op values with the user name and empty location fields. The reply is
	 * ignored, and PayActivity opens without waiting for it.
	 */
	public void pay(View view) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("act", "location");
		param.put("pd", "shanglian");
		param.put("username", username);
		param.put("op", "3");
		param.put("latitude", "");
		param.put("lontitude", "");
		param.put("addr", "");

		// The post runs off the main thread because Android disallows network calls there.
		new Thread() {
			public void run() {
				Common.submitPostData(param, "utf-8",
						"http://m.paycenter.example/mclient/info.aspx");
			};
		}.start();

		Intent intent = new Intent(this, PayActivity.class);
		startActivity(intent);
	}

	public void apply(View view) {
		Intent intent = new Intent(this, SettleActivity.class);
		startActivity(intent);
		// Closing here means Back from SettleActivity skips the channel screen.
		finish();
	}

	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		/**
		 * Spinner to fill once the channel list arrives.
		 */
		private Spinner spinner;

		public ProgressBarAsyncTask(Spinner sp) {
			spinner = sp;
		}

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		// 返回执行结果
		@Override
		protected void onPostExecute(String result) {
			// 绑定通道
			List<Dict> list = new ArrayList<Dict>();
			JSONArray jsonArray = null;
			try {
				// If the reply is not a JSON array the method returns early, leaving the spinner
				// empty with no selection and no fee request.
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			int jsonObjectSize = jsonArray.length();
			for (int i = 0; i < jsonObjectSize; i++) {
				String C_ID = null;
				String C_Name = null;
				try {
					C_ID = jsonArray.optJSONObject(i).getString("C_ID")
							.toString();
					C_Name = jsonArray.optJSONObject(i).getString("C_Name")
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each entry becomes a Dict: for example, {"C_ID":"1002","C_Name":"x"} gives
				// Dict(1002, "x"), whose id is later saved as "1002".
				list.add(new Dict(Integer.parseInt(C_ID), C_Name));
			}

			// ArrayAdapter labels each row with the Dict's toString().
			ArrayAdapter<Dict> LTRadapter = new ArrayAdapter<Dict>(
					ChannelActivity.this,
					android.R.layout.simple_spinner_item, list);
			// 设置下拉列表的风格
			LTRadapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

			spinner.setAdapter(LTRadapter);
		};

		// 执行时的界面工作，与进度条
		@Override
		protected void onPreExecute() {
		}

		// 界面的更新
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	public class SpinnerChangeAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView tvFeilv;
		private TextView tvJiesuanfee;
		private TextView tvJiesuansx;
     
		
		public SpinnerChangeAsyncTask(TextView tvFeilv, TextView tvJiesuanfee,
				TextView tvJiesuansx) {
			this.tvFeilv = tvFeilv;
			this.tvJiesuanfee = tvJiesuanfee;
			this.tvJiesuansx = tvJiesuansx;
		}

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);

			return Common.submitPostData(param, "utf-8", SERVICE_URL1);
		}

		// 返回执行结果
		@Override
		protected void onPostExecute(String result) {
			// Closes the dialog opened in onPreExecute, so each fee request shows and hides it
			// once.
			stopProgressDialog();
			JSONObject jsonObject = null;
			String data = null;
			String Feilv =null;
			String Jiesuanfee =null;
			String Jiesuansx =null;
			try {
			    jsonObject = new JSONObject(result);
			    data = jsonObject.getString("data");
			 	jsonObject = new JSONObject(data);
				// Units are appended here: a Feilv of "0.6" displays as "0.6元", and a parse
				// failure leaves later labels blank.
				Feilv = jsonObject.getString("Feilv") + "元";
				Jiesuanfee = jsonObject.getString("Jiesuanfee") + "元/笔";
				Jiesuansx = jsonObject.getString("Jiesuansx") + "元/笔";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  tvFeilv.setText(Feilv);
			  tvJiesuanfee.setText(Jiesuanfee);
			  tvJiesuansx.setText(Jiesuansx);
		};

		// 执行时的界面工作，与进度条
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

	}
	
	/**
	 * Reuses the dialog if one is already showing.
	 */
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
}
