/*
 * Shows a merchant's payment records as a paged list loaded from a web service, with a start and
 * end date filter. initView reads the merchant id saved under "login" and loads the first ten
 * rows. It also wires pull-to-refresh and load-more, and the query button, which checks the two
 * picked dates, turns them into a where fragment and reloads from offset 0. Each
 * ProgressBarAsyncTask posts the id, page size, where fragment and offset, then appends the parsed
 * JSON rows to the shared items list and rebuilds the adapter. The offset i, the gesture flag,
 * strWhere and the date fields are shared by the listeners, the tasks and the date dialog
 * callback.
 */
package com.zenrimex.liandongxunfu.pay;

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

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.config;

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
    private ListView lvList;
    private NewAdapter adapter;
    private TextView refreshStateTextView;
    private MyProgressDialog progressDialog = null;
    TextView tvDate;
    TextView txtStart = null;
    TextView txtEnd = null;
    TextView txtTradeAllMoneyName;
    /**
     * Year, month and day strings cut from the start and end labels by selectTradeRecord; showDate
     * reads them afterwards.
     */
    private String s_d = "";
    private String s_m = "";
    private String s_y = "";
    private String e_d = "";
    private String e_m = "";
    private String e_y = "";
    static final int DATE_DIALOG_ID = 0;
    /**
     * Date the picker opens on and last writes back; mMonth is zero-based as in Calendar, so every
     * display adds 1.
     */
    private int mYear;
    /**
     * Today's date as zero-padded strings, fixed when the screen is built, so a zero-padded picked
     * month or day compares equal to it as text.
     */
    private String mYearNow;
    private int mMonth;
    private String mMonthNow;
    private int mDay;
    private String mDayNow;
    /**
     * Picks which label the shared date callback updates: true for the end label, false for the
     * start label.
     */
    private boolean isEndTimeFlag = false;
    /**
     * SQL-style condition fragment sent as _strWhere; empty until a query is made, so the first
     * load has no date filter.
     */
    private String strWhere = "";
    /**
     * Row offset of the last requested page; refresh and query reset it to 0 and load-more raises
     * it by the page size of 10.
     */
    private int i = 0;
    /**
     * 1 after a refresh and 2 after a load-more, so onPostExecute knows which pull animation to
     * end; it keeps its last value for later requests.
     */
    private int flag = 0;
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";
    String M_ID;
    /**
     * Both update methods run on every pick, but each writes only when isEndTimeFlag matches its
     * label, so one pick changes one label.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application-wide activity tracker.
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_list);
        initView();
    }

    private void initView() {
        // Header row added to the list above the data rows; it is not part of items, so adapter
        // positions start at the first record.
        View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(headView);
        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        tvDate.setText(getDate());
        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);

        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());

        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
        // Today's date seeds both labels and the "now" strings that selectTradeRecord compares
        // against.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);
        if ((mMonth + 1) < 10)
            mMonthNow = "0" + mMonthNow;
        if (mDay < 10)
            mDayNow = "0" + mDayNow;

        // With isEndTimeFlag still at its default false only the start label is set; turning it on
        // next lets the end label be set, and leaves end as the default target.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();

        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());
        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());

        SharedPreferences share = getSharedPreferences("login", Activity.MODE_PRIVATE);
        // Empty string when no id was saved; the request still goes out with an empty M_ID.
        M_ID = share.getString("M_ID", "");
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        // First page: ten rows from offset 0 with no date filter; flag is 0, so no pull animation
        // is ended.
        asyncTask.execute(M_ID, "10", strWhere, "0");

        ((PullToRefreshLayout) findViewById(R.id.refresh_view))
                .setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                        // Refresh drops every loaded row and shows an empty list before the first
                        // page is fetched again with the current filter.
                        i = 0;
                        items.clear();
                        initAdapter();
                        flag = 1;
                        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                        asyncTask.execute(M_ID, "10", strWhere, "" + i + "");
                    }

                    @Override
                    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                        String j = String.valueOf(i);
                        // Offset moves before the request, so the first load-more asks for rows 10
                        // to 19 after the initial 0 to 9; onPostExecute steps back if parsing
                        // fails.
                        i = i + 10;
                        flag = 2;

                        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                        asyncTask.execute(M_ID, "10", strWhere, "" + i + "");
                    }


                });
    }


    /**
     * Checks the labels' "yyyy年MM月dd日" text, read by fixed character positions, and reports
     * through a toast. Returns true only when the end date is not after today and not before the
     * start date.
     */
    private boolean selectTradeRecord() {
        boolean flag = true;
        String s = txtStart.getText().toString();
        String e = txtEnd.getText().toString();
        s_y = s.substring(0, 4);
        s_m = s.substring(5, 7);
        s_d = s.substring(8, 10);
        e_y = e.substring(0, 4);
        e_m = e.substring(5, 7);
        e_d = e.substring(8, 10);
        // yyyyMMdd values compare in date order
        if (Integer.parseInt(e_y + e_m + e_d) <= Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            // The body returns at once, so this runs as a single test: end year later, or same
            // year with a later month, or same year and month with a day on or after the start
            // day.
            while (Integer.parseInt(e_y) > Integer.parseInt(s_y) || (Integer.parseInt(e_y) == Integer.parseInt(s_y) && Integer.parseInt(e_m) > Integer.parseInt(s_m))
                    || (Integer.parseInt(e_y) == Integer.parseInt(s_y) && Integer.parseInt(e_m) == Integer.parseInt(s_m) && Integer.parseInt(e_d) >= Integer.parseInt(s_d))) {
                return flag;
            }
            flag = false;
            Common.normalToast(this, "开始日期不能大于结束日期");
        } else {
            flag = false;
            Common.normalToast(this, "结束日期不能大于当天日期");
        }


        return flag;
    }

    /**
     * Re-runs the date check only to refresh s_* and e_*; its result is ignored because the query
     * listener has already checked it.
     */
    private void showDate() {
        selectTradeRecord();
        // When the start is today, only the end date is shown and the filter is an open-ended
        // lower bound on the end date; otherwise both bounds are used.
        if (s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)) {
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.trade_total_money);
            strWhere = " and M_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        } else {
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m + "-" + e_d);
            strWhere = " and M_time>='" + s_y + "-" + s_m + "-" + s_d + "' and M_time<='" + e_y + "-" + e_m + "-" + e_d + "' ";
            txtTradeAllMoneyName.setText(R.string.trade_total);
        }


    }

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

    private void updateStartDateDisplay() {
        if (!isEndTimeFlag) {
            String strStartMonth = String.valueOf(mMonth + 1);
            String strStartDay = String.valueOf(mDay);
            if ((mMonth + 1) < 10)
                strStartMonth = "0" + strStartMonth;
            if (mDay < 10)
                strStartDay = "0" + strStartDay;
            // Writes the label in "yyyy年MM月dd日" form; selectTradeRecord's substring positions
            // depend on this exact layout.
            txtStart.setText(new StringBuilder().append(mYear).append("年").append(strStartMonth).append("月").append(strStartDay).append("日"));
        }
    }

    private void updateEndDateDisplay() {
        if (isEndTimeFlag) {
            String strEndMonth = String.valueOf(mMonth + 1);
            String strEndDay = String.valueOf(mDay);
            if ((mMonth + 1) < 10)
                strEndMonth = "0" + strEndMonth;
            if (mDay < 10)
                strEndDay = "0" + strEndDay;
            // Same layout as the start label, so the end text can be parsed the same way.
            txtEnd.setText(new StringBuilder().append(mYear).append("年").append(strEndMonth).append("月").append(strEndDay).append("日"));
        }
    }

    private class rEndClickLister implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            isEndTimeFlag = true;
            // Chooses the end label before the picker opens, so the shared callback writes to it.
            showDialog(DATE_DIALOG_ID);
        }
    }

    private class rStartClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            PayListActivity.this.finish();
        }
    }

    private class btnSerachClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the date query panel between shown and gone.
            LinearLayout queryLayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if (queryLayout.getVisibility() == View.VISIBLE) {
                queryLayout.setVisibility(View.GONE);
            } else {
                queryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class btnQueryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectTradeRecord()) {
                showDate();
                ListView view = (ListView) findViewById(R.id.trade_all_pay_list);
                // A new query restarts paging at offset 0 and clears the old rows before the
                // filtered first page arrives.
                i = 0;
                items.clear();
                initAdapter();

                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID, "10", strWhere, "0");

            }

        }
    }

    /**
     * Today's date as "yyyy-MM-dd" in the default time zone; used as the initial caption.
     */
    public static String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str_start_time = formatter.format(curDate);
        return str_start_time;
    }

    /**
     * Rows shown by the list, one map per record with keys c1 to c5; shared by the refresh, query
     * and load tasks, which append to or clear it.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    private void initAdapter() {

        // Keys c1 to c5 bind in order to the card number, amount, date, state and time views of
        // each row.
        adapter = new NewAdapter(this,
                items,
                R.layout.listview_item,
                new String[]{"c1", "c2", "c3", "c4", "c5"},
                new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
        lvList.setAdapter(adapter);
    }

    /**
     * SimpleAdapter that gives rows a head, middle or foot background by position. A lone row gets
     * its own background.
     */
    class NewAdapter extends SimpleAdapter {
        private int[] bg = new int[]{
                R.drawable.btn_update_selector,
                R.drawable.btn_list_middle_selector
        };
        int count;

        public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // Size is captured once, so the adapter must be rebuilt after items changes;
            // initAdapter runs after each appended row for this reason.
            count = data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Example: with 3 rows, position 0 gets the head background, 1 the middle and 2 the
            // foot; with 2 rows there is no middle.
            if (count == 1)
            {
                view.setBackgroundResource(R.drawable.btn_update_selector);
            } else {
                if (position == 0)
                    view.setBackgroundResource(R.drawable.btn_list_head_selector);

                if (count > 2)

                    if (position > 0 && position < count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);

                if (position == count - 1)
                    view.setBackgroundResource(R.drawable.btn_list_foot_selector);
            }

            return view;
        }
    }

    /**
     * The dialog is made lazily and reused while it exists; overlapping requests share one
     * instance, and the first to finish dismisses it.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next request builds a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Request and append path for the main list: params are M_ID, page size, where fragment and
     * start offset, in that order.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            startProgressDialog();

        }

        @Override
        protected String doInBackground(String... param) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("M_ID", param[0]);
            params.put("num", param[1]);
            params.put("_strWhere", param[2]);
            params.put("start", param[3]);
            // Runs off the main thread; the reply text goes to onPostExecute.
            String data = Common.submitPostData(params, "utf-8", SERVICE_URL);
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner and pull animation stop before parsing, so they end even when the reply
            // cannot be parsed.
            stopProgressDialog();
            if (flag == 1) {
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.refreshFinish(0);
            } else if (flag == 2) {
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.loadmoreFinish(0);
            }

            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // Undoes the offset step of a failed load-more. For example, with i moved from 10
                // to 20, it returns to 10, so the next pull asks for offset 20 again.
                if (flag == 2 && i > 0) i = i - 10;
                return;
            }
            int count = jsonArray.length();
            // This loop's i shadows the paging offset field, so the offset is not changed while
            // rows are added.
            for (int i = 0; i < count; i++) {
                item = new HashMap<String, Object>();
                try {
                    // A missing key throws here and skips the rest of this row's keys, but the
                    // partly filled map is still added below.
                    item.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
                    item.put("c2", jsonArray.optJSONObject(i).getString("P_jine") + "元");
                    item.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
                    item.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    item.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
                // Rebuilding the adapter after each row keeps NewAdapter's captured count equal to
                // the list size.
                initAdapter();
                adapter.notifyDataSetChanged();

            }
        }
    }


    /**
     * Alternative loader taking M_ID, where fragment and offset. It asks for 30 rows, replaces the
     * given list's contents with them, and ends a refresh animation.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask1(ListView lvList) {
            listView = lvList;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... param) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("M_ID", param[0]);
            params.put("num", "30");
            params.put("_strWhere", param[1]);
            params.put("start", param[2]);
            String data = Common.submitPostData(params, "utf-8", SERVICE_URL);
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {

            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            pullToRefreshLayout.refreshFinish(0);


            // Local list, so the result replaces what the given ListView shows rather than adding
            // to the shared items.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                item = new HashMap<String, Object>();
                try {
                    item.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
                    item.put("c2", jsonArray.optJSONObject(i).getString("P_jine") + "元");
                    item.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
                    item.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    item.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
            }
            NewAdapter adapter = new NewAdapter(PayListActivity.this,
                    items,
                    R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
            listView.setAdapter(adapter);
        }


        /**
         * Same head, middle and foot background rule as the outer adapter, scoped to this task.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{
                    R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector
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
                {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);

                    if (count > 2)

                        if (position > 0 && position < count - 1)
                            view.setBackgroundResource(R.drawable.btn_list_middle_selector);

                    if (position == count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }

                return view;
            }
        }
    }

    /**
     * Like ProgressBarAsyncTask1 but it asks for 100 rows and ends a load-more animation. The
     * fetched rows still replace the list's contents.
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask2(ListView lvList) {
            listView = lvList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("M_ID", param[0]);
            params.put("num", "100");
            params.put("_strWhere", param[1]);
            params.put("start", param[2]);
            String data = Common.submitPostData(params, "utf-8", SERVICE_URL);
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {

            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            pullToRefreshLayout.loadmoreFinish(0);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                item = new HashMap<String, Object>();
                try {
                    item.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
                    item.put("c2", jsonArray.optJSONObject(i).getString("P_jine") + "元");
                    item.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
                    item.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    item.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
            }
            NewAdapter adapter = new NewAdapter(PayListActivity.this,
                    items,
                    R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
            listView.setAdapter(adapter);
        }


        /**
         * Same position-based background rule, redeclared inside this task.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{
                    R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector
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
                {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);

                    if (count > 2)

                        if (position > 0 && position < count - 1)
                            view.setBackgroundResource(R.drawable.btn_list_middle_selector);

                    if (position == count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }

                return view;
            }
        }

    }


}
