/*
 * Shows one message fetched from the getMessage service by the MessageID extra that NewsList puts
 * into the starting intent. initView parses the id as a long and builds the filter " and
 * M_ID=<id>"; a null or non-numeric id stops setup before any request, leaving the text views as
 * the layout defines them. Otherwise ProgressBarAsyncTask shows the progress dialog and posts
 * num=1 with the filter off the UI thread. Back on the UI thread it reads title, time and content
 * from the first array element and writes them to the three text views.
 */
package com.zenrimex.zhangguanzhifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MainActivity;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;
import com.zenrimex.zhangguanzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsShow extends Activity {
    // 消息内容
    static final String SERVICE_URL = "http://"+ config.domain+"/mclient/services.asmx/getMessage";
    // 新闻
    String MessageID;
    // 标题
    String M_Title;
    // 新闻显示时间
    String M_time;
    // 弹框
    private MyProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_news_show);
        initView();
    }
    private void initView() {
        TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
        tvTitle.setText(this.getString(R.string.title_activity_news_list));
        Button btnHistory = (Button)findViewById(R.id.home_head_home);
        // 添加监听
        btnHistory.setOnClickListener(new btnHistoryClickListener());


        Button btnBack = (Button)findViewById(R.id.home_head_back);
        // 添加监听
        btnBack.setOnClickListener(new btnBackClickListener());
        // 得到传递过来的参数
        Intent intent=getIntent();
        // 消息的主键
        MessageID=intent.getStringExtra("MessageID");
        // 根据消息的主键请求数据
        // 题目
        TextView tvNewsTitle=(TextView)findViewById(R.id.news_txt_title);
        // 时间
        TextView tvNewsTime=(TextView)findViewById(R.id.news_txt_time);
        // 内容
        TextView tvNewsContent=(TextView)findViewById(R.id.news_txt_content);
        // 请求数据
        String num="1";
        // Parsing to long before building strWhere means only an optional minus and digits reach
        // the query text: " 42 " trims to 42 and gives " and M_ID=42", while a null id becomes ""
        // and fails parsing, so no task is started.
        long messageId;
        try {
            messageId = Long.parseLong(MessageID == null ? "" : MessageID.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        String strWhere=" and M_ID="+messageId;
        ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask(tvNewsTitle,tvNewsTime,tvNewsContent);
        // execute has to be called on the UI thread; initView runs from onCreate, which satisfies
        // this.
        asyncTask.execute(num, strWhere);
    }
    // 开启进度加载弹框
    public void startProgressDialog() {
        // Creates the dialog only when none exists; stopProgressDialog nulls the field so the next
        // start builds a fresh one.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭进度加载弹框
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }
    // 加载新闻内容
    public class ProgressBarAsyncTask extends AsyncTask<String, Void,String> {
        // 题目
        private TextView tvNewsTitle;
        // 时间
        private TextView tvNewsTime;
        // 内容
        private TextView tvNewsContent;
        public ProgressBarAsyncTask(TextView tvNewsTitle,TextView tvNewsTime,TextView tvNewsContent) {
            this.tvNewsTitle = tvNewsTitle;
            this.tvNewsTime= tvNewsTime;
            this.tvNewsContent= tvNewsContent;

        }

        @Override
        protected String doInBackground(String... params) {
            //参数
            Map mapParam=new HashMap();
            //每页显示
            mapParam.put("num", params[0]);
            //查询条件*注意 and必须要输
            mapParam.put("_strWhere",params[1]);
            String  result= Common.submitPostData(mapParam,"utf-8", SERVICE_URL);

            return result;
        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // 关闭弹出框
            stopProgressDialog();
            // 内容
            String M_Content= null;
            // json解析
            JSONArray jsonArray = null;
            // On a parse failure jsonArray stays null, the block below is skipped and the fields
            // keep their earlier values.
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // json解析 得到标题
            try {
                // Only the first element is read. The keys are read in order, so with M_content
                // absent the title and time are set but M_Content stays null.
                if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
                M_Title= jsonArray.optJSONObject(0).getString("M_Title").toString();
                // 得到时间
                M_time=jsonArray.optJSONObject(0).getString("M_time").toString();
                // 得到内容
                M_Content=jsonArray.optJSONObject(0).getString("M_content").toString();
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            // 刷新
            tvNewsTitle.setText(M_Title);
            tvNewsTime.setText(M_time);
            tvNewsContent.setText(M_Content);

        }

        /**
         * Overrides AsyncTask.onPreExecute, so the dialog shows on the UI thread before the
         * request starts.
         */
        protected void onPreExecute() {
            // 显示弹出框
            startProgressDialog();
        }

    }

    // 返回首页
    private class btnHistoryClickListener implements View.OnClickListener{
        public void onClick(View v) {
            // Starts MainActivity and finishes this screen, so back from home does not return
            // here.
            Intent intent=new Intent(NewsShow.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // 返回
    private class btnBackClickListener implements View.OnClickListener{
        public void onClick(View v) {
            finish();
        }
    }
}
