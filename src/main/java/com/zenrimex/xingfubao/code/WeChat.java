/*
 * Shows the fee details of one payment channel, then lets the user enter an amount and choose
 * between a scan flow and a QR flow. On creation it reads M_ID from the "login" preferences and
 * c_id from the launching intent, shows a loading dialog, and runs ProgressBarAsyncTask. That task
 * posts both ids to the getChannelInfo service, fills the three fee views and closes the dialog.
 * Both flow rows check that the amount parses as a positive number, store the typed text under
 * "num" in the "wechat" preferences, and start the next screen.
 */
package com.zenrimex.xingfubao.code;

import android.app.Activity;
import android.content.Context;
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

public class WeChat extends Activity implements View.OnClickListener {
    private Button back;
    private RelativeLayout relativeLayout;
    /**
     * Request code matched in onActivityResult, where a code-1 reply with RESULT_OK is shown as a
     * toast.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private EditText editText;
    private String number;
    private TextView mTvFeiLv;
    private TextView mTvJieSuan;
    private TextView mTvJieSuanShangXian;

    /**
     * Created lazily by startdialog and set back to null by stopProgressDialog, so null means no
     * dialog is showing.
     */
    private MyProgressDialog dialog = null;

    /**
     * Built once when the class loads from config.domain; ChannelActivity posts to the same
     * service path for per-channel fees.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
    /**
     * Channel id taken from the launching intent's "c_id" extra and sent as C_ID with the fee
     * request.
     */
    private String mCID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat);
        setTitle();
        //返回
        back = (Button) findViewById(R.id.home_head_back);
        back.setOnClickListener(this);
        //扫码
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_scan_code);
        relativeLayout.setOnClickListener(this);
        //二维码
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
        relativeLayout.setOnClickListener(this);
        //输入金额
        editText = (EditText) findViewById(R.id.et_number);

        mTvFeiLv = (TextView) findViewById(R.id.tv_fei_lv);
        mTvJieSuan = (TextView) findViewById(R.id.tv_jie_suan);
        mTvJieSuanShangXian = (TextView) findViewById(R.id.tv_jie_suan_shang_xian);
        // Must run after the three fee views are looked up, because the task's onPostExecute
        // writes into them.
        getBundleValue();


    }


    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.we_chat_pay);
    }


    private void getBundleValue() {
        // A missing M_ID becomes the empty string and is still sent with the request.
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String MID = preferences.getString("M_ID", "");
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this screen expects to be
        // started with a c_id extra.
        mCID = bundle.getString("c_id");

        // The dialog opens before the task starts and is closed only in the task's onPostExecute.
        startdialog();
        ProgressBarAsyncTask ayncTask = new ProgressBarAsyncTask();
        // The two arguments reach doInBackground as params[0] = M_ID and params[1] = C_ID.
        ayncTask.execute(MID, mCID);
    }


    /**
     * doInBackground does the blocking POST off the UI thread; onPostExecute parses the reply on
     * the UI thread, where the views may be changed.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> param=new HashMap<String, String>();
            param.put("M_ID",params[0]);
            param.put("C_ID",params[1]);

            // Posts the two ids as UTF-8 form fields and hands the raw reply text to
            // onPostExecute.
            String response = Common.submitPostData(param,"utf-8", SERVICE_URL);
            return response;//返回第一个大的字符串信息
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String result) {
            Log.e("result=", result);

            String Feilv=null;
            String JieSuan= null;
            String JieSuanShangXian= null;

            try {
                JSONObject jsonObject = new JSONObject(result);
                // The "data" field holds a JSON object written as a string, so it is read as text
                // and parsed a second time. For example {"data":"{\"Feilv\":\"0.6\",...}"} yields
                // Feilv "0.6".
                String data = jsonObject.getString("data");

                JSONObject jsonObject1 = new JSONObject(data);
                // Unit suffixes are appended to the values as sent; a Jiesuanfee of "2" is shown
                // as "2" followed by the per-transaction suffix.
                Feilv = jsonObject1.getString("Feilv")+"元";
                JieSuan = jsonObject1.getString("Jiesuanfee")+"元/笔";
                JieSuanShangXian = jsonObject1.getString("Jiesuansx")+"元/笔";

            } catch (JSONException e) {
                // If the reply is not JSON or a field is missing, parsing stops here and the
                // strings not yet set stay null.
                e.printStackTrace();
            }

            // A null text leaves the view empty, so a failed parse shows blank fees.
            mTvFeiLv.setText(Feilv);
            mTvJieSuan.setText(JieSuan);
            mTvJieSuanShangXian.setText(JieSuanShangXian);

            // Runs whether or not parsing succeeded, so the dialog closes once a reply has been
            // handled.
            stopProgressDialog();

        }

        @Override
        protected void onPreExecute() {
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_head_back:
                this.finish();
                break;
            case R.id.rl_scan_code:
                // Empty input is rejected first. Text that does not parse, such as "abc", falls
                // back to n = 0 and is then rejected by the same check as zero or negative
                // amounts.
                number = editText.getText().toString();
                if (number.equals("")) {
                    Common.normalToast(WeChat.this, "输入金额有误");
                    return;
                }
                double n;
                try {
                    n = Double.parseDouble(number);
                } catch (NumberFormatException e) {
                    n = 0;
                }
                // Example: "0.01" passes, while "0", "-5" and "abc" all show the same error toast.
                if (n <= 0) {
                    Common.normalToast(WeChat.this, "输入金额有误");
                    return;
                }
                //得到输入的钱的数据
                SharedPreferences spNumber = getSharedPreferences("wechat", 0);
                SharedPreferences.Editor editorNumber = spNumber.edit();
                // The typed text is saved, not the parsed double, so "1e2" passes the check as 100
                // but is stored as "1e2".
                editorNumber.putString("num", number);
                // commit writes synchronously, so the amount is persisted before the next screen
                // starts and reads it.
                editorNumber.commit();

                Intent intent = new Intent(WeChat.this, ScanWechat.class);
                startActivity(intent);
                // This flow closes the current screen; the QR flow below leaves it on the back
                // stack.
                finish();
                break;
            case R.id.rl_qr_code:
                // Same validation and the same "wechat"/"num" key as the scan flow, so whichever
                // flow ran last decides the stored amount.
                String num = editText.getText().toString();
                if (num.equals("")) {
                    Common.normalToast(WeChat.this, "输入金额有误");
                    return;
                }

                double n2;
                try {
                    n2 = Double.parseDouble(num);
                } catch (NumberFormatException e) {
                    n2 = 0;
                }
                if (n2 <= 0) {
                    Common.normalToast(WeChat.this, "输入金额有误");
                    return;
                }
                SharedPreferences spNumber2 = getSharedPreferences("wechat", 0);
                SharedPreferences.Editor editorNumber2 = spNumber2.edit();
                editorNumber2.putString("num", num);
                editorNumber2.commit();

                Intent intent2 = new Intent(WeChat.this, QrWechat.class);
                startActivity(intent2);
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
                    // Only a RESULT_OK reply is read; its extras carry the text under "result".
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");//显示二维码信息
                    Common.normalToast(WeChat.this, result);
                }
                break;
        }
    }


    /**
     * 开始加载框
     */
    public void startdialog() {
        // Reuses an open dialog instead of creating a second one.
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();
    }

    /**
     * 关闭进度框
     */
    private void stopProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes the next startdialog build a fresh dialog.
            dialog = null;
        }
    }

}
