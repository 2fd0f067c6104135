/*
 * Builds the account "personal center" screen as a fragment. It inflates a menu layout, loads the
 * merchant name and balance from the server in the background, and wires each menu row to an
 * activity or to a server check. Most rows first call state(), which reads the account state saved
 * under "login" and sets the shared unlocked flag only for state "1". The four inner AsyncTask
 * classes each POST the member id to one endpoint and act on the JSON reply on the UI thread.
 * onResume takes over the back key so that two presses within one second end the process.
 */
package com.zenrimex.lezhikuaifu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.lezhikuaifu.about.AboutMeActivity;
import com.zenrimex.lezhikuaifu.about.NewsList;
import com.zenrimex.lezhikuaifu.about.UserAdviceActivity;
import com.zenrimex.lezhikuaifu.pay.CheckPhone;
import com.zenrimex.lezhikuaifu.pay.PayListActivity;
import com.zenrimex.lezhikuaifu.pay.SettleActivity;
import com.zenrimex.lezhikuaifu.pay.SettleListActivity;
import com.zenrimex.lezhikuaifu.pay.Statements;
import com.zenrimex.lezhikuaifu.update.VersionUpdate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title :个人中心
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Person extends Fragment {
	/**
	 * Endpoints used by the four inner tasks, in order: user info, balance, pay-password check and
	 * file completeness. Each request carries the single form field M_ID.
	 */
	static final String SERVICE_URL = "http://"+ config.domain +"/mclient/services.asmx/getUserInfo";
	static final String SERVICE_URL1 = "http://"+ config.domain +"/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = "http://"+ config.domain +"/mclient/services.asmx/payPwdIsInit";
	static final String SERVICE_URL3 = "http://"+ config.domain +"/mclient/services.asmx/hasAllFiles";
	private RelativeLayout relativeLayout;
	private TextView name;
	private TextView account;
	private Intent intent;
	private TextView yue;
	/**
	 * Set to true by state() when the stored account state is "1". Every gated menu handler tests
	 * it immediately after calling state().
	 */
	private boolean unlocked;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. The initial 0 makes
	 * the first press always show the hint, because the current clock is far more than 1000 past
	 * it.
	 */
	long firstTime=0;
	private LinearLayout ly_yue;
	private LinearLayout ly_bank;
	String msg ="很抱歉，该功能尚在开发中";

	/**
	 * Inflates the layout, starts the name and balance loads, and attaches one click handler per
	 * row. M_ID is read once here and captured by the handlers, so a login change made after this
	 * view was created is not seen by them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.person, container, false);
		name = (TextView) view.findViewById(R.id.tv_name);
		account = (TextView) view.findViewById(R.id.tv_admin);
		yue = (TextView) view.findViewById(R.id.tv_yue);
        ly_yue = (LinearLayout) view.findViewById(R.id.ly_yue);
        // The balance row opens the statement screen directly, without going through the state()
        // gate.
        ly_yue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),Statements.class));
			}
		});
        ly_bank = (LinearLayout) view.findViewById(R.id.ly_bank);
        // The bank row is also ungated and opens BankInfo whatever the account state is.
        ly_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),BankInfo.class));
			}
		});
	
		// A missing M_ID or user key yields "". That empty value is still posted to the server and
		// shown in the login label.
		SharedPreferences sp2 = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
		String M_ID = sp2.getString("M_ID", "");
		String user = sp2.getString("user", "");
		account.setText("登录名称："+user);
		// Starts the merchant name request. The label is filled in only when onPostExecute
		// succeeds.
		ProgressBarAsyncTask  asyncTask = new ProgressBarAsyncTask(name);
		asyncTask.execute(new String[]{M_ID});
		SharedPreferences sp3 = getActivity().getSharedPreferences("channel",Context.MODE_PRIVATE);
		String C_ID = sp3.getString("C_ID", "");
			// Starts the balance request, which writes its result into the yue view.
			ProgressBarAsyncTask1  asyncTask1 = new ProgressBarAsyncTask1(yue);
			asyncTask1.execute(new String[]{M_ID});
        // relativeLayout is reused for every row below. Each listener is attached before the field
        // is reassigned, so after this method it holds only the last row.
        relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_person);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// state() must run before the check, because state() is the only code that sets
				// unlocked.
				state();
				if(unlocked){
					startActivity(new Intent(getActivity().getApplicationContext(),UserCenterActivity.class));
				}
				
			}
		});
        // The info-completion row does not call state(). It rejects only state "3" and otherwise
        // asks the server through ProgressBarAsyncTask3, so accounts in state "4" can still reach
        // it.
        relativeLayout =(RelativeLayout)view.findViewById(R.id.wanshan);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the state at click time from the preferences captured in onCreateView, so
				// a state saved after creation is honored here.
				String M_State = sp2.getString("M_State", "");
				if(M_State.equals("3")){
					Common.normalToast(getActivity().getApplicationContext(), "账户待审核，请稍后重试");
				}else{
		        	ProgressBarAsyncTask3  asyncTask1 = new ProgressBarAsyncTask3();
		        	asyncTask1.execute(new String[]{M_ID});
				}
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.licai);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				state();	
				if(unlocked){
					startActivity(new Intent(getActivity().getApplicationContext(),Financial.class));
				}
				
				
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.paylist);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
		        	intent = new Intent(getActivity().getApplicationContext(),PayListActivity.class);
					startActivity(intent);
				}
			}
		});
        
        relativeLayout =(RelativeLayout)view.findViewById(R.id.settlelist);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					intent = new Intent(getActivity().getApplicationContext(),SettleListActivity.class);
					startActivity(intent);
				}
			}
		});
        
        relativeLayout =(RelativeLayout)view.findViewById(R.id.tixian);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					startActivity(new Intent(getActivity().getApplicationContext(),SettleActivity.class));
				}
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.query);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					startActivity(new Intent(getActivity().getApplicationContext(),Statements.class));
				}
			}
		});
        
        relativeLayout =(RelativeLayout)view.findViewById(R.id.bianmin);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					// The target address is handed to LoadWeb through the "LOAD_URL" preferences,
					// not the intent. commit() writes it synchronously before the activity starts;
					// with M_ID "12" the query ends in more.aspx?m=12.
					SharedPreferences sp = getActivity().getSharedPreferences("LOAD_URL",Context.MODE_PRIVATE);
					SharedPreferences.Editor ede = sp.edit();
					String loadurl2="http://"+config.updateDomain+"/mclient/more.aspx?m="+M_ID;
					ede.putString("loadurl", loadurl2);
					ede.commit();
					startActivity(new Intent(getActivity().getApplicationContext(),LoadWeb.class));
				}
				
			}
		});
        
        relativeLayout =(RelativeLayout)view.findViewById(R.id.gonggao);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					intent = new Intent(getActivity().getApplicationContext(),NewsList.class);
					startActivity(intent);
				}
				
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.feedback);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					intent = new Intent(getActivity().getApplicationContext(),UserAdviceActivity.class);
					startActivity(intent);
				}
				
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.help);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					SharedPreferences sp = getActivity().getSharedPreferences("LOAD_URL",Context.MODE_PRIVATE);
					SharedPreferences.Editor ede = sp.edit();
					// Uses the same preference hand-off as the convenience row, but builds a fixed
					// help page on config.domain rather than updateDomain and sends no member id.
					String loadurl2="http://"+config.domain+"/mclient/help.aspx?";
					ede.putString("loadurl", loadurl2);
					ede.commit();
					startActivity(new Intent(getActivity().getApplicationContext(),LoadWeb.class));
				}
				
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.aboutme);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					intent = new Intent(getActivity().getApplicationContext(),AboutMeActivity.class);
					startActivity(intent);
				}
				
			}
		});
        // The update row is ungated, so a version check is possible in any account state.
        relativeLayout =(RelativeLayout)view.findViewById(R.id.update);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				update();
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.changepwd);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					intent = new Intent(getActivity().getApplicationContext(),ChangePwdActivity.class);
					startActivity(intent);
				}
				
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.changepaypwd);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					// The server reply decides whether CheckPhone opens in the "set" flow or the
					// "re" flow.
					ProgressBarAsyncTask2  asyncTask2 = new ProgressBarAsyncTask2();
					asyncTask2.execute(new String[]{M_ID});
					
				}
				
			}
		});
        relativeLayout =(RelativeLayout)view.findViewById(R.id.forgetpaypwd);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state();
				if(unlocked){
					// Marks the verification flow as "set" before opening CheckPhone.
					// ProgressBarAsyncTask2 writes the same flag when its reply has iserror "1".
					SharedPreferences sp = getActivity().getSharedPreferences("SET_OR_RE",Context.MODE_PRIVATE);
					SharedPreferences.Editor ede = sp.edit();
					ede.putString("set_or_re", "set");
					ede.commit();
					startActivity(new Intent(getActivity().getApplicationContext(),CheckPhone.class));
				}

			}
		});
		return view;
	}
	private void update() {
		SharedPreferences sp = getActivity().getSharedPreferences("update",Context.MODE_PRIVATE);
		String updateFlag = sp.getString("updateFlag", "");
		if(updateFlag==null||updateFlag.length()<=0){
			Common.normalToast(getActivity().getApplicationContext(),"当前已是最新版本，无需更新");
		}else{
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl = "http://"+ config.domain +"/"+apkname;
			VersionUpdate update = new VersionUpdate(getActivity());
			update.doNewVersionUpdate(nowVerName, newVerName, verInfo, downloadUrl,mustUpdate);
		}
		
	}
	/**
	 * Maps the stored account state to an action. "3" shows a pending-review toast, and "4" shows
	 * a dialog whose OK button opens CompleteInfo. "1" unlocks. Any other value, including "" when
	 * nobody is logged in, does nothing and leaves unlocked as it was.
	 */
	private void state() {
		SharedPreferences sp2 = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
		String M_State = sp2.getString("M_State", "");
		if(M_State.equals("3")){
			Common.normalToast(getActivity().getApplicationContext(), "账户待审核，请稍后重试");
		}else if(M_State.equals("4")){
				new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("请完善资料").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(getActivity().getApplicationContext(),CompleteInfo.class));
					}
				}).show();
				
			
		}else if(M_State.equals("1")){
			unlocked =true;
		}
		
	}
	/**
	 * The key listener only receives events while the root view has focus, so focus is requested
	 * again on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key's ACTION_UP is consumed and ignored, so each physical press is
                // counted once, on its down event, and the activity never handles back itself.
                if(  event.getAction() == KeyEvent.ACTION_UP  && keyCode == KeyEvent.KEYCODE_BACK ) {
				return true;
                }
				else if( keyCode == KeyEvent.KEYCODE_BACK){
                    // Example: presses at 5000 and 5600 ms give a gap of 600, which is at most
                    // 1000, so the process exits. Presses at 5000 and 6200 ms give 1200, so the
                    // hint shows again and firstTime becomes 6200.
                    long secondTime = System.currentTimeMillis();
                    if ( secondTime - firstTime > 1000 ) {
                       //弹出提示
                       Toast.makeText( getActivity().getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT ).show();
                       firstTime = secondTime;
                    } else {
                    	// System.exit(0) ends the whole process, not just this activity, so no
                    	// further lifecycle callbacks are guaranteed.
                    	System.exit(0);
                    } return true;
                }	
				else
					return false;
			}
		});
		
	}
	//获取用户信息
		public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

			private TextView textView;

			public ProgressBarAsyncTask(TextView textView) {
				super();
				this.textView = textView;
			}

			/**
			 * Runs off the UI thread. It posts M_ID as a UTF-8 form field and returns the raw
			 * reply body from Common.submitPostData.
			 */
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("M_ID", params[0]);
				String  result = Common.submitPostData(param, "utf-8", SERVICE_URL);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// The reply is an object whose "data" member is itself a JSON string holding
				// M_name, so it is parsed twice. A malformed reply only logs the JSONException and
				// leaves the label unchanged.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getString("data");
					
					JSONObject jsonObject1 = new JSONObject(data);
					String M_name = jsonObject1.getString("M_name");
					name.setText("商户名称："+M_name);
					} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		}
        //获取余额
		public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

			private TextView textView;

			public ProgressBarAsyncTask1(TextView textView) {
				super();
				this.textView = textView;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("M_ID", params[0]);
				// Same request shape as the user-info task, sent to the balance endpoint.
				String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// "data" is shown exactly as received with the yuan suffix and no number
					// formatting, so "12.50" is displayed as "12.50元".
					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getString("data");
					textView.setText(data+"元");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			protected void onPreExecute() {
			}

		}
		//是否设置过支付密码
		public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("M_ID", params[0]);
				// Asks the pay-password endpoint about this member, and onPostExecute picks the
				// CheckPhone flow from the reply.
				String result = Common.submitPostData(param, "utf-8", SERVICE_URL2);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Both "iserror" and "errmsg" must be present, or the JSONException path skips
					// all navigation.
					JSONObject jsonObject = new JSONObject(result);
					String iserror = jsonObject.getString("iserror");
					String errmsg = jsonObject.getString("errmsg");
					// The activity may have been detached while the request was running. Returning
					// here avoids using a null context for preferences or dialogs.
					if (getActivity() == null) return;
					// iserror "1" stores "set" and shows the server's errmsg with a prompt whose
					// button opens CheckPhone. Any other value stores "re" and opens CheckPhone at
					// once, so both paths end there with a different flag.
					if(iserror.equals("1")){
						SharedPreferences sp = getActivity().getSharedPreferences("SET_OR_RE",Context.MODE_PRIVATE);
						SharedPreferences.Editor ede = sp.edit();
						ede.putString("set_or_re", "set");
						ede.commit();
						new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage(errmsg+"，"+"请先设置支付密码").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(getActivity().getApplicationContext(),CheckPhone.class));
							}
						}).show();
						
					}else{
						SharedPreferences sp = getActivity().getSharedPreferences("SET_OR_RE",Context.MODE_PRIVATE);
						SharedPreferences.Editor ede = sp.edit();
						ede.putString("set_or_re", "re");
						ede.commit();
						intent = new Intent(getActivity().getApplicationContext(),CheckPhone.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			protected void onPreExecute() {
			}

		}
		//是否完善资料
				public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {

					@Override
					protected String doInBackground(String... params) {
						Map<String, String> param = new HashMap<String, String>();
						param.put("M_ID", params[0]);
						// Asks the completeness endpoint whether this member's required files are
						// all on record.
						String result = Common.submitPostData(param, "utf-8", SERVICE_URL3);
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String iserror = jsonObject.getString("iserror");
							if (getActivity() == null) return;
							// iserror "0" means the information is already complete, so only a
							// toast is shown. Any other value sends the user to CompleteInfo.
							if(iserror.equals("0")){
								Common.normalToast(getActivity().getApplicationContext(), "资料已完善");
							}else{
								startActivity(new Intent(getActivity().getApplicationContext(),CompleteInfo.class));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					protected void onPreExecute() {
					}

				}
	
}
