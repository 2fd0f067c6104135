/*
 * Collects activation card number, card password, merchant name, QQ number and ID card number,
 * then submits them with the stored M_ID to AddProfiles. The submit handler checks the fields in
 * that order and toasts on the first empty one, so nothing is sent until all five are non-empty.
 * If the reply has iserror "0", it toasts success, starts ProgressBarAsyncTask1 to query
 * hasAllFiles, and finishes the screen. If that second reply also has iserror "0", M_State in the
 * login preferences becomes "3". Any other AddProfiles reply shows the server's errmsg.
 */
package com.zenrimex.yixinkuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletePerson extends Activity {
	
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/AddProfiles";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/hasAllFiles";
	/**
	 * Reused to look up each input in turn; the five String fields keep the values from the last
	 * submit click.
	 */
	private EditText editText;
	private String cardNum;
	private String cardPwd;
	private String name;
	private String regQQ;
	private String icCard;
	private MyProgressDialog progressDialog = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeperson);
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CompletePerson.this, MainActivity.class));
				CompletePerson.this.finish();
			}
		});
		findViewById(R.id.reg_btn_reg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("login",0);
				// M_ID is read at click time rather than in onCreate; the empty string is posted
				// if none is stored.
				final String M_ID = sp.getString("M_ID", "");
				editText = (EditText) findViewById(R.id.CardNumber);
				cardNum = editText.getText().toString();//激活卡号
				editText = (EditText) findViewById(R.id.CardPass);
				cardPwd = editText.getText().toString();//激活卡密码
				editText = (EditText) findViewById(R.id.Name);
				name = editText.getText().toString();//商户名称
				editText = (EditText) findViewById(R.id.regQQ);
				regQQ = editText.getText().toString();//QQ
				editText = (EditText) findViewById(R.id.reg_edtxt_icard_num);
				icCard = editText.getText().toString();//身份证号码
				// Checks stop at the first empty field. For example, a blank card number together
				// with a blank name toasts only about the card number.
				if(TextUtils.isEmpty(cardNum)){
					Common.normalToast(CompletePerson.this, "激活卡号不能为空");
				}else if(TextUtils.isEmpty(cardPwd)){
					Common.normalToast(CompletePerson.this, "激活卡密码不能为空");
				}else if(TextUtils.isEmpty(name)){
					Common.normalToast(CompletePerson.this, "商户名称不能为空");
				}else if(TextUtils.isEmpty(regQQ)){
					Common.normalToast(CompletePerson.this, "QQ号码不能为空");
				}else if(TextUtils.isEmpty(icCard)){
					Common.normalToast(CompletePerson.this, "身份证号不能为空");
				}else{
					startProgressDialog();
					ProgressBarAsyncTask complete = new ProgressBarAsyncTask();
					// Argument order matters: doInBackground maps params[0] to params[5] by
					// position onto _M_ID, _keyID, _keyPwd, _M_name, _QQ and _IDcard.
					complete.execute(M_ID,cardNum,cardPwd,name,regQQ,icCard);
				}
			}
		});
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
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {  //后台运行，可以通过方法更新UI，此方法执行完后调用	下面的方法
				Map<String, String> map = new HashMap<String, String>();
				// Unlike the hasProfiles-style queries, this request uses keys prefixed with an
				// underscore.
				map.put("_M_ID", params[0]);
				map.put("_keyID", params[1]);
				map.put("_keyPwd", params[2]);
				map.put("_M_name", params[3]);
				map.put("_QQ", params[4]);
				map.put("_IDcard", params[5]);
				String value = Common.submitPostData(map, "utf-8", SERVICE_URL);
				return value;
		}
		
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject object = new JSONObject(result);
				String iserror = object.getString("iserror");
				// getString throws when errmsg is absent, even on success, so a reply without
				// errmsg ends in the JSONException branch and no toast appears.
				String errmag = object.getString("errmsg");
				if(iserror.equals("0")){
					Common.normalToast(CompletePerson.this, "信息提交成功");
					SharedPreferences sp = getSharedPreferences("login", 0);
					final String M_ID = sp.getString("M_ID", "");
					ProgressBarAsyncTask1 person = new ProgressBarAsyncTask1();
					// finish() follows immediately after starting the follow-up task; that task's
					// onPostExecute only writes SharedPreferences and shows no UI.
					person.execute(M_ID);
					finish();
				}else{
					Common.normalToast(CompletePerson.this, errmag);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {  //后台运行，可以通过方法更新UI，此方法执行完后调用	下面的方法
				Map<String, String> map = new HashMap<String, String>();
				map.put("M_ID", params[0]);
				String value = Common.submitPostData(map, "utf-8", SERVICE_URL1);
				return value;
		}
		
		/**
		 * No dialog is dismissed here because none is started for this task.
		 */
		protected void onPostExecute(String result) {
			try {
				JSONObject object = new JSONObject(result);
				String iserror = object.getString("iserror");
				// Only iserror "0" changes stored state; any other reply, or unparseable text,
				// leaves M_State as it was.
				if(iserror.equals("0")){
					SharedPreferences sp = getSharedPreferences("login", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("M_State", "3");
					// commit() writes synchronously on the UI thread before returning.
					editor.commit();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
