/*
 * Loads a message list from the getMessage web service and opens the chosen message in NewsShow.
 * initView starts ProgressBarAsyncTask with a page size of 10 and an empty filter. onPreExecute
 * shows a progress dialog, doInBackground posts the request off the UI thread, and onPostExecute
 * dismisses the dialog, turns the JSON array into row maps and binds them with head, middle and
 * foot backgrounds. Each row map keeps the message id under c3; it is not displayed but is read
 * back by the item click listener and passed to NewsShow as the MessageID extra.
 */
package com.zenrimex.zhangguanzhifu.about;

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

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MainActivity;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;
import com.zenrimex.zhangguanzhifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsList extends Activity {
    // 消息列表
    static final String SERVICE_URL = "http://"+ config.domain+"/mclient/services.asmx/getMessage";

    // 弹框
    private MyProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_news_list);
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

        // 新闻列表
        ListView lvList=(ListView)findViewById(R.id.all_news_list);
        // Passed to execute in this order: params[0] becomes num and params[1] becomes _strWhere
        // in doInBackground.
        String num="10";
        String strWhere="";
        ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask(lvList);
        asyncTask.execute(num, strWhere);
    }
    // 开启进度加载弹框
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭进度加载弹框
    private void stopProgressDialog() {
        // The null check makes a second stop, or a stop before any start, do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }
    // 加载新闻列表
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private ListView listView;
        public ProgressBarAsyncTask(ListView lvList) {
            this.listView = lvList;

        }

        @Override
        protected String doInBackground(String... params) {
            //参数
            Map mapParam=new HashMap();
            //每页显示
            mapParam.put("num", params[0]);
            //查询条件*注意 and必须要输
            mapParam.put("_strWhere",params[1]);
            // Runs on the worker thread; the raw response goes unparsed to onPostExecute on the UI
            // thread.
            String  result= Common.submitPostData(mapParam,"utf-8", SERVICE_URL);

            return result;
        }



        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * The dialog is closed first, so it goes away even when the response cannot be parsed.
         */
        @Override
        protected void onPostExecute(String result) {
            // 关闭弹出框
            stopProgressDialog();
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A parse failure leaves jsonArray null, which counts as zero rows, so the list gets
            // an empty adapter.
            int jsonLen=jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < jsonLen; i++) {
                item = new HashMap<String, Object>();
                // An absent key makes getString throw and skips the later puts, yet the row is
                // still added; with M_ID absent, c3 is not in the map and a tap passes a null
                // MessageID, which NewsShow treats as unparsable.
                try {
                    item.put("c1", jsonArray.optJSONObject(i).getString("M_Title"));
                    item.put("c2", jsonArray.optJSONObject(i).getString("M_time"));
                    item.put("c3", jsonArray.optJSONObject(i).getString("M_ID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 添加到集合
                items.add(item);
            }

            // 数据绑定刷新数据
            // 新闻列表
            final SimpleAdapter adapter = new NewAdapter(NewsList.this, items,
                    R.layout.newslist_item, new String[] { "c1", "c2" }, new int[] {
                    R.id.trade_list_item_state,
                    R.id.trade_list_item_time });
            // Only c1 and c2 are shown, in the state and time views of newslist_item; c3 stays in
            // the map for the click listener.
            listView.setAdapter(adapter);
            // 添加点击事件
            listView.setOnItemClickListener(clickListener);
        }
        /**
         * A field of the task, so it exists from construction and is ready when onPostExecute
         * attaches it to the list.
         */
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击条目得到的对象
                Map<String,Object> map= (Map<String, Object>) parent.getItemAtPosition(position);
                // 得到消息的id
                String MessageID = (String) map.get("c3");
                Intent intent=new Intent(NewsList.this, NewsShow.class);
                intent.putExtra("MessageID", MessageID);
                startActivity(intent);
            }
        };
        /**
         * Overrides AsyncTask.onPreExecute, so it runs on the UI thread before doInBackground and
         * the dialog shows for the whole request.
         */
        protected void onPreExecute() {
            // 显示弹出框
            startProgressDialog();
        }
        /**
         * 自定义适配器
         *
         */
        class NewAdapter extends SimpleAdapter {
            /**
             * Row count taken once from data.size(); getView compares positions against it.
             */
            int count;
            // 设置listview背景
            private int[] bg = { R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector };

            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 获得View
                View view = super.getView(position, convertView, parent);
                // With three rows, position 0 gets the head drawable, 1 the middle and 2 the foot;
                // a single row gets btn_update_selector alone. Every position is assigned, so
                // recycled views carry no stale background.
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2 && position > 0 && position < count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }

                return view;

            }

        }
    }

    // 返回首页
    private class btnHistoryClickListener implements View.OnClickListener{
        public void onClick(View v) {
            // Starts MainActivity and finishes this list, so back from home does not return here.
            Intent intent=new Intent(NewsList.this, MainActivity.class);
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
