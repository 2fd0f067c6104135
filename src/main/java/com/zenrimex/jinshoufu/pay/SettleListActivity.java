/*
 * Lists a merchant's settlement records, fetched ten rows at a time from a web service and
 * optionally narrowed to a date range chosen with one shared date picker. initView reads M_ID from
 * the "login" preferences and starts a ProgressBarAsyncTask with an empty filter at offset 0.
 * Pull-to-refresh restarts from offset 0, and load-more moves the offset forward by ten. The query
 * button validates the range with selectTradeRecord, lets showDate build strWhere, then restarts
 * the list. The listeners and the task share offset, flag, strWhere and items, and isEndTimeFlag
 * decides which date label a picked date goes to.
 */
package com.zenrimex.jinshoufu.pay;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.config;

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
 * Every network fetch runs through one of the AsyncTask subclasses below, so each response is
 * applied to views on the UI thread in onPostExecute.
 */
public class SettleListActivity extends Activity {

    private ListView lvList;
    private NewAdapter adapter;
    static final int DATE_DIALOG_ID = 0;
    /**
     * Built once from config.domain when the class loads; all three task classes post to this same
     * address.
     */
    static final String SERVICE_URL = "http://" + config.domain
            + "/mclient/services.asmx/getSettleRecords";
    TextView tvDate;
    /**
     * Date currently held for the picker; mMonth is zero-based as in Calendar, so display code
     * adds one, and onDateSet overwrites all three with the last picked date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Today's year, month and day as strings, with month and day padded to two digits, set once in
     * initView; selectTradeRecord compares the end date with them and showDate compares the start
     * date with them.
     */
    private String mYearNow;
    private String mMonthNow;
    private String mDayNow;
    /**
     * Merchant key read from the "login" preferences (empty string if absent) and sent as M_ID
     * with every request.
     */
    String M_ID;
    private MyProgressDialog progressDialog = null;

    TextView txtStart = null;
    TextView txtEnd = null;
    /**
     * Parts cut from the start (s_) and end (e_) labels by selectTradeRecord; showDate reads them
     * to build the header text and strWhere, so they must be filled first.
     */
    private String s_d = "";
    private String s_m = "";
    private String s_y = "";
    private String e_d = "";
    private String e_m = "";
    private String e_y = "";
    private TextView txtTradeAllMoneyName;

