/*
 * Shows a merchant's settlement records in a paged list that can be filtered by a start and end
 * date. On create it reads M_ID from the "login" preferences and starts ProgressBarAsyncTask. The
 * task posts the merchant id, a page size of 10, a where-clause fragment and a start offset to
 * SERVICE_URL, then turns the returned JSON array into rows in the shared items list, which
 * NewAdapter displays. Pull-to-refresh resets the offset and the rows, load-more moves the offset
 * forward by 10 and appends, and the query button checks the two dates, rebuilds strWhere and
 * reloads from offset 0. The offset i, the gesture flag and strWhere are shared between the
 * listeners and the task's onPostExecute.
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

public class SettleListActivity extends Activity {
    /**
     * The request URL is built once, when the class loads, from config.domain, and every task in
     * this class posts to it.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getSettleRecords";
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
     * load shows a newly built dialog.
     */
    private MyProgressDialog progressDialog = null;
    /**
     * Both labels hold dates as yyyy年MM月dd日, and selectTradeRecord cuts them at fixed character
     * positions, so that format must be kept.
     */
    TextView txtStart = null;
    TextView txtEnd = null;
    TextView tvDate;
    /**
     * The date last applied from the picker. mMonth is zero-based, as Calendar and DatePicker give
     * it, so January is 0 and every display adds 1.
     */
    private int mYear;

    private int mMonth;

    private int mDay;

    /**
     * Today's date as zero-padded strings, set once in initView. For example, month 3 and day 5
     * become "03" and "05", so year plus month plus day always concatenates to eight digits that
     * compare in calendar order.
     */
    private String mYearNow;

    private String mMonthNow;

    private String mDayNow;

    /**
     * The start date's parts, written by selectTradeRecord and read by showDate.
     */
    private String s_d = "";

    private String s_m = "";

    private String s_y = "";

    /**
     * The end date's parts, written by selectTradeRecord and read by showDate.
     */
    private String e_d = "";

    private String e_m = "";

    private String e_y = "";

    /**
     * Picks the label the picker result goes to: false writes the start label and true writes the
     * end label. The two row click listeners set it before the dialog opens.
     */
    private boolean isEndTimeFlag = false;

    private TextView txtTradeAllMoneyName;

    /**
     * Sent as _strWhere. It stays empty until a query passes validation, so the first load and any
     * earlier refreshes send no date filter.
     */
    private String strWhere = "";

    /**
     * Passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * Read from the "login" preferences, with an empty string when the key is absent.
     */
    String M_ID;
    /**
     * The start offset of the next request. It grows by 10 on each load-more and returns to 0 on
     * refresh or query.
     */
    private int i = 0;
    /**
     * 0 before any gesture, 1 after pull-to-refresh and 2 after load-more. It keeps its last value
     * until the next gesture, and onPostExecute reads it to end the matching pull animation.
     */
    private int flag=0;
    private ListView lvList;
    private NewAdapter adapter;
    /**
     * Rows shared by ProgressBarAsyncTask loads, each mapping c1 to c5 to display text. The list
     * is cleared on refresh and query and appended to on load-more.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_settle_list);
        initView();
    }

    private void initView() {

        // The header is added before any adapter is set, because older Android versions reject
        // addHeaderView after setAdapter.
        View headView = (View) LayoutInflater.from(this).inflate(
                R.layout.listview_head_layout, null);
        lvList = (ListView) findViewById(R.id.trade_all_pay_list);
        lvList.addHeaderView(headView);

        tvDate = (TextView) findViewById(R.id.trade_txt_date);
        // The date line starts as today's date in yyyy-MM-dd form from getDate.
        tvDate.setText(getDate());
        txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);
        Button btnBack = (Button) findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());

        // 起止时间选择器
        txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);

        // 获取当前的年、月、日
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);

        // Padding to two digits lets these strings match the substrings parsed in
        // selectTradeRecord, both for the equality test in showDate and for the number comparison.
        if (mMonth + 1 < 10) {
            mMonthNow = "0" + mMonthNow;
        }
        if (mDay < 10) {
            mDayNow = "0" + mDayNow;
        }

        // isEndTimeFlag is still false here, so only the start label is written. Setting it to
        // true then makes updateEndDateDisplay fill the end label, so both labels start at today.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();

        RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());

        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());

        // 商户流水pull listview
        SharedPreferences mgr = this.getSharedPreferences("login",
                SettleListActivity.this.MODE_PRIVATE);
        M_ID = mgr.getString("M_ID", "");
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        // Loads the first page: 10 rows from offset 0 with an empty filter. flag is still 0, so no
        // pull animation is ended when it returns.
        asyncTask.execute(new String[] { M_ID, "10", strWhere, "0" });

        final PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh resets the offset and rows and binds an empty adapter so the old rows
                // disappear at once, then reloads the first page with the current filter.
                i = 0;
                items.clear();
                initAdapter();
                flag=1;
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(new String[]{M_ID,"10",strWhere,i+""});
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The offset moves forward by the page size before the request. onPostExecute
                // takes it back if the response does not parse, so the next load-more asks for the
                // same page again.
                i += 10;
                flag=2;
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(new String[]{M_ID,"10",strWhere,i+""});

            }
        });

    }

    private class btnSerachClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Toggles the query panel between shown and gone.
            LinearLayout linearQuery = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
            if (linearQuery.getVisibility() == View.VISIBLE) {
                linearQuery.setVisibility(View.GONE);
            } else {
                linearQuery.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 校验所选起止日期是否合法
     */
    private boolean selectTradeRecord() {
        // Cuts both labels at fixed positions: in yyyy年MM月dd日, characters 0–4 are the year, 5–7
        // the month and 8–10 the day. The parsed parts are stored in the fields even when the
        // check fails. Returns false and shows a toast when the end date is after today or the
        // start date is after the end date.
        boolean rzFlag = true;
        String strStartTime = txtStart.getText().toString();
        String strnEndTime = txtEnd.getText().toString();
        s_y = strStartTime.substring(0, 4);
        s_m = strStartTime.substring(5, 7);
        s_d = strStartTime.substring(8, 10);

        e_y = strnEndTime.substring(0, 4);
        e_m = strnEndTime.substring(5, 7);
        e_d = strnEndTime.substring(8, 10);

        // 判断截止时间是否超过当前时间
        if (Integer.parseInt(e_y + e_m + e_d) <= Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
            // The loop is only a breakable block, and every path leaves it after one pass.
            while (true) {
                // An end year greater than the start year skips this block and is accepted. An
                // equal year goes on to compare the month and then the day, and a smaller end year
                // falls through to the rejection below. Example: a start of month 5 day 20 and an
                // end of month 5 day 18 in the same year match on the month, 18 is less than 20,
                // so the method returns false.
                if (Integer.parseInt(e_y) <= Integer.parseInt(s_y)) {//起止年相等 或 结束年小于起止年
                    if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {//结束年等于起始年
                        if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {//结束月大于起始月
                            break;
                        } else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {//结束月等于起始月
                            if (Integer.parseInt(e_d) < Integer.parseInt(s_d)) {//结束日小于起始日(不合法)
                                Common.normalToast(SettleListActivity.this, "开始日期不能大于结束日期");
                                rzFlag = false;
                            }
                            break;
                        } else if (Integer.parseInt(e_m) >= Integer
                                .parseInt(s_m)) {
                            break;
                        }
                    }
                    Common.normalToast(SettleListActivity.this, "开始日期不能大于结束日期");
                    rzFlag = false;
                    break;
                }
                break;
            }
        } else {
            Common.normalToast(SettleListActivity.this, "结束日期不能大于当天日期");
            rzFlag = false;
        }
        return rzFlag;
    }

    private void showDate() {
        // Re-runs the parsing only to refresh the s_ and e_ fields. Its result is ignored here
        // because the caller has already checked it.
        selectTradeRecord();
        // When the start date is today, the end date must also be today to pass validation. The
        // label then shows one date and the filter has only a lower bound.
        if (s_y.equals(mYearNow) && s_m.equals(mMonthNow)
                && s_d.equals(mDayNow)) {
            tvDate.setText(e_y + "-" + e_m + "-" + e_d);
            txtTradeAllMoneyName.setText(R.string.settle_total_money);
            strWhere = " and S_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
        } else {
            tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m
                    + "-" + e_d);
            // Both bounds are inclusive. A start of month 3 day 1 and an end of month 3 day 5 give
            // " and S_time>='yyyy-03-01' and S_time<='yyyy-03-05' " with the real year in place of
            // yyyy.
            strWhere = " and S_time>='" + s_y + "-" + s_m + "-" + s_d
                    + "' and S_time<='" + e_y + "-" + e_m + "-" + e_d + "' ";
            txtTradeAllMoneyName.setText(R.string.settle_total);
        }
    }

    private class btnQueryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An invalid range leaves the list, the offset and strWhere unchanged.
            boolean rzFlag = selectTradeRecord();
            if (rzFlag) {
                showDate();
                ListView lv = (ListView) findViewById(R.id.trade_all_pay_list);
                // Resets the offset and rows and binds an empty adapter, then loads the first page
                // with the new filter.
                i = 0;
                items.clear();
                initAdapter();
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(new String[]{M_ID, "10", strWhere, i+""});
            }
        }
    }

    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SettleListActivity.this.finish();
        }
    }

    private class rStartClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Routes the picker result to the start label.
            isEndTimeFlag = false;
            showDialog(DATE_DIALOG_ID);
        }
    }

    private class rEndClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Routes the picker result to the end label.
            isEndTimeFlag = true;
            showDialog(DATE_DIALOG_ID);
        }
    }

    // 日期控件的事件
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Stores the picked date, then calls both update methods. Only the one matching
            // isEndTimeFlag writes, so the other label keeps its value.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateStartDateDisplay();
            updateEndDateDisplay();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity calls this only on the first showDialog for an id. Later opens reuse that
        // dialog, so both date rows share one picker. Unknown ids return null.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
                break;
        }
        return dialog;
    }

    // 更新日期显示
    private void updateStartDateDisplay() {
        // Writes only while the start date is being picked.
        if (!isEndTimeFlag) {
            // Adds 1 to the zero-based month and pads to two digits. Picker month 2 and day 7 give
            // "03" and "07", which keeps the month at characters 5–7 and the day at 8–10 for
            // selectTradeRecord.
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

    // 更新日期显示
    private void updateEndDateDisplay() {
        // Writes only while the end date is being picked. The formatting matches the start label.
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

    public static String getDate() {// 获得系统时间
        // Formats the current time as yyyy-MM-dd in the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    private void initAdapter() {
        // Builds a new adapter over the shared items list each time, binding c1 to c5 to the five
        // row text views. NewAdapter records the row count when it is constructed, so a fresh
        // adapter is needed after items change for the row backgrounds to come out right.
        adapter = new NewAdapter(
                SettleListActivity.this,
                items,
                R.layout.listview_item,
                new String[] { "c1", "c2", "c3", "c4", "c5" },
                new int[] { R.id.trade_list_item_cardnum,
                        R.id.trade_list_item_money, R.id.trade_list_item_date,
                        R.id.trade_list_item_state, R.id.trade_list_item_time });
        lvList.setAdapter(adapter);
    }

    /**
     * Parameters in order: M_ID, page size, where fragment, start offset. Shows the progress
     * dialog while the request runs.
     */
    public class ProgressBarAsyncTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString = "";
            // 初始化对象，将post参数放入
            Map<String, String> post_params = new HashMap<String, String>();
            // These four post fields carry the merchant id, page size, filter fragment and offset.
            post_params.put("M_ID", params[0]);
            post_params.put("num", params[1]);
            post_params.put("_strWhere", params[2]);
            post_params.put("start", params[3]);
            // Whatever string Common.submitPostData returns goes to onPostExecute unchanged.
            jsonString = Common.submitPostData(post_params, "utf-8",
                    SERVICE_URL);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so every outcome, including a parse failure, ends the
            // spinner.
            stopProgressDialog();
            // Ends the pull animation named by flag. Because flag keeps its last gesture, a later
            // query load also takes this branch.
            if(flag==1){
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.refreshFinish(0);
            }else if(flag==2){
                PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
                pullToRefreshLayout.loadmoreFinish(0);
            }
            // 商户交易记录
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            // The response must be a JSON array. Any other text returns early and leaves the list
            // as it was.
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // Takes back the load-more step. For example, a failed load at offset 20 sets it
                // back to 10, so the next load-more requests 20 again.
                if (flag == 2 && i > 0) i = i - 10;
                return;
            }

            // The loop variable shadows the offset field i, so inside the loop i is only the array
            // index.
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new HashMap<String, Object>();
                // getString throws when a key is missing. The row then keeps only the columns put
                // before that key and is still added.
                try {
                    item.put("c1", jsonArray.optJSONObject(i).getString(
                            "M_tongdao"));
                    // The amount is shown with the 元 suffix appended.
                    item.put("c2", jsonArray.optJSONObject(i).getString(
                            "S_paymoney")
                            + "元");
                    item.put("c3", jsonArray.optJSONObject(i).getString(
                            "S_paytime"));
                    item.put("c4", jsonArray.optJSONObject(i).getString(
                            "S_state"));
                    item.put("c5", jsonArray.optJSONObject(i).getString(
                            "S_paytime2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
                // The adapter is rebuilt for each row, so its stored count always matches items
                // once the loop ends.
                initAdapter();
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    public void startProgressDialog() {
        // Reuses an existing dialog if one is still held, otherwise creates one with the loading
        // message.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(SettleListActivity.this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Clearing the reference makes the next startProgressDialog create a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Chooses a row background by position against the count fixed at construction. A single row
     * gets the update drawable. Otherwise the first row gets the head drawable, the last gets the
     * foot drawable and the rest get the middle drawable. With 3 rows, positions 0, 1 and 2 are
     * head, middle and foot; with 2 rows they are head and foot.
     */
    class NewAdapter extends SimpleAdapter {

        private int[] bg = new int[] { R.drawable.btn_update_selector,
                R.drawable.btn_list_middle_selector };

        int count;

        public NewAdapter(Context context,
                          List<? extends Map<String, ?>> data, int resource, String[] from,
                          int[] to) {
            super(context, data, resource, from, to);
            // A snapshot of the list size. Rows added later are not counted until a new adapter is
            // built.
            count = data.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // SimpleAdapter binds the c1 to c5 text and may reuse convertView, so each branch
            // below sets the background again.
            View view = super.getView(position, convertView, parent);

            if (count == 1) {
                view.setBackgroundResource(R.drawable.btn_update_selector);
            } else {
                if (position == 0) {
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
     * Parameters in order: M_ID, where fragment, start offset, with the page size fixed at 100.
     * The result replaces the given list view's adapter with only this response's rows and ends
     * the load-more animation. No progress dialog is shown.
     */
    public class ProgressBarAsyncTask2 extends
            AsyncTask<String, Integer, String> {
        private ListView listView;
        public ProgressBarAsyncTask2(ListView lvList) {
            listView = lvList;
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString = "";
            // 初始化对象，将post参数放入
            Map<String, String> post_params = new HashMap<String, String>();
            post_params.put("M_ID", params[0]);
            post_params.put("num", "100");
            post_params.put("_strWhere", params[1]);
            post_params.put("start", params[2]);
            jsonString = Common.submitPostData(post_params, "utf-8",
                    SERVICE_URL);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            pullToRefreshLayout.loadmoreFinish(0);


            // 商户交易记录
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                item = new HashMap<String, Object>();
                try {
                    item.put("c1", jsonArray.optJSONObject(i).getString(
                            "M_tongdao"));
                    item.put("c2", jsonArray.optJSONObject(i).getString(
                            "S_paymoney")
                            + "元");
                    item.put("c3", jsonArray.optJSONObject(i).getString(
                            "S_paytime"));
                    item.put("c4", jsonArray.optJSONObject(i).getString(
                            "S_state"));
                    item.put("c5", jsonArray.optJSONObject(i).getString(
                            "S_paytime2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
            }
            // A new adapter is bound over only this response's rows.
            NewAdapter adapter = new NewAdapter(
                    SettleListActivity.this,
                    items,
                    R.layout.listview_item,
                    new String[] { "c1", "c2", "c3", "c4", "c5" },
                    new int[] { R.id.trade_list_item_cardnum,
                            R.id.trade_list_item_money, R.id.trade_list_item_date,
                            R.id.trade_list_item_state, R.id.trade_list_item_time });
            listView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Chooses row backgrounds by the same position rules as the outer NewAdapter.
         */
        class NewAdapter extends SimpleAdapter {

            private int[] bg = new int[] { R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector };

            int count;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource, String[] from,
                              int[] to) {
                super(context, data, resource, from, to);
                // Count snapshot taken from the list passed in.
                count = data.size();
            }

            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0) {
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
     * Parameters in order: M_ID, where fragment, start offset, with the page size fixed at 30. The
     * result replaces the given list view's adapter with only this response's rows and ends the
     * refresh animation. No progress dialog is shown.
     */
    public class ProgressBarAsyncTask1 extends
            AsyncTask<String, Integer, String> {
        private ListView listView;
        public ProgressBarAsyncTask1(ListView lvList) {
            listView = lvList;
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString = "";
            // 初始化对象，将post参数放入
            Map<String, String> post_params = new HashMap<String, String>();
            post_params.put("M_ID", params[0]);
            post_params.put("num", "30");
            post_params.put("_strWhere", params[1]);
            post_params.put("start", params[2]);
            jsonString = Common.submitPostData(post_params, "utf-8",
                    SERVICE_URL);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            pullToRefreshLayout.refreshFinish(0);

            // 商户交易记录
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                item = new HashMap<String, Object>();
                try {
                    item.put("c1", jsonArray.optJSONObject(i).getString(
                            "M_tongdao"));
                    item.put("c2", jsonArray.optJSONObject(i).getString(
                            "S_paymoney")
                            + "元");
                    item.put("c3", jsonArray.optJSONObject(i).getString(
                            "S_paytime"));
                    item.put("c4", jsonArray.optJSONObject(i).getString(
                            "S_state"));
                    item.put("c5", jsonArray.optJSONObject(i).getString(
                            "S_paytime2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
            }
            // A new adapter is bound over only this response's rows.
            NewAdapter adapter = new NewAdapter(
                    SettleListActivity.this,
                    items,
                    R.layout.listview_item,
                    new String[] { "c1", "c2", "c3", "c4", "c5" },
                    new int[] { R.id.trade_list_item_cardnum,
                            R.id.trade_list_item_money, R.id.trade_list_item_date,
                            R.id.trade_list_item_state, R.id.trade_list_item_time });
            listView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Chooses row backgrounds by the same position rules as the outer NewAdapter.
         */
        class NewAdapter extends SimpleAdapter {

            private int[] bg = new int[] { R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector };

            int count;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource, String[] from,
                              int[] to) {
                super(context, data, resource, from, to);
                // Count snapshot taken from the list passed in.
                count = data.size();
            }

            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0) {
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

}
