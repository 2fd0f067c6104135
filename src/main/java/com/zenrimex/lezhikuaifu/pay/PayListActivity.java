/*
 * Shows the logged-in merchant's payment records in a pull-to-refresh list, filtered by a start
 * and end date. The date pickers write "yyyy年MM月dd日" text into two fields. The query button parses
 * those fields, checks them and turns them into the strWhere clause. ProgressBarAsyncTask posts
 * the merchant id, page size, clause and offset to the service and appends the returned JSON rows
 * to the shared items list. The pull gestures reuse the same task and use the shared fields i
 * (offset) and flag (gesture kind) to page through results and to close the matching gesture.
 */
package com.zenrimex.lezhikuaifu.pay;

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

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;
import com.zenrimex.lezhikuaifu.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayListActivity extends Activity {
    private MyProgressDialog progressDialog = null;
    /**
     * Endpoint for every fetch in this screen; each task posts form fields to it and parses the
     * reply as a JSON array of records.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";

    /**
     * Only dialog id handled in onCreateDialog; both date rows open the same picker, and
     * isEndTimeFlag decides which field it fills.
     */
    static final int DATE_DIALOG_ID = 0;
    private ListView lvList;
    private NewAdapter adapter;
    /**
     * Date currently shown or last picked in the picker; mMonth is zero-based as Calendar and
     * DatePicker give it, so display code adds 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    TextView tvDate;
    private TextView refreshStateTextView;
    TextView txtStart = null;
    TextView txtEnd = null;
    /**
     * Start (s_) and end (e_) year, month and day strings cut from the date fields by
     * selectTradeRecord and read by showDate.
     */
    private String s_d = "";
    private String s_m = "";
    private String s_y = "";
    private String e_d = "";
    private String e_m = "";
    private String e_y = "";

    /**
     * Chooses which update method writes the picked date: false targets txtStart, true targets
     * txtEnd.
     */
    private boolean isEndTimeFlag = false;
    /**
     * Extra filter clause sent as _strWhere; empty on first load, then set by showDate and reused
     * by refresh and load-more.
     */
    private String strWhere = "";
    /**
     * Page size posted as "num"; onLoadMore advances the offset by 10 to match it.
     */
    private final static int num = 10;
    String M_ID;
    /**
     * Today's date as zero-padded strings, e.g. March 5 gives "03" and "05", so they can be joined
     * into yyyyMMdd and compared with parsed field text.
     */
    private String mYearNow ;
    private String mMonthNow;
    private String mDayNow;
    /**
     * Offset of the next page, posted as "start"; reset to 0 on refresh and query, raised by 10 on
     * load-more.
     */
    private int i = 0;
    /**
     * Last gesture that started a fetch: 0 none, 1 pull-down refresh, 2 load-more; onPostExecute
     * reads it to finish the right gesture.
     */
    private int flag = 0;
    
    private TextView txtTradeAllMoneyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_list);
        initView();
    }

    private void initView() {
        // The inflated header is added above the records, so ListView positions are shifted by one
        // relative to adapter positions.
        View head = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(head);
        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        tvDate.setText(getDate());        
        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);
        
        Button backbtn = (Button) findViewById(R.id.search_head_back);
        backbtn.setOnClickListener(new btnBackClickListener());
        Button serachbtn = (Button) findViewById(R.id.search_head_search);
        serachbtn.setOnClickListener(new btnSerachClickListener());
        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
        // Seeds the picker and both date fields with today's date.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mYearNow = String.valueOf(mYear);
        mMonthNow =  String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);
        // Pads to two digits so substring positions in selectTradeRecord and string equality in
        // showDate match the field text.
        if(mMonth+1<10){
            mMonthNow = "0"+mMonthNow;
        }
        if(mDay<10){
            mDayNow = "0"+mDayNow;
        }
        // isEndTimeFlag is still false here, so only the start field is written; setting it true
        // next lets the end field be written too, and both show today.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();

        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());

        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());

        // Merchant id saved at login; an empty string is sent if none was stored.
        SharedPreferences sp_player = getSharedPreferences("login", 0);
        M_ID = sp_player.getString("M_ID", "");

        // First load: page of 10 from offset 0 with an empty filter.
        ProgressBarAsyncTask task = new ProgressBarAsyncTask();
        task.execute(M_ID, num + "", strWhere, "" + 0);
        PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                i = 0;
                // Clearing items before the fetch makes the new page replace the list instead of
                // being appended.
                flag = 1;
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ProgressBarAsyncTask task1 = new ProgressBarAsyncTask();
                task1.execute(M_ID, num + "", strWhere, i + "");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                String iii = i + "";

                // Offset is raised before the request, e.g. 0 becomes 10 for the second page;
                // onPostExecute takes the 10 back if the reply cannot be parsed.
                i = i + 10;
                flag = 2;
                ProgressBarAsyncTask task1 = new ProgressBarAsyncTask();
                task1.execute(M_ID, num + "", strWhere, i + "");

            }
        });
    }

    private class btnSerachClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the date query panel between shown and gone.
            LinearLayout llayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            int state = llayout.getVisibility();
            if (state == View.VISIBLE) {
                llayout.setVisibility(View.GONE);
            } else {
                llayout.setVisibility(View.VISIBLE);
            }

        }
    }

    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PayListActivity.this.finish();
        }
    }

    private class btnQueryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Only a valid date range rebuilds the filter and reloads from offset 0; on failure
            // selectTradeRecord has already shown a toast.
            if (selectTradeRecord()) {

                showDate();
                ListView lv = (ListView) findViewById(R.id.trade_all_pay_list);
                // Offset and list are reset so the new filter's results start on page one.
                i = 0;
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                ProgressBarAsyncTask task = new ProgressBarAsyncTask();
                task.execute(M_ID, num + "", strWhere, "" + 0);
            } else {
                return;
            }
        }
    }

    private class rStartClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Picker result goes to the start field.
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);

        }
    }

    private class rEndClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Picker result goes to the end field.
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    // 日期控件的事件
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Both update methods are called, but each writes only when isEndTimeFlag selects it, so
        // just one field changes.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();
        }
    };

    /**
     * Rows shown in the list, one map per record with keys c1 to c5; shared by the main task, the
     * adapter and the refresh reset.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    /**
     * Returns true when the end date is not after today and the start is not after the end,
     * otherwise shows a toast and returns false.
     */
    private boolean selectTradeRecord() {

        String s_startDate = txtStart.getText().toString();
        String s_endDate = txtEnd.getText().toString();
        boolean flag = true;
        // Field text is "yyyy年MM月dd日", so year is chars 0-4, month 5-7 and day 8-10; e.g.
        // "2024年03月05日" gives "2024", "03", "05".
        s_y = s_startDate.substring(0, 4);
        s_m = s_startDate.substring(5, 7);
        s_d = s_startDate.substring(8, 10);
        e_y = s_endDate.substring(0, 4);
        e_m = s_endDate.substring(5, 7);
        e_d = s_endDate.substring(8, 10);
        // 结束日期与当天日期按 yyyyMMdd 比较
        if (Integer.parseInt(e_y + e_m + e_d) <= Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            // Reached only when end as yyyyMMdd is not above today, e.g. 20240305 <= 20240310. A
            // later end year needs no further check and keeps flag true.
            if (Integer.parseInt(e_y) >= Integer.parseInt(s_y)) {

                // Same year: a later end month passes, an equal month falls through to the day
                // check, and an earlier month fails.
                if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
                    if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
                        flag = true;
                    } else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
                        // Equal year and month: only an end day before the start day fails; equal
                        // days pass.
                        if (Integer.parseInt(e_d) < Integer.parseInt(s_d)) {
                            flag = false;
                            Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
                        }
                    } else if (Integer.parseInt(e_m) >= Integer.parseInt(s_m)) {
                        flag = true;
                    } else {
                        flag = false;
                        Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
                    }
                }
            } else {
                // End year before start year.
                flag = false;
                Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
            }
        } else {
            flag = false;
            Common.normalToast(PayListActivity.this, "结束日期不能大于当天日期");
        }

        // Also written into the s_ and e_ fields, which showDate reads.
        return flag;
    }

    /**
     * Re-parses the fields, then sets the heading, the total label and strWhere from them.
     */
    private void showDate() {
        selectTradeRecord();
        // When the start field still holds today, only the end date is used, as a lower bound on
        // M_time.
        if ((s_y.equals(mYearNow)) && (s_m.equals(mMonthNow)) && (s_d.equals(mDayNow))) {
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.trade_total_money);
            // Single-date case, e.g. end 2024-03-05 gives " and M_time>='2024-03-05' ".
            strWhere = " and M_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        } else {
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m + "-" + e_d);
            // Range case: both dates bound M_time inclusively, and the heading joins them with
            // "至".
            strWhere = " and M_time>='" + s_y + "-" + s_m + "-" + s_d + "' and M_time<='" + e_y + "-" + e_m + "-" + e_d + "' ";
            txtTradeAllMoneyName.setText(R.string.trade_total);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity.showDialog creates the dialog once per id and then reuses it, so its starting
        // date comes from mYear, mMonth and mDay at the first open.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    // 更新日期显示
    private void updateStartDateDisplay() {

        // Writes the picked date into the start field only when the picker was opened from the
        // start row.
        if (!isEndTimeFlag) {
            String m = "", d = "";
            m = String.valueOf(mMonth + 1);
            d = String.valueOf(mDay);
            if (mMonth + 1 < 10) {
                m = "0" + m;
            }
            if (mDay < 10) {
                d = "0" + d;
            }
            txtStart.setText(new StringBuilder().append(mYear).append("年").append(m).append("月").append(d).append("日"));
        }
    }

    private void updateEndDateDisplay() {

        // Same formatting as the start field so both parse with the same substring offsets.
        if (isEndTimeFlag) {
            String m = "", d = "";
            m = String.valueOf(mMonth + 1);
            d = String.valueOf(mDay);
            if (mMonth + 1 < 10) {
                m = "0" + m;
            }
            if (mDay < 10) {
                d = "0" + d;
            }
            txtEnd.setText(new StringBuilder().append(mYear).append("年").append(m).append("月").append(d).append("日"));
        }
    }

    /**
     * Today's date as yyyy-MM-dd for the heading at startup.
     */
    public static String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 初始化刷新列表
     */
    private void initAdapter() {
        // Binds keys c1 to c5 of each row map to the five text views of a list row, in the same
        // order.
        adapter = new NewAdapter(this, items, R.layout.listview_item, new String[]{"c1",
                "c2", "c3", "c4", "c5"}, new int[]{R.id.trade_list_item_cardnum,
                R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
        lvList.setAdapter(adapter);

    }


    /**
     * Main fetch: posts (merchant id, page size, filter, offset) from the execute arguments, then
     * appends the parsed rows to items under a progress dialog.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {


        public ProgressBarAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();

        }

        /**
         * Arguments are in order M_ID, num, _strWhere, start; callers must pass all four.
         */
        protected String doInBackground(String... str) {

            Map<String, String> paramPost = new HashMap<String, String>();
            paramPost.put("M_ID", str[0]);
            paramPost.put("num", str[1]);

            paramPost.put("_strWhere", str[2]);
            paramPost.put("start", str[3]);
            String result = Common.submitPostData(paramPost, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before parsing, so it also closes when the reply is invalid.
            stopProgressDialog();

            // Ends only the gesture that started this fetch; first loads and query-button loads
            // leave the layout alone unless flag is still set from an earlier gesture.
            if (flag == 1) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.refreshFinish(0);
            } else if (flag == 2) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.loadmoreFinish(0);
            }
            Map<String, Object> item = new HashMap<String, Object>();

            JSONArray jsonObjs = null;
            try {
                // A reply that is not a JSON array ends processing with the list unchanged.
                jsonObjs = new JSONArray(result);
            } catch (Exception e) {
                e.printStackTrace();
                // Undoes the load-more offset step so the same page is requested again next time.
                if (flag == 2 && i > 0) i = i - 10;
                return;
            }

            //解析并显示
            for (int i = 0; i < jsonObjs.length(); i++) {
                // A new map for each record; reusing one would make every row show the last
                // record.
                item = new HashMap<String, Object>();
                JSONObject jsobj;
                try {
                    jsobj = jsonObjs.optJSONObject(i);
                    // The money field gets "元" appended for display. If a key is missing, the
                    // exception is caught, and the row keeps the fields read so far and is still
                    // added.
                    item.put("c1", jsobj.getString("M_tongdao"));
                    item.put("c2", jsobj.getString("P_jine") + "元");
                    item.put("c3", jsobj.getString("M_time"));
                    item.put("c4", jsobj.getString("S_ID"));
                    item.put("c5", jsobj.getString("M_time2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
                // The adapter is rebuilt after each row so its count, fixed at construction,
                // matches the list size for the row-background choice.
                initAdapter();
                adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Variant fetch that always asks for 100 rows and shows them as a fresh list on the given
     * ListView, ending a load-more gesture.
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

        private ListView listView;

        public ProgressBarAsyncTask2(ListView lvList) {
            listView = lvList;

        }

        @Override
        protected String doInBackground(String... str) {
            Map<String, String> paramPost = new HashMap<String, String>();
            paramPost.put("M_ID", str[0]);
            // Arguments here are M_ID, _strWhere, start; the page size is fixed at "100" rather
            // than passed.
            paramPost.put("num", "100");

            paramPost.put("_strWhere", str[1]);
            paramPost.put("start", str[2]);
            String result = Common.submitPostData(paramPost, "utf-8", SERVICE_URL);
            return result;

        }


        protected void onPreExecute() {


        }

        ;

        protected void onProgressUpdate(Integer... progresses) {
        }

        protected void onPostExecute(String result) {

            // Finishes the load-more animation before parsing.
            PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            ptrl.loadmoreFinish(0);
            // Rows are collected in a local list, so the shared items list and offset are not
            // touched.
            List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();

            JSONArray jsonObjs = null;
            try {
                jsonObjs = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //解析并显示
            for (int i = 0; i < jsonObjs.length(); i++) {
                item = new HashMap<String, Object>();
                JSONObject jsobj;
                try {
                    jsobj = jsonObjs.optJSONObject(i);
                    item.put("c1", jsobj.getString("M_tongdao"));
                    item.put("c2", jsobj.getString("P_jine") + "元");
                    item.put("c3", jsobj.getString("M_time"));
                    item.put("c4", jsobj.getString("S_ID"));
                    item.put("c5", jsobj.getString("M_time2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mItems.add(item);

            }

            NewAdapter tempAdapter = new NewAdapter(PayListActivity.this, mItems, R.layout.listview_item, new String[]{"c1",
                    "c2", "c3", "c4", "c5"}, new int[]{R.id.trade_list_item_cardnum,
                    R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
            // Replaces whatever adapter the view had with one holding only this reply's rows.
            listView.setAdapter(tempAdapter);
        }

        /**
         * Same row backgrounds as the outer adapter, for this task's own list.
         */
        class NewAdapter extends SimpleAdapter {

            private int[] bg = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource, String[] from,
                              int[] to) {
                super(context, data, resource, from, to);
                // Size is read once at construction; rows added to the list later do not change
                // it.
                count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Background is picked by position within count: a lone row, the first, middle
                // rows, or the last.
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0) {
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    }
                    if (count > 2) {
                        if (position > 0 && position < count - 1) {
                            view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                        }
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
     * SimpleAdapter that styles each row by its position, giving the list a grouped look with
     * distinct first, middle and last rows.
     */
    class NewAdapter extends SimpleAdapter {

        private int[] bg = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
        int count;

        public NewAdapter(Context context,
                          List<? extends Map<String, ?>> data, int resource, String[] from,
                          int[] to) {
            super(context, data, resource, from, to);
            // Fixed when built, so initAdapter must build a new adapter after items grows for the
            // last-row style to move.
            count = data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // A single row gets the one-item background.
            if (count == 1) {
                view.setBackgroundResource(R.drawable.btn_update_selector);
            } else {
                // With two rows only the head and foot cases apply; e.g. count 2 gives position 0
                // the head and position 1 the foot.
                if (position == 0) {
                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
                }
                // Middle background only for positions strictly between the first and last, e.g.
                // count 5 gives positions 1 to 3.
                if (count > 2) {
                    if (position > 0 && position < count - 1) {
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                }
                // Last row gets the foot background; with count 1 this branch is never reached.
                if (position == count - 1) {
                    view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
            }

            return view;
        }
    }

    /**
     * Variant fetch that asks for 30 rows, shows them as a fresh list on the given ListView and
     * ends a pull-down refresh.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        private ListView listView;

        public ProgressBarAsyncTask1(ListView lvList) {
            listView = lvList;

        }

        @Override
        protected String doInBackground(String... str) {
            Map<String, String> paramPost = new HashMap<String, String>();
            paramPost.put("M_ID", str[0]);
            // Arguments are M_ID, _strWhere, start; page size fixed at "30".
            paramPost.put("num", "30");

            paramPost.put("_strWhere", str[1]);
            paramPost.put("start", str[2]);
            String result = Common.submitPostData(paramPost, "utf-8", SERVICE_URL);
            return result;

        }


        protected void onPreExecute() {


        }

        ;

        protected void onProgressUpdate(Integer... progresses) {
        }

        protected void onPostExecute(String result) {

            PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            // Ends the refresh animation before parsing the reply.
            ptrl.refreshFinish(0);
            List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();

            JSONArray jsonObjs = null;
            try {
                jsonObjs = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //解析并显示
            for (int i = 0; i < jsonObjs.length(); i++) {
                item = new HashMap<String, Object>();
                JSONObject jsobj;
                try {
                    jsobj = jsonObjs.optJSONObject(i);

                    item.put("c1", jsobj.getString("M_tongdao"));
                    item.put("c2", jsobj.getString("P_jine") + "元");
                    item.put("c3", jsobj.getString("M_time"));
                    item.put("c4", jsobj.getString("S_ID"));
                    item.put("c5", jsobj.getString("M_time2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mItems.add(item);

            }

            NewAdapter tempAdapter = new NewAdapter(PayListActivity.this, mItems, R.layout.listview_item, new String[]{"c1",
                    "c2", "c3", "c4", "c5"}, new int[]{R.id.trade_list_item_cardnum,
                    R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
            // The list then shows only this reply's rows, independent of the shared items list.
            listView.setAdapter(tempAdapter);
        }

        class NewAdapter extends SimpleAdapter {

            private int[] bg = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource, String[] from,
                              int[] to) {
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
                    if (count > 2) {
                        if (position > 0 && position < count - 1) {
                            view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                        }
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
     * Builds the dialog lazily; after stopProgressDialog clears it, the next call makes a new one.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(PayListActivity.this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference lets the next start create a fresh dialog instead of
            // reshowing a dismissed one.
            progressDialog = null;
        }
    }
}
