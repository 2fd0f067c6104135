/*
 * Form screen where a merchant submits an activation card number and password, merchant name, QQ
 * number and ID card number. A tap on the submit button reads all five fields and checks that each
 * is non-empty. Only then does it show the progress dialog and post them with the stored M_ID to
 * the AddProfiles endpoint. On "iserror" "0" it toasts success, starts a second task that asks
 * hasAllFiles, and finishes. That second task writes M_State "3" into the "login" preferences when
 * every file is reported present. Any other "iserror" shows the server's errmsg.
 */
package com.zenrimex.qianlaibaopay;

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
	/**
	 * Both endpoints take a form POST and reply with JSON carrying "iserror"; AddProfiles also
	 * supplies "errmsg".
	 */
	static final String SERVICE_URL="http://" + config.domain + "/mclient/services.asmx/AddProfiles";
	static final String SERVICE_URL1="http://" + config.domain + "/mclient/services.asmx/hasAllFiles";
	
	/**
	 * These fields hold the values read at the latest submit tap; they are written only in the
	 * click handler.
	 */
	private String cardNum ;
	private String cardPwd ;
	private String name ;
	private String icCard ;
	private String regQQ ;
	/**
	 * One field reused for every input lookup; it ends up pointing at the ID card box.
	 */
	private EditText editText;
	private MyProgressDialog progressDialog = null;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeperson);
		
		//返回
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		
		//home
		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CompletePerson.this, MainActivity.class));
				finish();
			}
		});
		
		findViewById(R.id.reg_btn_reg).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						
						SharedPreferences sp = CompletePerson.this
								.getSharedPreferences("login",
										CompletePerson.MODE_PRIVATE);
						// Read on each tap, so the current login at submit time is used.
						String m_ID = sp.getString("M_ID", "");
						
						//获取激活卡号
						editText = (EditText) findViewById(R.id.CardNumber);
						cardNum = editText.getText().toString();
						
						//获取激活卡密码
						editText = (EditText) findViewById(R.id.CardPass);
						cardPwd = editText.getText().toString();
						
						//获取商户名称
						editText = (EditText) findViewById(R.id.Name);
						name = editText.getText().toString();
						
						//获取QQ号码
						editText = (EditText) findViewById(R.id.regQQ);
						regQQ = editText.getText().toString();
						
						//获取身份证
						editText = (EditText) findViewById(R.id.reg_edtxt_icard_num);
						icCard = editText.getText().toString();
						
						// Checks run in a fixed order and stop at the first empty field. For
						// example, if the card number is filled and the password is empty, only
						// the password toast appears and nothing is sent.
						if (TextUtils.isEmpty(cardNum)) {
							Common.normalToast(CompletePerson.this, "激活卡号不能为空");
						} else if (TextUtils.isEmpty(cardPwd)) {
							Common.normalToast(CompletePerson.this, "激活卡密码不能为空");
						} else if (TextUtils.isEmpty(name)) {
							Common.normalToast(CompletePerson.this, "商户名称不能为空");
						} else if (TextUtils.isEmpty(regQQ)) {
							Common.normalToast(CompletePerson.this, "QQ号码不能为空");
						}
						else if (TextUtils.isEmpty(icCard)) {
							Common.normalToast(CompletePerson.this, "身份证号不能为空");
						} else {
							
							startProgressDialog();
							ProgressBarAsyncTask mTask = new ProgressBarAsyncTask();
							// The argument order must match the params indexes used in
							// doInBackground: 0 is the M_ID, then card, password, name, QQ and ID
							// card.
							mTask.execute(m_ID,cardNum,cardPwd,name,regQQ,icCard);
								
						}
					}
				});
		
	}
	
	public class ProgressBarAsyncTask extends
	AsyncTask<String, Integer, String> {

		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// AddProfiles takes underscore-prefixed keys, unlike the plain "M_ID" key sent to
			// hasAllFiles.
			map.put("_M_ID", params[0]);
			map.put("_keyID", params[1]);
			map.put("_keyPwd", params[2]);
			map.put("_M_name", params[3]);
			map.put("_QQ", params[4]);
			map.put("_IDcard", params[5]);
			String json=Common.submitPostData(map, "utf-8", SERVICE_URL );
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			String iserror;
			String errmag;
			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				// "errmsg" is read before "iserror" is tested, so a reply without it throws. The
				// catch then skips the toast, the follow-up task and finish.
				errmag = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					Common.normalToast(CompletePerson.this, "信息提交成功");	
					SharedPreferences sp = CompletePerson.this.getSharedPreferences(
							"login", CompletePerson.this.MODE_PRIVATE);
					String m_ID = sp.getString("M_ID", "");
					// Started before finish(); the task keeps a reference to this activity, so its
					// reply is still handled after the screen closes.
					ProgressBarAsyncTask1 mTask = new ProgressBarAsyncTask1();
					mTask.execute(m_ID);
					finish();
				} else {
					Common.normalToast(CompletePerson.this, errmag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			
		}
	}
	
	/**
	 * Follow-up status check. It does not touch the progress dialog, which was already dismissed
	 * by the submit task.
	 */
	public class ProgressBarAsyncTask1 extends
	AsyncTask<String, Integer, String> {

		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String json=Common.submitPostData(map, "utf-8", SERVICE_URL1);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {	
			String iserror;
			try {
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
							
				// Any value other than "0" leaves the stored M_State unchanged.
				if (iserror.equals("0")) {
					SharedPreferences sp = CompletePerson.this.getSharedPreferences("login",CompletePerson.this.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("M_State", "3");
					// commit() writes synchronously, so the new state is stored before
					// onPostExecute returns.
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}   

		@Override
		protected void onPreExecute() {
			
		}

	}
	
	
	/**
	 * If a dialog already exists, the same instance is shown again instead of a new one being
	 * created.
	 */
	public void startProgressDialog()
	{
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		  progressDialog.show();		
	}
	
	/**
	 * Nulling the field lets the next start build a fresh dialog. When the field is already null,
	 * the method does nothing.
	 */
	private void stopProgressDialog(){
		 if (progressDialog != null){
			 progressDialog.dismiss();
		     progressDialog = null;
		 }
	}
	
}
