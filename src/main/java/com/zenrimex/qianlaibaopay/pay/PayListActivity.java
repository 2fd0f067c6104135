/*
 * Shows a pageable list of payment records fetched from a web service, with a start and end date
 * filter that narrows the query. initView sets both date labels to today, reads M_ID from the
 * "login" preferences and starts the first ProgressBarAsyncTask. The query button, pull-to-refresh
 * and load-more each launch that same task with a page size of 10 and a start offset held in the
 * field i. One shared date dialog serves both labels, and isEndTimeFlag decides which label
 * receives the picked date. Each reply is parsed as a JSON array whose objects become rows in the
 * shared items list, shown through NewAdapter, which picks head, middle or foot backgrounds by row
 * position.
 */
package com.zenrimex.qianlaibaopay.pay;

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

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.SysApplication;
import com.zenrimex.qianlaibaopay.config;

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
     * Endpoint for every task below; each posts M_ID, num, _strWhere and start to it through
     * Common.submitPostData with utf-8 encoding.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";
    // 记录请求时间
    TextView tvDate;
    private ListView lvList;
    /**
     * Rebuilt by initAdapter whenever the row set changes, because NewAdapter fixes its row count
     * when it is constructed.
     */
    private NewAdapter adapter;
    private TextView txtTradeAllMoneyName;
    private MyProgressDialog progressDialog = null;// 进度条
    // 记录开始截止日期变量
    TextView txtStart = null, txtEnd = null;
    static final int DATE_DIALOG_ID = 0;// 日期控件ID
    /**
     * Filled by selectTradeRecord from the start label as a four-digit year and two-digit month
     * and day; showDate builds strWhere and the header text from them and from the e_* fields.
     */
    private String s_d = "", s_m = "", s_y = "";// 记录开始日期
    private String e_d = "", e_m = "", e_y = "";// 记录截止日期
    /**
     * Starts as today and then holds the last date picked in the dialog; the month is zero-based
     * as Calendar returns it, so index 4 is shown as 05.
     */
    private int mYear;// 系统当前年
    private int mMonth;// 系统当前月
    private int mDay;// 系统当前日
    /**
     * Today's date as zero-padded strings, set once in initView and not changed by the picker, so
     * validation always compares against the real current day.
     */
    private String mYearNow;// 系统当前年
    private String mMonthNow;// 系统当前月
    private String mDayNow;// 系统当前日
    /**
     * True sends the next picked date to the end label, false to the start label; the two range
     * click listeners set it just before opening the dialog.
     */
    private boolean isEndTimeFlag = false;// 选择截止时间还是开始时间
    /**
     * Extra condition sent as _strWhere; it stays empty until a query passes validation, so the
     * first load has no date filter.
     */
    private String strWhere = "";// 查询条件
    String M_ID;
    /**
     * Start offset of the last requested page; refresh and query reset it to 0, load-more adds 10
     * before the request, and onPostExecute takes 10 off again if that reply fails to parse.
     */
    private int i = 0;
    /**
     * Which pull gesture launched the current task, 1 for refresh and 2 for load-more (0 before
     * any gesture); onPostExecute reads it to close the matching indicator.
     */
    private int flag = 0;
    private TextView refreshStateTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_list);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
        // 获取ListView
        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        // The header is added before any adapter is set, which ListView requires on older platform
        // versions; because it sits above the rows, NewAdapter positions do not count it.
        lvList.addHeaderView(headView);
        // 显示请求时间
        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        // 初始化当前有系统时间
        tvDate.setText(getDate());
        // 显示统计类型
        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);
        // 获取返回按钮
        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        // 获取查询按钮
        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());
        // 获取选择开始截止日期
        RelativeLayout rStartDate, rEndDate;
        // 获取显示开始截止日期
        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
        // 获取系统当前时间
        final Calendar c = Calendar.getInstance();// 获取当前年月日
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // 格式化系统时间
        mYearNow = String.valueOf(mYear);
        // Calendar.MONTH is zero-based, so 1 is added for display; month index 4 becomes "5" and
        // the padding below turns it into "05".
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);
        // 为数字1-9加前缀0
        if ((mMonth + 1) < 10) {
            mMonthNow = "0" + mMonthNow;
        }
        if ((mDay < 10)) {// 如果是1-9号
            mDayNow = "0" + mDayNow;
        }
        // isEndTimeFlag is still false here, so only the start label is written; switching it to
        // true lets the next call write the end label, giving today in both.
        updateStartDateDisplay();// 显示开始时间
        isEndTimeFlag = true;// 设置为结束时间
        updateEndDateDisplay();// 显示结束时间
        // 获取控件响应事件
        rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());
        // 添加查询按钮点击事件
        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());
        // Member id saved at login, or an empty string if none is stored; every request below
        // sends it.
        M_ID = getSharedPreferences("login", Context.MODE_PRIVATE).getString("M_ID", "");

        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        // First page: 10 rows from offset 0 with an empty filter; flag is still 0, so no pull
        // indicator is closed when it returns.
        asyncTask.execute(M_ID, "10", strWhere, "0");
        // 刷新
        PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh empties the list and attaches an empty adapter before fetching offset 0,
                // so old rows vanish at once instead of mixing with the new page.
                i = 0;
                items.clear();
                initAdapter();
                flag = 1;
                PayListActivity.ProgressBarAsyncTask refreshTask = new PayListActivity.ProgressBarAsyncTask();
                refreshTask.execute(M_ID, "10", strWhere, i + "");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                String a = String.valueOf(i);
                // The offset moves before the request; from 0 this call asks for start 10, and if
                // the reply fails to parse, onPostExecute puts i back to 0.
                i = i + 10;
                flag = 2;
                PayListActivity.ProgressBarAsyncTask loadMoreTask = new PayListActivity.ProgressBarAsyncTask();
                loadMoreTask.execute(M_ID, "10", strWhere, i+"");
            }
        });
    }

    /**
     * 判断开始截止日期是否正确
     *
     * @return Boolean判断逻辑是否正确
     */
    private boolean selectTradeRecord() {
        // Both labels read yyyy年MM月dd日, so characters 0–3 are the year, 5–6 the month and 8–9 the
        // day; the slices land in the s_* and e_* fields for showDate. Returns false with a toast
        // when the end date is after today or before the start date, otherwise true.
        boolean validation = true;
        String str_e = txtStart.getText().toString();
        String str_l = txtEnd.getText().toString();
        s_y = str_e.substring(0, 4);// 开始年
        s_m = str_e.substring(5, 7);// 开始月
        s_d = str_e.substring(8, 10);// 开始天
        e_y = str_l.substring(0, 4);// 结束年
        e_m = str_l.substring(5, 7);// 结束月
        e_d = str_l.substring(8, 10);// 结束天
        // 判断时间是否逻辑正确
        if (Integer.parseInt(e_y + e_m + e_d) <= Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            // Every branch of the body ends in break, so this runs at most once and acts as a
            // nested if; an end year later than the start year skips it and stays valid, an
            // earlier one fails.
            while ((Integer.parseInt(e_y) <= Integer.parseInt(s_y))) {
                if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
                    // Same year: a later end month passes, an earlier one fails, and the same
                    // month falls through to the day check, where equal days pass.
                    if ((Integer.parseInt(e_m) <= Integer.parseInt(s_m))) {
                        if ((Integer.parseInt(e_m) == Integer.parseInt(s_m))) {
                            if ((Integer.parseInt(e_d) < Integer.parseInt(s_d))) {
                                validation = false;
                                Common.normalToast(this, "开始日期不能大于结束日期");
                            }
                            break;
                        } else if ((Integer.parseInt(e_m) < Integer.parseInt(s_m))) {
                            validation = false;
                            Common.normalToast(this, "开始日期不能大于结束日期");
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    validation = false;
                    Common.normalToast(this, "开始日期不能大于结束日期");
                    break;
                }
            }
        } else {
            // The end date lies after today, so no start date needs checking.
            validation = false;
            Common.normalToast(this, "结束日期不能大于当天日期");
        }
        return validation;
    }

    /**
     * 根据查询显示日期
     */
    private void showDate() {
        // Re-parses the labels so the s_* and e_* fields match what is shown; it is only reached
        // after selectTradeRecord has returned true, so no toast appears here.
        selectTradeRecord();
        // A start date of today allows only today as the end date, so the header shows that one
        // day, the total label uses trade_total_money and the filter keeps records with M_time on
        // or after it.
        if (s_y.equals(mYearNow) && s_m.equals(mMonthNow)
                && s_d.equals(mDayNow)) {
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.trade_total_money);
            strWhere = " and M_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        } else {
            // Otherwise the header shows both bounds joined by 至 and the filter bounds M_time on
            // both sides, each bound inclusive.
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-"
                    + e_m + "-" + e_d);
            strWhere = " and M_time>='" + s_y + "-" + s_m + "-" + s_d + "' and M_time<='"
                    + e_y + "-" + e_m + "-" + e_d + "' ";
            txtTradeAllMoneyName.setText(R.string.trade_total);
        }
    }

    /**
     * 显示系统日期控件
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog, opened on mYear, mMonth and mDay; any other id
        // returns null. showDialog reuses the dialog it built the first time for an id, so this is
        // not called again on later openings.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * 日期控件的事件
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picked date overwrites the working date fields while the today strings stay as
            // they are.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Both update methods run, but isEndTimeFlag lets only one of them write its label.
            updateStartDateDisplay();// 显示开始时间
            updateEndDateDisplay();// 显示结束时间
        }
    };

    // 更新开始日期
    private void updateStartDateDisplay() {
        // Writes the start label only when it is the target, formatting the working date as
        // yyyy年MM月dd日 with two-digit month and day, the layout that selectTradeRecord slices by
        // fixed index.
        if (!isEndTimeFlag) {
            String strStartMonth = String.valueOf(mMonth + 1);
            String strStartDay = String.valueOf(mDay);
            if ((mMonth + 1) < 10) {
                strStartMonth = "0" + strStartMonth;
            }
            if ((mDay < 10)) {
                strStartDay = "0" + strStartDay;
            }
            txtStart.setText(new StringBuilder().append(mYear).append("年")
                    .append(strStartMonth).append("月")
                    // 得到月，月份从0开始，所以显示要+1
                    .append(strStartDay).append("日"));
        }
    }

    // 更新结束日期
    private void updateEndDateDisplay() {
        // Counterpart of updateStartDateDisplay for the end label, acting only while isEndTimeFlag
        // is true.
        if (isEndTimeFlag) {
            String strEndMonth = String.valueOf(mMonth + 1);
            String strEndDay = String.valueOf(mDay);
            if ((mMonth + 1) < 10) {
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
     * 获取系统年月日
     *
     * @return String:返回格式化的时间字符串。
     */
    public static String getDate() {
        // Formats the current moment as yyyy-MM-dd in the device's default time zone; initView
        // uses it for the header before any query.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        return formatter.format(curDate);
    }


    // 返回按钮事件
    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    // 查询事件绑定信息
    private class btnSerachClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tap of the search button flips the query panel between visible and gone.
            LinearLayout queryLayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if (queryLayout.getVisibility() == View.VISIBLE) {
                queryLayout.setVisibility(View.GONE);
            } else {
                queryLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Row data for the main list; each map holds keys c1 to c5, which initAdapter binds to the
     * card number, money, date, state and time views in that order.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // 生成适配器
        adapter = new NewAdapter(
                this,
                items,
                // 此处要用自己定义ListView的行布局
                // 显示数据的模板
                R.layout.listview_item,
                // 动态数组中的键
                new String[]{"c1", "c2", "c3", "c4", "c5"},
                // 对应的XML控件ID
                new int[]{R.id.trade_list_item_cardnum,
                        R.id.trade_list_item_money,
                        R.id.trade_list_item_date, R.id.trade_list_item_state,
                        R.id.trade_list_item_time});
        // 添加并且显示
        lvList.setAdapter(adapter);
    }

    /**
     * 名称：btnQueryClickListener<br>
     * 描述：查询事件<br>
     */
    private class btnQueryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When validation fails nothing else happens; the toast from selectTradeRecord tells
            // the user why.
            if (selectTradeRecord()) {
                // showDate has to run before the task starts because it rebuilds strWhere from the
                // new range; the list is then emptied and reloaded from offset 0.
                showDate();
                i = 0;
                items.clear();
                initAdapter();
                ListView listView = (ListView) findViewById(R.id.trade_all_pay_list);
                PayListActivity.ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID, "10", strWhere, "0");
            }
        }
    }

    /**
     * 名称：rStartClickLister<br>
     * 描述：选择开始时间事件<br>
     */
    private class rStartClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag must be set before the dialog opens so onDateSet writes to the start label.
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * 名称：rEndClickLister<br>
     * 描述：选择结束时间事件<br>
     */
    private class rEndClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * The row count is captured once in the constructor, so a new instance is needed whenever the
     * data size changes; getView uses that count to style rows as one single card or as head,
     * middle and foot pieces.
     */
    class NewAdapter extends SimpleAdapter {
        private int[] bg = {R.drawable.btn_update_selector,
                R.drawable.btn_list_middle_selector};
        int count;

        public NewAdapter(Context context,
                          List<? extends Map<String, ?>> data, int resource,
                          String[] from, int[] to) {
            super(context, data, resource, from, to);
            count = data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // With 3 rows, position 0 gets the head background, 1 the middle and 2 the foot; with
            // 2 rows only head and foot apply, since the middle rule needs more than 2.
            if (count == 1) {
                view.setBackgroundResource(R.drawable.btn_update_selector);
            } else {
                if (position == 0) {
                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
                }
                if ((count > 2) && (position > 0 && position < count - 1)) {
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
     * Takes four string params in the order M_ID, page size, filter and start offset; the request
     * runs on a worker thread and onPostExecute appends the reply to items on the UI thread, with
     * the progress dialog open in between.
     */
    public class ProgressBarAsyncTask extends
            AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // 通过调用getPayRecords服务获取信息
            // 定义Map传递参数
            Map<String, String> mapCon = new HashMap<String, String>();
            // 设置参数
            mapCon.put("M_ID", params[0]);
            mapCon.put("num", params[1]);
            mapCon.put("_strWhere", params[2]);
            mapCon.put("start", params[3]);
            // Returns whatever Common.submitPostData gives back; onPostExecute treats anything
            // that does not parse as a JSON array as a failed load.
            return Common.submitPostData(mapCon, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            // The indicator for the gesture that started this task is closed before parsing, so
            // the animation stops even when the reply is unusable.
            if(flag==1) {
                PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                ptrl.refreshFinish(0);
            }else if(flag==2){
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.loadmoreFinish(0);
            }
            // 生成动态数组，加入数据
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed load-more rolls the offset back so the next pull asks for the same page
                // again; no rows are added.
                if (flag == 2 && i > 0) i = i - 10;
            }
            if (jsonArray == null) {
                return;
            }
            int count = jsonArray.length();

            // This loop index shadows the offset field, so the field is not changed while rows are
            // read.
            for (int i = 0; i < count; i++) {

                Map<String, Object> map1 = new HashMap<String, Object>();
                // If a key is missing, getString throws, the remaining keys of that row are
                // skipped and the partial row is still added.
                try {
                    map1.put("c1", jsonArray.optJSONObject(i).getString(
                            "M_tongdao"));
                    map1.put("c2", jsonArray.optJSONObject(i).getString("P_jine")+"元");
                    map1.put("c3", jsonArray.optJSONObject(i)
                            .getString("M_time"));
                    map1.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    map1.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map1);
                // The adapter is rebuilt after each row so its stored count always equals
                // items.size() and the head, middle and foot backgrounds follow the growing list.
                initAdapter();
                adapter.notifyDataSetChanged();
            }
        }


        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }


    /**
     * 加载动画
     */
    public void startProgressDialog() {
        // Built lazily and dropped in stopProgressDialog, so each task run gets a fresh dialog
        // carrying the loading message.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    /**
     * 销毁动画
     */
    private void stopProgressDialog() {
        // The null check lets this be called when no dialog is open; clearing the reference makes
        // startProgressDialog build a new dialog next time.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 刷新列表
    public class ProgressBarAsyncTask1 extends
            AsyncTask<String, Integer, String> {
        /**
         * Target list given in the constructor; this task sends num 30 with three params in the
         * order M_ID, filter and start offset, and replaces the list's whole content instead of
         * appending.
         */
        private ListView listView;
        public ProgressBarAsyncTask1(ListView listView){
            this.listView = listView;
        }
        @Override
        protected String doInBackground(String... params) {
            // 通过调用getPayRecords服务获取信息
            // 定义Map传递参数
            Map<String, String> mapCon = new HashMap<String, String>();
            // 设置参数
            mapCon.put("M_ID", params[0]);
            mapCon.put("num", "30");
            mapCon.put("_strWhere", params[1]);
            mapCon.put("start", params[2]);
            return Common.submitPostData(mapCon, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            // Closes the refresh indicator before parsing; no progress dialog is involved in this
            // task.
            pullToRefreshLayout.refreshFinish(0);
            // 生成动态数组，加入数据
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                return;
            }
            int count = jsonArray.length();

            for (int i = 0; i < count; i++) {

                Map<String, Object> map1 = new HashMap<String, Object>();
                try {
                    map1.put("c1", jsonArray.optJSONObject(i).getString(
                            "M_tongdao"));
                    map1.put("c2", jsonArray.optJSONObject(i).getString("P_jine")+"元");
                    map1.put("c3", jsonArray.optJSONObject(i)
                            .getString("M_time"));
                    map1.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    map1.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map1);
            }
            NewAdapter adapter_notify = new NewAdapter(PayListActivity.this, items,
                    R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
            // The new adapter goes onto the ListView passed to the constructor, not through
            // initAdapter.
            listView.setAdapter(adapter_notify);
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        /**
         * Same background rule as the activity's NewAdapter, with the row count fixed at
         * construction.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = {R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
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
                    if ((count > 2) && (position > 0 && position < count - 1)) {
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

    //加载更多
    public class ProgressBarAsyncTask2 extends
            AsyncTask<String, Integer, String> {
        /**
         * Target list for the load-more variant, which sends num 100, closes the load-more
         * indicator and also replaces the list's content with the reply.
         */
        private ListView listView;
        public ProgressBarAsyncTask2(ListView listView){
            this.listView = listView;
        }
        @Override
        protected String doInBackground(String... params) {
            // 定义Map传递参数
            Map<String, String> mapCon = new HashMap<String, String>();
            // 设置参数
            mapCon.put("M_ID", params[0]);
            mapCon.put("num", "100");
            mapCon.put("_strWhere", params[1]);
            mapCon.put("start", params[2]);
            return Common.submitPostData(mapCon, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            pullToRefreshLayout.loadmoreFinish(0);
            // 生成动态数组，加入数据
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                return;
            }
            int count = jsonArray.length();

            for (int i = 0; i < count; i++) {

                Map<String, Object> map1 = new HashMap<String, Object>();
                try {
                    map1.put("c1", jsonArray.optJSONObject(i).getString(
                            "M_tongdao"));
                    map1.put("c2", jsonArray.optJSONObject(i).getString("P_jine")+"元");
                    map1.put("c3", jsonArray.optJSONObject(i)
                            .getString("M_time"));
                    map1.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
                    map1.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(map1);
            }
            NewAdapter adapter_notify = new NewAdapter(PayListActivity.this, items,
                    R.layout.listview_item,
                    new String[]{"c1", "c2", "c3", "c4", "c5"},
                    new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
            // The reply's rows replace whatever the given ListView showed before.
            listView.setAdapter(adapter_notify);
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        /**
         * Same head, middle and foot background rule as the other adapters, counting only the rows
         * of this reply.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = {R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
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
                    if ((count > 2) && (position > 0 && position < count - 1)) {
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
}
