/*
 * Shows a Baidu wallet QR code for a stored amount and lets the user ask whether it has been paid.
 * onCreate sets the title, shows the dialog, reads M_ID from the "login" preferences and the
 * amount from the "baidu" preferences, and posts both to the BaiduQRCode service. On iserror "0",
 * qrcodestr is rendered as a QR image, and the confirm button is then bound to a second task that
 * posts querystr to BaiduQuery. Each task dismisses the shared dialog before showing its result.
 */
package com.zenrimex.xingfubao.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrBaidu extends Activity {
    private ImageView imageView;
    private TextView textView;
    /**
     * Shared by both tasks; it is nulled on dismissal, so each later startProgressDialog call
     * creates a new dialog.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_baidu);
        setTitle();
        // The dialog stays up until the QR task reports success, a server error, or a parse
        // failure.
        startProgressDialog();
        String M_ID;
        final SharedPreferences preferences = getSharedPreferences("login",
                Activity.MODE_PRIVATE);
        M_ID = preferences.getString("M_ID", "");
        imageView = (ImageView) findViewById(R.id.img_qr_code);
        final SharedPreferences sharedPreferences = getSharedPreferences(
                "baidu", Activity.MODE_PRIVATE);
        // Amount displayed and sent as Amount; it is an empty string when "num" was never stored
        // in the "baidu" preferences.
        String Number = sharedPreferences.getString("num", "").toString();
        textView = (TextView) findViewById(R.id.tv_number);
        textView.setText(Number);

        ProgressBarAsyncTask task = new ProgressBarAsyncTask(imageView);
        // Index 0 is M_ID and index 1 is the amount; doInBackground reads them in that order.
        task.execute(M_ID, Number);

        findViewById(R.id.home_head_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.home_head_title);
        title.setText(R.string.baidu_pay);
    }

    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(QrBaidu.this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 获取二维码的异步线程执行
     *
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private ImageView imageView;

        public ProgressBarAsyncTask(ImageView imageView) {
            super();
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("Amount", params[1]);
            String testString = Common.submitPostData(param, "utf-8",
                    "http://" + config.domain + "/mclient/services.asmx/BaiduQRCode");
            return testString;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The body must be a JSON object with iserror. "0" means data contains qrcodestr
                // and querystr; any other value means errmsg is shown as a toast.
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                if (iserror.equals("0")) {
                    String data = jsonObject.getString("data");
                    // data is fetched as a string and parsed as a second JSON object.
                    JSONObject js = new JSONObject(data);
                    final String qrcodestr = js.getString("qrcodestr");
                    final String querystr = js.getString("querystr");
                    Bitmap bitmap = null;
                    try {
                        // Renders qrcodestr at 400 pixels. A WriterException leaves bitmap null,
                        // so the image view is cleared rather than showing a code.
                        bitmap = EncodingHandler.createQRCode(qrcodestr, 400);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(bitmap);
                    stopProgressDialog();
                    // Binding happens only after success, because the query needs this response's
                    // querystr; if the QR request failed, the button is never bound here.
                    findViewById(R.id.bt_pay_sure).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Each tap starts a new query task with a freshly read M_ID,
                                    // because a finished AsyncTask cannot be executed again.
                                    startProgressDialog();
                                    String M_ID;
                                    final SharedPreferences preferences = getSharedPreferences(
                                            "login", Activity.MODE_PRIVATE);
                                    M_ID = preferences.getString("M_ID", "");
                                    ProgressBarAsyncTask1 task = new ProgressBarAsyncTask1(
                                            textView);
                                    task.execute(M_ID, querystr);
                                }
                            });

                } else {
                    String errmsg = jsonObject.getString("errmsg");
                    stopProgressDialog();
                    Common.normalToast(QrBaidu.this, errmsg);
                }
            } catch (JSONException e) {
                // Invalid JSON or any missing field ends here with the dialog dismissed and a
                // network error toast.
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrBaidu.this, "网络异常，请稍后重试");
            }
        }
    }

    /**
     * 查询支付是否成功回应给空间的异步线程
     *
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private TextView textView;

        public ProgressBarAsyncTask1(TextView textView) {
            super();
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("querystr", params[1]);
            String testString = Common.submitPostData(param, "utf-8",
                    "http://" + config.domain + "/mclient/services.asmx/BaiduQuery");
            return testString;

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                // errmsg is required even on success; without it, the catch branch shows the
                // network error toast instead of the paid message.
                String errmsg = jsonObject.getString("errmsg");
                stopProgressDialog();
                if (iserror.equals("0")) {
                    // iserror "0" from BaiduQuery is reported as the order having been paid.
                    Common.normalToast(QrBaidu.this, "订单已支付");
                } else {
                    Common.normalToast(QrBaidu.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrBaidu.this, "网络异常，请稍后重试");
            }

        }
    }

    /**
     * Dismisses and clears the dialog reference; it is a no-op when no dialog is open.
     */
    private void stopProgressDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
