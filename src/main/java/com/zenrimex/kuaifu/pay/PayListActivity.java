/*
 * Shows a user's recharge records in a paged list, filtered by a date range the user picks. The
 * login id comes from stored preferences, and each query runs on an AsyncTask that posts the id,
 * page size, a where-clause string and a start offset to a web service, then parses the returned
 * JSON array into row maps. Pull-to-refresh and load-more reuse the same task; startIndex, items,
 * strWhere and flag are the shared state that ties a request to how its result is merged and which
 * pull action gets finished. Picked dates go through a single date dialog, and isEndTimeFlag
 * decides whether the start or the end label receives the picked value.
 */
package com.zenrimex.kuaifu.pay;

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

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;
import com.zenrimex.kuaifu.config;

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
 * 充值列表界面
 */
public class PayListActivity extends Activity {

    /**
     * Same endpoint that ProgressBarAsyncTask builds inline; only the two alternate tasks read
     * this constant.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";

    /**
     * Read from the "login" preferences in initView; it is an empty string if no value is stored,
     * and that empty value is still sent with every request.
     */
    String M_ID;
    TextView tvDate;//显示当前日期
    private TextView txtTradeAllMoneyName;
    TextView txtStart = null;
    TextView txtEnd = null;


    /**
     * These six fields are filled only by selectTradeRecord, which slices the two labels; showDate
     * reads them to build the where-clause and the header text.
     */
    private String s_d = "";//开始日
    private String s_m = "";//开始月
    private String s_y = "";//开始年
    private String e_d = "";//结束日
    private String e_m = "";//结束月
    private String e_y = "";//结束年
    /**
     * When false, a picked date goes to the start label; when true, it goes to the end label. The
     * two row click listeners set it just before opening the dialog.
     */
    private boolean isEndTimeFlag = false;//结束时间开关
    /**
     * Empty until a valid query is made, so the first load and any pull before a query fetch
     * without a date filter.
     */
    private String strWhere = "";//查询条件
    private ListView lvList;

    /**
     * Offset of the next page. It moves in steps of 10, matching the page size sent by the
     * refresh, load-more and query paths.
     */
    private int startIndex = 0;

    /**
     * Backing list for the main adapter. Pages are appended to it, and it is cleared before a
     * refresh or a new query.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();


    /**
     * 加载框
     */
    private MyProgressDialog progressDialog = null;
    private TextView refreshStateTextView;

