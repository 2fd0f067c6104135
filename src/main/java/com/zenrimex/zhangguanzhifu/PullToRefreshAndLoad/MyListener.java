/*
 * Answers pull-to-refresh and load-more gestures from a PullToRefreshLayout, and holds a task that
 * posts a record query to the getPayRecords service and binds the returned rows to a ListView.
 * Each gesture callback makes a Handler on the calling thread and, 5000 ms later, tells the layout
 * it finished with code 0, so the spinner shows for that delay whatever the task below is doing.
 * The inner ProgressBarAsyncTask runs the HTTP post off the UI thread in doInBackground. Its
 * onPostExecute turns the JSON array into row maps, which an adapter styles as head, middle and
 * foot rows.
 */
package com.zenrimex.zhangguanzhifu.PullToRefreshAndLoad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 下拉刷新
 */
public class MyListener extends Activity implements PullToRefreshLayout.OnRefreshListener{
    // 交易历史列表
    static final String SERVICE_URL = "http://"+ config.domain+"/mclient/services.asmx/getPayRecords";
    private ListView listView;
    /**
     * The Handler is bound to the looper of the thread calling onRefresh; its what-0 message
     * arrives after 5000 ms and only then is refreshFinish(0) called, so the layout stays in its
     * refreshing state for those five seconds. Each gesture makes its own Handler, so two quick
     * pulls give two finish calls.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Same five-second timer as onRefresh, but it ends the load-more state through
     * loadmoreFinish(0).
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 5000);
    }
    /**
     * execute takes two strings: params[0] goes out as M_ID and params[1] as _strWhere. The
     * response string is handed from the worker thread to onPostExecute on the UI thread, where
     * the list is filled.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Target list set by the constructor; onPostExecute replaces its adapter.
         */
        private ListView listView;
        public ProgressBarAsyncTask(ListView lvList) {
            this.listView = lvList;

        }
        @Override
        protected void onPreExecute() {

        }

        /**
         * num is fixed at 15 and start at 0, so every run asks for the same first slice of
         * records.
         */
        @Override
        protected String doInBackground(String... params) {
            // 参数
            Map mapParam=new HashMap();
            // 商户ID
            mapParam.put("M_ID", params[0]);
            // 每页显示
            mapParam.put("num", "15");
            // 查询条件*注意 and必须要输
            mapParam.put("_strWhere",params[1]);
            // 页数
            mapParam.put("start","0");
            String  result= Common.submitPostData(mapParam,"utf-8", SERVICE_URL);

            return result;
        }



        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            // A response that fails to parse as a JSON array is replaced by an empty array, so the
            // list is bound with zero rows instead of stopping here.
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArray = new JSONArray();
            }
            int jsonLen=jsonArray.length();
            for (int i = 0; i < jsonLen; i++) {
                item = new HashMap<String, Object>();
                // If a key is absent, getString throws and the later puts are skipped, so the row
                // keeps only the columns filled before that key; the partly filled map is still
                // added to items.
                try {
                    item.put("c1",jsonArray.optJSONObject(i).getString("M_tongdao"));
                    // Appends 元 to the amount text, e.g. 12.50 becomes 12.50元.
                    item.put( "c2",jsonArray.optJSONObject(i).getString("P_jine")+"元");
                    item.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
                    item.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    item.put("c5",jsonArray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 添加到集合
                items.add(item);
            }

            // 数据绑定刷新数据
            final SimpleAdapter adapter = new NewAdapter(MyListener.this, items,
                    R.layout.listview_item, new String[] { "c1", "c2", "c3",
                    "c4", "c5" }, new int[] { R.id.trade_list_item_cardnum,
                    R.id.trade_list_item_money, R.id.trade_list_item_date,
                    R.id.trade_list_item_state,
                    R.id.trade_list_item_time });
            // c1 to c5 map in order onto the five view ids of listview_item; setting a new adapter
            // replaces whatever rows the list showed before.
            listView.setAdapter(adapter);
        }

        /**
         * 自定义适配器
         *
         */
        class NewAdapter extends SimpleAdapter {
            /**
             * Row count taken once from data.size() in the constructor; getView compares positions
             * against it.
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
                // One row gets btn_update_selector; otherwise position 0 gets the head drawable,
                // the last the foot and the rest the middle. With two rows, positions 0 and 1 are
                // head and foot, and the count > 2 test keeps the middle branch out. Every
                // position gets a background on each call, so a recycled convertView never keeps a
                // stale one.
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

}
