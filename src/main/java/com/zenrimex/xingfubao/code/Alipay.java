/*
 * Shows the fee and settlement terms of one payment channel and takes an amount to collect through
 * Alipay. onCreate reads the channel ID from the launching intent, opens a progress dialog and
 * starts ProgressBarAsyncTask. That task posts the member and channel IDs to getChannelInfo, fills
 * three labels from the reply and then closes the dialog. Tapping the scan row or the QR row
 * checks the amount, saves it in the alipay preferences under num, and opens ScanAlipay or
 * QrAlipay.
 */
package com.zenrimex.xingfubao.code;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝接口
 */
public class Alipay extends Activity implements View.OnClickListener {

    private Button back;
    /**
     * Reused for both clickable rows, so after onCreate it refers to the QR row; both rows keep
     * this activity as their listener.
     */
    private RelativeLayout relativeLayout;
    private EditText editText;
    private String number;
    /**
     * The channel whose terms come back is chosen by the C_ID posted with the request.
     */
    static final String SERVICE_URL = "http://" +config.domain + "/mclient/services.asmx/getChannelInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay);

        setTitle();

        back = (Button)findViewById(R.id.home_head_back);
        back.setOnClickListener(this);

        relativeLayout = (RelativeLayout)findViewById(R.id.rl_scan_code);
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout)findViewById(R.id.rl_qr_code);
        relativeLayout.setOnClickListener(this);

        editText = (EditText)findViewById(R.id.et_number);
        mTvFeiLv = (TextView)findViewById(R.id.tv_fei_lv);
        mTvJieSuan = (TextView)findViewById(R.id.tv_jie_suan);
        mTvJieSuanShangXian = (TextView)findViewById(R.id.tv_jie_suan_shang_xian);
        // Must run after the label fields are assigned, because the task writes into them when the
        // reply arrives.
        getBundleValue();
    }

    private void setTitle() {
        TextView t = (TextView)findViewById(R.id.home_head_title);
        t.setText(R.string.a_li_pay);
    }

    private TextView mTvFeiLv;
    private TextView mTvJieSuan;
    private TextView mTvJieSuanShangXian;
    private String mCID;

    private void getBundleValue() {
        SharedPreferences userInfo = getSharedPreferences("login", 0);
        String MID = userInfo.getString("M_ID", "");
        // The launching intent must carry extras; its c_id value selects which channel's terms are
        // loaded.
        Bundle bundle = getIntent().getExtras();
        mCID = bundle.getString("c_id");
        // The dialog opened here is closed only in onPostExecute.
        startdialog();
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        asyncTask.execute(MID, mCID);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.home_head_back:
                //返回按钮
                finish();
                break;
            case R.id.rl_scan_code:
                number = editText.getText().toString();
                // A parse failure maps to 0, so text like "abc" is rejected by the same check as
                // "0" or "-5". Input such as "12.5" passes and is stored exactly as typed, not as
                // the parsed double.
                if(number.equals("")){
                    Common.normalToast(this, "输入金额有误");
                }else{
                    double i;
                    try {
                        i = Double.parseDouble(number);
                    } catch (NumberFormatException e) {
                        i = 0;
                    }
                    if(i <= 0){
                        Common.normalToast(this, "输入金额有误");
                    }else{
                        //将金额存入本地
                        SharedPreferences spNumber = getSharedPreferences("alipay", 0);
                        SharedPreferences.Editor editor = spNumber.edit();
                        editor.putString("num", number);
                        // commit writes synchronously, so the amount is saved before the next
                        // screen starts.
                        editor.commit();

                        startActivity(new Intent(this, ScanAlipay.class));
                        // The scan path closes this screen, while the QR path below leaves it on
                        // the back stack.
                        finish();
                    }
                }
                break;
            case R.id.rl_qr_code:
                number = editText.getText().toString();
                if(number.equals("")){
                    Common.normalToast(this, "输入金额有误");
                }else{
                    double i;
                    try {
                        i = Double.parseDouble(number);
                    } catch (NumberFormatException e) {
                        i = 0;
                    }
                    if(i <= 0){
                        Common.normalToast(this, "输入金额有误");
                    }else{
                        //将金额存入本地
                        SharedPreferences spNumber = getSharedPreferences("alipay", 0);
                        SharedPreferences.Editor editor = spNumber.edit();
                        editor.putString("num", number);
                        editor.commit();

                        startActivity(new Intent(this, QrAlipay.class));
                    }
                }
                break;
            default:break;
        }
    }

    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            // Parameters arrive in the order passed to execute: first the member ID, then the
            // channel ID.
            param.put("M_ID", params[0]);
            param.put("C_ID", params[1]);

            String response = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return response;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("result=", result);
            String Feilv = null;
            String JieSuan = null;
            String JieSuanShangXian = null;

            try {

                JSONObject json = new JSONObject(result);
                // data is read as a string and parsed again as its own object, which holds Feilv,
                // Jiesuanfee and Jiesuansx.
                String data = json.getString("data");

                JSONObject jsonObject = new JSONObject(data);
                Feilv = jsonObject.getString("Feilv") + "元";
                // Units are appended to the raw server values, so a Jiesuanfee of 2 is shown as
                // "2元/笔".
                JieSuan = jsonObject.getString("Jiesuanfee") + "元/笔";
                JieSuanShangXian = jsonObject.getString("Jiesuansx") + "元/笔";

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing failed, all three values are still null here and the labels are set with
            // null; the dialog is closed in either case.
            mTvFeiLv.setText(Feilv);
            mTvJieSuan.setText(JieSuan);
            mTvJieSuanShangXian.setText(JieSuanShangXian);
            stopProgressDialog();

        }
    }
    private MyProgressDialog dialog = null;

    public void startdialog() {

        // Creates the dialog once and shows it; stopProgressDialog nulls the field, so a later
        // call builds a new dialog.
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");

        }
        dialog.show();

    }
    private void stopProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog= null;
        }
    }

}
