/*
 * Displays the logged-in user's bank account details, fetched from the getBankInfo web service.
 * onCreate builds the view, and getBankInfo then shows a progress dialog, reads M_ID from the
 * login preferences and starts ProgressBarAsyncTask. That task posts M_ID on a background thread
 * and parses the JSON reply on the UI thread. The reply's data field is itself a JSON string,
 * which holds either bank, huming and zhanghao or an errmsg, depending on iserror. The dialog is
 * created lazily and set to null on dismiss, so the next startdialog call builds a fresh one.
 */
package com.zenrimex.xingfubao;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.xingfubao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfo extends Activity implements View.OnClickListener{
	private TextView tv_bank_name;
	private TextView tv_bank_user_name;
	private TextView tv_bank_account;
	static final String SERVICE_URL ="http://"+config.domain+"/mclient/services.asmx/getBankInfo";
	private String M_ID;
	private Button back;
	private MyProgressDialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getBankInfo();
	}
	
	private void setTitle() {  
        TextView title = (TextView) findViewById(R.id.home_head_title);
        title.setText(R.string.bank_info);
    }

	private void getBankInfo() {
		startdialog();
		SharedPreferences sharedPreferences = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		// If login saved no M_ID, an empty string is posted and the request still goes out.
		M_ID=sharedPreferences.getString("M_ID","");
		ProgressBarAsyncTask asyncTask1 = new ProgressBarAsyncTask();
		asyncTask1.execute(M_ID);
	}

	private void initView() {
		setContentView(R.layout.activity_bank_info);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_user_name = (TextView) findViewById(R.id.tv_bank_user_name);
		tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
		back  = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		setTitle();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_head_back:
			finish();
			break;
		}
	}
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String ret = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return ret;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			String BankName=null;
			String BankUserName = null;
			String BankAccount = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				String iserror = jsonObject.getString("iserror");
				// data is parsed as a second JSON object before iserror is checked, because the
				// error message is read from inside it as well.
				JSONObject jsonObject1 = new JSONObject(data);
				// iserror is compared as the string "0"; any other value shows the server's errmsg
				// and returns without touching the text views.
				if(!iserror.equals("0")){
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
			}
			// Reached on success, or after a JSON failure; in the failure case the three values
			// are still null, so the text views are cleared beneath the failure toast.
			tv_bank_name.setText(BankName);
			tv_bank_user_name.setText(BankUserName);
			tv_bank_account.setText(BankAccount);
		}

	}
	public void startdialog() {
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
