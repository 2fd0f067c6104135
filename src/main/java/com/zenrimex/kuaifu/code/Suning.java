/*
 * Shows the fee terms for one channel and collects an amount before moving to a scan or QR payment
 * screen. On create it reads c_id from the launching intent and M_ID from the login preferences,
 * shows a loading dialog and posts both to getChannelInfo. The reply's data object fills three
 * labels. Each action row validates the amount, saves it under num in the suning preferences and
 * opens ScanSuning or QrSuning; only the scan row also closes this screen.
 */
package com.zenrimex.kuaifu.code;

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

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Suning extends Activity implements View.OnClickListener {
    private EditText editText;
    private RelativeLayout relativeLayout;
    private Button back;
    /**
     * Amount taken by the scan row; the QR row uses a local variable of the same name instead.
     */
    private String number;
    /**
     * Channel id from the c_id extra, sent as C_ID.
     */
    private String mCID;
    private TextView mTvFeiLv;
    private TextView mTvJieSuan;
    private TextView mTvJieSuanShangXian;

    /**
     * Request code that onActivityResult handles.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    private MyProgressDialog dialog = null;

    /**
     * Channel-info endpoint; the posted fields are M_ID and C_ID.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suning);
        setTitle();
        back = (Button) findViewById(R.id.home_head_back);
        back.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
        relativeLayout.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.et_number);

        mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
        mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
        mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
        getBundleValue();

    }


    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.suning_pay);
    }

    private void getBundleValue() {
        SharedPreferences sp2 = getSharedPreferences("login", MODE_PRIVATE);
        String MID = sp2.getString("M_ID", "");
        // The screen expects to be started with extras that contain c_id.
        Bundle bundle = getIntent().getExtras();
        mCID = bundle.getString("c_id");
        // Shown before the request; the task's onPostExecute dismisses it after filling the
        // labels.
        startdialog();
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        asyncTask.execute(new String[]{MID,mCID});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_head_back:
                finish();
                break;

            case R.id.rl_scan_code:

                number = editText.getText().toString();
                // Three checks share one message: empty text, text that is not a number, and a
                // value of zero or below. For example, 0 and -5 are rejected, while 12.5 passes.
                if (number.equals("")) {
                    Common.normalToast(Suning.this,"输入金额有误");
                    return;
                }

                double i;
                try {
                    i = Double.parseDouble(number);
                } catch (NumberFormatException ex) {
                    Common.normalToast(Suning.this,"输入金额有误");
                    return;
                }
                if (i <= 0) {
                    Common.normalToast(Suning.this,"输入金额有误");
                    return;
                }
                // Saves the raw text, not the parsed value, so 12.50 is stored as typed;
                // ScanSuning reads it back from the same file and key.
                SharedPreferences sp = getSharedPreferences("suning", MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putString("num", number);
                // commit writes synchronously, so the value is stored before the next screen reads
                // it.
                e.commit();
                startActivity(new Intent(Suning.this, ScanSuning.class));
                // The scan path closes this screen, while the QR path below keeps it on the back
                // stack.
                finish();
                break;

            case R.id.rl_qr_code:
                // This local shadows the number field, so the field keeps whatever the scan row
                // last stored.
                String number = editText.getText().toString();
                if (number.equals("")) {
                    Common.normalToast(Suning.this,"输入金额有误");
                    return;
                }
                double j;
                try {
                    j = Double.parseDouble(number);
                } catch (NumberFormatException ex) {
                    Common.normalToast(Suning.this,"输入金额有误");
                    return;
                }
                if (j <= 0) {
                    Common.normalToast(Suning.this,"输入金额有误");
                    return;
                }
                SharedPreferences sp1 = getSharedPreferences("suning", MODE_PRIVATE);
                SharedPreferences.Editor e1 = sp1.edit();
                e1.putString("num", number);
                e1.commit();

                // Started without finish, so pressing back from QrSuning returns here.
                startActivity(new Intent(Suning.this, QrSuning.class));


                break;

            default:
                break;

        }
    }


    @Override
    //扫描二维码
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 识别二维码返回
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // 显示扫描到的内容
                    String result = bundle.getString("result");
                    // Shows the scanned text as a toast.
                    Common.normalToast(Suning.this,result);
                }
                break;
        }
    }

    /**
     * Fetches the fee terms for the current merchant and channel in the background.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        // 该函数运行在 UI线程中,可以直接 操作UI元素.
        @Override
        protected void onProgressUpdate(Integer... progress) {


        }

        // 后台线程执行的方法,运行在子线程中,不能更新UI.
        @Override
        protected String doInBackground(String... params) {


            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("C_ID", params[1]);


            // Returns the raw reply text, which onPostExecute logs and parses.
            String str = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return str;
        }

        // onPostExecute 为UI线程,在 doInBackground 后执行,所以可以更新UI
        @Override
        protected void onPostExecute(String result) {
            Log.e("result=",result);
            String Feilv = null;
            String JieSuan = null;
            String JieSuanShangXian = null;
            try {

                JSONObject jsonObject = null;
                jsonObject = new JSONObject(result);
                // data holds the inner object as a string, so it is parsed a second time.
                String data = jsonObject.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);

                // Units are appended to the server values; for example, a Jiesuanfee of 0.5
                // becomes 0.5元/笔.
                Feilv = jsonObject1.getString("Feilv")+"元";


                JieSuan = jsonObject1.getString("Jiesuanfee")+"元/笔";
                JieSuanShangXian = jsonObject1.getString("Jiesuansx") +"元/笔";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing stopped partway, the labels it did not reach get null text, and the
            // dialog is still dismissed.
            mTvFeiLv.setText(Feilv);
            mTvJieSuan.setText(JieSuan);
            mTvJieSuanShangXian.setText(JieSuanShangXian);


            stopProgressDialog();


        }
    }


    //------------------------------------------------加载进度对话框----------------------------------------------
    public void startdialog() {
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();
    }

    private void stopProgressDialog() {
        // A null check makes a second call do nothing, and clearing the field lets startdialog
        // build a new dialog next time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