    /**
     * False sends a picked date to the start label and true to the end label; the two row click
     * listeners set it before the dialog opens.
     */
    private boolean isEndTimeFlag = false;
    /**
     * Filter fragment sent as _strWhere; it stays empty until a valid query, so no date condition
     * is sent before that.
     */
    private String strWhere = "";
    /**
     * Row offset sent as start, moved in steps of ten to match num "10"; e.g. after two load-mores
     * it is 20, asking for rows from 20 on.
     */
    private int offset = 0;//行数
    /**
     * Which pull gesture started the fetch, 1 for refresh and 2 for load-more; onPostExecute reads
     * it to close the matching indicator.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_settle_list);

        initView();

    }

    // 初始化控件
    private void initView() {

        // The header is inflated without a parent and added before initAdapter first sets an
        // adapter; ListView then passes NewAdapter positions that exclude the header row.
        View headView = LayoutInflater.from(this).inflate(
                R.layout.listview_head_layout, null);
        lvList = (ListView) this.findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(headView);// 给listview设置header的view

        tvDate = (TextView) this.findViewById(R.id.trade_txt_date);
        // The header shows today in yyyy-MM-dd until showDate replaces it after a valid query.
        tvDate.setText(this.getDate());
        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);

        Button btnBack = (Button) this.findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        Button btnSerach = (Button) this.findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());

        txtStart = (TextView) this
                .findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) this
                .findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);

        // 当前日期
        final Calendar c = Calendar.getInstance(); // 取到日历

        // Seeds the picker fields with today; Calendar.MONTH is zero-based, hence the +1 below.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);
        // Padding keeps month and day at two digits (month 3 becomes 03), so the labels can be
        // sliced by fixed position and the concatenated yyyyMMdd numbers compare in date order.
        if (mMonth + 1 < 10) {
            mMonthNow = "0" + mMonthNow;
        }

        if (mDay < 10) {
            mDayNow = "0" + mDayNow;
        }

        // isEndTimeFlag starts false, so this call fills the start label; setting the flag before
        // updateEndDateDisplay makes that call fill the end label, so both labels begin at today.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();

        RelativeLayout rStartDate = (RelativeLayout) this
                .findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) this
                .findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());

        Button btnQuery = (Button) this
                .findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());

        // 取出登陆后的数据
        M_ID = getSharedPreferences("login", MODE_PRIVATE).getString("M_ID",
                "");

        // First fetch: ten rows from offset 0 with the empty filter, using the M_ID read just
        // above.
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        asyncTask.execute(M_ID, "10", strWhere, "0");

        // 加载刷新控件
        final PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        // Both gestures send the current strWhere, so refresh and load-more keep the last queried
        // date range.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                offset = 0;
                // Clearing items and binding an empty adapter before the fetch makes the refreshed
                // page replace the old rows instead of adding to them.
                items.clear();
                initAdapter();
                flag = 1;

                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID, "10", strWhere, String.valueOf(offset));

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                String str = String.valueOf(offset);
                // The offset moves forward by the page size before the request, so the task asks
                // for the next ten rows; onPostExecute steps it back by ten if the response does
                // not parse.
                offset = offset + 10;
                flag = 2;

                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();

                asyncTask.execute(M_ID, "10", strWhere, String.valueOf(offset));

            }

        });

    }

    // 查询条件判断
    private boolean selectTradeRecord() {
        boolean valid = true;

        // 开始日期
        String strStartTime = txtStart.getText().toString();
        // 结束日期
        String strendTime = txtEnd.getText().toString();

        // Labels are written as yyyy年MM月dd日, so the year sits at 0–4, the month at 5–7 and the day
        // at 8–10; this slicing depends on the padding done in the update methods.
        s_y = strStartTime.substring(0, 4);
        s_m = strStartTime.substring(5, 7);
        s_d = strStartTime.substring(8, 10);

        e_y = strendTime.substring(0, 4);
        e_m = strendTime.substring(5, 7);
        e_d = strendTime.substring(8, 10);

        // 年月日均已补零，拼接后可整体比较
        if (Integer.parseInt(e_y + e_m + e_d)
                > Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            // The end date is checked against today before the start and end are compared with
            // each other.
            Common.normalToast(this, "结束日期不能大于当天日期");
            return false;
        } else {
            // Every branch breaks or returns, so the body runs once. A later end year is accepted.
            // In the same year, a later month is accepted, and the same month is accepted unless
            // the end day is smaller. An earlier month or year is rejected with a toast.
            while (true) {
                if (Integer.parseInt(e_y) > Integer.parseInt(s_y)) {
                    break;
                } else if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
                    if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
                        break;
                    } else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
                        // Equal days pass, so a single-day range is accepted.
                        if (Integer.parseInt(e_d) < Integer.parseInt(s_d)) {
                            Common.normalToast(this, "开始日期不能大于结束日期");
                            valid = false;
                        }
                        break;
                    } else if (Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
                        Common.normalToast(this, "开始日期不能大于结束日期");
                        return false;
                    }
                } else {
                    Common.normalToast(this, "开始日期不能大于结束日期");
                    return false;
                }
            }
        }
        // False reaches this point only in the same-month, earlier-day case; the other rejections
        // return early.
        return valid;
    }

    // 时间显示
    private void showDate() {
        // Refills the s_ and e_ fields from the current labels before they are compared and
        // formatted below.
        selectTradeRecord();

        // When the start is today, a valid end can only be today too, so the header shows one
        // date, the single-day caption is used and the filter keeps only a lower bound on S_time.
        if (s_y.equals(mYearNow) && s_m.equals(mMonthNow)
                && s_d.equals(mDayNow)) {
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.settle_total_money);
            strWhere = " and S_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        } else {
            // Any other start gives a header of the form start至end and a filter bounded on both
            // sides of S_time, both ends inclusive.
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m
                    + "-" + e_d);

            strWhere = " and S_time>='" + s_y + "-" + s_m + "-" + s_d
                    + "' and S_time<='" + e_y + "-" + e_m + "-" + e_d + "' ";
            txtTradeAllMoneyName.setText(R.string.settle_total);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity calls this the first time showDialog is used with an id and reuses that dialog
        // afterwards, so the picker is seeded from mYear, mMonth and mDay only when it is first
        // created.
        Dialog dialog = null;

        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
                break;
        }
        return dialog;

    }

    /**
     * One listener serves both labels: it stores the picked date and calls both update methods,
     * and the isEndTimeFlag check inside each lets only the chosen label change.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();
        }
    };

    // 开始日期显示
    private void updateStartDateDisplay() {
        // Writes only while isEndTimeFlag is false, that is at start-up and after the start row is
        // tapped, in the fixed-width form that selectTradeRecord slices.
        if (!isEndTimeFlag) {

            String strStartMonth = String.valueOf(mMonth + 1);
            String strStartDay = String.valueOf(mDay);
            if (mMonth + 1 < 10) {
                strStartMonth = "0" + strStartMonth;
            }

            if (mDay < 10) {
                strStartDay = "0" + strStartDay;
            }

            txtStart.setText(new StringBuilder().append(mYear).append("年")
                    .append(strStartMonth).append("月").append(strStartDay)
                    .append("日"));

        }
    }

    // 结束日期显示
    private void updateEndDateDisplay() {
        // Same as the start update but for the end label, guarded by the opposite flag value.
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

    /**
     * 点击搜索
     */
    private class btnSerachClickListener implements
            android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Each tap switches the query panel between shown and gone.
            LinearLayout queryLayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if (queryLayout.getVisibility() == View.VISIBLE) {
                queryLayout.setVisibility(View.GONE);
            } else {
                queryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 点击返回
     */
    private class btnBackClickListener implements
            android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            SettleListActivity.this.finish();
        }
    }

    /**
     * 结束日期
     */
    private class rEndClickLister implements android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // The flag is set before showDialog so the picked date goes to the end label.
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * 查询
     */
    private class btnQueryClickListener implements
            android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {

            // On a valid range the filter is rebuilt, paging restarts at offset 0 and the list is
            // emptied before a fresh fetch.
            boolean tag = selectTradeRecord();
            if (tag == true) {
                showDate();
                ListView lvList = (ListView) findViewById(R.id.trade_all_pay_list);
                offset = 0;
                items.clear();
                initAdapter();
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID, "10", strWhere, String.valueOf(offset));
            }
        }
    }

    /**
     * 开始日期
     */
    private class rStartClickLister implements
            android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * 获得当前系统时间
     */
    public static String getDate() {
        // Formats the current moment in the device's default time zone as yyyy-MM-dd; it is static
        // because it reads no instance state.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        return date;
    }

    /**
     * Rows shown by the list, each a map with keys c1 to c5. The adapter reads this list directly;
     * refresh and query clear it, while load-more appends to it.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    /**
     * 设置Adapter
     */
    private void initAdapter() {
        // A new adapter is built each time because NewAdapter records the row count when it is
        // constructed; rebinding after items changes keeps that count equal to the list size. Keys
        // c1–c5 map in order to the card number, money, date, state and time views.
        adapter = new NewAdapter(this, items, R.layout.listview_item,
                new String[]{"c1", "c2", "c3", "c4", "c5"}, new int[]{
                R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
                R.id.trade_list_item_date, R.id.trade_list_item_state,
              R.id.trade_list_item_time}
        );
        lvList.setAdapter(adapter);
    }

    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            // Shows the shared loading dialog on the UI thread before the request starts.
            startProgressDialog();
        }

        protected String doInBackground(String... params) {

            // Parameters arrive by position: M_ID, row count, filter fragment, start offset.
            String ID = params[0];
            String num = params[1];
            String SendStrWhere = params[2];
            String start = params[3];

            Map<String, String> key = new HashMap<String, String>();
            key.put("M_ID", ID);
            key.put("num", num);
            key.put("_strWhere", SendStrWhere);
            key.put("start", start);

            // Runs off the UI thread; the response string is handed to onPostExecute.
            String result = Common.submitPostData(key, "utf-8", SERVICE_URL);

            return result;

        }

        protected void onPostExecute(String result) {

            // The indicator is closed before parsing, so it finishes even when the response cannot
            // be parsed.
            stopProgressDialog();

            if (flag == 1) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
            }else if(flag==2){
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // A load-more response that cannot be parsed rolls offset back by ten, so the next
                // load-more asks for the same page again; items stay as they were.
                if (flag == 2 && offset > 0) offset = offset - 10;
                return;
            }
            int k = jsonArray.length();
            for (int i = 0; i < k; i++) {
                // A fresh map for each row; if a getString call throws, the keys read before it
                // stay and the partly filled map is still added.
                map = new HashMap<String, Object>();
                try {
                    // c2 holds the amount with 元 appended for display.
                    map.put("c1", jsonArray.optJSONObject(i)
                            .getString("M_tongdao"));
                    map.put("c2", jsonArray.optJSONObject(i)
                            .getString("S_paymoney") + "元");
                    map.put("c3", jsonArray.optJSONObject(i).getString(
                            "S_paytime"));
                    map.put("c4", jsonArray.optJSONObject(i).getString(
                            "S_state"));
                    map.put("c5", jsonArray.optJSONObject(i).getString(
                            "S_paytime2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                items.add(map);

                // Rebinding inside the loop keeps the adapter's stored count equal to items.size()
                // after each append.
                initAdapter();
                adapter.notifyDataSetChanged();
            }
        }

        protected void onProgressUpdate(Integer... progress) {

        }

    }

    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

        /**
         * The list view to bind is given at construction, whereas ProgressBarAsyncTask works on
         * the activity's lvList and items.
         */
        private ListView listView;

        public ProgressBarAsyncTask2(ListView lvList) {
            this.listView = lvList;
        }

        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {

            String ID = params[0];
            // This task fixes num at 100 and takes its parameters as M_ID, filter and start
            // offset, one fewer than ProgressBarAsyncTask.
            String num = "100";
            String SendStrWhere = params[1];
            String start = params[2];

            Map<String, String> key = new HashMap<String, String>();
            key.put("M_ID", ID);
            key.put("num", num);
            key.put("_strWhere", SendStrWhere);
            key.put("start", start);
            String result = Common.submitPostData(key, "utf-8", SERVICE_URL);

            return result;

        }

        protected void onPostExecute(String result) {

            // The load-more indicator is closed whatever the response holds.
            PullToRefreshLayout ptrl = ((PullToRefreshLayout)findViewById(R.id.refresh_view));
            ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);

            // Rows go into a local list, so this result replaces what the given list view shows
            // instead of adding to the activity's items.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int k = jsonArray.length();
            for (int i = 0; i < k; i++) {
                map = new HashMap<String, Object>();
                try {
                    map.put("c1", jsonArray.optJSONObject(i)
                            .getString("M_tongdao"));
                    map.put("c2", jsonArray.optJSONObject(i)
                            .getString("S_paymoney") + "元");
                    map.put("c3", jsonArray.optJSONObject(i).getString(
                            "S_paytime"));
                    map.put("c4", jsonArray.optJSONObject(i).getString(
                            "S_state"));
                    map.put("c5", jsonArray.optJSONObject(i).getString(
                            "S_paytime2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                items.add(map);
            }
            // NewAdapter here refers to the class nested in this task, which hides the
            // activity-level class of the same name.
            NewAdapter adapter = new NewAdapter(
                    SettleListActivity.this, items,
                    R.layout.listview_item, new String[]{"c1", "c2",
                    "c3", "c4", "c5"}, new int[]{
                    R.id.trade_list_item_cardnum,
                    R.id.trade_list_item_money,
                    R.id.trade_list_item_date,
                    R.id.trade_list_item_state,
                    R.id.trade_list_item_time}
            );
            listView.setAdapter(adapter);

        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Same position-based backgrounds as the activity-level NewAdapter, with the count fixed
         * at construction.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[] { R.drawable.btn_update_selector,  R.drawable.btn_list_middle_selector};

            int count;// 列表集合大小

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                if(count == 1)
                    view.setBackgroundResource(bg[0]);
                else
                {
                    if(position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if(count > 2 && position > 0 && position < count - 1)
                        view.setBackgroundResource(bg[1]);
                    if(position == count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }

                return view;
            }

        }

    }

    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        private ListView listView;

        public ProgressBarAsyncTask1(ListView lvList) {
            this.listView = lvList;
        }

        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {

            String ID = params[0];
            // Fixed page size of 30; parameters are M_ID, filter and start offset.
            String num = "30";
            String SendStrWhere = params[1];
            String start = params[2];

            Map<String, String> key = new HashMap<String, String>();
            key.put("M_ID", ID);
            key.put("num", num);
            key.put("_strWhere", SendStrWhere);
            key.put("start", start);
            String result = Common.submitPostData(key, "utf-8", SERVICE_URL);

            return result;

        }

        protected void onPostExecute(String result) {

            PullToRefreshLayout ptrl = ((PullToRefreshLayout)findViewById(R.id.refresh_view));
            // Closes the refresh indicator, not the load-more one, once the response arrives.
            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);

            // A local list again, so the given list view shows only this response's rows.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int k = jsonArray.length();
            for (int i = 0; i < k; i++) {
                map = new HashMap<String, Object>();
                try {
                    map.put("c1", jsonArray.optJSONObject(i)
                            .getString("M_tongdao"));
                    map.put("c2", jsonArray.optJSONObject(i)
                            .getString("S_paymoney") + "元");
                    map.put("c3", jsonArray.optJSONObject(i).getString(
                            "S_paytime"));
                    map.put("c4", jsonArray.optJSONObject(i).getString(
                            "S_state"));
                    map.put("c5", jsonArray.optJSONObject(i).getString(
                            "S_paytime2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                items.add(map);
            }
            NewAdapter adapter = new NewAdapter(
                    SettleListActivity.this, items,
                    R.layout.listview_item, new String[]{"c1", "c2",
                    "c3", "c4", "c5"}, new int[]{
                    R.id.trade_list_item_cardnum,
                    R.id.trade_list_item_money,
                    R.id.trade_list_item_date,
                    R.id.trade_list_item_state,
                    R.id.trade_list_item_time}
            );
            listView.setAdapter(adapter);

        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Same position-based backgrounds as the activity-level NewAdapter.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[] { R.drawable.btn_update_selector,  R.drawable.btn_list_middle_selector};

            int count;// 列表集合大小

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                if(count == 1)
                    view.setBackgroundResource(bg[0]);
                else
                {
                    if(position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if(count > 2 && position > 0 && position < count - 1)
                        view.setBackgroundResource(bg[1]);
                    if(position == count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }

                return view;
            }

        }

    }

    /**
     * A SimpleAdapter that binds c1–c5 to the row views and chooses each row's background by
     * position, so the list draws as one grouped block.
     */
    class NewAdapter extends SimpleAdapter {
        private int[] bg = new int[]{R.drawable.btn_update_selector,  R.drawable.btn_list_middle_selector};

        int count;// 列表集合大小

        public NewAdapter(Context context,
                          List<? extends Map<String, ?>> data, int resource,
                          String[] from, int[] to) {
            super(context, data, resource, from, to);
            // The row count is fixed here; rows added to the list later are not counted until a
            // new adapter is built.
            count = data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            // A single row uses bg[0]. Otherwise position 0 gets the head drawable, the last
            // position the foot drawable, and rows in between get bg[1]. For example, a count of 4
            // gives head, middle, middle, foot, and a count of 2 gives head, foot.
            if (count == 1)
                view.setBackgroundResource(bg[0]);
            else {
                if (position == 0)
                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
                if (count > 2 && position > 0 && position < count - 1)
                    view.setBackgroundResource(bg[1]);
                if (position == count - 1)
                    view.setBackgroundResource(R.drawable.btn_list_foot_selector);
            }

            return view;

        }
    }


    /**
     * 开启进度条
     */
    public void startProgressDialog() {
        // The dialog is created on the first start and again after each stop, because stop
        // discards the reference.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 结束进度条
     */
    private void stopProgressDialog() {
        // The null check makes an extra stop do nothing; clearing the reference makes the next
        // start build a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
