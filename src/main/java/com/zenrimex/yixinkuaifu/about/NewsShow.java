/*
 * Shows one message in full. It reads the MessageID extra, asks the service for that message, and
 * fills the title, time and content views. initView checks the ID and starts ProgressBarAsyncTask.
 * The task shows the shared progress dialog, posts the request in the background, closes the
 * dialog, and writes the first element of the JSON array reply into the three TextViews passed to
 * its constructor.
 */
package com.zenrimex.yixinkuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MainActivity;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 文件名：NewsShow.java
 */
public class NewsShow extends Activity {
    static final String SERVICE_URL = "http://" + config.domain  + "/mclient/services.asmx/getMessage";
    // 定义进度条提示框。
    private MyProgressDialog progressDialog = null;
    /**
     * The title and time of the last parsed message are held on the activity and stay null until a
     * reply is read.
     */
    String M_Title;
    String MessageID;
    String M_time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //应用--添加
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_news_show);
        initView();
    }
    /**
     * 初始化View
     */
    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_news_list));
        Button btnHistory = (Button) findViewById(R.id.home_head_home);
        btnHistory.setOnClickListener(new btnHistoryClickListener());
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        Intent intent = getIntent();
        MessageID = intent.getStringExtra("MessageID");
        TextView tvNewsTitle = (TextView)findViewById(R.id.news_txt_title);
        TextView tvNewsTime = (TextView)findViewById(R.id.news_txt_time);
        TextView tvNewsContent = (TextView)findViewById(R.id.news_txt_content);
        // num 1 asks the service for a single record.
        String num = "1",_strWhere;
        // Parsing the ID as a long puts only a number into the where clause; for example, "42"
        // becomes " and M_ID=42". A missing extra or a non-numeric one throws
        // NumberFormatException, since Long.parseLong also throws it for null. initView then
        // returns without starting the task, so no dialog appears and the views keep their layout
        // text.
        try {
            _strWhere = " and M_ID=" + Long.parseLong(MessageID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(tvNewsTitle,tvNewsTime,tvNewsContent);
        asyncTask.execute(new String[] { num,_strWhere });
    }

    /**
     * Reuses an existing dialog; a new one is built only when the field is null.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(NewsShow.this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * Nulls the field after dismissing so the next start creates a new dialog; it is harmless when
     * no dialog exists.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    public class ProgressBarAsyncTask extends AsyncTask<String, Void, String> {
        private TextView tvNewsTitle;
        private TextView tvNewsTime;
        private TextView tvNewsContent;

        public ProgressBarAsyncTask(TextView tvNewsTitle,TextView tvNewsTime,TextView tvNewsContent){
            this.tvNewsTitle = tvNewsTitle;
            this.tvNewsTime = tvNewsTime;
            this.tvNewsContent = tvNewsContent;
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }


        @Override
        protected String doInBackground(String... params) {// 运行在工作线程之上，是运行在子线程中的 一般编写异步操作的代码
            String result;
            Map<String, String> param = new HashMap<String, String>();
            param.put("num", params[0]);
            param.put("_strWhere", params[1]);
            result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Returns without touching the views if the reply is not a JSON array or its first element
         * is not an object. Only element 0 is used even if the service returns more.
         */
        @Override
        protected void onPostExecute(String result) {
            // 关闭对话框
            stopProgressDialog();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null || jsonArray.optJSONObject(0) == null) {
                return;
            }
            String M_Content = null;
            // The keys are read in order, and a failure skips the rest: M_Title and M_time keep
            // their previous values and M_Content stays null.
            try {
                M_Title = jsonArray.optJSONObject(0).getString("M_Title").toString();
                M_time = jsonArray.optJSONObject(0).getString("M_time").toString();
                M_Content = jsonArray.optJSONObject(0).getString("M_content").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //改变原有的控件的展示方式
            tvNewsTitle.setText(M_Title);
            // The views are set outside the try, so whatever was read before a failure is still
            // shown.
            tvNewsTime.setText(M_time);
            tvNewsContent.setText(M_Content);
        }

    }

    /**
     * @Description:返回首页
     */
    private class btnHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewsShow.this, MainActivity.class);
            startActivity(intent);
            NewsShow.this.finish();
        }
    }

    /**
     * @Description:返回上一页
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes this screen and returns to the caller, usually the message list.
            NewsShow.this.finish();
        }
    }

}
