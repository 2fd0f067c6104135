/*
 * Handles PullToRefreshLayout's refresh and load-more callbacks by posting a delayed message that
 * tells the layout, five seconds later, that the operation has finished. Separately, the inner
 * ProgressBarAsyncTask posts an ID and a where-clause to the getPayRecords service off the main
 * thread. It turns the returned JSON array into one map per row and installs an adapter on the
 * list it was given. The adapter picks each row's background by its place in the list: a single
 * row gets one background, and otherwise first, middle and last rows get head, middle and foot
 * backgrounds.
 */
package com.zenrimex.sidikeji.PullToRefreshAndLoad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上拉加载、下拉刷新的监听
 */
public class MyListener extends Activity implements PullToRefreshLayout.OnRefreshListener {


    /**
     * Built once when the class loads, from config.domain; every task run posts to this endpoint.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";

    private ListView listView;

    /**
     * The Handler is bound to the looper of the thread that calls this, so refreshFinish runs on
     * that same thread 5000 ms later; the 0 is the result code handed to the layout.
     */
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
     * Same pattern as onRefresh, but ends the load-more state through loadmoreFinish(0) after 5000
     * ms.
     */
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
     * Expects execute(mId, whereClause): indexes 0 and 1 of the arguments are read directly, so
     * fewer than two arguments fail in doInBackground.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask(ListView lvList) {

            listView = lvList;

        }

        @Override
        protected String doInBackground(String... value) {
            // Page size is fixed at 15 rows from offset 0, so each run asks for the first page
            // only.
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", value[0]);
            param.put("num", "15");
            param.put("_strWhere", value[1]);
            param.put("start", "0");
            // Runs on a background thread; the returned string is handed to onPostExecute on the
            // UI thread.
            String result = Common.submitPostData(param, "utf-8",SERVICE_URL);
            return result;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String _result) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            // A response that is not a JSON array leaves jsonArray null, and the method returns
            // before touching the list view, so the previous adapter stays in place.
            try {
                jsonArray = new JSONArray(_result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                return;
            }
            int ptest = jsonArray.length();
            String S1;
            for (int i = 0; i < ptest; i++) {
                map = new HashMap<String, Object>();
                // Keys are read in order, so a missing key stops the rest and the row is still
                // added with only the keys read so far; for example, a row lacking M_time keeps
                // only c1 and c2.
                try {
                    S1 = jsonArray.optJSONObject(i).getString("M_tongdao");
                    map.put("c1", S1);
                    S1 = jsonArray.optJSONObject(i).getString("P_jine");
                    // The amount is shown with 元 appended, so 12.50 becomes 12.50元.
                    S1 = S1 + "元";
                    map.put("c2", S1);
                    S1 = jsonArray.optJSONObject(i).getString("M_time");
                    map.put("c3", S1);
                    S1 = jsonArray.optJSONObject(i).getString("S_ID");
                    map.put("c4", S1);
                    S1 = jsonArray.optJSONObject(i).getString("M_time2");
                    map.put("c5", S1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(map);
            }

            // Keys c1 to c5 map by position to the five item views, so c1 fills the card-number
            // view and c5 the time view.
            NewAdapter adapter = new NewAdapter(MyListener.this, list,
                    R.layout.listview_item, new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
                            R.id.trade_list_item_date,
                            R.id.trade_list_item_state,
                            R.id.trade_list_item_time});
            listView.setAdapter(adapter);

        }

        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                // The row count is captured once at construction, and the background choice in
                // getView relies on it matching the data list.
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // With 1 row the update selector is used; with 3 rows, position 0 gets head, 1
                // gets middle and 2 gets foot; with 2 rows there is no middle, so the positions
                // get head and then foot.
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2) {
                        if (position > 0 && position < count - 1)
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
