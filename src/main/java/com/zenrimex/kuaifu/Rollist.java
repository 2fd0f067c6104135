/*
 * Lists the member's transfer records from the getTranslog service, filtered by a two-entry
 * spinner: position 0 sends a clause for type 0 or 3, the other a clause for type 1. Selecting an
 * entry loads the first 30 records and installs pull listeners bound to that filter: pulling down
 * reloads 30, pulling up asks for 100 more from the offset in field i. The three tasks post the
 * same four fields and build amount, date and time rows from a JSON array; GetTranslog replaces or
 * clears the list, GetTranslog1 replaces it, GetTranslog2 appends to it.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.kuaifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Rollist extends Activity {
    /**
     * One endpoint for all three tasks; the filter clause, page size and start offset travel as
     * POST fields.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getTranslog";
    private ArrayAdapter<String> adapter;
    private Spinner mySpinner;
    private List<String> list = new ArrayList<String>();
    private String back;
    /**
     * Offset for the next load-more: set to 30 after a selection or refresh, raised by 100 when
     * load-more is sent, and lowered by 100 by GetTranslog2 if its reply is not a JSON array.
     * Example: 30, then 130 after one load-more, then 230.
     */
    private int i = 30 ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rollist);
        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Empty when no member id is stored; final so the listeners below can send it.
        final String M_ID = prefs.getString("M_ID", "");



        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();// 需要返回的页面


            }
        });

        // 数据
        list.add("\u8f6c\u5165");
        list.add("\u8f6c\u51fa");

        // 适配器
        mySpinner =  (Spinner)findViewById(R.id.spiner_roll);

        // onItemSelected picks the filter by position alone, so the order of the two entries added
        // above must match its branches. One platform layout shows the closed spinner and another
        // its drop-down rows.
        adapter = new ArrayAdapter<String>(Rollist.this,
                android.R.layout.browser_link_context_header, list);
        //设置样式
        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        //加载适配器
        mySpinner.setAdapter(adapter);

         final TextView money = ( TextView)findViewById(R.id.trade_list_item_money);
         final TextView date = (TextView)findViewById(R.id.trade_list_item_date);
         final TextView time = (TextView)findViewById(R.id.trade_list_item_time);

        // 添加事件Spinner事件监听
        mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            // Android reports the initial selection of position 0 once the spinner is laid out, so
            // this also performs the screen's first load; onCreate sends no request itself.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id)  {
                // Changing the filter restarts paging at 30, matching the first page requested
                // below.
                i = 30 ;
                if(position == 0){
                    final Rollist.GetTranslog task = new Rollist.GetTranslog(money, date,time);
                    // Arguments map to M_ID, Top (page size), strWhere (filter clause sent as
                    // text) and start (offset): the first 30 rows from offset 0.
                    task.execute(M_ID,"30","and (type='0' or type = '3')","0");



                    // The listener is replaced on every selection, so refresh and load-more always
                    // use the filter chosen last.
                    final  PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                    pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                            // 下拉刷新操作
                            Rollist.GetTranslog1 task = new Rollist.GetTranslog1(money, date,time);
                            task.execute(M_ID,"30","and (type='0' or type = '3')","0");

                            // Reset because a refresh leaves only the first 30 rows in the list.
                            i = 30 ;

                        }

                        @Override
                        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                            // 加载操作

                          String se =  String.valueOf(i);


                            Rollist.GetTranslog2 task = new Rollist.GetTranslog2(money, date,time);
                            // Asks for up to 100 rows from the current offset; with i = 30 the
                            // rows start right after the first page.
                            task.execute(M_ID,"100","and (type='0' or type = '3')",se);

                            // Raised as soon as the request is sent, before its reply;
                            // GetTranslog2 lowers it again on a malformed reply so the same offset
                            // is requested next time.
                            i = i + 100 ;
                        }
                    });




                }else {
                    final Rollist.GetTranslog task = new Rollist.GetTranslog(money, date,time);
                    // Same sequence as the first branch, with the type 1 clause in all three
                    // requests.
                    task.execute(M_ID,"30","and type='1'","0");

                    final  PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                    pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                            // 下拉刷新操作
                            Rollist.GetTranslog1 task = new Rollist.GetTranslog1(money, date,time);
                            task.execute(M_ID,"30","and type='1'","0");


                            i = 30;
                        }

                        @Override
                        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                            // 加载操作

                            String se =  String.valueOf(i);


                            Rollist.GetTranslog2 task = new Rollist.GetTranslog2(money, date,time);
                            task.execute(M_ID,"100","and type='1'",se);

                            i = i + 100 ;
                        }
                    });




                }
                // Keeps the spinner visible after either branch.
                arg0.setVisibility(View.VISIBLE);


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                arg0.setVisibility(View.VISIBLE);
            }
        });






    }


   //第一次加载每次30个

    public class GetTranslog extends AsyncTask<String, Integer, String> {

        /**
         * Resolved in the field initializer, i.e. when the task object is created, so a task must
         * be built after setContentView; all three task classes look up the same ListView.
         */
        private ListView listView = (ListView) findViewById(R.id.all_news_list);
        private TextView money;
        private TextView data;
        private TextView time;


        public GetTranslog(TextView money , TextView data , TextView time ){

            this.money = money;
            this.data = data;
            this.time = time;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // 设置访问参数
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("M_ID", params[0]);
            // Page size and offset go out as strings, e.g. "30" and "0" for the first page.
            paramsMap.put("Top", params[1]);
            paramsMap.put("strWhere",params[2]);
            paramsMap.put("start",params[3]);

            // 请求地址
            String recv = Common.submitPostData(paramsMap, "utf-8", SERVICE_URL);
            return recv;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {

            List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();

            JSONArray jsonArray = null;
            try {
                // A reply that is not a JSON array clears the list, so after a filter change no
                // rows from the previous filter remain.
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                listView.setAdapter(null);
                return;
            }
            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {//遍历JSONArray
                Map<String, Object> item = new HashMap<String, Object>();
                try {
                    // addtime is split on a space: a value holding a date and a time separated by
                    // one space yields the date in c2 and the time in c3.
                    String add = jsonArray.optJSONObject(i).getString("addtime");

                    String[] toArr = add.split(" ");
                    String amount = jsonArray.optJSONObject(i).getString("amount");

                    // The amount is shown without its sign and as a float: "-12.5" becomes "12.5"
                    // and "100" becomes "100.0", followed by a fixed unit suffix.
                    float b=   Float.parseFloat(amount);
                    float a = Math.abs(b);
                    amount = String.valueOf(a);


                    // Keys c1 to c3 are the from-keys the adapter binds to the three row
                    // TextViews.
                    item.put("c1",amount+"\u5143");            //第一列
                    item.put("c2",toArr[0]);                 //第二列
                    item.put("c3",toArr[1]);                 //第三列

                } catch (JSONException e) {
                    // A record missing addtime or amount is still added below, as a row holding
                    // only the keys set before the failure.
                    e.printStackTrace();
                }
                mData.add(item);
            }


            // A fresh adapter per reply, so the list shows only this page.
            Rollist.GetTranslog.NewAdapter adapter = new Rollist.GetTranslog.NewAdapter(Rollist.this, mData, R.layout.rollist_item,


                    new String[] { "c1", "c2", "c3" },
                    new int[] {R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time} );
            listView.setAdapter(adapter);

        }

        /**
         * Chooses row backgrounds by position within count rows, count being fixed at
         * construction. One row gets the single-row drawable; otherwise row 0 gets the head
         * drawable, the last row the foot drawable and rows between the middle drawable. Example:
         * count 3 gives head, middle, foot; count 2 gives head, foot.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
            int count;
            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {

                super(context, data, resource, from, to);
                count = data.size();
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The super call binds c1 to c3 into the row; the background is set on every call
                // because a recycled view still carries the background of the row it last showed.
                View view = super.getView(position, convertView, parent);

                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2 && position > 0 && position < count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);

                    if (position == count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }

                }


                return view;
            }
        }




    }
  //下拉刷新 每次刷新30个
    public class GetTranslog1 extends AsyncTask<String, Integer, String> {

        /**
         * Same ListView as the other tasks; the pull layout is looked up again when the reply
         * arrives.
         */
        private ListView listView = (ListView) findViewById(R.id.all_news_list);
        private TextView money;
        private TextView data;
        private TextView time;


        public GetTranslog1(TextView money , TextView data , TextView time ){

            this.money = money;
            this.data = data;
            this.time = time;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // 设置访问参数
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("M_ID", params[0]);
            paramsMap.put("Top", params[1]);
            paramsMap.put("strWhere",params[2]);
            paramsMap.put("start",params[3]);

            // 请求地址
            String recv = Common.submitPostData(paramsMap, "utf-8", SERVICE_URL);
            return recv;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {


            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

            // Ends the pull-down indicator before parsing, so it stops even when the reply cannot
            // be parsed.
            pullToRefreshLayout.refreshFinish(0);


            List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike GetTranslog, a bad reply keeps the rows already shown.
                return;
            }
            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {//遍历JSONArray
                Map<String, Object> item = new HashMap<String, Object>();
                try {
                    String add = jsonArray.optJSONObject(i).getString("addtime");

                    String[] toArr = add.split(" ");
                    String amount = jsonArray.optJSONObject(i).getString("amount");

                    float b=   Float.parseFloat(amount);
                    float a = Math.abs(b);
                    amount = String.valueOf(a);

                    item.put("c1",amount+"\u5143");            //第一列
                    item.put("c2",toArr[0]);                 //第二列
                    item.put("c3",toArr[1]);                 //第三列

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mData.add(item);
            }


            // The first page replaces the whole list, including rows added by load-more, which is
            // why the refresh listener resets i to 30.
            Rollist.GetTranslog1.NewAdapter adapter = new Rollist.GetTranslog1.NewAdapter(Rollist.this, mData, R.layout.rollist_item,


                    new String[] { "c1", "c2", "c3" },
                    new int[] {R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time} );
            listView.setAdapter(adapter);

        }

        /**
         * Same positional background rules as GetTranslog.NewAdapter.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
            int count;
            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {

                super(context, data, resource, from, to);
                count = data.size();
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2 && position > 0 && position < count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);

                    if (position == count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }

                }


                return view;
            }
        }




    }
  //上拉加载更多 每次加载100个
    public class GetTranslog2 extends AsyncTask<String, Integer, String> {

        private ListView listView = (ListView) findViewById(R.id.all_news_list);
        private TextView money;
        private TextView data;
        private TextView time;


        public GetTranslog2(TextView money , TextView data , TextView time ){

            this.money = money;
            this.data = data;
            this.time = time;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // 设置访问参数
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("M_ID", params[0]);
            paramsMap.put("Top", params[1]);
            paramsMap.put("strWhere",params[2]);
            paramsMap.put("start",params[3]);

            // 请求地址
            String recv = Common.submitPostData(paramsMap, "utf-8", SERVICE_URL);
            return recv;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {


            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

            // Ends the pull-up indicator before parsing, whatever the reply.
            pullToRefreshLayout.loadmoreFinish(0);


            List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // Here i is the activity's offset field, since the loop index is not yet declared;
                // subtracting 100 cancels the raise made when the request was sent, e.g. 130 back
                // to 30.
                i = i - 100;
                return;
            }
            int length = jsonArray.length();

            // Inside the loop i is the local index, hiding the offset field.
            for (int i = 0; i < length; i++) {//遍历JSONArray
                Map<String, Object> item = new HashMap<String, Object>();
                try {
                    String add = jsonArray.optJSONObject(i).getString("addtime");

                    String[] toArr = add.split(" ");
                    String amount = jsonArray.optJSONObject(i).getString("amount");

                    float b=   Float.parseFloat(amount);
                    float a = Math.abs(b);
                    amount = String.valueOf(a);





                    item.put("c1",amount+"\u5143");            //第一列
                    item.put("c2",toArr[0]);                 //第二列
                    item.put("c3",toArr[1]);                 //第三列

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mData.add(item);
            }


            // Existing rows are inserted at indices 0 to n-1 ahead of the new ones, keeping their
            // order: 30 old and 100 new give old rows at 0 to 29 and new at 30 to 129. The cast
            // relies on the current adapter's items being the row maps a SimpleAdapter was built
            // from.
            ListAdapter old = listView.getAdapter();
            // old is null when no adapter is set, e.g. after GetTranslog cleared the list; then
            // only the new rows are shown.
            for (int k = 0; old != null && k < old.getCount(); k++) {
                mData.add(k, (Map<String, Object>) old.getItem(k));
            }

            // The new adapter recomputes count, so the former last row takes the middle background
            // and the foot moves to the new last row.
            NewAdapter adapter = new NewAdapter(Rollist.this, mData, R.layout.rollist_item,


                    new String[] { "c1", "c2", "c3" },
                    new int[] {R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time} );
            listView.setAdapter(adapter);

        }

        /**
         * Same positional background rules as the other two adapters.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
            int count;
            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {

                super(context, data, resource, from, to);
                count = data.size();
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2 && position > 0 && position < count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);

                    if (position == count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }

                }


                return view;
            }
        }




    }








}
