/*
 * Shows settlement records as a paged list filtered by a date range. initView fills both date
 * fields with today and starts ProgressBarAsyncTask for the first ten rows. Pull-to-refresh,
 * load-more and the query button each start another task that posts M_ID, a page size, the
 * strWhere fragment and a start offset to SERVICE_URL. Results are appended to the shared items
 * list and shown through NewAdapter, which styles the first, middle and last rows differently. The
 * offset i, strWhere and flag are shared across these callbacks and carry state from one request
 * to the next.
 */
package com.zenrimex.yixinkuaifu.pay;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.config;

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
     * Header label that shows the active filter, either a single date or a range joined by 至.
     */
    TextView tvDate;
    private ListView lvList;
    private TextView txtTradeAllMoneyName;
    private MyProgressDialog progressDialog = null;
    //开始日期
    TextView txtStart = null;
    //结束日期
    TextView txtEnd = null;
    /**
     * Id passed to showDialog by both date-row listeners and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * Start (s_) and end (e_) date parts, cut from the two date fields by selectTradeRecord as
     * four-digit year and two-digit month and day strings; showDate builds its text and filter
     * from them.
     */
    private String s_d="";
    private String s_m="";
    private String s_y="";
    private String e_d="";
    private String e_m="";
    private String e_y="";
    /**
     * Today's date parts, zero-padded and set once in initView; selectTradeRecord uses them as the
     * upper bound for the end date.
     */
    private String mYearNow="";
    private String mMonthNow="";
    private String mDayNow="";
    /**
     * Chooses which date field a pick writes: true writes the end field, false the start field.
     * The two date-row listeners set it just before opening the picker.
     */
    private boolean isEndTimeFlag = false;
    /**
     * Filter fragment sent as _strWhere; it stays empty until a query passes validation, so the
     * first load and any refresh before that are unfiltered.
     */
    private String strWhere = "";
    /**
     * Date the picker opens on and last picked; mMonth is zero-based like Calendar.MONTH.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Row offset of the page being requested, sent as start; it moves in steps of 10 to match the
     * page size.
     */
    private int i=0;
    /**
     * Source of the last fetch: 0 for the initial load, 1 for refresh, 2 for load-more;
     * onPostExecute uses it to end the matching pull gesture.
     */
    private int flag = 0;
    /**
     * 设置日期
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            SettleListActivity.this.mYear = year;
            SettleListActivity.this.mMonth = monthOfYear;
            SettleListActivity.this.mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();
        }
    };

    /**
     * Rows shown in lvList, appended by ProgressBarAsyncTask and bound by initAdapter; each map
     * holds keys c1 to c5 for the five item views.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private NewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_settle_list);
        initView();
    }

    /**
     * Wires the header, buttons and date rows, shows today in both date fields, reads M_ID and
     * starts the first fetch before attaching the refresh listener.
     */
    private void initView(){
        View headView= LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
        lvList=(ListView)findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(headView);
        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        // Starts as today in yyyy-MM-dd until showDate replaces it.
        tvDate.setText(SettleListActivity.getDate());
        txtTradeAllMoneyName= (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);
        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());
        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
        final Calendar c = Calendar.getInstance();
        this.mYear = c.get(Calendar.YEAR);
        this.mMonth = c.get(Calendar.MONTH);
        this.mDay = c.get(Calendar.DAY_OF_MONTH);
        mYearNow= String.valueOf(mYear);
        // Calendar.MONTH is zero-based, hence +1. Padding to two digits makes the concatenation a
        // fixed-width number; 5 March 2024 gives 20240305.
        mMonthNow= String.valueOf(mMonth + 1);
        mDayNow= String.valueOf(mDay);
        if(mMonth+1< 10){
            mMonthNow ="0"+mMonthNow;
        }
        if(mDay< 10){
            mDayNow="0"+mDayNow;
        }
        // isEndTimeFlag is still false here, so only the start field is written. Setting it true
        // then lets the next call write the end field, so both show today and the flag is left
        // true.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();
        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());

        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());
        // Falls back to an empty string when the login preferences hold no M_ID.
        SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        M_ID = sp.getString("M_ID", "");
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        // First page: ten rows from offset 0 with an empty filter; flag is still 0, so no pull
        // gesture is finished afterwards.
        asyncTask.execute(M_ID, "10", strWhere, "0");
        final PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout. OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                SettleListActivity.this.i = 0;
                // Refresh restarts at offset 0 and binds an empty adapter before fetching, so old
                // rows vanish even if the response adds none; flag 1 makes onPostExecute call
                // refreshFinish.
                items.clear();
                initAdapter();
                flag = 1;
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID,"10", strWhere, i + "");
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                final String num = i + "";
                // The offset moves before the request, e.g. from 0 to 10, so this page asks for
                // start=10. If the response cannot be parsed, onPostExecute steps it back by 10.
                SettleListActivity.this.i = SettleListActivity.this	.i + 10;
                flag = 2;
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID,"10", strWhere, i + "");
            }
        });
    }

    /**
     * 判断日期是正确性
     * @return
     */
    private boolean selectTradeRecord(){
        // Returns false and shows a toast when the end date is after today or the start date is
        // after the end date; it also leaves the parsed parts in the s_ and e_ fields for
        // showDate.
        boolean result = true;
        String strS_time = txtStart.getText().toString();
        String strE_time = txtEnd.getText().toString();
        // The fields hold yyyy年MM月dd日, so the year sits at 0–4, the month at 5–7 and the day at
        // 8–10, skipping the single-character separators.
        s_y = strS_time.substring(0, 4);
        s_m = strS_time.substring(5,7);
        s_d = strS_time.substring(8,10);
        e_y  = strE_time.substring(0, 4);
        e_m  = strE_time.substring(5,7);
        e_d  = strE_time.substring(8,10);
        // 日期均为补零的yyyyMMdd，可直接按数值比较
        int endDate = Integer.parseInt(e_y + e_m + e_d);
        int today = Integer.parseInt(mYearNow + mMonthNow + mDayNow);
        // An end date of 20240306 is rejected when today is 20240305.
        if(endDate > today){
            Common.normalToast(this, "结束日期不能大于当天日期");
            result = false;
            return result;
        }
        // Each branch breaks or returns, so the body runs at most once. An end year greater than
        // the start year skips the loop and is valid. Start 2024-03-10 with end 2024-03-05 fails
        // on the day check, and end year 2023 against start year 2024 fails in the else branch.
        while(Integer.parseInt(e_y)<=Integer.parseInt(s_y)){
            if(Integer.parseInt(e_y)==Integer.parseInt(s_y) && Integer.parseInt(e_m)>Integer.parseInt(s_m)){
                break;
            }else if(Integer.parseInt(e_y)==Integer.parseInt(s_y) && Integer.parseInt(e_m)==Integer.parseInt(s_m)){
                // An equal day is allowed, so a single-day range is valid.
                if(Integer.parseInt(e_d)<Integer.parseInt(s_d)){
                    Common.normalToast(this, "开始日期不能大于结束日期");
                    result = false;
                }
                break;
            }else{
                Common.normalToast(this, "开始日期不能大于结束日期");
                result = false;
                return result;
            }
        }
        return result;
    }
    /**
     * 显示日期查询条件
     */
    private void showDate(){
        // Called again to refill the date-part fields from the text; the result is not checked
        // here, because the query listener calls showDate only after validation has passed.
        selectTradeRecord();
        // If the start is today, validation forces the end to be today as well, so the filter
        // keeps only a lower bound from today.
        if(s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)){
            tvDate.setText(e_y+"-"+e_m+"-"+e_d);
            txtTradeAllMoneyName.setText(R.string.settle_total_money);
            strWhere = " and S_time>='"+e_y+"-"+e_m+"-"+e_d+"' ";
        }else{
            tvDate.setText(s_y+"-"+s_m+"-"+s_d + "至" + e_y + "-" + e_m + "-" + e_d);
            // Inclusive range in yyyy-MM-dd, matching the form of the header label.
            strWhere = " and S_time>='"+s_y+"-"+s_m+"-"+s_d+"' and S_time<='"+e_y+"-"+e_m+"-"+e_d+"' ";
            txtTradeAllMoneyName.setText(R.string.settle_total);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on mYear, mMonth and mDay. Activity.showDialog creates the dialog for
        // an id only on first use and then reuses it.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * 更新开始日期
     */
    private void updateStartDateDisplay() {
        // When the end field is being edited, the start field is left unchanged.
        if(isEndTimeFlag) {

        } else {
            String strStartMonth;
            String strStartDay;
            strStartMonth=String.valueOf(mMonth+1);
            strStartDay=String.valueOf(mDay);
            if(mMonth+1< 10){
                strStartMonth="0"+strStartMonth;
            }
            if(mDay< 10){
                strStartDay="0"+strStartDay;
            }
            // This text layout is the one selectTradeRecord cuts by fixed positions.
            txtStart.setText(new StringBuilder().append(mYear).append("年").append(strStartMonth).append("月").append(strStartDay).append("日"));
        }
    }

    /**
     * 更新结束日期
     */
    private void updateEndDateDisplay() {
        // Mirror of updateStartDateDisplay; it writes only while the end field is selected.
        if(isEndTimeFlag) {
            String strEndMonth;
            String strEndDay;
            strEndMonth=String.valueOf(mMonth+1);
            strEndDay=String.valueOf(mDay);
            if(mMonth+1< 10){
                strEndMonth = "0"+strEndMonth;
            }
            if(mDay< 10){
                strEndDay = "0"+strEndDay;
            }
            txtEnd.setText(new StringBuilder().append(mYear).append("年").append(strEndMonth).append("月").append(strEndDay).append("日"));
        } else {

        }
    }

    /**
     * Today's date in yyyy-MM-dd, using the device's default time zone.
     */
    public static String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String datetime = formatter.format(curDate);
        return datetime;
    }

    /**
     * Read from the login preferences in initView and sent as the first request parameter.
     */
    String M_ID;
    /**
     * Endpoint built from config.domain that every task posts to.
     */
    static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getSettleRecords";

    /**
     * Variant task with a fixed page size of 100. Its params are M_ID, filter and start. It builds
     * its own list and binds it to the ListView it was given, ending a load-more gesture.
     */
    public  class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask2(ListView lvList) {
            this.listView = lvList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID",params[0]);
            param.put("num", "100");
            param.put("_strWhere", params[1]);
            param.put("start", params[2]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            // Ends the load-more gesture before the rows are parsed.
            ptrl.loadmoreFinish(0);
            // Local list, separate from the activity's items field.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

            Map<String, Object>map=new HashMap<String, Object>();
            JSONArray recordarr = null;
            try {
                recordarr = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int count = recordarr.length();
            for(int i = 0; i < count; i++) {
                map = new HashMap<String, Object>();
                try {
                    map.put("c1", recordarr.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", recordarr.optJSONObject(i).getString("S_paymoney") + "元");
                    map.put("c3", recordarr.optJSONObject(i).getString("S_paytime"));
                    map.put("c4", recordarr.optJSONObject(i).getString("S_state"));
                    map.put("c5", recordarr.optJSONObject(i).getString("S_paytime2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map);
            }
            NewAdapter adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item, new String[] { "c1", "c2", "c3","c4","c5"}, new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time });

            listView.setAdapter(adapter);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Same row styling as the outer NewAdapter.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
            int count = 0;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                this.count = data.size();
            }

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
     * Variant task with a fixed page size of 30 and the same three params as
     * ProgressBarAsyncTask2; it ends a refresh gesture instead.
     */
    public  class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask1(ListView lvList) {
            this.listView = lvList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID",params[0]);
            param.put("num", "30");
            param.put("_strWhere", params[1]);
            param.put("start", params[2]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            ptrl.refreshFinish(0);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

            Map<String, Object>map=new HashMap<String, Object>();
            JSONArray recordarr = null;
            try {
                recordarr = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int count = recordarr.length();
            for(int i = 0; i < count; i++) {
                map = new HashMap<String, Object>();
                try {
                    map.put("c1", recordarr.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", recordarr.optJSONObject(i).getString("S_paymoney") + "元");
                    map.put("c3", recordarr.optJSONObject(i).getString("S_paytime"));
                    map.put("c4", recordarr.optJSONObject(i).getString("S_state"));
                    map.put("c5", recordarr.optJSONObject(i).getString("S_paytime2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map);
            }
            NewAdapter adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item, new String[] { "c1", "c2", "c3","c4","c5"}, new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time });

            listView.setAdapter(adapter);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        class NewAdapter extends SimpleAdapter {
            private int[] bg = { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
            int count = 0;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                this.count = data.size();
            }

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
     * Main fetch task. Its params are M_ID, page size, filter and start offset, in that order. It
     * shows the progress dialog while the request runs, then appends the parsed rows to items.
     */
    public  class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID",params[0]);
            param.put("num", params[1]);
            param.put("_strWhere", params[2]);
            param.put("start", params[3]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            // Only refresh or load-more needs its gesture ended; the initial load (flag 0) has
            // none.
            if (flag == 1) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.refreshFinish(0);
            }
            else if (flag == 2) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.loadmoreFinish(0);
            }
            Map<String, Object>map=new HashMap<String, Object>();
            JSONArray recordarr = null;
            try {
                recordarr = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // Undoing the offset step lets the next load-more ask for the same page again,
                // e.g. i goes from 20 back to 10 so the retry requests 20. Rows already shown
                // stay.
                if (flag == 2 && i > 0) i = i - 10;
                return;
            }
            int count = recordarr.length();
            // This loop's i shadows the offset field.
            for(int i = 0; i < count; i++) {
                map = new HashMap<String, Object>();
                try {
                    map.put("c1", recordarr.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", recordarr.optJSONObject(i).getString("S_paymoney") + "元");
                    map.put("c3", recordarr.optJSONObject(i).getString("S_paytime"));
                    map.put("c4", recordarr.optJSONObject(i).getString("S_state"));
                    map.put("c5", recordarr.optJSONObject(i).getString("S_paytime2"));
                } catch (JSONException e) {
                    // If a key is missing, the map keeps the keys filled before the failure and is
                    // still added.
                    e.printStackTrace();
                }
                // Rows are appended to what is already shown, so load-more grows the list.
                items.add(map);
                // The adapter is rebuilt after each row because NewAdapter fixes its row count
                // when constructed, so only the final rebuild styles the true last row as the
                // foot. With zero records nothing is rebound.
                initAdapter();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }

    /**
     * Styles rows by position against the item count taken at construction. Positions count data
     * rows only, not lvList's header view. Example: count 1 gives the single-row style; count 2
     * gives head then foot; count 3 gives head, middle, foot.
     */
    class NewAdapter extends SimpleAdapter {
        private int[] bg = { R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector };
        int count = 0;

        public NewAdapter(Context context,
                          List<? extends Map<String, ?>> data, int resource,
                          String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.count = data.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // A lone row is both first and last, so it gets its own style instead of head or foot.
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

    /**
     * Binds a new adapter over the shared items so its row count matches the list's current size.
     */
    private void initAdapter() {
        adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item, new String[] { "c1", "c2", "c3","c4","c5"}, new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time });
        lvList.setAdapter(adapter);
    }
    /**
     * 开始进度对话框
     */
    public void startProgressDialog() {
        // The dialog is created lazily; stopProgressDialog drops it, so each start after a stop
        // builds a new one.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }
    /**
     * 关闭进度对话框
     */
    private void stopProgressDialog() {
        // Nulling the reference makes a later start create a new dialog rather than reuse the
        // dismissed one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 后退
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 搜索按钮
     */
    private class btnSerachClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows or hides the date query panel on each tap.
            LinearLayout queryLayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if(queryLayout.getVisibility() == View.VISIBLE) {
                queryLayout.setVisibility(View.GONE);
            } else {
                queryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 点击开始日期事件
     */
    private class rStartClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Must be set before the picker opens, because the date-set listener reads it to
            // choose the field.
            isEndTimeFlag = false;
            showDialog(SettleListActivity.DATE_DIALOG_ID);
        }
    }
    /**
     * 点击结束日期事件
     */
    private class rEndClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            isEndTimeFlag = true;
            showDialog(SettleListActivity.DATE_DIALOG_ID);
        }
    }
    /**
     * 点击查询按钮事件
     */
    private class btnQueryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only a valid range continues. It rebuilds strWhere, resets the offset to 0, clears
            // and rebinds the list, then fetches the first ten rows under the new filter.
            if(selectTradeRecord()) {
                showDate();
                ListView view=(ListView)findViewById(R.id.trade_all_pay_list);
                i = 0;
                items.clear();
                initAdapter();
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID,"10", strWhere, i + "");
            }
        }

    }
}
