/*
 * Pay screen that shows the selected channel name; for channel 1001 only, the order button starts
 * an order task. It picks OrderService when config.InterfaceVersion is "4" and GainRequestSnTask
 * otherwise. Any other stored channel id sends the user to EbPay and closes this screen. M_ID and
 * BaofuInfo are public fields that the tasks read back, and onActivityResult shows the payment
 * result.
 */
package com.zenrimex.xingfubao.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MainActivity;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.SysApplication;
import com.zenrimex.xingfubao.config;

public class PayActivity extends Activity {
    public static String TAG = "msg";
    /**
     * Reloaded from the "login" preferences on each button press, just before a task starts.
     */
    public String M_ID;
    /**
     * Filled by the worker thread started in onCreate, and null until that request completes.
     */
    public String BaofuInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //服务端查询宝付参数
        new Thread() {
            public void run() {
                String url = "http://m.pay-portal.example/mclient/info.aspx?act=baofu&pd=shanglian";
                // Assigned on this worker thread; OrderService reads it only when the user presses
                // the button.
                BaofuInfo = Common.getApi(url);
            }
        }.start();

        SysApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_pay);

        initView();

        // Missing keys default to empty strings, and an empty C_ID fails the 1001 check below.
        SharedPreferences sp = getSharedPreferences("channel", Activity.MODE_PRIVATE);
        String C_Name = sp.getString("C_Name", "");
        final String C_ID = sp.getString("C_ID", "");
        TextView tvChannelName = (TextView) findViewById(R.id.txt_name);
        tvChannelName.setText(C_Name);

        Button btnPaytest = (Button) this.findViewById(R.id.make_order_btn);

        // finish() does not end onCreate, so the click listener below is still attached before the
        // screen closes.
        if (!C_ID.equals("1001")) {
            Intent intent = new Intent(this, EbPay.class);
            startActivity(intent);
            finish();
        }

        btnPaytest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (C_ID.equals("1001")) {// 若为宝付通道
                    SharedPreferences sp = getSharedPreferences("login", Activity.MODE_PRIVATE);
                    M_ID = sp.getString("M_ID", "");
                    //是否为v4.0接口
                    if (config.InterfaceVersion.equals("4")) {
                        //version 4.0
                        new OrderService(PayActivity.this).execute();
                    } else {
                        // The button id passed to execute is never read by the task.
                        new GainRequestSnTask(PayActivity.this).execute(v
                                .getId());
                    }

                } else {
                    new AlertDialog.Builder(PayActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("暂未开通")
                            .setPositiveButton("确定", null)
                            .show();
                }

            }
        });
    }

    // 初始化
    private void initView() {
        // 设置Title
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_pay));

        // 返回主页
        Button btnHome = (Button) findViewById(R.id.home_head_home);
        btnHome.setOnClickListener(new btnHomeClickListener());

        // 返回上一页
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
    }

    /**
     * 获取支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result Intent shows nothing.
        if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        String msg = "";
        // Any value other than the three matched ones leaves msg empty, and the dialog shows with
        // no message.
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "支付已被取消";
        }


        new AlertDialog.Builder(PayActivity.this)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();


    }

    /**
     * 返回主页
     */
    private class btnHomeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 返回
            Intent intent = new Intent(PayActivity.this, MainActivity.class);
            // Starts MainActivity without calling finish() on this screen.
            startActivity(intent);
        }
    }

    /**
     * 返回上一页
     */
    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 返回
            finish();
        }
    }

}
