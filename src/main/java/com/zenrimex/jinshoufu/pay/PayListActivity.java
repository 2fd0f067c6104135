/*
 * Shows a paged list of payment records fetched from a remote web service and lets the user narrow
 * it to a date range. initView wires the widgets, fills both date fields with today and starts the
 * first ProgressBarAsyncTask. The pull-to-refresh listener, the query button and that task share
 * the fields items, offset, flag and strWhere. Picked dates go from the date dialog into txtStart
 * or txtEnd; selectTradeRecord reads them back and validates them, and showDate turns them into
 * the strWhere filter before a new request. Each response is parsed as a JSON array and appended
 * row by row to items, which NewAdapter renders with backgrounds chosen by row position.
 */
package com.zenrimex.jinshoufu.pay;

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
 * Registers itself with SysApplication on creation. Everything runs on the UI thread except the
 * network call inside the AsyncTask subclasses, whose onPostExecute runs back on the UI thread and
 * changes the activity's fields directly.
 */
public class PayListActivity extends Activity {

    /**
     * Endpoint for every request; its host comes from config.domain and is fixed once, when the
     * class is initialised.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";
    /**
     * Id passed to showDialog by both date-row listeners and matched in onCreateDialog, so both
     * rows share one DatePickerDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    private MyProgressDialog progressDialog = null;
    private ListView lvList;
    private NewAdapter adapter;
    private TextView txtTradeAllMoneyName;
    private TextView refreshStateTextView;
    /**
     * Merchant id read from the "login" preferences, or an empty string if it is absent; it is
     * sent as the M_ID parameter of every request.
     */
    String M_ID;
    /**
     * mYear, mMonth and mDay hold the date picked most recently, or today at start. mMonth is
     * zero-based, as Calendar and DatePicker deliver it, so the display code adds 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Today's date as zero-padded strings; for example, month 3 is stored as "03". Joining year,
     * month and day then gives a yyyyMMdd number that selectTradeRecord can compare.
     */
    private String mYearNow;
    private String mMonthNow;
    private String mDayNow;
    // 初始化时间模块
    TextView tvDate, txtStart = null, txtEnd = null;
    /**
     * Parts of the start (s_) and end (e_) dates as four-digit or two-digit strings, filled by
     * selectTradeRecord and read by showDate to build the filter text.
     */
    private String s_d = "";
    private String s_m = "";
    private String s_y = "";
    private String e_d = "";
    private String e_m = "";
    private String e_y = "";
    /**
     * Tells the shared date dialog's listener which field to write: false writes txtStart, true
     * writes txtEnd. The two date-row listeners set it just before they show the dialog.
     */
    private boolean isEndTimeFlag = false;
    /**
     * Filter fragment sent as _strWhere. It starts empty, so the first load, and any refresh
     * before a query, carry no date condition.
     */
    private String strWhere = "";
    /**
     * Start index of the next page requested. Pages are 10 rows, so it moves in steps of 10, e.g.
     * 0, 10, 20 on successive load-more gestures.
     */
    private int offset = 0;
    /**
     * Records which gesture started the current request and is read in onPostExecute: 0 for the
     * first load, 1 for pull-to-refresh, 2 for load-more.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_list);
        initView();
    }

    /**
     * 初始化布局
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated without a parent and added before any adapter is set; older
        // ListView versions require addHeaderView to come before setAdapter.
        View headView = inflater.inflate(R.layout.listview_head_layout, null);
        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(headView); // 加头部
        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        // The summary line starts with today's date in yyyy-MM-dd form.
        tvDate.setText(getDate());
        // 取得交易总金额的显示名称
        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);
        // 取得返回按钮
        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        // 取得搜索按钮
        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());
        // 开始日期结束日期
        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
        // 初始化时间
        final Calendar c = Calendar.getInstance();
        // Seeds the picker state with today. The padded copies below are the fixed "now" used by
        // the not-after-today check.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);
        if (mMonth + 1 < 10) {
            mMonthNow = "0" + mMonthNow;
        }
        if (mDay < 10) {
            mDayNow = "0" + mDayNow;
        }
        // Order matters here. isEndTimeFlag is still false, so the first call writes txtStart;
        // setting it to true then lets the second call write txtEnd, and both fields show today.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();
        // 取得查询框查询起始日期和结束日期的控件
        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());
        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());

        // Merchant id saved in private preferences under the "login" name.
        SharedPreferences preferences = getSharedPreferences("login",
                MODE_PRIVATE);
        M_ID = preferences.getString("M_ID", "");
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        // First page: 10 rows from offset 0 with the empty filter. flag is still 0, so
        // onPostExecute touches neither pull indicator.
        asyncTask.execute(M_ID,"10",strWhere,"0");
        PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                offset = 0;
                // Clearing items and binding a fresh empty adapter before the request means the
                // list is rebuilt only from the new response, not appended to the old rows.
                items.clear();
                initAdapter();
                flag = 1;
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID,"10",strWhere,offset+"");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                String starTstr = String.valueOf(offset);
                // Advances by one page of 10 before the request, so it fetches the rows after
                // those already shown. onPostExecute steps back by 10 if the response fails to
                // parse.
                offset = offset + 10;
                flag = 2;
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID,"10",strWhere,offset+"");
            }
        });
    }

    /**
     * @Description 查询记录
     * @return 日期是否合法
     */
    private boolean selectTradeRecord() {
        // 取得显示时间
        String str1 = txtStart.getText().toString();
        // The displayed texts are written as four digits, 年, two digits, 月, two digits, 日. So
        // substring 0-4 is the year, 5-7 the month and 8-10 the day, skipping the one-character
        // separators at indices 4 and 7. The parts are kept in fields as a side effect for
        // showDate. The method returns true only when the start is not after the end and the end
        // is not after today; otherwise it shows a toast and returns false.
        String str2 = txtEnd.getText().toString();
        s_y = str1.substring(0, 4);
        s_m = str1.substring(5, 7);
        s_d = str1.substring(8, 10);
        e_y = str2.substring(0, 4);
        e_m = str2.substring(5, 7);
        e_d = str2.substring(8, 10);
        // 结束日期按年月日整体比较，不能晚于当天
        if (Integer.parseInt(e_y + e_m + e_d) <= Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            // Every branch below returns on the first pass. A later end year is valid; so is the
            // same year with a later month, or the same month with an end day not before the start
            // day. Equal start and end dates are accepted.
            while (true) {
                if (Integer.parseInt(e_y) > Integer.parseInt(s_y)) {
                    return true;
                } else {
                    if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
                        if (Integer.parseInt(e_m) > Integer
                                .parseInt(s_m)) {
                            return true;
                        } else if (Integer.parseInt(e_m) == Integer
                                .parseInt(s_m)) {
                            if (Integer.parseInt(e_d) < Integer
                                    .parseInt(s_d)) {
                                Common.normalToast(PayListActivity.this,
                                        "开始日期不能大于结束日期");
                                return false;
                            } else {
                                return true;
                            }
                        } else if (Integer.parseInt(e_m) < Integer
                                .parseInt(s_m)) {
                            Common.normalToast(PayListActivity.this,
                                    "开始日期不能大于结束日期");
                            return false;
                        }
                    } else {
                        // End year before start year.
                        Common.normalToast(PayListActivity.this,
                                "开始日期不能大于结束日期");
                        return false;
                    }
                }
            }
        } else {
            // The end date is after today, so the range checks are not reached.
            Common.normalToast(PayListActivity.this, "结束日期不能大于当天日期");
            return false;
        }
    }

    /**
     * @Description 显示时间
     * @return void
     */
    private void showDate() {
        // 判断时间是否合法
        selectTradeRecord();
        // selectTradeRecord is called again only to refresh the s_ and e_ fields; its result is
        // ignored. Validation keeps the end date from being after today or before the start, so a
        // start equal to today means the range is just today. The summary then shows one date and
        // the filter keeps only a lower bound on M_time.
        if (s_y.equals(mYearNow) && s_m.equals(mMonthNow)
                && s_d.equals(mDayNow)) {
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.trade_total_money);
            // The fragment has the form " and M_time>='yyyy-MM-dd' ", with a leading " and " and a
            // trailing space.
            strWhere=" and M_time>='"+e_y + "-" + e_m + "-" + e_d+"' ";
        } else {
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m
                    + "-" + e_d);
            // Both bounds are inclusive and use the dash-separated yyyy-MM-dd form built from the
            // parsed parts.
            strWhere=" and M_time>='"+s_y + "-" + s_m + "-" + s_d+"' and M_time<='"+ e_y + "-" + e_m + "-" + e_d+"' ";
            txtTradeAllMoneyName.setText(R.string.trade_total);
        }
    }

    /**
     * 对话框监听事件
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Receives the picked date, with monthOfYear zero-based. Both update methods are called,
        // but only the one matching isEndTimeFlag writes, so one listener serves both date rows.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                // Opens at mYear, mMonth and mDay as they stand when the dialog is first created.
                // showDialog reuses a created dialog on later calls, so onCreateDialog runs only
                // once for this id.
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
                break;
        }
        // Returns null for any id other than DATE_DIALOG_ID.
        return dialog;
    }

    /**
     * @Description 更新开始时间
     * @return void
     */
    private void updateStartDateDisplay() {
        // Writes only when the start row opened the dialog. Month and day are zero-padded so the
        // text keeps the fixed-width layout that selectTradeRecord slices; for example, month
        // index 2 becomes "03".
        if (isEndTimeFlag == false) {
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

    /**
     * @Description 更新结束时间
     * @return void
     */
    private void updateEndDateDisplay() {
        // Works like updateStartDateDisplay, but writes txtEnd and is guarded by the opposite flag
        // value.
        if (isEndTimeFlag == true) {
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
     * @return 当前日期
     * @Description 取得当前日期
     */
    public static String getDate() {
        // Uses the device's default time zone and locale, with a new formatter on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);

    }

    // 对listview初始化
    // 自定义适配器
    private void initAdapter() {
        // Builds a new adapter over the shared items list, mapping keys c1 to c5 onto the five row
        // text views in order. A new one is needed whenever items changes size, because NewAdapter
        // records the row count only when it is constructed.
        adapter = new NewAdapter(this,
                items, R.layout.listview_item, new String[]{"c1", "c2", "c3", "c4", "c5"},
                new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
                        R.id.trade_list_item_date, R.id.trade_list_item_state,
                        R.id.trade_list_item_time});
        lvList.setAdapter(adapter);
    }

    /**
     * Rows shown by the list, one map per record with keys c1 to c5. It is cleared on refresh and
     * on query, and appended to in onPostExecute.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();


    // 显示 对话框
    public void startProgressDialog() {
        // Created lazily and kept until stopProgressDialog; a second start while one is showing
        // reuses the same dialog.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(PayListActivity.this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭对话框
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling it makes the next start build a fresh dialog.
            progressDialog = null;
        }
    }

    // 自定义适配器
    class NewAdapter extends SimpleAdapter {
        private int[] bg = {R.drawable.btn_update_selector,
                R.drawable.btn_list_middle_selector};
        /**
         * Row count taken from data.size() when the adapter is built; getView uses it, not
         * getCount, to choose each row's background.
         */
        int count;

        public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);
            count = data.size();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            // Backgrounds by position: a single row gets its own drawable; otherwise the first row
            // gets the head drawable, the last the foot and any rows between the middle. For count
            // 3, rows 0, 1 and 2 get head, middle and foot; for count 2, head then foot. Each
            // position from 0 to count - 1 is set here, so a recycled convertView is overwritten.
            if (count == 1) {
                v.setBackgroundResource(R.drawable.btn_update_selector);
            } else {
                if (position == 0) {
                    v.setBackgroundResource(R.drawable.btn_list_head_selector);
                }
                if (count > 2 && position > 0 && position < count - 1) {
                    v.setBackgroundResource(R.drawable.btn_list_middle_selector);
                }
                if (position == count - 1) {
                    v.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
            }
            return v;
        }
    }


    /**
     * @类名 btnBackClickListener
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();

        }
    }

    /**
     * @类名 btnSerachClickListener
     */
    // 查询按钮
    private class btnSerachClickListener implements View.OnClickListener {
        /**
         * Toggles the query panel between VISIBLE and GONE; GONE also frees its layout space.
         */
        public void onClick(View v) {
            LinearLayout queryLayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if (queryLayout.getVisibility() == View.VISIBLE) {
                queryLayout.setVisibility(View.GONE);
            } else {
                queryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @类名 rStartClickLister
     */
    // 开始时间
    private class rStartClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is set before the dialog is shown, so onDateSet writes the start field.
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    //结束时间
    private class rEndClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is set before the dialog is shown, so onDateSet writes the end field.
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * @类名 btnQueryClickListener
     * @Description 查询按钮监听
     */
    private class btnQueryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only a valid range leads to a request. On failure selectTradeRecord has already
            // shown a toast, and the current list stays.
            boolean isSearchTrue = selectTradeRecord();
            if (isSearchTrue == true) {
                // showDate rebuilds strWhere from the chosen dates before the request uses it.
                // Paging then restarts at offset 0 with an emptied list.
                showDate();
                ListView lstDispTradeList = (ListView) findViewById(R.id.trade_all_pay_list);
                offset = 0;
                items.clear();
                initAdapter();
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID,"10",strWhere,"0");
            }
        }
    }


    /**
     * Page loader used by the first load, refresh, load-more and query. Its parameters, in order,
     * are merchant id, page size, filter fragment and start offset, posted as M_ID, num, _strWhere
     * and start.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground.
            startProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> mapValues = new HashMap<String, String>();
            mapValues.put("M_ID", params[0]);
            mapValues.put("num", params[1]);
            mapValues.put("_strWhere", params[2]);
            mapValues.put("start", params[3]);
            // Runs off the UI thread; the raw response string goes to onPostExecute.
            return Common.submitPostData(mapValues, "utf-8", SERVICE_URL);
        }

        /**
         * 这里的result是上面doInBackground执行后的返回值
         */
        @Override
        protected void onPostExecute(String result) {
            // Dismisses the loading dialog, then ends the pull indicator that flag names, before
            // any parsing, so the indicator stops even when the response cannot be used.
            stopProgressDialog();
            if(flag ==1) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
            }else if(flag ==2){
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);

            } catch (JSONException e) {
                e.printStackTrace();
                // When a load-more response cannot be parsed, offset steps back one page, e.g.
                // from 20 to 10, so the next load-more asks for the same rows again. The guard
                // keeps it from going below 0.
                if (flag == 2 && offset > 0) offset = offset - 10;
            }
            // Nothing is added when parsing failed; items is left as it was.
            if (jsonArray == null) {
                return;
            }

            int size = jsonArray.length();

            // Each element becomes one row: c1 is M_tongdao, c2 is P_jine with 元 appended, c3 is
            // M_time, c4 is S_ID and c5 is M_time2. If a key is missing, getString throws and
            // stops filling that map, but the partial row is still added.
            for (int i = 0; i < size; i++) {
                Map<String, Object> map1 = new HashMap<String, Object>();
                try {
                    map1.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
                    map1.put("c2", jsonArray.optJSONObject(i).getString("P_jine") + "元");
                    map1.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
                    map1.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    map1.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is rebuilt after each row so that its stored count matches
                // items.size(). For example, after the third row a fresh adapter with count 3
                // renders head, middle and foot.
                items.add(map1);
                // 初始化显示列表
                initAdapter();
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }


    /**
     * Loader that asks for 30 rows, taking merchant id, filter and start as its parameters. It
     * builds its own local row list and adapter, binds them to the ListView passed in and ends the
     * refresh indicator; the activity's items, offset and flag are untouched.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask1(ListView lvList) {
            this.listView = lvList;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mapValues = new HashMap<String, String>();
            mapValues.put("M_ID", params[0]);
            mapValues.put("num", "30");
            mapValues.put("_strWhere", params[1]);
            mapValues.put("start", params[2]);
            return Common.submitPostData(mapValues, "utf-8", SERVICE_URL);
        }

        /**
         * 这里的result是上面doInBackground执行后的返回值
         */
        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);

            // This local list hides the activity's items field, so these rows replace the list's
            // contents rather than joining the shared list.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            int size = jsonArray.length();

            for (int i = 0; i < size; i++) {
                Map<String, Object> map1 = new HashMap<String, Object>();
                try {
                    map1.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
                    map1.put("c2", jsonArray.optJSONObject(i).getString("P_jine") + "元");
                    map1.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
                    map1.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    map1.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map1);
            }

            // The name resolves to the NewAdapter nested in this task, not to the activity's.
            NewAdapter adapter = new NewAdapter(PayListActivity.this,
                    items, R.layout.listview_item, new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
                            R.id.trade_list_item_date, R.id.trade_list_item_state,
                            R.id.trade_list_item_time});

            listView.setAdapter(adapter);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        // 自定义适配器
        class NewAdapter extends SimpleAdapter {
            private int[] bg = {R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {

                super(context, data, resource, from, to);
                count = data.size();

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // Same background rules by position as the activity's NewAdapter, with the count
                // fixed when the adapter is constructed.
                if (count == 1) {
                    v.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0) {
                        v.setBackgroundResource(R.drawable.btn_list_head_selector);
                    }
                    if (count > 2 && position > 0 && position < count - 1) {
                        v.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == count - 1) {
                        v.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }
                }
                return v;
            }
        }

    }

    /**
     * Same as ProgressBarAsyncTask1, except that it requests 100 rows and ends the load-more
     * indicator instead of the refresh one.
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
        private ListView listView;

        public ProgressBarAsyncTask2(ListView lvList) {
            this.listView = lvList;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mapValues = new HashMap<String, String>();
            mapValues.put("M_ID", params[0]);
            mapValues.put("num", "100");
            mapValues.put("_strWhere", params[1]);
            mapValues.put("start", params[2]);
            return Common.submitPostData(mapValues, "utf-8", SERVICE_URL);
        }

        /**
         * 这里的result是上面doInBackground执行后的返回值
         */
        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);

            // A local list again, so the shared items field is not touched.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            int size = jsonArray.length();

            for (int i = 0; i < size; i++) {
                Map<String, Object> map1 = new HashMap<String, Object>();
                try {
                    map1.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
                    map1.put("c2", jsonArray.optJSONObject(i).getString("P_jine") + "元");
                    map1.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
                    map1.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    map1.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map1);
            }

            // Resolves to the NewAdapter nested in this task.
            NewAdapter adapter = new NewAdapter(PayListActivity.this,
                    items, R.layout.listview_item, new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
                            R.id.trade_list_item_date, R.id.trade_list_item_state,
                            R.id.trade_list_item_time});

            listView.setAdapter(adapter);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        // 自定义适配器
        class NewAdapter extends SimpleAdapter {
            private int[] bg = {R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {

                super(context, data, resource, from, to);
                count = data.size();

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // Same background rules by position, using the count captured at construction.
                if (count == 1) {
                    v.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0) {
                        v.setBackgroundResource(R.drawable.btn_list_head_selector);
                    }
                    if (count > 2 && position > 0 && position < count - 1) {
                        v.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == count - 1) {
                        v.setBackgroundResource(R.drawable.btn_list_foot_selector);
                    }
                }
                return v;
            }
        }

    }

}
