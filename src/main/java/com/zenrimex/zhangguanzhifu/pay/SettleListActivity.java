/*
 * Shows the current merchant's settlement records in a paged list, filtered by a start and end
 * date the user picks. initView reads the merchant id from the "login" preferences, wires the
 * header buttons, date pickers and pull gestures, and fires the first request for ten records with
 * no date filter. Each request runs in a ProgressBarAsyncTask, which posts the merchant id, page
 * size, filter clause and offset to the service and appends the returned JSON rows to the shared
 * items list. Pull-down and the query button reset the offset and clear the list. Pull-up advances
 * the offset by ten. The flag field tells onPostExecute which pull animation to finish.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;
import com.zenrimex.zhangguanzhifu.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SettleListActivity extends Activity {

    /**
     * Every task class in this activity posts to this one endpoint. They differ only in the page
     * size they send and in how they show the rows.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getSettleRecords";

    /**
     * Merchant id read from the "login" preferences in initView, defaulting to an empty string. It
     * is the first parameter of every request.
     */
    String M_ID;
    private ListView lvList;


    //日期
    TextView tvDate;
    private TextView txtTradeAllMoneyName;
    static final int DATE_DIALOG_ID = 0;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Today's year, month and day as strings, captured once in initView. Month and day are
     * zero-padded to two digits so that selectTradeRecord can concatenate them into a comparable
     * eight-digit number.
     */
    private String mYearNow;
    private String mMonthNow;
    private String mDayNow;
    // 加载进度条
    private MyProgressDialog progressDialog = null;

    TextView txtStart = null;
    TextView txtEnd = null;

    /**
     * Date parts split from the two date labels by selectTradeRecord and then read by showDate.
     * They stay empty until the first query.
     */
    private String s_d = "";
    private String s_m = "";
    private String s_y = "";
    private String e_d = "";
    private String e_m = "";
    private String e_y = "";
    /**
     * Tells the shared date dialog which label to write. The range click listeners set it before
     * opening the dialog, and only the matching update method acts on it.
     */
    private boolean isEndTimeFlag = false;
    private NewAdapter adapter;
    /**
     * Filter clause sent with each request. It is empty until the query button rebuilds it through
     * showDate, so the first load and any refresh before a query are unfiltered.
     */
    private String strWhere = "";
    /**
     * Offset of the next page. It is reset to 0 on refresh and on query, raised by 10 on
     * load-more, and lowered by 10 again if a load-more response fails to parse.
     */
    private int i = 0;
    /**
     * Records which gesture started the latest request, 1 for pull-down and 2 for pull-up, so that
     * onPostExecute finishes the matching animation. At 0 it finishes neither.
     */
    private int flag = 0;
    /**
     * Backing rows for the main list, each a map keyed c1 to c5. ProgressBarAsyncTask appends to
     * it, and refresh and query clear it.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_settle_list);
        initView();

    }
    /**
     * The list header is added before any adapter is set, so it stays above the records on every
     * later initAdapter call.
     */
    private void initView() {
        //导入布局
        View header = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(header);

        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        tvDate.setText(getDate());

        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);

        //头部返回
        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        //头部查询
        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());

        //日期
        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);

        //获得当前年月日
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Zero-pads month and day, so month index 2 becomes "03" and day 5 becomes "05". Calendar
        // months count from 0, hence the +1.
        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);
        if (mMonth + 1 < 10) {
            mMonthNow = "0" + mMonthNow;
        }
        if (mDay < 10) {
            mDayNow = "0" + mDayNow;
        }
        //显示当前年月日
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();

        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);

        //开始日期单击事件
        rStartDate.setOnClickListener(new rStartClickLister());
        //结束日期单击事件
        rEndDate.setOnClickListener(new rEndClickLister());

        //查询按钮单击事件
        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());

        // An empty id is still sent as-is; nothing here checks that a login happened.
        SharedPreferences spf = getSharedPreferences("login", MODE_PRIVATE);
        M_ID = spf.getString("M_ID", "");

        ProgressBarAsyncTask ppas = new ProgressBarAsyncTask();
        //向后台请求结算记录
        ppas.execute(M_ID, "10", strWhere, "0");

        PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Clearing the rows and rebinding an empty adapter before the request means the
                // refreshed first page replaces the list instead of appending to it.
                i = 0;
                items.clear();
                initAdapter();
                flag = 1;
                ProgressBarAsyncTask pbat = new ProgressBarAsyncTask();
                pbat.execute(M_ID, "10", strWhere, "" + i);
            }

            //上拉加载
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The offset is raised before the request. With i at 0, this fetches rows from
                // offset 10, and a later pull fetches from 20.
                String a1 = String.valueOf(i);
                i = i + 10;
                flag = 2;
                ProgressBarAsyncTask pbat = new ProgressBarAsyncTask();
                pbat.execute(M_ID, "10", strWhere, "" + i);
            }
        });
    }


    //验证时间
    private boolean selectTradeRecord() {
        // Both labels are expected as four-digit year, 年, two-digit month, 月, two-digit day, 日.
        // That layout puts the year at indexes 0-3, the month at 5-6 and the day at 8-9, which is
        // what the substrings below take. Shows a toast and returns false when the end date is
        // after today or before the start date.
        String sDate = txtStart.getText().toString();
        String eDate = txtEnd.getText().toString();
        //拆分查询日期
        s_y = sDate.substring(0, 4);
        s_m = sDate.substring(5, 7);
        s_d = sDate.substring(8, 10);
        e_y = eDate.substring(0, 4);
        e_m = eDate.substring(5, 7);
        e_d = eDate.substring(8, 10);

        // Joining the zero-padded parts as year, month, day gives an eight-digit number that
        // orders the same way as the dates, so a single integer comparison checks the end date
        // against today.
        boolean flag = true;
        //判断时间合法性
        if (Integer.parseInt(e_y + e_m + e_d) > Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {

            Common.normalToast(this, "结束日期不能大于当天日期");
            flag = false;

        } else {
            // The body ends in break on every path, so this runs at most once and acts as an if.
            // When the end year is later than the start year, the body is skipped and the range is
            // valid.
            while (Integer.parseInt(e_y) <= Integer.parseInt(s_y)) {
                if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {

                    // With equal years, a later end month passes. Equal months fall through to the
                    // day check, where an equal day passes, so a one-day range is allowed.
                    if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
                        break;
                    } else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
                        if (Integer.parseInt(e_d) >= Integer.parseInt(s_d)) {
                            break;
                        } else {
                            Common.normalToast(this, "开始日期不能大于结束日期");
                            flag = false;
                            break;
                        }
                    } else if (Integer.parseInt(e_m) >= Integer.parseInt(s_m)) {
                        break;
                    }
                }
                // Reached when the end year is earlier than the start year, or the years match and
                // the end month is earlier.
                Common.normalToast(this, "开始日期不能大于结束日期");
                flag = false;
                break;
            }
        }
        return flag;
    }

    //显示查询日期并生成查询条件
    private void showDate() {
        // Called again only to refill the s_ and e_ fields from the labels; its result is not used
        // here. The query listener calls showDate only after a passing check, so end is no later
        // than today and no earlier than start.
        selectTradeRecord();
        // Start equal to today forces end to be today as well, given the check above. Any other
        // start is shown as a range, with both bounds in the clause.
        if (!s_y.equals(mYearNow) || !s_m.equals(mMonthNow) || !s_d.equals(mDayNow)) {
            //不同天
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m + "-" + e_d);
            //SQL
            strWhere = " and S_time>='" + s_y + "-" + s_m + "-" + s_d + "' and S_time<='" + e_y + "-"
                    + e_m + "-" + e_d + "' ";
            txtTradeAllMoneyName.setText(R.string.settle_total);
        } else {
            //同一天
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            //SQL
            txtTradeAllMoneyName.setText(R.string.settle_total_money);
            // For a single day only the lower bound is sent, and no upper bound is added to the
            // clause.
            strWhere = " and S_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        }

    }

    //弹出时间选择器
    //显示日期对话框
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog; any other id returns null. The Activity keeps the
        // dialog after its first creation, so the picker starts from mYear, mMonth and mDay only
        // that first time.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;

        }
        return dialog;
    }

    /**
     * Stores the picked date and calls both label updaters. Only the one matching isEndTimeFlag
     * writes, so a single dialog serves both the start and the end label.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();
        }
    };

    //更新日期显示
    private void updateStartDateDisplay() {
        // Month and day are padded to two digits so that selectTradeRecord's fixed substring
        // positions line up. For example, month index 0 and day 7 become "01" and "07".
        if (!isEndTimeFlag) {
            String strStartMonth = String.valueOf(mMonth + 1);
            String strStartDay = String.valueOf(mDay);
            if (mMonth + 1 < 10) {
                strStartMonth = "0" + strStartMonth;
            }
            if (mDay < 10) {
                strStartDay = "0" + strStartDay;
            }
            txtStart.setText(new StringBuilder()
                    .append(mYear).append("年").append(strStartMonth)
                    .append("月").append(strStartDay).append("日"));

        }
    }

    //更新日期显示
    private void updateEndDateDisplay() {
        if (isEndTimeFlag) {
            String strEndMonth = String.valueOf(mMonth + 1);
            String strEndDay = String.valueOf(mDay);
            if (mMonth + 1 < 10) {
                strEndMonth = "0" + strEndMonth;
            }
            if (mDay < 10) {
                strEndDay = "0" + strEndDay;
            }
            txtEnd.setText(new StringBuilder().append(mYear).append("年")
                    .append(strEndMonth).append("月").append(strEndDay)
                    .append("日"));

        }
    }

    //获取系统日期
    public static String getDate() {
        // Formats today as year-month-day, with dashes, for the summary label shown before any
        // query.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Picks a row background by position so the list looks like a grouped block. One row uses
     * bg[0]. With two or more rows, the first gets the head style, the last the foot style, and
     * any rows in between the middle style.
     */
    class NewAdapter extends SimpleAdapter {
        private int[] bg = new int[]{
                R.drawable.btn_update_selector,//1条背景
                R.drawable.btn_list_middle_selector,//中间背景
        };

        /**
         * Row count captured at construction. Rows added to the list later do not change it, so
         * the adapter must be rebuilt for the backgrounds to follow the new size.
         */
        int count;

        public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            count = data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // For count 3, positions 0, 1 and 2 get head, middle and foot. For count 2 there is no
            // middle: position 0 is head and position 1 is foot.
            if (count == 1)
                view.setBackgroundResource(bg[0]);
            else {
                if (position == 0)
                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
                if (count > 2) {
                    if (position > 0 && position < (count - 1))
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                }
                if (position == (count - 1))
                    view.setBackgroundResource(R.drawable.btn_list_foot_selector);
            }
            return view;
        }
    }

    /**
     * Binds map keys c1 to c5 to the five text views of each row. The adapter wraps the shared
     * items list, so rows appended to items show after a notify or a rebuild.
     */
    private void initAdapter() {
        adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item,
                new String[]{"c1", "c2", "c3", "c4", "c5"},
                new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
                        R.id.trade_list_item_date, R.id.trade_list_item_state,
                        R.id.trade_list_item_time}
        );
        lvList.setAdapter(adapter);
    }

    public void startProgressDialog(){
        // The dialog is created lazily and reused while it is open. stopProgressDialog drops it,
        // so the next request creates a new one.
        if (progressDialog == null){
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Main request task for the paged list. It appends results to the shared items list rather
     * than replacing them.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading dialog is visible during
            // the network call.
            startProgressDialog();
        }

        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();

            // Positional parameters, as passed by initView and the listeners: merchant id, page
            // size, filter clause and start offset.
            String M_ID = params[0];
            String num = params[1];
            String _strWhere = params[2];
            String start = params[3];
            map.put("M_ID", M_ID);
            map.put("num", num);
            map.put("_strWhere",_strWhere );
            map.put("start", start);
            // Runs off the UI thread; the response string is handed to onPostExecute.
            String data = Common.submitPostData(map, "utf-8", SERVICE_URL);
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            //关闭Dialog
            stopProgressDialog();
            Map map1 = new HashMap();

            // The animation is finished before parsing, so the pull indicator stops even if the
            // response cannot be parsed.
            if(flag == 1) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.refreshFinish(0);
            } else if (flag == 2) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.loadmoreFinish(0);
            }

            JSONArray jsonArray = null;
            Map<String, Object> oneKeyValueMap;
            //解析返回的data
            try {
                // A response that is not a JSON array ends processing with no rows added.
                jsonArray = new JSONArray(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // Undoes the +10 from onLoadMore so that the next pull-up asks for the same page
                // again. For example, i goes from 10 back to 0.
                if (flag == 2 && i > 0) i = i - 10;
                return;
            }
            int jsonSize = jsonArray.length();

            // Each record becomes one row map. c2 gets the unit suffix 元 appended to the amount.
            for (int k = 0; k < jsonSize; k++) {

                oneKeyValueMap = new HashMap<String, Object>();
                try {
                    // getString throws when a key is missing. The catch below then leaves the map
                    // with only the keys read so far, and that partial row is still added.
                    oneKeyValueMap.put("c1", jsonArray.optJSONObject(k).getString("M_tongdao"));
                    oneKeyValueMap.put("c2", jsonArray.optJSONObject(k).getString("S_paymoney")+"元");
                    oneKeyValueMap.put("c3", jsonArray.optJSONObject(k).getString("S_paytime"));
                    oneKeyValueMap.put("c4", jsonArray.optJSONObject(k).getString("S_state"));
                    oneKeyValueMap.put("c5", jsonArray.optJSONObject(k).getString("S_paytime2"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                items.add(oneKeyValueMap);
                // A new adapter is built after each row, so NewAdapter.count matches items.size()
                // and the head, middle and foot backgrounds are recomputed as rows arrive.
                initAdapter();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Variant task that fetches 30 records at a time and puts them on the ListView given to its
     * constructor. It builds its own row list rather than using the shared items, so each result
     * replaces what that list showed.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        private ListView listView;

        public ProgressBarAsyncTask1(ListView lvList) {
            listView = lvList;
        }

        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();

            String M_ID = params[0];

            map.put("M_ID", M_ID);
            // Page size is fixed at 30, so callers pass only merchant id, filter clause and
            // offset, as params[0] to params[2].
            map.put("num", "30");
            map.put("_strWhere", params[1]);
            map.put("start", params[2]);
            String data = Common.submitPostData(map, "utf-8", SERVICE_URL);
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // Always finishes the pull-down animation, whatever gesture started the request.
            PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            ptrl.refreshFinish(0);

            // This local list shadows the activity's items field, so the shared list and its
            // offset are left untouched.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map map1 = new HashMap();
            Map<String, Object> oneKeyValueMap;
            JSONArray jsonArray = null;
            //解析返回的data
            try {
                jsonArray = new JSONArray(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int jsonSize = jsonArray.length();

            for (int k = 0; k < jsonSize; k++) {

                oneKeyValueMap = new HashMap<String, Object>();
                try {
                    oneKeyValueMap.put("c1", jsonArray.optJSONObject(k).getString("M_tongdao"));
                    oneKeyValueMap.put("c2", jsonArray.optJSONObject(k).getString("S_paymoney")+"元");
                    oneKeyValueMap.put("c3", jsonArray.optJSONObject(k).getString("S_paytime"));
                    oneKeyValueMap.put("c4", jsonArray.optJSONObject(k).getString("S_state"));
                    oneKeyValueMap.put("c5", jsonArray.optJSONObject(k).getString("S_paytime2"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                items.add(oneKeyValueMap);
            }

            // The adapter is built once, after all rows are collected, so its count equals the
            // full result size.
            NewAdapter adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
                            R.id.trade_list_item_date, R.id.trade_list_item_state,
                            R.id.trade_list_item_time}
            );
            listView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Same background rules as the outer NewAdapter, declared again inside this task.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{
                    R.drawable.btn_update_selector,//1条背景
                    R.drawable.btn_list_middle_selector,//中间背景
            };

            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (count == 1)
                    view.setBackgroundResource(bg[0]);
                else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2) {
                        if (position > 0 && position < (count - 1))
                            view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == (count - 1))
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
                return view;
            }
        }
    }

    /**
     * Variant task that fetches 100 records at a time into a fresh row list and sets it on the
     * ListView given to its constructor. It finishes the pull-up animation.
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

        private ListView listView;

        public ProgressBarAsyncTask2(ListView lvList) {
            listView = lvList;
        }

        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();

            String M_ID = params[0];
            map.put("M_ID", M_ID);
            // Page size is fixed at 100. The other parameters are merchant id, filter clause and
            // offset, as params[0] to params[2].
            map.put("num", "100");
            map.put("_strWhere", params[1]);
            map.put("start", params[2]);
            String data = Common.submitPostData(map, "utf-8", SERVICE_URL);
            return data;
        }

        protected void onPostExecute(String data) {
            PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            // Always finishes the pull-up animation, not the pull-down one.
            ptrl.loadmoreFinish(0);

            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map map1 = new HashMap();
            Map<String, Object> oneKeyValueMap;
            JSONArray jsonArray = null;
            //解析返回的data
            try {
                jsonArray = new JSONArray(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int jsonSize = jsonArray.length();

            for (int k = 0; k < jsonSize; k++) {
                oneKeyValueMap = new HashMap<String, Object>();
                try {
                    oneKeyValueMap.put("c1", jsonArray.optJSONObject(k).getString("M_tongdao"));
                    oneKeyValueMap.put("c2", jsonArray.optJSONObject(k).getString("S_paymoney")+"元");
                    oneKeyValueMap.put("c3", jsonArray.optJSONObject(k).getString("S_paytime"));
                    oneKeyValueMap.put("c4", jsonArray.optJSONObject(k).getString("S_state"));
                    oneKeyValueMap.put("c5", jsonArray.optJSONObject(k).getString("S_paytime2"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                items.add(oneKeyValueMap);

            }

            NewAdapter adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
                            R.id.trade_list_item_date, R.id.trade_list_item_state,
                            R.id.trade_list_item_time}
            );
            listView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Same background rules as the outer NewAdapter, declared again inside this task.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{
                    R.drawable.btn_update_selector,//1条背景
                    R.drawable.btn_list_middle_selector,//中间背景
            };

            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (count == 1)
                    view.setBackgroundResource(bg[0]);
                else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2) {
                        if (position > 0 && position < (count - 1))
                            view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == (count - 1))
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
                return view;
            }
        }
    }

    /**
     * Marks the start label as the dialog's target before opening the shared date dialog.
     */
    private class rStartClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * Marks the end label as the dialog's target before opening the shared date dialog.
     */
    private class rEndClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    //头部查询按钮监听
    private class btnSerachClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the date-range query panel between shown and gone.
            LinearLayout llQuery = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if (llQuery.getVisibility() == View.VISIBLE) {
                llQuery.setVisibility(View.GONE);
            } else {
                llQuery.setVisibility(View.VISIBLE);
            }
        }
    }

    //头部返回按钮监听
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only closes this screen; no state is saved.
            SettleListActivity.this.finish();

        }
    }

    private class btnQueryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing is fetched when the range fails validation. Otherwise the filter clause is
            // rebuilt, then the offset and rows are reset, so the results start again from the
            // first page of ten.
            if (selectTradeRecord()) {
                showDate();
                ListView lv = (ListView) findViewById(R.id.trade_all_pay_list);
                i = 0;
                items.clear();
                initAdapter();
                ProgressBarAsyncTask ppas = new ProgressBarAsyncTask();
                //向后台请求结算记录
                ppas.execute(M_ID, "10", strWhere, "" + i);
            }
        }
    }
}
