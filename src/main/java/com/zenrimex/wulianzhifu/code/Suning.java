/*
 * Lets the user enter an amount for a Suning payment and choose scan-to-pay or QR payment, while
 * showing the channel's rate and settlement fees. onCreate wires the back button and both tiles,
 * then getBundleValue posts M_ID and the c_id extra to getChannelInfo through
 * ProgressBarAsyncTask, with the progress dialog up until the reply fills three labels. A tap on
 * either tile checks that the amount parses to a number above zero, stores it under "num" in the
 * "suning" preferences for the next screen, and starts ScanSuning or QrSuning.
 */
package com.zenrimex.wulianzhifu.code;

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

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苏宁
 */
public class Suning extends Activity implements View.OnClickListener {
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private Button back;
    private RelativeLayout relativeLayout;
    private String number;
    private EditText editText;
    /**
     * Null while hidden; startdialog and stopProgressDialog keep that state so each load builds a
     * fresh dialog.
     */
    private MyProgressDialog dialog=null;
    /**
     * Channel id from the starting intent, sent as C_ID to select which rates are fetched.
     */
    private String mCID;
    private TextView mTvFeiLv;
    private TextView mTvJieSuan;
    private TextView mTvJieSuanShangXian;
    /**
     * Returns JSON whose data field is itself a JSON string holding Feilv, Jiesuanfee and
     * Jiesuansx.
     */
    static final String SERVICE_URL ="http://"+ config.domain+"/mclient/services.asmx/getChannelInfo";//获取费率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suning);

        setTitle();

        back= (Button) findViewById(R.id.home_head_back);
        back.setOnClickListener(this);
        relativeLayout= (RelativeLayout) findViewById(R.id.rl_scan_code);
        relativeLayout.setOnClickListener(this);
        relativeLayout= (RelativeLayout) findViewById(R.id.rl_qr_code);
        relativeLayout.setOnClickListener(this);

        editText= (EditText) findViewById(R.id.et_number);
        mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
        mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
        mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
        getBundleValue();
    }

    private void setTitle() {
        TextView textView= (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.suning_pay);
    }

    /**
     * Requires the starting intent to carry extras with c_id, because getExtras() is dereferenced
     * directly.
     */
    private void getBundleValue() {
        String MID=getSharedPreferences("login", MODE_PRIVATE).getString("M_ID", "");
        mCID = getIntent().getExtras().getString("c_id");//获取费率
        // Shown before the task starts; onPostExecute dismisses it after filling the labels, even
        // when parsing fails.
        startdialog();
        ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask();
        asyncTask.execute(new String[] { MID, mCID});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_head_back:
                finish();
                break;
            case R.id.rl_scan_code:
                // The raw text is stored as typed, so the next screen receives exactly this
                // string, not the parsed number.
                number=editText.getText().toString();
                if (number.equals("")){
                    Common.normalToast(this,"输入金额有误");
                    return;
                }
                // An unparsable entry becomes 0 and is rejected with the other non-positive
                // values: "12.5" passes, while "abc", "0" and "-3" all show the error toast.
                double i;
                try {
                    i=Double.parseDouble(number);
                } catch (NumberFormatException e) {
                    i=0;
                }
                if (i<=0){
                    Common.normalToast(this,"输入金额有误");
                    return;
                }
                // ScanSuning reads this "num" key in its onCreate as the amount to pay.
                SharedPreferences spNumber=getSharedPreferences("suning",MODE_PRIVATE);
                SharedPreferences.Editor editor=spNumber.edit();
                editor.putString("num",number);
                // commit writes synchronously, so the value is stored before the next activity
                // starts.
                editor.commit();
                startActivity(new Intent(Suning.this, ScanSuning.class));
                // The scan path closes this screen, while the QR path below keeps it on the back
                // stack.
                finish();
                break;
            case R.id.rl_qr_code:
                String qrNumber=editText.getText().toString();
                if (qrNumber.equals("")){
                    Common.normalToast(this,"输入金额有误");
                    return;
                }
                double nuqr;
                try {
                    nuqr=Double.parseDouble(qrNumber);
                } catch (NumberFormatException e) {
                    nuqr=0;
                }
                if (nuqr<=0){
                    Common.normalToast(this,"输入金额有误");
                    return;
                }
                SharedPreferences spNumber1=getSharedPreferences("suning",MODE_PRIVATE);
                SharedPreferences.Editor editor1=spNumber1.edit();
                editor1.putString("num",qrNumber);
                editor1.commit();
                startActivity(new Intent(Suning.this, QrSuning.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    //显示扫描到的内容
                    String result = bundle.getString("result");
                    Common.normalToast(this, result);
                }
                break;
        }
    }

    /**
     * 显示Dialog
     */
    public void startdialog(){
        if (dialog==null){
            dialog=MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();
    }

    /**
     * 取消Dialog
     */
    private void stopProgressDialog(){
        if (dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
    }

    /**
     * 异步获取费率信息
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID",params[0]);
            param.put("C_ID",params[1]);
            String response = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return response;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(final String result) {
            Log.e("result=",result);
            String Feilv = null;
            String JieSuan = null;
            String JieSuanShangXian = null;
            try {
                // The data field is a JSON string, so it is parsed a second time to reach the rate
                // fields.
                JSONObject jsonObject1 = new JSONObject(result);
                final String data = jsonObject1.getString("data");
                  JSONObject jsonObject = new JSONObject(data);
                  // Units are appended for display, for example Feilv "0.38" shows as "0.38元" and
                  // Jiesuanfee "2" as "2元/笔".
                  Feilv = jsonObject.getString("Feilv")+"元";
                  JieSuan = jsonObject.getString("Jiesuanfee")+"元/笔";
                  JieSuanShangXian = jsonObject.getString("Jiesuansx")+"元/笔";
            }catch (JSONException e){
                  e.printStackTrace();
            }
            // If parsing failed, these are still null, and setText(null) leaves the labels empty
            // instead of showing stale values.
            mTvFeiLv.setText(Feilv);
            mTvJieSuan.setText(JieSuan);
            mTvJieSuanShangXian.setText(JieSuanShangXian);
            stopProgressDialog();
        }
    }
}
