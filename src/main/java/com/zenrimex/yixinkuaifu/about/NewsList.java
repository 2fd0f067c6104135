/*
 * Loads message titles and times from a web service into a list; tapping a row opens NewsShow for
 * that message. initView starts ProgressBarAsyncTask. onPreExecute shows a progress dialog,
 * doInBackground posts the request, and onPostExecute closes the dialog, turns the JSON array
 * reply into row maps, binds them with NewAdapter and installs the row click listener. The dialog
 * field is shared by the activity's start and stop methods and the task.
 */
package com.zenrimex.yixinkuaifu.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MainActivity;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 文件名：NewsList.java
 */
public class NewsList extends Activity {
    /**
     * Endpoint for the message list. NewsShow builds the same path and narrows it to one message
     * through _strWhere.
     */
    static final String SERVICE_URL = "http://" + config.domain  + "/mclient/services.asmx/getMessage";
    // 定义进度条提示框。
    private MyProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //应用--添加
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_news_list);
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

        ListView lvList = (ListView)findViewById(R.id.all_news_list);

        // Requests up to 10 messages with an empty extra filter. The array order, num then
        // _strWhere, must match params[0] and params[1] in doInBackground.
        String num = "10",_strWhere = "";
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(lvList);
        asyncTask.execute(new String[] { num,_strWhere });
    }

    /**
     * Builds the dialog only when none exists, so repeated calls reuse and re-show the same one.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(NewsList.this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * Nulls the field after dismissing so the next start builds a fresh dialog; with no dialog it
     * does nothing.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask(ListView lvList){
            this.listView = lvList;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts, so the dialog is up before the
            // request goes out.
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
        protected void onProgressUpdate(Integer... values) {
        }
        /**
         * Picks row backgrounds by position. With count 1 the row gets the single-row selector.
         * Otherwise row 0 gets head, the last row gets foot, and rows between get middle when
         * count > 2; for example, 3 rows give head, middle, foot. count is frozen when the adapter
         * is built.
         */
        class NewAdapter extends SimpleAdapter {
            int count;
            private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0) {
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    }
                    if (count>2 && (position > 0 && position < count - 1)) {
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }
                }
                return view;
            }
        }

        /**
         * The dialog is closed first so it goes away even when the reply is unusable and the
         * method returns early.
         */
        @Override
        protected void onPostExecute(String result) {
            // 关闭对话框
            stopProgressDialog();
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                return;
            }
            int count = jsonArray.length();
            // A missing key throws inside the try and is caught, so that row is still added with
            // only the keys read before the failure.
            for (int i = 0; i < count; i++) {
                map = new HashMap<String, Object>();
                try {
                    map.put("c1", jsonArray.optJSONObject(i).getString("M_Title"));
                    map.put("c2", jsonArray.optJSONObject(i).getString("M_time"));
                    // c3 holds the message ID. It is bound to no view but stays in the row map so
                    // the click listener can read it.
                    map.put("c3", jsonArray.optJSONObject(i).getString("M_ID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                items.add(map);
            }
            // Only c1 (title) and c2 (time) are displayed, mapped by index to the state and time
            // views of newslist_item.
            NewAdapter adapter = new NewAdapter(NewsList.this, items,
                    R.layout.newslist_item, new String[] { "c1", "c2" },
                    new int[] { R.id.trade_list_item_state,
                            R.id.trade_list_item_time });
            listView.setAdapter(adapter);
            // The listener is attached only after rows are bound, so no click can reach it before
            // data arrives.
            listView.setOnItemClickListener(clickListener);
        }

        /**
         * Initialised when the task is constructed. getItemAtPosition returns the row map
         * SimpleAdapter was given, so c3 is read from it and handed to NewsShow as the MessageID
         * extra. A row whose M_ID failed to read passes null.
         */
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                String MessageID = (String)((Map<String,Object>)parent.getItemAtPosition(position)).get("c3");
                Intent intent = new Intent(NewsList.this,NewsShow.class);
                intent.putExtra("MessageID",MessageID);
                startActivity(intent);
            }
        };

    }

    /**
     * @Description:返回首页
     */
    private class btnHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens MainActivity and finishes the list so it is not left under the home screen.
            Intent intent = new Intent(NewsList.this, MainActivity.class);
            startActivity(intent);
            NewsList.this.finish();
        }
    }

    /**
     * @Description:返回上一页
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NewsList.this.finish();
        }
    }

}
