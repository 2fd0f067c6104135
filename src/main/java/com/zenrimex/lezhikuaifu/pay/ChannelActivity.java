/*
 * Lets the merchant pick a payment channel and see its fees before paying or applying for
 * settlement. On creation one task fetches the merchant's channel list and loads it into the
 * spinner as Dict items. Each selection starts a second task that fetches that channel's rate and
 * settlement values into three labels. It also stores the chosen id and name in the "channel"
 * preferences, where EbPay reads the id. pay and apply each take a View and open the next screen.
 */
package com.zenrimex.lezhikuaifu.pay;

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

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;
import com.zenrimex.lezhikuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入收银台通道
 * 
 */
public class ChannelActivity extends Activity
{
	/**
	 * Returns the channel list for a merchant id.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannel";
	/**
	 * Returns one channel's fee details for a merchant id and channel id.
	 */
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
	String username;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);
		initView();

		// Stored login name, sent with the location report in pay.
		username = getSharedPreferences("login", 0).getString("user", "");
		final String M_ID = getSharedPreferences("login", 0).getString("M_ID", "");

		final Spinner spinner = (Spinner) findViewById(R.id.spiner_channel);
		final TextView tvFeilv = (TextView) findViewById(R.id.tvJiaoyifeilv);
		final TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee);
		final TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx);

		// The spinner is passed in so the task can attach the adapter once the list arrives.
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(spinner);
		asyncTask.execute(M_ID);

		// Setting an adapter normally fires a first selection, so the first channel's fees load
		// and are saved without any user action.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				
				SpinnerChangeAsyncTask asyncTask = new SpinnerChangeAsyncTask(tvFeilv, tvJiesuanfee, tvJiesuansx);

				// The selected Dict's integer id is turned back into text for the request.
				asyncTask.execute(M_ID, ((Dict) spinner.getSelectedItem()).getId().toString());
				
				// 保存所选通道
				SharedPreferences sp = getSharedPreferences("channel", 0);
				// commit() writes synchronously, so the id and name are stored before any screen
				// opened next reads them.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("C_ID", ((Dict) spinner.getSelectedItem()).getId().toString());
				editor.putString("C_Name", ((Dict) spinner.getSelectedItem()).getText());
				editor.commit();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		});

	}

	private void initView()
	{
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_channel));
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
	}

	/**
	 * 返回
	 * 
	 *
	 */
	private class btnBackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			finish();
		}
	}

	public void pay(View view)
	{
		// The location fields are sent empty; only the user name and the fixed action codes carry
		// values.
		final Map<String, String> param = new HashMap<String, String>();
		param.put("act", "location");
		param.put("pd", "acmepay");
		param.put("username", username);
		param.put("op", "3");
		param.put("latitude", "");
		param.put("lontitude", "");
		param.put("addr", "");

		// The report is sent on a bare thread and its response is ignored, so the payment screen
		// opens without waiting for it.
		new Thread()
		{
			public void run()
			{
				String url = "http://m.acmepay.example/mclient/info.aspx";
				Common.submitPostData(param, "utf-8", url);
			};
		}.start();

		Intent intent = new Intent(ChannelActivity.this, PayActivity.class);
		startActivity(intent);
	}

	public void apply(View view)
	{
		Intent intent = new Intent(ChannelActivity.this, SettleActivity.class);
		startActivity(intent);
		// Unlike pay, this closes the channel screen after opening settlement.
		finish();
	}

	/**
	 * 支付通道的异步更新
	 *
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>
	{
		private Spinner spinner;

		public ProgressBarAsyncTask(Spinner sp)
		{
			this.spinner = sp;
		}

		// 工作在UI线程
		@Override
		protected void onPreExecute()
		{
		}

		/**
		 * 完成请求接口的网络访问，工作在子线程
		 */
		@Override
		protected String doInBackground(String... params)
		{
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return response;
		}

		// 工作在UI线程
		@Override
		protected void onPostExecute(String result)
		{
			List<Dict> dicts = new ArrayList<Dict>();
			JSONArray jsonArray = null;
			try
			{
				// A reply that is not a JSON array returns early and leaves the spinner without an
				// adapter.
				jsonArray = new JSONArray(result);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			int count = jsonArray.length();
			// Each element needs C_ID and C_Name, and C_ID is parsed as an int for the Dict; for
			// example, {"C_ID":"7","C_Name":n} becomes Dict(7, n).
			for (int index = 0; index < count; index++)
			{
				String C_ID = null;
				String C_Name = null;
				try
				{
					C_ID = jsonArray.optJSONObject(index).getString("C_ID").toString();
					C_Name = jsonArray.optJSONObject(index).getString("C_Name").toString();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				dicts.add(new Dict(Integer.parseInt(C_ID), C_Name));
			}
			// ArrayAdapter shows each item through its toString, so Dict decides the text shown in
			// the spinner.
			ArrayAdapter<Dict> LTRadapter = new ArrayAdapter<Dict>(ChannelActivity.this, android.R.layout.simple_spinner_item, dicts);
			// Drop-down rows use the platform's single-choice layout.
			LTRadapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spinner.setAdapter(LTRadapter);
		}

		// 工作在UI线程
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// 任务执行的进度，如用等待框时可不用
		}
	}

	public class SpinnerChangeAsyncTask extends AsyncTask<String, Integer, String>
	{
		private TextView tvFeilv;
		private TextView tvJiesuanfee;
		private TextView tvJiesuansx;

		public SpinnerChangeAsyncTask(TextView tvFeilv, TextView tvJiesuanfee, TextView tvJiesuansx)
		{
			this.tvFeilv = tvFeilv;
			this.tvJiesuanfee = tvJiesuanfee;
			this.tvJiesuansx = tvJiesuansx;
		}

		// 工作在UI线程
		@Override
		protected void onPreExecute()
		{
			// Each selection shows the dialog; onPostExecute hides it before parsing, so a parse
			// error still dismisses it.
			startProgressDialog();//显示进度条
		}

		/**
		 * 完成请求接口的网络访问，工作在子线程
		 */
		@Override
		protected String doInBackground(String... params)
		{
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			String response = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return response;
		}

		// 工作在UI线程
		@Override
		protected void onPostExecute(String result)
		{
			stopProgressDialog();//隐藏进度条
			
			String Feilv = null;
			String Jiesuanfee = null;
			String Jiesuansx = null;
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				// The payload is a string under "data" and is parsed again; for example,
				// Jiesuanfee 2 becomes "2元/笔".
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);

				Feilv = jsonObject1.getString("Feilv") + "元";
				Jiesuanfee = jsonObject1.getString("Jiesuanfee") + "元/笔";
				Jiesuansx = jsonObject1.getString("Jiesuansx") + "元/笔";

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// On a parse failure these strings are null and the labels are cleared.
			this.tvFeilv.setText(Feilv);
			this.tvJiesuanfee.setText(Jiesuanfee);
			this.tvJiesuansx.setText(Jiesuansx);
		}
	}
	
    /**
     * Shared by both dialog methods and reset to null after each dismissal.
     */
    private MyProgressDialog progressDialog = null;//进度条
    
	public void startProgressDialog()
	{
		// An open dialog is reused, so overlapping selections show one dialog, and the first reply
		// to finish dismisses it.
		if (progressDialog == null)
		{
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
