/*
 * Lists a merchant's payment records fetched page by page from the getPayRecords web service. The
 * merchant id comes from the "login" preferences and is posted with a page size, a filter clause
 * built from the chosen date range, and a start offset. The JSON reply becomes maps keyed c1 to
 * c5, which are bound to the row views. A query button checks the picked range, rebuilds the
 * filter and reloads from offset 0. Pull-to-refresh reloads from 0, and load-more advances the
 * offset by 10. The shared fields items, adapter, i, flag and strWhere tie the listeners to the
 * task callbacks, so all of them are touched only on the UI thread.
 */
package com.zenrimex.wulianzhifu.pay;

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

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.SysApplication;
import com.zenrimex.wulianzhifu.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description: 财务查询
 */
public class PayListActivity extends Activity {


    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
     * load after a dismiss builds a fresh dialog.
     */
    private MyProgressDialog progressDialog = null;
    /* 声明ListView变量，用来显示查询信息 */
    private ListView lvList;

    private TextView refreshStateTextView;

    TextView tvDate;  //查询条件
    //声明交易金额
    private TextView txtTradeAllMoneyName;
    private NewAdapter adapter;
    /**
     * Read once in initView from the "login" preferences, defaulting to an empty string, and sent
     * as the first parameter of every request.
     */
    String M_ID;
    /**
     * 开始日期 字符串形式
     */
    TextView txtStart = null;
    /**
     * 结束日期 字符串形式
     */
    TextView txtEnd = null;

    // 选择的日期
    private int mYear;
    /**
     * Zero-based month as returned by Calendar and DatePicker; every display and comparison adds 1
     * first.
     */
    private int mMonth;
    private int mDay;

    /**
     * Filled by selectTradeRecord by slicing the start and end text views; each holds a
     * fixed-width, zero-padded digit string.
     */
    private String s_d = "";
    private String s_m = "";
    private String s_y = "";
    private String e_d = "";
    private String e_m = "";
    private String e_y = "";
    /**
     * Today's date as zero-padded strings, set once in initView. Used as the upper bound for the
     * end date and to detect a start date of today.
     */
    private String mYearNow;
    private String mMonthNow;
    private String mDayNow;
    /**
     * 控制日期变量 true: 结束日期 false: 开始日期
     */
    private boolean isEndTimeFlag = false;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    //查询字符串
    private String strWhere = "";

    /**
     * Record offset sent as the "start" parameter. It moves in steps of 10 to match the "10" page
     * size passed by every pull load.
     */
    private int i = 0; //分页数量
    /**
     * Set only by the pull gestures and never reset, so the first load sees 0 and later
     * query-button loads reuse the last gesture's value.
     */
    private int flag = 0; //标示位 1：刷新，2：加载

