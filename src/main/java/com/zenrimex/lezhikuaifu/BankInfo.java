/*
 * Loads the logged-in member's bank account details from the getBankInfo service and shows them.
 * onCreate builds the views first, then getBankInfo shows a loading dialog, reads M_ID from the
 * "login" preferences and starts ProgressBarAsyncTask. The task posts M_ID off the UI thread. Back
 * on the UI thread it parses the reply, closes the dialog, and either fills the three text views
 * or shows a toast.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 银行账户信息界面
 * 
 */
public class BankInfo extends Activity implements View.OnClickListener {
	/**
	 * Built once at class load from config.domain.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getBankInfo";
	private String M_ID;
	/**
	 * 返回btn
	 */
	private Button back;
	private TextView tv_bank_name; // 银行名称
	private TextView tv_bank_user_name; // 开户行户主名
	private TextView tv_bank_account; // 开户行账号

	private MyProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first, because onPostExecute writes into the text views it looks up.
		initView();
		getBankInfo();
	}
	/**
	 * 设置头部标题
	 */
	private void setTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(R.string.bank_info);
	}

	private void getBankInfo(){
		
		startdialog();
		SharedPreferences sp = getSharedPreferences("login", Activity.MODE_PRIVATE);
		// Falls back to an empty string when no member is stored, and that value is still posted.
		M_ID = sp.getString("M_ID", "");
		ProgressBarAsyncTask asyncTask1 = new ProgressBarAsyncTask();
		asyncTask1.execute(M_ID);
		
		
	}

	private void initView() {
		setContentView(R.layout.activity_bank_info);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_user_name = (TextView) findViewById(R.id.tv_bank_user_name);
		tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
		// 获取返回按钮
		back = (Button) findViewById(R.id.home_head_back);

		back.setOnClickListener(this);
	
		// 设置头部标题
		setTitle();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_back:
			// 如果返回按钮 就销毁本界面
			finish();
			break;

		default:
			break;
		}

		
	}
	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onPostExecute(String result) {
			String BankName = null; // 银行名称
			String BankUserName = null; // 开户行户主名
			String BankAccount = null; // 开户行账号
			try {
				// The reply holds iserror plus a data field whose value is itself a JSON string,
				// so data is parsed a second time. On error the message is read from data.errmsg,
				// not from the top level.
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				String iserror = jsonObject.getString("iserror");
				JSONObject jsonObject1 = new JSONObject(data);
				if (!iserror.equals("0")) {
					stopProgressDialog();
					ToastUtils.showMessage(jsonObject1.getString("errmsg"));
					return;
				}
				 BankName = jsonObject1.getString("bank");
				 BankUserName = jsonObject1.getString("huming");
				 BankAccount = jsonObject1.getString("zhanghao");
				 stopProgressDialog();
			} catch (JSONException e) {
				e.printStackTrace();
				stopProgressDialog();
				ToastUtils.showMessage("加载失败");
				return;
			}
			
			// Reached only after iserror was "0" and all three fields parsed.
			tv_bank_name.setText(BankName);
			tv_bank_user_name.setText(BankUserName);
			tv_bank_account.setText(BankAccount);
			
			
		}
	}
	 public void startdialog(){
	    	// Creates the dialog only if none exists; stopProgressDialog nulls the field, so the
	    	// next call builds a fresh one.
	    	if (dialog == null) {
	    		dialog = MyProgressDialog.createDialog(this);
				dialog.setMessage("正在加载中...");
			}
			dialog.show();
	    }
	   private void stopProgressDialog() {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

}