    /**
     * Rebuilt after every appended row, so its captured row count stays equal to items.size().
     */
    private NewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_list);
        // Must run after setContentView, because every view lookup inside it depends on the
        // inflated layout.
        initView();
    }

    /**
     * 显示充值记录列表
     */
    private void initView() {
        // Inflated with no parent and added before any adapter is set on the list, which older
        // platform versions require for header views.
        View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);

        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(headView);

        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        // Starts as today in yyyy-MM-dd form; showDate replaces it once a range is applied.
        tvDate.setText(getDate());
        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);


        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());


        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());

        //查询栏
        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);


        // Today's date seeds both the dialog's initial selection and the zero-padded "now" strings
        // used to reject future end dates.
        Calendar c = Calendar.getInstance();

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Padding to two digits lets year, month and day join into a comparable number; for
        // example, zero-based month 4 becomes "05".
        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);

        if ((mMonth + 1) < 10) {
            mMonthNow = "0" + mMonthNow;
        }

        if (mDay < 10) {
            mDayNow = "0" + mDayNow;
        }

        // The flag is false at this point, so only the start label is written. Setting it true
        // lets the next call write the end label, which leaves both labels showing today.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();


        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);

        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());

        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());

        // The id read here is kept for all later requests, including refresh, load-more and query.
        SharedPreferences pre = getSharedPreferences("login", MODE_PRIVATE);
        M_ID = pre.getString("M_ID", "");
        //查询记录
        ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();

        // The arguments are, in order, the id, the page size, the filter and the offset, and
        // ProgressBarAsyncTask reads them by that position.
        progressBarAsyncTask.execute(M_ID, "10", strWhere, "0");

        //刷新子类
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resets to the first page and empties the list before fetching. Setting flag to 1
                // makes onPostExecute finish the refresh animation.
                startIndex = 0;
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                int size = 10;
                flag = 1;
                ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
                progressBarAsyncTask.execute(M_ID, size + "", strWhere, startIndex + "");

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // Advances the offset before the request. If the reply fails to parse,
                // onPostExecute moves it back by 10 so the same page can be requested again.
                startIndex = startIndex + 10;
                int size = 10;
                flag = 2;
                ProgressBarAsyncTask progressBarAsync = new ProgressBarAsyncTask();
                progressBarAsync.execute(M_ID, size + "", strWhere, startIndex + "");
            }
        });
    }

    /**
     * Today's date as zero-padded strings, set once in initView and compared against the selected
     * end date.
     */
    private String mYearNow;
    private String mMonthNow;
    private String mDayNow;

    /**
     * Passed to showDialog by both date rows; onCreateDialog builds a dialog only for this id.
     */
    static final int DATE_DIALOG_ID = 0;

    /**
     * Currently selected date, with the month zero-based as the Calendar and DatePicker classes
     * use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * 校验查询条件(日期)
     */
    private boolean selectTradeRecord() {
        // Both labels are expected in the form built by the update methods, year then 年, month, 月,
        // day, 日, so the slices at 0-4, 5-7 and 8-10 pick out the digits.
        String startTime = txtStart.getText().toString();
        String endTime = txtEnd.getText().toString();

        s_y = startTime.substring(0, 4);
        s_m = startTime.substring(5, 7);
        s_d = startTime.substring(8, 10);

        e_y = endTime.substring(0, 4);
        e_m = endTime.substring(5, 7);
        e_d = endTime.substring(8, 10);

        boolean b = true;

        //按年月日整体比较结束日期与当天日期
        if (Integer.parseInt(e_y + e_m + e_d) <= Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            // Each branch returns, so this loop acts as a single if: any end year later than the
            // start year is accepted at once.
            while (Integer.parseInt(e_y) > Integer.parseInt(s_y)) {
                return b;
            }
            // Within the same year, a later end month passes, and an equal month passes only when
            // the end day is not before the start day; an earlier end month fails with a toast.
            while (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
                if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
                    return b;
                } else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
                    if (Integer.parseInt(e_d) < Integer.parseInt(s_d)) {
                        Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
                        b = false;
                    }

                    return b;
                } else if (Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
                    Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
                    return b = false;
                }
            }
            // Reached only when the end year is earlier than the start year.
            Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
            return b = false;
        }
        // The end date joined as yyyyMMdd is later than today's joined value, so the range is
        // rejected regardless of the start date.
        Common.normalToast(PayListActivity.this, "结束日期不能大于当天日期");
        return b = false;

    }


    /**
     * 产生查询结果
     */
    private void showDate() {
        // Called again only to refresh the s_ and e_ fields from the labels; the caller has
        // already validated, so this call raises no toast.
        selectTradeRecord();
        // When the start label still shows today, only the end date is used, both in the header
        // and as a lower bound on M_time.
        if (s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)) {
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.trade_total_money);
            strWhere = " and M_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        } else {
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m + "-" + e_d);
            // Builds a text fragment that begins with " and ", with both bounds inclusive, for
            // example " and M_time>='yyyy-MM-dd' and M_time<='yyyy-MM-dd' ".
            strWhere = " and M_time>='" + s_y + "-" + s_m + "-" + s_d + "' and M_time<='" + e_y + "-" + e_m + "-" + e_d + "' ";
            txtTradeAllMoneyName.setText(R.string.trade_total);
        }

    }


    /**
     * 再日期选择对话框中按完成按钮后获得日期值
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Both update methods are called, but their flag guards mean only the label chosen by
            // the last row click changes.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();

        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Any other id returns null, so no dialog is shown for it.
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(
                        this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    /**
     * 将开始时间设置在控件上
     */
    private void updateStartDateDisplay() {
        // Guards against overwriting the start label while the end date is being picked.
        if (!isEndTimeFlag) {
            String strStartMonth = String.valueOf(mMonth + 1);
            String strStartDay = String.valueOf(mDay);

            if ((mMonth + 1) < 10) {
                strStartMonth = "0" + strStartMonth;
            }
            if (mDay < 10) {
                strStartDay = "0" + strStartDay;
            }

            // Uses the 年/月/日 layout with two-digit month and day, which the fixed slices in
            // selectTradeRecord depend on.
            txtStart.setText(new StringBuilder().append(mYear).append("年")
                    .append(strStartMonth).append("月").append(strStartDay).append("日"));
        }


    }

    /**
     * 将结束时间设置在控件上
     */
    private void updateEndDateDisplay() {
        // Writes only while the end row is the target; otherwise the end label keeps its last
        // value.
        if (isEndTimeFlag) {
            String strEndMonth;
            String strEndDay;
            strEndMonth = String.valueOf(mMonth + 1);
            strEndDay = String.valueOf(mDay);
            if ((mMonth + 1) < 10) {
                strEndMonth = "0" + strEndMonth;
            }
            if (mDay < 10) {
                strEndDay = "0" + strEndDay;
            }
            txtEnd.setText(new StringBuilder().append(mYear).append("年")
                    .append(strEndMonth).append("月").append(strEndDay).append("日"));
        }
    }


    public static String getDate() {
        // A new formatter is created on each call, and it uses the device's default time zone for
        // the current instant.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * 绑定适配器
     */

    private void initAdapter() {

        // Keys c1 to c5 map the record fields onto the five row text views in listview_item, in
        // the same order.
        adapter = new NewAdapter(
                this,
                items,
                R.layout.listview_item, new String[]{"c1", "c2", "c3", "c4", "c5"}, new int[]{
                R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
                R.id.trade_list_item_state, R.id.trade_list_item_time});

        lvList.setAdapter(adapter);

    }

    /**
     * 开启加载框
     */
    public void startProgressDialog() {
        // Created lazily and dismissed then dropped in stopProgressDialog, so each load gets a
        // fresh dialog instance.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 关闭加载框
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that the next startProgressDialog builds a new dialog rather than
            // re-showing a dismissed one.
            progressDialog = null;
        }
    }

    /**
     * 1 means the last pull action was a refresh and 2 a load-more; onPostExecute uses it to
     * finish the matching animation and to decide whether to roll back startIndex.
     */
    private int flag = 0;

    /**
     * Loads one page for the main list: the dialog is shown before the request, the POST runs off
     * the UI thread, and the rows are merged into items afterwards.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * 显示加载框
         */

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        /**
         * 数据的处理
         */
        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            String url = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";
            Map<String, String> params = new HashMap<String, String>();
            // Parameter names are the ones the service expects; the values come from the
            // positional execute arguments.
            params.put("M_ID", strings[0]);
            params.put("num", strings[1]);
            params.put("_strWhere", strings[2]);
            params.put("start", strings[3]);

            // Returns the raw response text, which onPostExecute parses as a JSON array.
            result = Common.submitPostData(params, "utf-8", url);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * 根据返回值显示
         */
        @Override
        protected void onPostExecute(String o) {
            stopProgressDialog();
            // Finishes whichever pull gesture started this request; with flag 0 no pull animation
            // is touched.
            if (flag == 1) {
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.refreshFinish(0);
            } else if (flag == 2) {
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.loadmoreFinish(0);
            }

            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray array = null;
            try {
                array = new JSONArray(o);
            } catch (JSONException e) {
                e.printStackTrace();
                // Only a failed load-more rolls the offset back, and never below zero.
                if (flag == 2 && startIndex > 0) startIndex = startIndex - 10;
            }
            // An unparsable reply counts as zero rows, so the list keeps its current contents.
            int count = array == null ? 0 : array.length();
            for (int i = 0; i < count; i++) {
                Map<String, Object> map1 = new HashMap<String, Object>();
                map = map1;
                try {
                    // If a field is missing, getString throws; the fields put before it are kept,
                    // and the partly filled row is still added.
                    map.put("c1", array.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", array.optJSONObject(i).getString("P_jine") + "元");
                    map.put("c3", array.optJSONObject(i).getString("M_time"));
                    map.put("c4", array.optJSONObject(i).getString("S_ID"));
                    map.put("c5", array.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map);
                // A new adapter is built for each row so that its captured count matches the
                // current list size, which the row background choice depends on.
                initAdapter();
                adapter.notifyDataSetChanged();

            }

        }
    }

    /**
     * Picks each row's background from its position so that the list looks like one grouped block.
     */
    class NewAdapter extends SimpleAdapter {
        int count;
        private int[] bg = new int[]{R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};

        public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // The size is fixed at construction, so rows added later are not reflected until a new
            // adapter is built.
            count = data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View view = super.getView(position, convertView, parent);

            // A lone row gets the single-item background. Otherwise, for a count of 3, position 0
            // gets the head background, 1 the middle and 2 the foot; with a count of 2 there is
            // only head and foot.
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

    /**
     * Fetches up to 30 records into its own list and replaces the adapter on the given ListView,
     * then finishes the refresh animation. Unlike ProgressBarAsyncTask, it takes three arguments:
     * id, filter and start.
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
        protected String doInBackground(String... strings) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("M_ID", strings[0]);
            // The page size is fixed here instead of being read from the arguments.
            params.put("num", "30");
            params.put("_strWhere", strings[1]);
            params.put("start", strings[2]);
            return Common.submitPostData(params, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String o) {
            // Finishes the refresh before parsing, so the animation stops even when the reply is
            // empty or unparsable.
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            pullToRefreshLayout.refreshFinish(0);

            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
            JSONArray array = null;
            try {
                array = new JSONArray(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int count = array == null ? 0 : array.length();
            for (int i = 0; i < count; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    map.put("c1", array.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", array.optJSONObject(i).getString("P_jine") + "元");
                    map.put("c3", array.optJSONObject(i).getString("M_time"));
                    map.put("c4", array.optJSONObject(i).getString("S_ID"));
                    map.put("c5", array.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                records.add(map);
            }

            // The records are built into a fresh list, so items and the main adapter are left
            // untouched.
            NewAdapter recordAdapter = new NewAdapter(
                    PayListActivity.this,
                    records,
                    R.layout.listview_item, new String[]{"c1", "c2", "c3", "c4", "c5"}, new int[]{
                    R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
                    R.id.trade_list_item_state, R.id.trade_list_item_time});
            listView.setAdapter(recordAdapter);
        }

        /**
         * Uses the same position-to-background rule as the outer NewAdapter, with the count taken
         * from the records list built just above.
         */
        class NewAdapter extends SimpleAdapter {
            int count;
            private int[] bg = new int[]{R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};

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
     * Same as ProgressBarAsyncTask1, except that it requests up to 100 records and finishes the
     * load-more animation instead of the refresh.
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
        protected String doInBackground(String... strings) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("M_ID", strings[0]);
            // Fixed page size; the arguments supply only the id, the filter and the start offset.
            params.put("num", "100");
            params.put("_strWhere", strings[1]);
            params.put("start", strings[2]);
            return Common.submitPostData(params, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String o) {
            // The load-more animation ends before parsing, whatever the reply contains.
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            pullToRefreshLayout.loadmoreFinish(0);

            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
            JSONArray array = null;
            try {
                array = new JSONArray(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int count = array == null ? 0 : array.length();
            for (int i = 0; i < count; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    map.put("c1", array.optJSONObject(i).getString("M_tongdao"));
                    map.put("c2", array.optJSONObject(i).getString("P_jine") + "元");
                    map.put("c3", array.optJSONObject(i).getString("M_time"));
                    map.put("c4", array.optJSONObject(i).getString("S_ID"));
                    map.put("c5", array.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                records.add(map);
            }

            // Replaces the list contents entirely instead of appending to what was already shown.
            NewAdapter recordAdapter = new NewAdapter(
                    PayListActivity.this,
                    records,
                    R.layout.listview_item, new String[]{"c1", "c2", "c3", "c4", "c5"}, new int[]{
                    R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
                    R.id.trade_list_item_state, R.id.trade_list_item_time});
            listView.setAdapter(recordAdapter);
        }

        /**
         * Position-based background rule, identical to the other two adapters.
         */
        class NewAdapter extends SimpleAdapter {
            int count;
            private int[] bg = new int[]{R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};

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
     * 按钮
     */

    //返回按钮
    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Closes only this screen; no state is saved.
            finish();
        }
    }

    //查询按钮
    private class btnSerachClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Toggles the date query panel each time the search button is pressed.
            LinearLayout layout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);

            if (layout.getVisibility() == LinearLayout.VISIBLE) {
                layout.setVisibility(LinearLayout.GONE);
            } else {
                layout.setVisibility(LinearLayout.VISIBLE);
            }

        }
    }

    //日期选择框按钮
    private class rStartClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Marks the start label as the target before opening the shared date dialog.
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    private class rEndClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Marks the end label as the target before opening the shared date dialog.
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    //查看目前记录按钮
    private class btnQueryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            //判断输入条件是否成功，显示日期区间
            if (selectTradeRecord()) {
                // Runs only after validation passes; an invalid range shows a toast and leaves the
                // list as it is.
                showDate();
                ListView lvList = (ListView) findViewById(R.id.trade_all_pay_list);
                // A new query restarts at offset 0 with an empty list, so earlier pages do not mix
                // with the filtered results.
                startIndex = 0;
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                PayListActivity.ProgressBarAsyncTask progressBarAsyncTask = new PayListActivity.ProgressBarAsyncTask();

                // Requests the first page of 10 with the strWhere just set by showDate.
                progressBarAsyncTask.execute(M_ID, "10", strWhere, "0");

            }

        }
    }

}
