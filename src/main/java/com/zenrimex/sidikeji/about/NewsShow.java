/*
 * Shows one message from the getMessage service: its title, time and content. initView reads the
 * MessageID extra sent by NewsList, turns it into an M_ID where-clause and starts a task that
 * requests one row with it. The task shows a loading dialog and posts in the background. Back on
 * the UI thread, it dismisses the dialog and writes the first object of the returned JSON array
 * into the three text views. If the ID does not parse as a number, no request is made and the
 * views keep their layout text.
 */
package com.zenrimex.sidikeji.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MainActivity;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;
import com.zenrimex.sidikeji.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsShow extends Activity {

    String MessageID;

    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getMessage";

    String M_Title;
    String M_time;

    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_news_show);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        // The header reuses the news list title string.
        tvTitle.setText(getString(R.string.title_activity_news_list));
        Button btnHistory = (Button) findViewById(R.id.home_head_home);
        btnHistory.setOnClickListener(new btnHistoryClickListener());
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        MessageID = getIntent().getStringExtra("MessageID");
        TextView tvNewsTitle = (TextView) findViewById(R.id.news_txt_title);
        TextView tvNewsTime = (TextView) findViewById(R.id.news_txt_time);
        TextView tvNewsContent = (TextView) findViewById(R.id.news_txt_content);
        String num = "1";
        String _strWhere;
        // Parsing to long means only a number, reprinted in decimal, enters the clause: MessageID
        // 42 gives " and M_ID=42" and 007 gives " and M_ID=7". A null or non-numeric extra throws
        // NumberFormatException, and the method returns before any request.
        try {
            _strWhere = " and M_ID=" + Long.parseLong(MessageID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        ProgressBarAsyncTask asynctask = new ProgressBarAsyncTask(tvNewsTitle, tvNewsTime, tvNewsContent);
        asynctask.execute(num, _strWhere);

    }

    /**
     * 弹出加载提示*
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");

        }
        progressDialog.show();
    }

    /**
     * 取消加载提示*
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

        public ProgressBarAsyncTask(TextView tvNewsTitle, TextView tvNewsTime, TextView tvNewsContent) {

            this.tvNewsTitle = tvNewsTitle;
            this.tvNewsTime = tvNewsTime;
            this.tvNewsContent = tvNewsContent;

        }

        @Override
        protected String doInBackground(String... value) {
            Map<String, String> param = new HashMap<String, String>();
            // value[0] is the row count, 1 here, and value[1] is the where-clause built in
            // initView.
            param.put("num", value[0]);
            param.put("_strWhere", value[1]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Void... progresses) {

        }

        @Override
        protected void onPostExecute(String _result) {

            // Dismissed before parsing, so the dialog closes on every outcome, including an early
            // return.
            stopProgressDialog();

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(_result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns when the response is not a JSON array or is empty, since optJSONObject(0)
            // yields null for an empty array or a non-object first element.
            if (jsonArray == null || jsonArray.optJSONObject(0) == null) {
                return;
            }

            String M_Content = null;

            // Fields are read in order, and a missing one skips the rest; for example, a missing
            // M_content still shows the title and time and passes null as the content.
            try {
                M_Title = jsonArray.optJSONObject(0).getString("M_Title").toString();
                M_time = jsonArray.optJSONObject(0).getString("M_time").toString();
                M_Content = jsonArray.optJSONObject(0).getString("M_content").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            tvNewsTitle.setText(M_Title);
            tvNewsTime.setText(M_time);
            tvNewsContent.setText(M_Content);


        }
    }


    /**
     * 回到主页*
     */
    private class btnHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewsShow.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    ;

    /**
     * 回退*
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NewsShow.this.finish();
        }

    }

}
