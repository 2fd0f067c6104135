/*
 * Shows the merchant's payment records as a paged list that can be pulled to refresh or to load
 * more, filtered by a start and end date. The merchant id is read from the "login" preferences,
 * and each request is a background task that posts the id, page size, filter clause and offset to
 * SERVICE_URL and then parses a JSON array into row maps. The fields i (offset) and flag (which
 * gesture started the request) are shared state between the pull callbacks and the task's
 * onPostExecute. Rows collect in items, and after each row the adapter is rebuilt so its
 * per-position backgrounds match the current row count.
 */
package com.zenrimex.xingfubao.pay;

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

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.SysApplication;
import com.zenrimex.xingfubao.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PayListActivity extends Activity {
    /**
     * Endpoint for every request in this activity, built from the host in config.domain.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";
    private ListView lvList;
    private NewAdapter adapter;
    private MyProgressDialog progressDialog = null;
    /**
     * Id passed to showDialog and matched in onCreateDialog. The single date picker serves both
     * the start and the end date.
     */
    static final int DATE_DIALOG_ID = 0;
    TextView txtStart = null;
    TextView txtEnd = null;
    TextView tvDate;
    // 记录当前日期
    private int mYear, mMonth, mDay;
    /**
     * Today's year, month and day as strings, with month and day zero-padded to two digits so they
     * can be joined into a yyyyMMdd number.
     */
    private String mYearNow, mMonthNow, mDayNow;
    private TextView txtTradeAllMoneyName; // 交易总金额/总交易
    /**
     * Year, month and day parts of the start (s_) and end (e_) dates, cut from the displayed text
     * by selectTradeRecord and reused by showDate.
     */
    private String s_d = "";
    private String s_m = "";
    private String s_y = "";
    private String e_d = "";
    private String e_m = "";
    private String e_y = "";
    /**
     * Picks which date the picker's result is written to: false updates the start text, true
     * updates the end text.
     */
    private boolean isEndTimeFlag = false;
    String M_ID;
    /**
     * Date clause sent as _strWhere. It is empty until a query is confirmed, so the first load
     * sends no date filter.
     */
    private String strWhere = "";
    /**
     * Row offset sent as "start". It is reset to 0 on refresh or query and advanced by 10 on each
     * load-more.
     */
    private int i = 0;
    /**
     * 1 after a pull-to-refresh and 2 after a load-more; onPostExecute reads it to know which pull
     * animation to finish.
     */
    private int flag = 0;

    private TextView refreshStateTextView;

    /**
     * Registers with SysApplication and then builds the screen. initView also starts the first
     * data request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_list);
        initView();
    }

    private void initView() {
        // The inflated head layout is added as a list header, so it scrolls with the rows.
        View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(headView);
        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        tvDate.setText(getDate());
        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName); // 交易总金额/总交易

        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());

        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);

        // 首先显示日期
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);
        // Calendar months are zero-based, so March gives mMonth 2 and mMonthNow "03"; days below
        // 10 are padded the same way, e.g. 5 becomes "05".
        if (mMonth + 1 < 10) {
            mMonthNow = "0" + mMonthNow;
        }
        if (mDay < 10) {
            mDayNow = "0" + mDayNow;
        }
        // isEndTimeFlag is still false here, so only the start text is written. Setting it to true
        // then lets updateEndDateDisplay write the same date, so both fields start at today.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();

        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());

        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());
        // An empty M_ID is sent as is when no login value was stored.
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        M_ID = sp.getString("M_ID", "");

        ProgressBarAsyncTask task1 = new ProgressBarAsyncTask();
        // Arguments follow the order doInBackground expects: merchant id, page size, filter
        // clause, offset.
        String[] m = {M_ID, "10", strWhere, "0"};
        task1.execute(m);

        PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // 设置下拉刷新和上拉加载更多的监听器
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                i = 0;
                // Clearing the rows and binding a fresh empty adapter makes the refreshed page
                // replace the old rows instead of being appended to them.
                items.clear();
                initAdapter();
                // Marks this request as a refresh, so onPostExecute calls refreshFinish.
                flag = 1;

                ProgressBarAsyncTask task1 = new ProgressBarAsyncTask();
                String[] m = {M_ID, "10", strWhere, i + ""};
                task1.execute(m);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                String val1 = String.valueOf(i);
                // Advances to the next page of 10, e.g. offsets 0, 10, 20. onPostExecute steps
                // back by 10 if the response is not a JSON array.
                i = i + 10;
                flag = 2;
                ProgressBarAsyncTask task2 = new ProgressBarAsyncTask();
                String[] m = {M_ID, "10", strWhere, i + ""};
                task2.execute(m);
            }

        });
    }

    /**
     * 校验查询日期
     */
    private boolean selectTradeRecord() {
        // Local result that hides the field of the same name; the field flag is not touched here.
        boolean flag = true;
        // The texts have the form "2024年03月05日", so characters 0–3 are the year, 5–6 the month and
        // 8–9 the day. The end date is first compared with today as a yyyyMMdd number, e.g.
        // 20240306 > 20240305 rejects a future end date.
        String s_time = txtStart.getText().toString();
        String e_time = txtEnd.getText().toString();
        s_y = s_time.substring(0, 4);
        s_m = s_time.substring(5, 7);
        s_d = s_time.substring(8, 10);
        e_y = e_time.substring(0, 4);
        e_m = e_time.substring(5, 7);
        e_d = e_time.substring(8, 10);

        // 以 yyyyMMdd 数值比较结束日期与当天日期
        if (Integer.parseInt(e_y + e_m + e_d) > Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            flag = false;
            Common.normalToast(PayListActivity.this, "结束日期不能大于当天日期");
        } else if (Integer.parseInt(e_y) > Integer.parseInt(s_y)) {
            flag = true;
            // 判断开始日期和结束日期
        } else if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
            // In the same year, a later end month passes. In the same month, only an end day
            // before the start day fails, so equal dates pass.
            if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
                flag = true;
            } else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
                if (Integer.parseInt(e_d) < Integer.parseInt(s_d)) {
                    flag = false;
                    Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
                }
            } else if (Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
                flag = false;
                Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
            }
        } else {
            // Reached when the end year is before the start year.
            flag = false;
            Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
        }
        return flag;
    }

    /**
     * Runs only after selectTradeRecord has passed. It calls it again to refill the date parts,
     * then sets the date label, the total caption and strWhere.
     */
    private void showDate() {
        // 显示选择的日期
        this.selectTradeRecord();
        // A start date of today forces the end date to be today as well, since the end may not
        // pass today or come before the start. A single lower bound then selects today's records.
        if (s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)) {

            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.trade_total_money);
            // Builds the clause sent as _strWhere, e.g. " and M_time>='2024-03-05' ", quoting the
            // dates joined from the picked parts.
            strWhere = " and M_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        } else {
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m + "-" + e_d);
            // A range gives both bounds, e.g. " and M_time>='2024-03-01' and M_time<='2024-03-05'
            // ".
            strWhere = " and M_time>='" + s_y + "-" + s_m + "-" + s_d + "' and M_time<='" + e_y + "-" + e_m + "-" + e_d
                    + "' ";
            txtTradeAllMoneyName.setText(R.string.trade_total);
        }
    }

    /**
     * Builds the picker from the current mYear, mMonth and mDay. The Activity keeps the dialog it
     * creates for a given id and reuses it on later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    /**
     * Writes the picked date into the start text only while the picker is set for the start date;
     * otherwise it leaves the text alone.
     */
    private void updateStartDateDisplay() {
        if (!isEndTimeFlag) {
            String strStartMonth = "";
            String strStartDay = "";

            // Same zero-padding as in initView, so the text keeps the fixed positions that
            // selectTradeRecord slices.
            strStartMonth = String.valueOf(mMonth + 1);
            strStartDay = String.valueOf(mDay);

            if (mMonth + 1 < 10) {
                strStartMonth = "0" + strStartMonth;
            }
            if (mDay < 10) {
                strStartDay = "0" + strStartDay;
            }

            // The "年", "月" and "日" markers sit at positions 4, 7 and 10, which selectTradeRecord
            // skips over.
            txtStart.setText(new StringBuilder().append(mYear).append("年").append(strStartMonth).append("月")
                    .append(strStartDay).append("日"));
        }
    }

    /**
     * Mirror of updateStartDateDisplay, writing to the end text only while isEndTimeFlag is true.
     */
    private void updateEndDateDisplay() {
        if (isEndTimeFlag) {
            String strEndMonth = "";
            String strEndDay = "";
            strEndMonth = String.valueOf(mMonth + 1);
            strEndDay = String.valueOf(mDay);
            if (mMonth + 1 < 10) {
                strEndMonth = "0" + strEndMonth;
            }
            if (mDay < 10) {
                strEndDay = "0" + strEndDay;
            }

            txtEnd.setText(new StringBuilder().append(mYear).append("年").append(strEndMonth).append("月")
                    .append(strEndDay).append("日"));
        }
    }

    /**
     * Stores the picked date and calls both display updaters; isEndTimeFlag decides which one
     * writes.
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

    /**
     * Opens the picker for the start date by clearing isEndTimeFlag first.
     */
    private class rStartClickLister implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * Opens the picker for the end date by setting isEndTimeFlag first.
     */
    private class rEndClickLister implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            finish();
        }
    }

    /**
     * Shows or hides the date query panel each time it is pressed.
     */
    private class btnSerachClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            LinearLayout llayout_query = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if (llayout_query.getVisibility() == View.VISIBLE) {
                llayout_query.setVisibility(View.GONE);
            } else {
                llayout_query.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs a new query from offset 0 only when the dates pass selectTradeRecord. A failing check
     * shows its toast and leaves the list as it was.
     */
    private class btnQueryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (selectTradeRecord()) {
                showDate();
                // The order matters: showDate sets strWhere before it is put into the request, and
                // the old rows are cleared so the results replace them.
                i = 0;
                items.clear();
                initAdapter();
                ListView listView = (ListView) findViewById(R.id.trade_all_pay_list);
                ProgressBarAsyncTask task1 = new ProgressBarAsyncTask();
                String[] m = {M_ID, "10", strWhere, "0"};
                task1.execute(m);
            }
        }
    }

    /**
     * Today's date as yyyy-MM-dd, shown in the date label before any query.
     */
    public static String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String date = formatter.format(new Date());
        return date;
    }

    /**
     * Row data shared by initAdapter and ProgressBarAsyncTask. Each map holds keys c1–c5 that are
     * bound to the item layout's text views.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    /**
     * Binds a new adapter over items each time, so the adapter's row count is taken from the
     * list's current size.
     */
    private void initAdapter() {
        // Maps keys c1–c5 to the card number, money, date, state and time views in that order.
        adapter = new NewAdapter(this, items, R.layout.listview_item,
                new String[]{"c1", "c2", "c3", "c4", "c5"},
                new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
                        R.id.trade_list_item_state, R.id.trade_list_item_time});
        lvList.setAdapter(adapter);
    }

    /**
     * Gives rows a rounded-group look by choosing a background from the row's place in the list.
     */
    class NewAdapter extends SimpleAdapter {
        private int[] bg = {
                R.drawable.btn_update_selector,
                R.drawable.btn_list_middle_selector,
        };
        /**
         * Row count captured once in the constructor, not read live from the data. The adapter
         * must be rebuilt whenever rows are added.
         */
        int count;

        public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            count = data.size();
        }

        /**
         * With count 1 the only row gets the single-row background. With count 3, position 0 gets
         * head, 1 middle and 2 foot. With count 2 there is no middle row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            if (count == 1) {
                view.setBackgroundResource(R.drawable.btn_update_selector);
            } else {
                if (position == 0) {
                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
                }
                // count > 2 keeps a two-row list from giving a middle background to either row.
                if (count > 2 && position > 0 && position < (count - 1)) {
                    view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                }
                if (position == (count - 1)) {
                    view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
            }

            return view;
        }

    }

    /**
     * Creates the loading dialog lazily and shows it. stopProgressDialog clears the field, so the
     * next request builds a new one.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    /**
     * 关闭Dialog
     */
    private void stopProgressDialog() {
        // Dismisses and drops the dialog. Calling it when no dialog exists does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 加载交易记录
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Shows the loading dialog on the UI thread before the request runs.
         */
        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        /**
         * Runs off the UI thread and returns the response text that onPostExecute parses.
         */
        @Override
        protected String doInBackground(String... arg0) {
            // 创建http post连接
            Map<String, String> params = new HashMap<String, String>();
            // arg0 must hold four strings in the order id, page size, filter and offset, as built
            // in initView, the pull callbacks and the query button.
            params.put("M_ID", arg0[0]);
            params.put("num", arg0[1]);
            params.put("_strWhere", arg0[2]);
            params.put("start", arg0[3]);
            return Common.submitPostData(params, "utf-8", SERVICE_URL);
        }

        /**
         * Runs on the UI thread. It hides the dialog, ends any pull animation marked by flag, and
         * then appends the parsed rows to items.
         */
        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();

            // A flag of 0, as on the first load, finishes no pull animation.
            if (flag == 1) { // 刷新
                PullToRefreshLayout pull_to_refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                // 刷新操作完成
                pull_to_refresh.refreshFinish(0);
            } else if (flag == 2) { // 加载

                PullToRefreshLayout pull_to_refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                // 加载操作完成
                pull_to_refresh.loadmoreFinish(0);
            }

            Map<String, Object> item;
            item = new HashMap<String, Object>();
            JSONArray myjsonarray = null;
            try {
                myjsonarray = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // This i is the activity field, since the loop below has not yet declared its own
                // i. A failed load-more page returns the offset to its earlier value, e.g. 20 back
                // to 10.
                if (flag == 2 && i > 0) i = i - 10;
            }
            // A response that is not a JSON array counts as zero rows, so no rows are added.
            int length = myjsonarray == null ? 0 : myjsonarray.length();
            // This loop index hides the offset field i for the rest of the method.
            for (int i = 0; i < length; i++) {
                item = new HashMap<String, Object>();
                try {
                    // If a key is missing, getString throws and the row keeps only the keys read
                    // before it. It is still added, and the missing texts stay unset.
                    item.put("c1", myjsonarray.optJSONObject(i).getString("M_tongdao"));
                    item.put("c2", myjsonarray.optJSONObject(i).getString("P_jine") + "元");
                    item.put("c3", myjsonarray.optJSONObject(i).getString("M_time"));
                    item.put("c4", myjsonarray.optJSONObject(i).getString("S_ID"));
                    item.put("c5", myjsonarray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rows are appended, so pages from successive load-more calls pile up in items.
                items.add(item);
                // Rebuilding the adapter after each row keeps its captured count equal to
                // items.size(), so only the newest last row gets the foot background.
                initAdapter();
                adapter.notifyDataSetChanged();
            }

        }

        /**
         * Nothing is published during the request, so there is nothing to update here.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * 刷新
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        /**
         * List whose adapter is replaced when the response arrives.
         */
        private ListView listView;

        /**
         * The list view is given to the task, which does not look it up again.
         */
        public ProgressBarAsyncTask1(ListView lvList) {
            this.listView = lvList;
        }

        /**
         * Here params holds three strings: id, filter and offset. The page size is fixed at 30.
         */
        @Override
        protected String doInBackground(String... params) {
            // 创建http post连接
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("M_ID", params[0]);
            params1.put("num", "30");
            params1.put("_strWhere", params[1]);
            params1.put("start", params[2]);

            return Common.submitPostData(params1, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // Always ends the refresh animation, whatever the outcome of the request.
            PullToRefreshLayout pull_to_refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            // 刷新操作完成
            pull_to_refresh.refreshFinish(0);

            Map<String, Object> item;
            // Rows go into a new list rather than the shared items, so this result replaces what
            // the list showed.
            List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
            item = new HashMap<String, Object>();
            JSONArray myjsonarray = null;
            try {
                myjsonarray = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int length = myjsonarray == null ? 0 : myjsonarray.length();
            for (int i = 0; i < length; i++) {
                item = new HashMap<String, Object>();
                try {
                    item.put("c1", myjsonarray.optJSONObject(i).getString("M_tongdao"));
                    item.put("c2", myjsonarray.optJSONObject(i).getString("P_jine") + "元");
                    item.put("c3", myjsonarray.optJSONObject(i).getString("M_time"));
                    item.put("c4", myjsonarray.optJSONObject(i).getString("S_ID"));
                    item.put("c5", myjsonarray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A row is added even if reading one of its keys failed.
                listItems.add(item);
            }
            // Refers to this task's own NewAdapter, which hides the activity's class of the same
            // name but behaves the same way.
            NewAdapter adapter = new NewAdapter(PayListActivity.this, listItems, R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum,
                            R.id.trade_list_item_money, R.id.trade_list_item_date,
                            R.id.trade_list_item_state, R.id.trade_list_item_time}
            );
            listView.setAdapter(adapter);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Same position-based backgrounds as the activity's adapter: single, head, middle and
         * foot, chosen from the count captured at construction.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = {
                    R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector,
            };
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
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
                    if (count > 2 && position > 0 && position < (count - 1)) {
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == (count - 1)) {
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }
                }

                return view;
            }

        }
    }

    /**
     * 加载
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

        /**
         * List whose adapter is replaced with the loaded rows.
         */
        private ListView listView;

        /**
         * Takes the list to fill, as ProgressBarAsyncTask1 does.
         */
        public ProgressBarAsyncTask2(ListView lvList) {
            this.listView = lvList;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // 创建http post连接
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("M_ID", arg0[0]);
            // Arguments are id, filter and offset, with the page size fixed at 100.
            params1.put("num", "100");
            params1.put("_strWhere", arg0[1]);
            params1.put("start", arg0[2]);

            return Common.submitPostData(params1, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            // Always ends the load-more animation before parsing.
            PullToRefreshLayout pull_to_refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            // 加载操作完成
            pull_to_refresh.loadmoreFinish(0);

            Map<String, Object> item;
            List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
            item = new HashMap<String, Object>();
            JSONArray myjsonarray = null;
            try {
                myjsonarray = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int length = myjsonarray == null ? 0 : myjsonarray.length();
            for (int i = 0; i < length; i++) {
                item = new HashMap<String, Object>();
                try {
                    item.put("c1", myjsonarray.optJSONObject(i).getString("M_tongdao"));
                    item.put("c2", myjsonarray.optJSONObject(i).getString("P_jine") + "元");
                    item.put("c3", myjsonarray.optJSONObject(i).getString("M_time"));
                    item.put("c4", myjsonarray.optJSONObject(i).getString("S_ID"));
                    item.put("c5", myjsonarray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listItems.add(item);
            }
            // Binds only this response's rows, so the list shows this page alone and not earlier
            // pages.
            NewAdapter adapter = new NewAdapter(PayListActivity.this, listItems, R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum,
                            R.id.trade_list_item_money, R.id.trade_list_item_date,
                            R.id.trade_list_item_state, R.id.trade_list_item_time}
            );
            listView.setAdapter(adapter);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Same background rules as the other two adapters, based on the row count of this task's
         * result.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = {
                    R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector,
            };
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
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
                    if (count > 2 && position > 0 && position < (count - 1)) {
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == (count - 1)) {
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }
                }

                return view;
            }

        }
    }

}
