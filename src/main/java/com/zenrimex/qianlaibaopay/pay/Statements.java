/*
 * Shows the logged-in merchant's account entries as a paged list, with each row giving entry type,
 * amount, balance, date and time. onCreate reads the merchant ID from the "login" preferences and
 * runs GetTranslog for the first ten entries. A pull-down refresh clears the shared items list and
 * asks again from offset 0, while a pull-up asks for the next ten by raising the shared offset i.
 * GetTranslog posts the query on a worker thread, then on the UI thread parses the JSON array,
 * appends one map per entry to items and rebuilds NewAdapter so row backgrounds match the new list
 * size. The shared field flag tells onPostExecute which pull gesture to finish.
 */
package com.zenrimex.qianlaibaopay.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Statements extends Activity {
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
     * show after a stop builds a fresh dialog.
     */
    private MyProgressDialog progressDialog = null;
    /**
     * Endpoint that every task posts its query to; the host comes from config.domain.
     */
    static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/mdaybook";
    private ListView listView;
    /**
     * Rows shown by the list; GetTranslog appends to it, refresh clears it, and the adapter made
     * in initAdapter reads it directly.
     */
    private List<Map<String, Object>> items=new ArrayList<Map<String, Object>>();
    private NewAdapter adapter;
    /**
     * Offset of the last page requested, moving in steps of 10; load-more raises it before the
     * request, and GetTranslog lowers it again when that response can't be parsed, so a retry asks
     * for the same page.
     */
    private int i=0;
    /**
     * 0 for the first load, 1 while a pull-down refresh is pending and 2 while a pull-up load is
     * pending; onPostExecute reads it to end the matching gesture.
     */
    private int flag=0;
    /**
     * Builds the screen, starts the first fetch and wires the pull gestures; the first fetch runs
     * with flag still 0, so its result ends no gesture.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statement);
        listView=(ListView) findViewById(R.id.trade_all_list);
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The task's onPreExecute calls startProgressDialog again; because the dialog is kept in
        // progressDialog, that second call only shows the same dialog.
        startProgressDialog();
        //获取已经登录的用户ID
        SharedPreferences sp_login = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Empty if nobody has logged in; the empty ID is still sent to the server.
        final String M_ID = sp_login.getString("M_ID", "");
        //创建异步任务进行获取数据
        GetTranslog translog = new GetTranslog();
        // Asks for a page of 10 rows starting at offset 0, with no filter.
        String[] strings=new String[]{M_ID,"10","","0"};
        //按照顺序分别为商户ID，所取笔数，查询条件，起始位置
        translog.execute(strings);

        /**上下拉刷新*/
        PullToRefreshLayout refreshLayout=((PullToRefreshLayout)findViewById(R.id.refresh_view));
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Resetting the offset, emptying items and binding an empty adapter before the
                // request makes the refreshed page replace the old rows instead of being appended
                // to them.
                i=0;
                items.clear();
                initAdapter();
                flag=1;
                GetTranslog translog1=new GetTranslog();
                String[] strings1=new String[]{M_ID,"10","",i+""};
               //按照顺序分别为商户ID，所取笔数，查询条件，起始位置
               translog1.execute(strings1);

            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                String L=String.valueOf(i);
                // Example: after the first page i is 0, so the first load-more asks for start 10
                // and the next for start 20; the rows returned are appended after the existing
                // ones.
                i=i+10;
                flag=2;
                GetTranslog translog1=new GetTranslog();
                String[] strings1=new String[]{M_ID,"10","",i+""};
                //按照顺序分别为商户ID，所取笔数，查询条件，起始位置
                translog1.execute(strings1);

            }
        });


    }

    /**
     * Builds a new adapter over items each time instead of reusing one, because NewAdapter records
     * the row count only when it is constructed.
     */
    private void initAdapter() {
        adapter=new NewAdapter(this, items, R.layout.statement_item,
                new String[] {"c1", "c2", "c3","c4","c5"}, new int[] {R.id.trade_list_item_type, R.id.trade_list_item_money,R.id.yue,
                R.id.trade_list_item_date,R.id.trade_list_item_time });

        listView.setAdapter(adapter);
    }
    /**
     * Picks each row's background from its position in the list: a lone row gets one style;
     * otherwise the first row gets a head style, the last a foot style and those between a middle
     * style.
     */
    class NewAdapter extends SimpleAdapter {
        private int[] bg={R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};

        int count;
        public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // Snapshot of the size at construction; rows appended later are not counted until a
            // new adapter is made.
            count=data.size();

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View bgView = super.getView(position, convertView, parent);
            // Example: with count 2, position 0 gets the head background and position 1 the foot;
            // the middle rule needs count above 2, so with 3 rows only position 1 gets it.
            if(count==1){
                bgView.setBackgroundResource(R.drawable.btn_update_selector);
            }else{
                if(position==0){
                    bgView.setBackgroundResource(R.drawable.btn_list_head_selector);
                }
                if(count>2&&position>0&&position<count-1){
                    bgView.setBackgroundResource(R.drawable.btn_list_middle_selector);
                }
                if(position==count-1){
                    bgView.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
            }
            return bgView;
        }
    }
    /**
     * Reuses the existing dialog while one is held, so calling this twice shows a single dialog.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * Clearing the field lets the next start create a new dialog rather than show the dismissed
     * one.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }
    /**
     * Fetch that always asks from offset 0 and, instead of appending to items, builds a fresh list
     * and installs a new adapter over it; its result ends a pull-down refresh.
     */
    public class GetTranslog1 extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            //以键值对形式将参数添加到Map中
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", strings[0]);
            param.put("num", strings[1]);
            param.put("_strWhere", strings[2]);
            // The caller's fourth argument is not read here; start is fixed at 0.
            param.put("start","0");
            //模拟POST调用获取交易列表信息方法（Common类），并把返回内容保存到String类型的retSrc变量中
            String retSrc = Common.submitPostData(param, "utf-8", SERVICE_URL);

            return retSrc;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String retSrc) {

            ((PullToRefreshLayout)   findViewById(R.id.refresh_view)).refreshFinish(0);
            // Rows go into a local list, so the shared items list and offset i are left untouched.
            List<Map<String, Object>> items1 = new ArrayList<>();
            Map<String, Object> map = new HashMap<String, Object>();
            //解析服务端返回的交易列表数据
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(retSrc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //取得交易的记录数量
            int errcount = jsonArray.length();
            //循环获取每条交易信息格式化显示
            for (int i = 0; i < errcount; i++) {
                //map用来存放当前输出的数据
                Map<String, Object> map1 = new HashMap<>();
                try {
                    //以“日期 时间”格式获取每条交易的日期和时间
                    String uptime = jsonArray.optJSONObject(i).getString("uptime");
                    //以空格为分割符对日期时间分割
                    String[] nt = uptime.split(" ");
                    //获取当前交易内容（交易名称，金额，余额）
                    String type = jsonArray.optJSONObject(i).getString("type");;
                    String jine = jsonArray.optJSONObject(i).getString("jine");;
                    String yue = jsonArray.optJSONObject(i).getString("yue");
                    //将交易信息保存在map中

                    map1.put("c1", type+":");
                    map1.put("c2", jine+"元");
                    map1.put("c3",yue+"元");
                    map1.put("c4",nt[0]);
                    map1.put("c5",nt[1]);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //添加当前交易记录到list列表中
                items1.add(map1);


            }
            //通过适配器将数据显示在list列表中
            NewAdapter adapter1=new NewAdapter(Statements.this, items1, R.layout.statement_item,
                    new String[] {"c1", "c2", "c3","c4","c5"}, new int[] {R.id.trade_list_item_type, R.id.trade_list_item_money,R.id.yue,
                    R.id.trade_list_item_date,R.id.trade_list_item_time });
            listView.setAdapter(adapter1);

        }
    }
    /**
     * Same request as GetTranslog1, again from offset 0 with a fresh list replacing the shown
     * rows, but its result ends a pull-up load instead of a refresh.
     */
    public class GetTranslog2 extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            //以键值对形式将参数添加到Map中
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", strings[0]);
            param.put("num", strings[1]);
            param.put("_strWhere", strings[2]);
            param.put("start","0");
            //模拟POST调用获取交易列表信息方法（Common类），并把返回内容保存到String类型的retSrc变量中
            String retSrc = Common.submitPostData(param, "utf-8", SERVICE_URL);

            return retSrc;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String retSrc) {

            ((PullToRefreshLayout)   findViewById(R.id.refresh_view)).loadmoreFinish(0);
            List<Map<String, Object>> items1 = new ArrayList<>();
            Map<String, Object> map = new HashMap<String, Object>();
            //解析服务端返回的交易列表数据
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(retSrc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //取得交易的记录数量
            int errcount = jsonArray.length();
            //循环获取每条交易信息格式化显示
            for (int i = 0; i < errcount; i++) {
                //map用来存放当前输出的数据
                Map<String, Object> map1 = new HashMap<>();
                try {
                    //以“日期 时间”格式获取每条交易的日期和时间
                    String uptime = jsonArray.optJSONObject(i).getString("uptime");
                    //以空格为分割符对日期时间分割
                    String[] nt = uptime.split(" ");
                    //获取当前交易内容（交易名称，金额，余额）
                    String type = jsonArray.optJSONObject(i).getString("type");;
                    String jine = jsonArray.optJSONObject(i).getString("jine");;
                    String yue = jsonArray.optJSONObject(i).getString("yue");
                    //将交易信息保存在map中

                    map1.put("c1", type+":");
                    map1.put("c2", jine+"元");
                    map1.put("c3",yue+"元");
                    map1.put("c4",nt[0]);
                    map1.put("c5",nt[1]);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //添加当前交易记录到list列表中
                items1.add(map1);


            }
            //通过适配器将数据显示在list列表中
            NewAdapter adapter1=new NewAdapter(Statements.this, items1, R.layout.statement_item,
                    new String[] {"c1", "c2", "c3","c4","c5"}, new int[] {R.id.trade_list_item_type, R.id.trade_list_item_money,R.id.yue,
                    R.id.trade_list_item_date,R.id.trade_list_item_time });
            listView.setAdapter(adapter1);
        }
    }
    /**
     * Task used by onCreate and both pull gestures; it expects its arguments as strings in the
     * order merchant ID, row count, filter, start offset.
     */
    public class GetTranslog extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            //以键值对形式将参数添加到Map中
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", strings[0]);
            param.put("num", strings[1]);
            param.put("_strWhere", strings[2]);
            // Unlike the other two tasks, this one takes the start offset from the caller, which
            // is what lets load-more fetch later pages.
            param.put("start",strings[3]);
            //模拟POST调用获取交易列表信息方法（Common类），并把返回内容保存到String类型的retSrc变量中
            String retSrc = Common.submitPostData(param, "utf-8", SERVICE_URL);

            return retSrc;
        }

        @Override
        protected void onPreExecute() {
            //启动加载提示框
            startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs on the UI thread after the post returns; it dismisses the dialog before parsing, so
         * the dialog closes even when the response is not a JSON array.
         */
        @Override
        protected void onPostExecute(String result) {
            //关闭加载提示框
            stopProgressDialog();

            //结束下拉刷新或上拉加载的状态
            if (flag == 1) {
                ((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(0);
            } else if (flag == 2) {
                ((PullToRefreshLayout) findViewById(R.id.refresh_view)).loadmoreFinish(0);
            }

            Map<String, Object> map = new HashMap<>();

            //解析服务端返回的交易列表数据
            JSONArray jsonArray = null;
            Log.e("result=",result);
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // Undoes the offset step of the failed load-more so the next pull-up requests the
                // same page again.
                if (flag == 2) i = i - 10;
            }
            //取得交易的记录数量
            int errcount = jsonArray == null ? 0 : jsonArray.length();

            //循环获取每条交易信息格式化显示
            for (int i = 0; i < errcount; i++) {
                //map用来存放当前输出的数据
                Map<String, Object> map1 = new HashMap<>();
                // If a key is missing, getString throws and the remaining puts are skipped; the
                // map is still added below, holding only the fields set so far.
                try {
                    //以“日期 时间”格式获取每条交易的日期和时间
                    String uptime = jsonArray.optJSONObject(i).getString("uptime");
                    //以空格为分割符对日期时间分割
                    String[] nt = uptime.split(" ");
                    //获取当前交易内容（交易名称，金额，余额）
                    String type = jsonArray.optJSONObject(i).getString("type");;
                    String jine = jsonArray.optJSONObject(i).getString("jine");;
                    String yue = jsonArray.optJSONObject(i).getString("yue");
                    //将交易信息保存在map中

                    map1.put("c1", type+":");
                    // Keys c1 to c5 match the from-array in initAdapter, which binds them to the
                    // type, amount, balance, date and time views.
                    map1.put("c2", jine+"元");
                    map1.put("c3",yue+"元");
                    map1.put("c4",nt[0]);
                    // nt[0] is the part of uptime before the first space and nt[1] the part after
                    // it, so a value "x y" shows x as the date and y as the time.
                    map1.put("c5",nt[1]);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //添加当前交易记录到list列表中
                items.add(map1);
                // Rebuilding the adapter after every appended row keeps NewAdapter's recorded
                // count equal to items.size(), so the newest last row gets the foot background.
                initAdapter();
                //通过适配器将数据显示在list列表中
                adapter.notifyDataSetChanged();

            }

        }
    }
}
