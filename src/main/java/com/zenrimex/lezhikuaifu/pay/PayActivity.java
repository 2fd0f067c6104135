/*
 * Shows the payment screen for the channel stored in the "channel" preferences and starts order
 * creation when the order button is pressed. Channels other than 1001 are sent on to EbPay and
 * this activity finishes. For 1001, the click loads M_ID from the "login" preferences and runs
 * OrderService or GainRequestSnTask depending on the configured interface version. The payment
 * plugin's result arrives in onActivityResult and is shown as a dialog.
 */
package com.zenrimex.lezhikuaifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MainActivity;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;
import com.zenrimex.lezhikuaifu.config;

public class PayActivity extends Activity {
    public static String TAG = "msg";
    /**
     * Read by GainRequestSnTask when it builds the order, and set on each click just before a task
     * starts.
     */
    public String M_ID;
    /**
     * Filled by a background thread started in onCreate, so it may still be null right after
     * creation.
     */
    public String BaofuInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取宝付服务器数据
        new Thread(){

            @Override
            public void run() {
                String url="http://m.payhost.example/mclient/info.aspx?act=baofu&pd=shanglian";
                BaofuInfo= Common.getApi(url);
            }
        }.start();
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay);
        //初始化View
        initView();

        SharedPreferences sp=getSharedPreferences("channel", 0);
        String C_Name=sp.getString("C_Name","");
        String C_ID=sp.getString("C_ID","");//获取网页传过来的支付类型ID
        TextView tvChannelName=(TextView) findViewById(R.id.txt_name);
        tvChannelName.setText(C_Name);//设置支付种类
        Button btnPaytest = (Button) findViewById(R.id.make_order_btn);
        // finish does not end onCreate, so the click listener below is still attached before the
        // activity closes.
        if(!C_ID.equals("1001")){
            //其他渠道进入EbPay页面
            Intent intent =new Intent(PayActivity.this,EbPay.class);
            startActivity(intent);
            this.finish();
        }
        btnPaytest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                if (C_ID.equals("1001")) {//判断是否为宝付支付
                    SharedPreferences sp = getSharedPreferences("login", 0);
                    // Must be set before the task is created because the task reads M_ID from this
                    // activity.
                    M_ID = sp.getString("M_ID", "");
                    if (config.InterfaceVersion.equals("4")) {//判断接口版本
                        new OrderService(PayActivity.this).execute();
                    } else {
                        new GainRequestSnTask(PayActivity.this).execute(v.getId());
                    }
                }else{
                    new AlertDialog.Builder(PayActivity.this) .setTitle("温馨提示")
                            .setMessage("暂未开通")
                            .setPositiveButton("确定",null).show();
                }
            }
        });

    } // end of onCreate()

    private void initView() {

        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_pay));

        Button btnHome = (Button) findViewById(R.id.home_head_home);
        btnHome.setOnClickListener(new btnHomeClickListener());

        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理银联手机支付控件返回的支付结果
        if (data == null) {
            return;
        }

        // An unrecognized pay_result leaves msg empty, and the dialog is shown anyway.
        String str = data.getExtras().getString("pay_result");
        String msg = "";
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "支付已被取消";
        }
        // 显示处理后结果
        new AlertDialog.Builder(this) .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("确定",null).show();
    } // end of onActivityResult()

    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PayActivity.this.finish();
        }
    }

    private class btnHomeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // No flags are set, so the pay screen stays on the back stack under the main screen.
            Intent intent = new Intent(PayActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }
} // end of class PayActivity
