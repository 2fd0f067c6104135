/*
 * Settlement screen for the logged-in merchant id M_ID. On creation it first asks payPwdIsInit
 * whether a payment password exists. If it does, it wires up the views and loads the settlement
 * figures from getJiesuanNew; if not, it records "set" in the SET_OR_RE preferences and offers a
 * dialog that leads to CheckPhone. The pay button checks the entered payment password and posts it
 * with M_ID to JiesuanNew; success shows the returned text and closes the screen. All three
 * AsyncTasks share the single progressDialog field through startProgressDialog and
 * stopProgressDialog. After each pay request the button is blocked for three seconds by a sleeping
 * thread that messages the handler.
 */
package com.zenrimex.lezhikuaifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;
import com.zenrimex.lezhikuaifu.config;
import com.zenrimex.lezhikuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleActivity extends Activity implements View.OnClickListener {
  /**
   * Three endpoints on the same host: SERVICE_URL settles a payment, SERVICE_URL1 returns the
   * settlement figures, and SERVICE_URL2 reports whether a payment password exists.
   */
  static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/JiesuanNew";
  static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/getJiesuanNew";

  static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/payPwdIsInit";

  public static String TAG = "msg";
  private Button mMakeOrderBtn;
  private MyProgressDialog progressDialog = null;
  /**
   * Set as a side effect of checkPwdIsNull and read right after by pay(), so the check must run
   * before the task is started.
   */
  private String paypwd;
  private String s;

  /**
   * Created during field initialisation on the activity's main thread, so handleMessage runs
   * there; only what == 1 is acted on, and it re-enables the pay button.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        mMakeOrderBtn.setClickable(true);
      }
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SysApplication.getInstance().addActivity(this);
    setContentView(R.layout.activity_settle);
    SharedPreferences loginSp = this.getSharedPreferences("login", MODE_PRIVATE);
    String M_ID = loginSp.getString("M_ID","");
    // The views are not wired here: initView and initSettleData run only after this check
    // succeeds, so the pay button has no listener until then.
    ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
    asyncTask1.execute(M_ID);
  }

  /**
   * 初始化视图
   */
  private void initView(){
    TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
    tvTitle.setText(this.getString(R.string.title_activity_settle));

    Button btnBack = (Button) findViewById(R.id.home_head_back);
    btnBack.setOnClickListener(new btnBackClickListener());

    mMakeOrderBtn = (Button) findViewById(R.id.make_order_btn);
    mMakeOrderBtn.setOnClickListener(this);
  }

  private void initSettleData(){
    TextView tvShoukuan = (TextView) findViewById(R.id.txt_shoukuan);
    TextView tvJiesuanjine = (TextView) findViewById(R.id.txt_jiesuanjine);
    TextView tvDanfee = (TextView) findViewById(R.id.txt_danfee);
    TextView tvSumfee = (TextView) findViewById(R.id.txt_sumfee);



    SharedPreferences channelSp = getSharedPreferences("channel", MODE_PRIVATE);
    String C_ID= channelSp.getString("C_ID","");
    SharedPreferences loginSp = this.getSharedPreferences("login", MODE_PRIVATE);
    String M_ID = loginSp.getString("M_ID","");
    // The TextViews are handed to the task so that its onPostExecute can fill them on the UI
    // thread.
    ViewAsyncTask asyncTask = new ViewAsyncTask(tvShoukuan,tvDanfee,tvSumfee,tvJiesuanjine);
    asyncTask.execute(M_ID);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.make_order_btn://点击支付
        pay();
        break;
    }
  }

  /**
   * 支付方法
   */
  public void pay(){
    EditText editText = (EditText)findViewById(R.id.reg_edtxt_authcode);

    SharedPreferences loginSp = this.getSharedPreferences("login", MODE_PRIVATE);
    String M_ID = loginSp.getString("M_ID","");

    EditText etPaypwd= (EditText)findViewById(R.id.et_paypwd);
    // The request is sent only for a non-empty password; the check has already copied the field
    // into paypwd.
    if(!checkPwdIsNull(etPaypwd)){
    	ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
    	asyncTask.execute(M_ID,paypwd);
    }
  }
  /**
   * 判断输入的支付密码是否为空
   * @param editText 输入支付密码的EditText组件
   * @return 为空时返回true
   */
  private boolean checkPwdIsNull(EditText editText){
    // Only the empty string counts as missing, so a password of spaces passes and is sent.
    boolean isNull = false;
    paypwd = editText.getText().toString();
    if(paypwd.equals("")){
      ToastUtils.showMessage(R.string.pay_pwd);
      isNull = true;
    }
    return isNull;
  }
  /**
   * 设置提交到支付的按钮不可点击，3秒钟之后恢复点击属性
   */
  private void setMakeOrderBtnClickable(){
    // setClickable(false) keeps the button visible but ignores clicks until the handler receives
    // what == 1.
    mMakeOrderBtn.setClickable(false);
    new Thread(new ThreadShow()).start();
  }
  // 返回键返回操作
  // 内部类

  private class btnBackClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      SettleActivity.this.finish();
    }
  }
  /*给按钮3秒中恢复点击*/
  class ThreadShow implements Runnable {
    /**
     * Sleeps 3000 ms and then posts what = 1. If the sleep throws, the message is never sent and
     * the button stays unclickable.
     */
    public void run() {
      try {
        // 休眠3秒钟
        Thread.sleep(3000);
        Message msg = new Message();
        msg.what = 1;
        SettleActivity.this.handler.sendMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {
      Map<String, String> param = new HashMap<String, String>();
      param.put("M_ID",params[0]);
      param.put("payPwd",params[1]);
      String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
      // Runs on the background thread after the post returns, so the three-second block starts
      // when the reply arrives, not when the button was pressed.
      setMakeOrderBtnClickable();
      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      stopProgressDialog();
      try {
        JSONObject jsonObject = new JSONObject(result);
        final String iserror=jsonObject.getString("iserror");
        String errmsg=jsonObject.getString("errmsg");
        // "0" shows the server's data string and closes the screen, and "1" shows errmsg. Any
        // other value only dismisses the dialog, so the user can try again.
        if(iserror.equals("0")){
          String data = jsonObject.getString("data");
          Common.normalToast(SettleActivity.this, data);
          finish();
        }else if(iserror.equals("1")){
          ToastUtils.showMessage(errmsg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        // A reply that cannot be parsed says nothing about whether the payment happened, so the
        // user is told to check the order status.
        ToastUtils.showMessage("支付结果未知，请查询订单状态");
      }
    }

    @Override
    protected void onPreExecute() {
      startProgressDialog();
    }

  }

  public class ViewAsyncTask extends AsyncTask<String, Integer, String> {
    private TextView tvShoukuan;
    private TextView tvDanfee;
    private TextView tvSumfee;
    private TextView tvJiesuanjine;

    public ViewAsyncTask(TextView tvShoukuan, TextView tvDanfee, TextView tvSumfee, TextView tvJiesuanjine) {
      this.tvShoukuan = tvShoukuan;
      this.tvDanfee = tvDanfee;
      this.tvSumfee = tvSumfee;
      this.tvJiesuanjine = tvJiesuanjine;
    }

    @Override
    protected String doInBackground(String... params) {
      Map<String, String> param = new HashMap<String, String>();
      param.put("M_ID", params[0]);
      String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      stopProgressDialog();
      try {
        // The data value is itself a JSON string and is parsed a second time. All four fields must
        // be present; setText runs only after every getString succeeds, so one missing field
        // leaves every view unchanged. For example, shoukuan "100" shows as "100元" and danfee
        // "0.5" as "0.5元/笔".
        JSONObject jsonObject = new JSONObject(result);
        String data = jsonObject.getString("data");

        JSONObject jsonObject1 = new JSONObject(data);
        String shoukuan = jsonObject1.getString("shoukuan");
        String jiesuanjine = jsonObject1.getString("jiesuanjine");
        String danfee = jsonObject1.getString("danfee");
        String sumfee = jsonObject1.getString("sumfee");

        tvShoukuan.setText(shoukuan+"元");
        tvDanfee.setText(danfee+"元/笔");
        tvSumfee.setText(sumfee+"元");
        tvJiesuanjine.setText(jiesuanjine+"元");

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    protected void onPreExecute() {
      startProgressDialog();
    }
  }

  /**
   * Calling this again while a dialog exists just re-shows it. ViewAsyncTask relies on this to
   * reuse the dialog left open by ProgressBarAsyncTask1.
   */
  public void startProgressDialog(){
    if (progressDialog == null){
      progressDialog = MyProgressDialog.createDialog(this);
      progressDialog.setMessage("正在加载中...");
    }
    progressDialog.show();
  }
  private void stopProgressDialog(){
    if (progressDialog != null){
      progressDialog.dismiss();
      progressDialog = null;
    }
  }
  //查询支付密码是否设置
  public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {
      Map<String, String> param = new HashMap<String, String>();
      param.put("M_ID", params[0]);
      String result = Common.submitPostData(param, "utf-8", SERVICE_URL2);
      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      // The success branch does not dismiss the dialog; ViewAsyncTask takes it over and dismisses
      // it once the figures arrive.
      try {
        JSONObject jsonObject = new JSONObject(result);
        final String iserror=jsonObject.getString("iserror");
        String errmsg=jsonObject.getString("errmsg");
        if(iserror.equals("0")) {
          initView();
          initSettleData();
        }
       else {
          stopProgressDialog();
          // commit writes "set" under the key set_or_re synchronously, so it is stored before the
          // dialog appears.
          SharedPreferences sp=getSharedPreferences("SET_OR_RE",MODE_PRIVATE);
          SharedPreferences.Editor editor=sp.edit();
          editor.putString("set_or_re","set");
          editor.commit();
          // The dialog has only a positive button. Cancelling it leaves this screen open without
          // views wired, so payment is not possible.
          new AlertDialog.Builder(SettleActivity.this).setTitle("温馨提示").setMessage(errmsg+"，请先设置支付密码")
        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            startActivity(new Intent(SettleActivity.this,CheckPhone.class));
            finish();
          }

        }).show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
        // When the check cannot be parsed, the screen shows a network-error toast and closes,
        // because it cannot tell whether a password is set.
        stopProgressDialog();
        ToastUtils.showMessage("网络异常，请稍后重试");
        finish();
      }
    }

    @Override
    protected void onPreExecute() {
      startProgressDialog();
    }
  }

}
