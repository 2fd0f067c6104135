/*
 * Screen for transferring money out of the balance shown in the input hint. The user types an
 * amount, which is checked locally before any request is made. A valid amount starts CheckPayPwd,
 * which asks the server whether the merchant has a payment password. If not, the user is sent to
 * SetPayPwd; otherwise a password dialog built by getDecorViewDialog is shown. Confirming that
 * dialog starts TransToAccount, which posts merchant ID, amount and password, and closes the
 * screen on success. The amount field number and the dialog field mDialogWidget carry state
 * between these steps.
 */
package com.zenrimex.sidikeji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.sidikeji.pay.SetPayPwd;
import com.zenrimex.sidikeji.payui.DialogWidget;
import com.zenrimex.sidikeji.payui.PayPasswordView;
import com.zenrimex.sidikeji.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollout extends Activity {
    //提交转账请求的服务器
    static final String SERVICE_URL= "http://"+config.domain+"/mclient/services.asmx/TransToAccount";
    //检测该商户是否设置支付密码
    static final String SERVICE_URL_CHECK_PWD= "http://"+config.domain+"/mclient/services.asmx/payPwdIsInit";

    private Button button;
    private EditText editText;
    /**
     * Amount text captured from the input box on each button press; getDecorViewDialog and the
     * transfer callback read it later, so it must be set before the password dialog is built.
     */
    private  String number;
    private String result;

    /**
     * Password dialog currently on screen, or null once dismissed; CheckPayPwd replaces it and
     * both dialog callbacks clear it.
     */
    private DialogWidget mDialogWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rollout);

        findViewById(R.id.home_head_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        editText=(EditText)findViewById(R.id.et_rollout);
        button=(Button)findViewById(R.id.rollout);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks run in order: empty text, then unparseable text, then zero, then
                // negative; only a positive number leads to a server request.
                number=editText.getText().toString();

                if(number.equals("")){
                    Common.normalToast(Rollout.this, "请输出转账金额");
                }else {
                    double num;
                    try {
                        // Double.valueOf trims surrounding spaces, so " 3 " gives 3.0, while text
                        // such as "12元" throws and is reported here without any request.
                        num=Double.valueOf(number);
                    } catch (NumberFormatException e) {
                        Common.normalToast(Rollout.this, "请输入正确的转账金额");
                        return;
                    }

                    // For example "0" or "0.00" both parse to 0.0 and land here, while "-5" fails
                    // this test and is caught by the next one, so that branch only ever sees
                    // negatives.
                    if(num==0){
                        Common.normalToast(Rollout.this, "金额不能为0");
                    }
                    else if (num<=0)
                    {
                        Common.normalToast(Rollout.this, "金额不能为负");
                    }
                    else{
                        //检测是否已设置支付密码
                        SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
                        // Falls back to "" when no login is stored, and that value is still sent
                        // to the server.
                        String M_ID = sp.getString("M_ID", "");
                        CheckPayPwd payPwd=new CheckPayPwd(result);
                        // This request only checks the password state; the transfer itself starts
                        // from the dialog callback once a password has been typed.
                        payPwd.execute(M_ID);
                    }
                }
            }
        });

        //得到钱数
        getBundleValue();
    }

    /**
     * Shows the balance passed by the launching screen under totalMoney as a hint only; the amount
     * is not compared against it, so a larger amount is still sent.
     */
    private void getBundleValue(){
        Intent intent =this.getIntent();
        Bundle bundle =intent.getExtras();
        String totalMoney = bundle.getString("totalMoney");
        editText.setHint("理财账户余额："+totalMoney+"元");
    }

    /** 生成输入支付密码的对话框界面 */
    protected View getDecorViewDialog() {
        // Passes the current amount text and a listener whose two callbacks either start the
        // transfer or cancel it.
        return PayPasswordView.getInstance(number,
                this, new PayPasswordView.OnPayListener() {

                    @Override
                    public void onSurePay(String number) {

                        // dismiss DecorView dialog
                        mDialogWidget.dismiss();
                        // Nulling the field lets a later CheckPayPwd skip dismissing a dialog that
                        // is already closed.
                        mDialogWidget = null;
                        SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
                        String M_ID = sp.getString("M_ID", "");
                        TransToAccount account=new TransToAccount(result);
                        // Inside this callback, number is the entered password, which shadows the
                        // field; Rollout.this.number is the amount. The order must match
                        // doInBackground: M_ID, amount, an empty strWhere, then the password.
                        account.execute(M_ID, Rollout.this.number, "", number);
                    }

                    @Override
                    public void onCancelPay() {
                        // dismiss DecorView dialog
                        mDialogWidget.dismiss();
                        mDialogWidget = null;

                        Toast.makeText(getApplicationContext(), "交易已取消",
                                Toast.LENGTH_SHORT).show();
                    }
                }).getView();
    }



    /**
     * Posts the transfer on a background thread and reports the server verdict on the main thread.
     */
    public class TransToAccount extends AsyncTask<String, Integer, String> {
        private String string;
        public TransToAccount(String string){
            this.string=string;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... url) {
            // 请求服务器数据

            Map<String,String> param = new HashMap<String,String>();
            // The varargs are positional form values, not URLs: indexes 0 to 3 become M_ID,
            // payamount, strWhere and payPwd.
            param.put("M_ID", url[0]);
            param.put("payamount",url[1]);
            param.put("strWhere",url[2]);
            param.put("payPwd", url[3]);
            String string= Common.submitPostData(param, "utf-8",Rollout.SERVICE_URL);
            return string;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @Override
        protected void onPostExecute(String result) {

            try {


                JSONObject jsonObject1 = new JSONObject(result);

                // The reply must contain both iserror and errmsg; getString throws JSONException
                // if either key is missing.
                String iserror = jsonObject1.getString("iserror");
                String errmsg = jsonObject1.getString("errmsg");

                // Only the exact string "0" means success; any other value shows the server
                // message and keeps the screen open for another try.
                if (iserror.equals("0")) {
                    //支付密码正确了，转账成功
                    Common.normalToast(Rollout.this, "转账成功");
                    finish();
                } else {
                    //转账失败，提示服务器返回的错误信息
                    Common.normalToast(Rollout.this, errmsg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // When the reply cannot be read, it is unknown whether the transfer went through,
                // so the user is told to check the balance rather than to retry.
                Common.normalToast(Rollout.this, "转账结果未知，请查看账户余额");
            }


        }
    }
    /**
     * Asks the server whether this merchant has a payment password, then routes either to password
     * setup or to the password dialog.
     */
    public class CheckPayPwd extends AsyncTask<String, Integer, String> {
        private String string;
        public CheckPayPwd(String string){
            this.string=string;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... url) {
            // 请求服务器数据

            Map<String,String> param = new HashMap<String,String>();
            param.put("M_ID", url[0]);

            String string= Common.submitPostData(param, "utf-8", Rollout.SERVICE_URL_CHECK_PWD);
            return string;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @Override
        protected void onPostExecute(String result) {

            try {


                JSONObject jsonObject1 = new JSONObject(result);

                String iserror =jsonObject1.getString("iserror");
                String errmsg=jsonObject1.getString("errmsg");

                // The value "1" means no password is set yet; every other iserror value opens the
                // dialog.
                if(iserror.equals("1")){
                    //支付密码未设置
                    ToastUtils.showMessage("请先设置支付密码");
                    startActivity(new Intent(Rollout.this, SetPayPwd.class));
                }else{
                    //已经设置支付密码了，弹出支付输入密码的界面
                    if(mDialogWidget != null){
                        // Dismisses any earlier dialog first, so repeated presses don't leave an
                        // older one open behind the new one.
                        mDialogWidget.dismiss();
                    }
                    mDialogWidget = new DialogWidget(Rollout.this, getDecorViewDialog());
                    mDialogWidget.show();
                }


            } catch (JSONException e) {
                // A malformed reply is only logged; the user sees nothing and can press the button
                // again.
                e.printStackTrace();
            }


        }
    }

}