    /**
     * Stores the picked date in mYear/mMonth/mDay, then calls both display updaters. Each updater
     * writes only when isEndTimeFlag matches its side, so just one of the two text views changes.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();
        }
    };
    /**
     * Endpoint built from config.domain; all three task classes post to it.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";
    /**
     * Shared row list behind the adapter. Refresh and query clear it, and ProgressBarAsyncTask
     * appends to it, so load-more pages build up in order.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application singleton before the view is built.
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_list);
        initView();
    }

    /**
     * 初始化控件参数
     */
    private void initView() {
        //头部listview
        View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
        // The header view is added before any adapter is set, which older Android ListView
        // versions require.
        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        // 添加头部listview
        lvList.addHeaderView(headView);
        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        // Shows today's date as yyyy-MM-dd until a query replaces it with the chosen range.
        tvDate.setText(getDate());

        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);
        //返回按钮
        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        //查询-搜索按钮
        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());

        //开始时间
        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        //结束时间
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);

        // 设置时间，使用当前时间
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Today's year, month and day become strings here. Month and day are zero-padded below so
        // that year+month+day always forms an eight-digit yyyyMMdd number for the end-date check;
        // a month index of 2, for example, becomes "03".
        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);

        mDayNow = String.valueOf(mDay);
        if (mMonth + 1 < 10) {
            mMonthNow = "0" + mMonthNow;
        }
        if (mDay < 10) {
            mDayNow = "0" + mDayNow;
        }
        // 开始日期 默认显示当前日期
        updateStartDateDisplay();
        // 结束日期 默认显示当前日期
        isEndTimeFlag = true;
        // isEndTimeFlag starts false, so the start updater wrote above. Flipping it to true lets
        // the end updater write now, and both fields start at today.
        updateEndDateDisplay();

        // 触发选择日期事件
        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);

        // 开始日期选择器
        rStartDate.setOnClickListener(new rStartClickLister());
        // 结束日期选择器
        rEndDate.setOnClickListener(new rEndClickLister());

        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());
        SharedPreferences share = getSharedPreferences("login", MODE_PRIVATE);
        // Missing key yields an empty string, which is still sent as M_ID.
        M_ID = share.getString("M_ID", "");
        ProgressBarAsyncTask task = new ProgressBarAsyncTask();
        // Initial load: merchant id, page size "10", an empty filter and offset "0". flag is still
        // 0 here, so neither pull indicator is closed when the reply arrives.
        task.execute(M_ID, "10", strWhere, "0");
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        //下拉刷新、加载更多的操作
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh resets the offset, clears the rows and installs an empty adapter so the
                // list empties before the reply. It then marks flag 1 so the refresh indicator is
                // closed.
                i = 0;
                items.clear();
                initAdapter();
                flag = 1;
                ProgressBarAsyncTask task = new ProgressBarAsyncTask();
                task.execute(M_ID, "10", strWhere, String.valueOf(i));
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                String flag1 = String.valueOf(i);
                // The offset advances before the request; for example, after the first page it
                // goes from 0 to 10. onPostExecute takes the 10 back if the reply is not a JSON
                // array.
                i = i + 10;
                flag = 2;
                ProgressBarAsyncTask task = new ProgressBarAsyncTask();
                task.execute(M_ID, "10", strWhere, String.valueOf(i));
            }
        });
    }

    /**
     * Slices both date views into the s_/e_ fields, then returns false with a toast if the end
     * date is after today or the start date is after the end date. Otherwise it returns true.
     * showDate also calls it, only to refresh the sliced fields.
     */
    private boolean selectTradeRecord() {
        boolean flag = true;//标示符
        String strStartTime = txtStart.getText().toString();
        String strEndTime = txtEnd.getText().toString();

        // The text has the form yyyy年MM月dd日, so the year is at characters 0–3, the month at 5–6
        // and the day at 8–9, skipping the 年 at 4 and the 月 at 7.
        s_y = strStartTime.substring(0, 4);
        s_m = strStartTime.substring(5, 7);
        s_d = strStartTime.substring(8, 10);

        e_y = strEndTime.substring(0, 4);
        e_m = strEndTime.substring(5, 7);
        e_d = strEndTime.substring(8, 10);
        // 按 yyyyMMdd 整体比较结束日期与当天日期
        if (Integer.parseInt(e_y + e_m + e_d) > Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            Common.normalToast(PayListActivity.this, "结束日期不能大于当天日期");
            return false;
        }


        // Returns on the first check, so a later end year accepts the range without looking at
        // month or day.
        while (Integer.parseInt(e_y) > Integer.parseInt(s_y)) {
            return flag;
        }
        // Same year: month decides first, then day. Equal dates pass because of the >= test.
        if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
            if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
                return flag;
            } else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
                if (Integer.parseInt(e_d) >= Integer.parseInt(s_d)) {
                    return flag;
                } else {
                    Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
                    return false;
                }
            } else if (Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
                Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
                return false;
            }

        } else if (Integer.parseInt(e_y) < Integer.parseInt(s_y)) {
            Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
            return false;

        }

        return flag;
    }

    /**
     * Sets the visible range label, the total caption and strWhere, a clause starting with " and "
     * that is sent as the _strWhere parameter.
     */
    private void showDate() {

        selectTradeRecord();
        // When the start is today and the range has passed validation, the end must also be today.
        // A single lower bound of that day is then used.
        if (s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)) {
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.trade_total_money);
            strWhere = " and M_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        } else {
            // A real range gets both a lower and an upper M_time bound, inclusive on each side.
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m + "-" + e_d);
            strWhere = " and M_time>='" + s_y + "-" + s_m + "-" + s_d + "'"
                    + " and M_time<='" + e_y + "-" + e_m + "-" + e_d + "' ";
            txtTradeAllMoneyName.setText(R.string.trade_total);
        }
    }

    /**
     * 时间选择事件
     *
     * @param id
     * @return
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID yields a dialog, seeded with the last picked date. Because
        // showDialog caches managed dialogs by id, this runs only for the first show, and later
        // shows reuse that dialog.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * @Description:选择日期
     */
    private class rStartClickLister implements View.OnClickListener {
        public void onClick(View v) {
            // The target side must be set before the dialog shows, because the shared listener
            // reads isEndTimeFlag when the date is set.
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * @Description:选择日期
     */
    private class rEndClickLister implements View.OnClickListener {
        public void onClick(View v) {
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * 显示开始日期
     */
    private void updateStartDateDisplay() {

        // Writes the zero-padded yyyy年MM月dd日 form that selectTradeRecord slices by fixed
        // positions; a single-digit day such as 5 becomes "05".
        if (!isEndTimeFlag) {
            String strStartMonth = String.valueOf(mMonth + 1);
            String strStartDay = String.valueOf(mDay);
            if (mMonth + 1 < 10) {
                strStartMonth = "0" + strStartMonth;
            }
            if (mDay < 10) {
                strStartDay = "0" + strStartDay;
            }
            txtStart.setText(new StringBuilder().append(mYear).append("年").append(strStartMonth).append("月").append(strStartDay).append("日"));
        }
    }

    /**
     * 显示结束日期
     */
    private void updateEndDateDisplay() {

        // Same format as the start field, written only when the picker targets the end date.
        if (isEndTimeFlag) {
            String strEndMonth = String.valueOf(mMonth + 1);
            String strEndDay = String.valueOf(mDay);
            if (mMonth + 1 < 10) {
                strEndMonth = "0" + strEndMonth;
            }
            if (mDay < 10) {
                strEndDay = "0" + strEndDay;
            }
            txtEnd.setText(new StringBuilder().append(mYear).append("年").append(strEndMonth).append("月").append(strEndDay).append("日"));
        }
    }

    /**
     * Formats the current time as yyyy-MM-dd using the default time zone.
     */
    public static String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Wraps the shared items in a new NewAdapter that maps c1–c5 to the five row text views. The
     * adapter records the row count when it is built, so it is rebuilt whenever items grows to
     * keep the first, middle and last backgrounds right.
     */
    private void initAdapter() {
        // 生成适配器的Item和动态数组对应的元素
        adapter = new NewAdapter(this, items,
                R.layout.listview_item,
                new String[]{"c1", "c2", "c3", "c4", "c5"},
                new int[]{
                        R.id.trade_list_item_cardnum,
                        R.id.trade_list_item_money,
                        R.id.trade_list_item_date,
                        R.id.trade_list_item_state,
                        R.id.trade_list_item_time});

        lvList.setAdapter(adapter);
    }

    /* 开始显示一个进度条 */
    public void startProgressDialog() {
        // Reuses an existing dialog when one is still open rather than stacking a second.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /* 停止进度条 */
    private void stopProgressDialog() {

        // Nulling the field makes the next startProgressDialog build a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * @Description:搜索事件监听
     */
    private class btnSerachClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Toggles the date query panel between shown and removed from layout.
            LinearLayout query = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if (query.getVisibility() == View.VISIBLE) {
                query.setVisibility(View.GONE);
            } else {
                query.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @Description:返回键
     */
    private class btnBackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * @Description:查询按钮
     */
    private class btnQueryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Loads only after validation: showDate builds strWhere, then the offset and rows are
            // reset and the first page is fetched with the new filter.
            if (selectTradeRecord()) {
                showDate();
                ListView lvList = (ListView) findViewById(R.id.trade_all_pay_list);
                i = 0;
                items.clear();
                initAdapter();
                ProgressBarAsyncTask task3 = new ProgressBarAsyncTask();
                task3.execute(M_ID, "10", strWhere, "0");
            }
        }
    }

    /**
     * Picks a row background from the row's place among count rows. A single row gets the update
     * selector; otherwise the first row gets head, the last gets foot and any between get middle.
     * With count 2, position 0 is head and 1 is foot; with count 3, position 1 is middle.
     */
    class NewAdapter extends SimpleAdapter {
        /**
         * 资源文件
         */
        private int[] bg = new int[]{
                R.drawable.btn_update_selector,
                R.drawable.btn_list_middle_selector
        };
        /**
         * 当前 ListView Ite 个数
         */
        int count;

        public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // Snapshot of the list size at construction; later changes to the list do not update
            // it.
            count = data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            //只有一个ListView Item 时
            if (count == 1) {
                view.setBackgroundResource(R.drawable.btn_update_selector);
            } else {
                if (position == 0)//如果是第一个item
                {
                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
                }
                if (count > 2 && position > 0 && position < count - 1) {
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
     * Task bound to a given ListView. It posts a fixed page size of 30, takes the filter from
     * params[1] and the offset from params[2], and replaces the list's adapter with a list of only
     * its own rows.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask1(ListView lvList) {
            listView = lvList;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("num", "30");
            param.put("_strWhere", params[1]);
            param.put("start", params[2]);

            String submitPostData = Common.submitPostData(param, "utf-8", SERVICE_URL);

            return submitPostData;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            pullToRefreshLayout.refreshFinish(0);
            // A local list shadows the shared items, so these rows stay apart from the activity's
            // paging list.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> temp = new HashMap<String, Object>();
            JSONArray ja = null;
            try {
                ja = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int count = ja.length();
            for (int i = 0; i < count; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    // A missing key throws JSONException, which is caught; the partly filled map
                    // is still added, leaving later columns blank.
                    map.put("c1", ja.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", ja.optJSONObject(i).getString("P_jine") + "元");
                    map.put("c3", ja.optJSONObject(i).getString("M_time"));
                    map.put("c4", ja.optJSONObject(i).getString("S_ID"));
                    map.put("c5", ja.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map);
            }
            NewAdapter adapter = new NewAdapter(PayListActivity.this, items,
                    R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{
                            R.id.trade_list_item_cardnum,
                            R.id.trade_list_item_money,
                            R.id.trade_list_item_date,
                            R.id.trade_list_item_state,
                            R.id.trade_list_item_time});
            listView.setAdapter(adapter);
        }

        /**
         * Same background rule as the outer NewAdapter, sized from this task's own row list.
         */
        class NewAdapter extends SimpleAdapter {
            /**
             * 资源文件
             */
            private int[] bg = new int[]{
                    R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector
            };
            /**
             * 当前 ListView Ite 个数
             */
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                //只有一个ListView Item 时
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)//如果是第一个item
                    {
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    }
                    if (count > 2 && position > 0 && position < count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }
                }
                return view;
            }
        }
    }

    /**
     * Same flow as ProgressBarAsyncTask1, but it posts a page size of 100 and closes the load-more
     * indicator instead of the refresh one.
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask2(ListView lvList) {
            listView = lvList;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("num", "100");
            param.put("_strWhere", params[1]);
            param.put("start", params[2]);

            String submitPostData = Common.submitPostData(param, "utf-8", SERVICE_URL);

            return submitPostData;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            // Closes the load-more indicator when the reply arrives, whatever the result.
            pullToRefreshLayout.loadmoreFinish(0);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> temp = new HashMap<String, Object>();
            JSONArray ja = null;
            try {
                ja = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int count = ja.length();
            for (int i = 0; i < count; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    map.put("c1", ja.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", ja.optJSONObject(i).getString("P_jine") + "元");
                    map.put("c3", ja.optJSONObject(i).getString("M_time"));
                    map.put("c4", ja.optJSONObject(i).getString("S_ID"));
                    map.put("c5", ja.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map);
            }
            NewAdapter adapter = new NewAdapter(PayListActivity.this, items,
                    R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{
                            R.id.trade_list_item_cardnum,
                            R.id.trade_list_item_money,
                            R.id.trade_list_item_date,
                            R.id.trade_list_item_state,
                            R.id.trade_list_item_time});
            listView.setAdapter(adapter);
        }

        class NewAdapter extends SimpleAdapter {
            /**
             * 资源文件
             */
            private int[] bg = new int[]{
                    R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector
            };
            /**
             * 当前 ListView Ite 个数
             */
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                //只有一个ListView Item 时
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)//如果是第一个item
                    {
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    }
                    if (count > 2 && position > 0 && position < count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }
                }
                return view;
            }
        }
    }

    /**
     * Main loader. Its parameters are, in order, merchant id, page size, filter and offset. The
     * dialog shows before the request, the POST runs on a worker thread, and parsing and list
     * updates run back on the UI thread.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("num", params[1]);
            param.put("_strWhere", params[2]);
            param.put("start", params[3]);

            String submitPostData = Common.submitPostData(param, "utf-8", SERVICE_URL);

            return submitPostData;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            // flag tells which pull gesture started this load; 0 means neither, so no indicator is
            // closed.
            if (flag == 1) {
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.refreshFinish(0);
            } else if (flag == 2) {
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.loadmoreFinish(0);
            }
            Map<String, Object> temp = new HashMap<String, Object>();
            JSONArray ja = null;
            try {
                ja = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // On an unparsable reply during load-more, the offset goes back by one page so the
                // next pull asks for the same rows; for example, 20 becomes 10. The method then
                // returns with items untouched.
                if (flag == 2 && i > 0) i = i - 10;
                return;
            }

            int count = ja.length();
            // The loop variable shadows the offset field i, so the paging offset is not changed
            // here.
            for (int i = 0; i < count; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    // Keys map as M_tongdao to c1, P_jine with 元 appended to c2, M_time to c3,
                    // S_ID to c4 and M_time2 to c5.
                    map.put("c1", ja.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", ja.optJSONObject(i).getString("P_jine") + "元");
                    map.put("c3", ja.optJSONObject(i).getString("M_time"));
                    map.put("c4", ja.optJSONObject(i).getString("S_ID"));
                    map.put("c5", ja.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map);
                // Rebuilding the adapter after each append keeps its row count equal to
                // items.size(). For example, adding 10 rows to 10 existing ones leaves count at
                // 20, so row 19 gets the foot background.
                initAdapter();
                adapter.notifyDataSetChanged();
            }

        }
    }
}
