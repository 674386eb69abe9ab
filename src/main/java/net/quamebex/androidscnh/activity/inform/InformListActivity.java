/*
 * Shows a paged, pull-to-refresh list of notices filtered by area, search text and a start and end
 * date, and opens a detail screen for a tapped notice. Every trigger (search button, pull down,
 * pull up, a picked date, an area result, searchInform) goes through requestData. requestData
 * writes the current filters into the shared map and starts a GetInformTask. The task sets pageNo
 * and the page key in that map off the main thread and fetches through EnterpriseService. Back on
 * the main thread it clears or extends the informs list that InformAdapter renders from. init must
 * run before setListener and the first request, because both use the views and the adapter it sets
 * up.
 */
package net.quamebex.androidscnh.activity.inform;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.EnterpriseService;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.DateUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;

public class InformListActivity extends BaseActivity {

    /**
     * The adapter holds this same list object, so the task changes it in place and then calls
     * notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<BaseModel> informs = new ArrayList<>();
    private LinearLayout lldetailSearch;
    private InformAdapter informAdapter;
    private int mode;
    private EnterpriseService mService;
    /**
     * Page number last requested; GetInformTask sets it to 1 on REFRESH or adds 1 on LOAD before
     * putting it in map.
     */
    private int pageNo = 1;
    private TextView tvArea;
    private TextView tvStart;
    private TextView tvEnd;
    private EditText etSearch;
    private String areaCode;
    /**
     * Sent to the service as the "type" filter and also passed on to the detail screen when a row
     * is tapped.
     */
    private String type = "0";
    /**
     * Sent as the "prewarntype" filter; nothing in this class changes it from empty.
     */
    private String prewarntype = "";
    private boolean isDateShow = true;
    private Spanned text;

    /**
     * Query parameters reused by every request: each requestData overwrites the six filter keys
     * and the task adds "pageNo"; no key is ever removed.
     */
    HashMap<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform_list_at);
        setTitle("通知公告");
        init();
        setListener();
        // REFRESH means a full refresh: the task resets pageNo to 1 and clears the list before
        // adding results.
        requestData(REFRESH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a result with request code 20 and result code 1. The extras "nodeName" and
        // "nodeisn" give the shown area name and the area code sent as "isn", and the list then
        // reloads from page 1.
        if (requestCode == 20 && resultCode == 1) {
            tvArea.setText(data.getStringExtra("nodeName"));
            areaCode = data.getStringExtra("nodeisn");
            requestData(REFRESH);
        }

    }

    /**
     * @param mode :刷新 REFRESH，加载下一页 LOAD
     */
    private void requestData(int mode) {
        // Stores the mode here as well, but each GetInformTask keeps its own from its parameter to
        // choose the page and to clear or append its result.
        this.mode = mode;
        // Filters are read from the views on every call, LOAD included, so a next page is fetched
        // with whatever the search box and dates hold at that moment.
        map.put("isn", areaCode);
        map.put("search", etSearch.getText().toString().trim());
        map.put("start", tvStart.getText().toString().trim());
        map.put("end", tvEnd.getText().toString().trim());
        map.put("prewarntype", prewarntype);
        map.put("type", type);
        new GetInformTask().execute(mode);
    }



    /**
     * 获取本周（周日至周六）的起始时间
     *
     * @param which 0 上周 1下周
     * @return date
     */
    public static String getMsOfThisWeek(int which) {
        DateFormat formatter = new DateFormat();
        Calendar c = Calendar.getInstance();
        // dd counts days since Sunday: Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday),
        // so a Wednesday (4) gives 3.
        int dd = c.get(Calendar.DAY_OF_WEEK) - 1;
        int startWeekTime;
        if (dd == 0) {
            // 周日时 DAY_OF_WEEK 为 1，按第 7 天处理
            dd = 7;
        }
        // From a Wednesday (dd 3), which 0 moves -10 days to the Sunday of the week before, and
        // any other value moves +4 days to the next Sunday; on a Sunday (dd 7) the moves are -14
        // days and 0 days, which is today.
        if (which == 0) {
            startWeekTime = -dd - 7;
        } else {
            startWeekTime = -dd + 7;
        }
        c.add(Calendar.DATE, startWeekTime);
        // The pattern yyyy-MM-dd zero-pads month and day, unlike the text the date pickers write.
        return (String) formatter.format("yyyy-MM-dd", c.getTime());
    }

    private void setListener() {
        findViewById(R.id.btn_common_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(REFRESH);
            }
        });


        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                requestData(REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // LOAD loads the next page: pageNo is incremented and results are appended to the
                // current list.
                requestData(LOAD);
            }
        });

        tvStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens at the date currently shown: the text is split on "-" into
                // year, month and day, and the month is lowered by 1 because DatePickerDialog
                // counts months from 0.
                new DatePickerDialog(InformListActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Acts only while the picker view is shown. It then writes the date back
                        // with the month raised by 1 and no zero padding (month index 2, day 5
                        // gives year-3-5) and reloads from page 1.
                        if (view.isShown()) {
                            tvStart.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            requestData(REFRESH);
                        }
                    }
                }, Integer.parseInt(tvStart.getText().toString().split("-")[0]), Integer.parseInt(tvStart
                        .getText().toString().split("-")[1]) - 1,
                        Integer.parseInt(tvStart.getText().toString().split("-")[2])).show();
            }
        });

        tvEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same handling as the start date, for the end of the range.
                new DatePickerDialog(InformListActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (view.isShown()) {
                            tvEnd.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            requestData(REFRESH);
                        }
                    }
                }, Integer.parseInt(tvEnd.getText().toString().split("-")[0]), Integer.parseInt(tvEnd.getText()
                        .toString().split("-")[1]) - 1, Integer.parseInt(tvEnd.getText().toString()
                        .split("-")[2])).show();
            }
        });
    }

    private void init() {
        ButterKnife.bind(this);
        mService = new EnterpriseService(this);

        // ptrListView is set up from R.id.ptr_inform here; it must be ready before the adapter is
        // attached and before setListener adds the refresh listener.
        initPtrListview(R.id.ptr_inform);
        informAdapter = new InformAdapter(this, informs);
        ptrListView.setAdapter(informAdapter);

        etSearch = (EditText) findViewById(R.id.et_search);
        tvArea = (TextView) findViewById(R.id.tv_area);
        // The initial area filter is read through ShareUtil under the key "areaisn", with the last
        // argument as the fallback.
        areaCode = ShareUtil.getString(getApplicationContext(), "PASSNAME", "areaisn", "福州");
        tvStart = (TextView) findViewById(R.id.event_start_date);
        // The default range runs from DateUtil.getCurrYearFirst to DateUtil.getMsOfThisDay(1). The
        // date pickers parse these texts, so they must split on "-" into three numbers.
        tvStart.setText(DateUtil.getCurrYearFirst());
        tvEnd = (TextView) findViewById(R.id.event_end_date);
        tvEnd.setText(DateUtil.getMsOfThisDay(1));

        lldetailSearch = (LinearLayout) findViewById(R.id.ll_detail_search);

    }

    /**
     * Takes the tapped View, the form of a click handler. It hides the keyboard, plays a zoom
     * animation on that view, and empties the list at once so the old rows are gone while the new
     * page loads.
     */
    public void searchInform(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view in focus (only the dates or the area changed) no keyboard is open to hide.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        AnimationUtil.aniZoomIn(v);
        informs.clear();
        informAdapter.notifyDataSetChanged();
        requestData(REFRESH);
    }

    /**
     * Fetches one page off the main thread. The Integer parameter is REFRESH or LOAD and is kept
     * in the task's own mode field, so onPostExecute knows whether to replace or extend the list.
     */
    class GetInformTask extends AsyncTask<Integer, Void, List<BaseModel>> {

        private int mode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<BaseModel> doInBackground(Integer... params) {
            mode = params[0];
            if (mode == REFRESH) {
                pageNo = 1;
            } else {
                pageNo += 1;
            }
            // The page number is written into map here, on the background thread, just before the
            // service call reads map.
            map.put("pageNo", pageNo + "");

            return mService.getInforms(map);
        }

        @Override
        protected void onPostExecute(List<BaseModel> list) {
            // A REFRESH clears only once new rows have arrived, so the old rows stay visible while
            // loading, except after searchInform, which has already cleared them.
            if (mode == REFRESH) {
                informs.clear();
            }
            informs.addAll(list);
            informAdapter.notifyDataSetChanged();
            // Ends the pull-to-refresh indicator for both pull directions and for button-started
            // loads.
            ptrListView.onRefreshComplete();
            super.onPostExecute(list);
        }
    }

    /**
     * Renders the rows of informs; the list it holds is the activity's own list.
     */
    public class InformAdapter extends BaseAdapter implements ListAdapter {

        private List<BaseModel> list;
        private LayoutInflater inflater;
        private Context context;

        public InformAdapter(Context context, List<BaseModel> list) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return null == list ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Holder pattern: a new row is inflated and its child views are found once, then kept
            // in the tag; a recycled row reads them back from the tag.
            if (null == convertView) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.informlist_item, null);
                holder.informImg = (ImageView) convertView.findViewById(R.id.iv_inform_img);
                holder.informTitle = (TextView) convertView.findViewById(R.id.tv_inform_title);
                holder.informTime = (TextView) convertView.findViewById(R.id.tv_inform_time);
                holder.informContent = (TextView) convertView.findViewById(R.id.tv_inform_content);
                holder.informOrg = (TextView) convertView.findViewById(R.id.tv_inform_org);
                holder.tvDep = (TextView) convertView.findViewById(R.id.tvDep);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // A recycled row keeps its earlier state, so both views are set visible on every bind.
            holder.tvDep.setVisibility(View.VISIBLE);
            holder.informOrg.setVisibility(View.VISIBLE);
            holder.informOrg.setText(ifnull(list.get(position).getStr("orgname"), "未知"));

            holder.informImg.setBackgroundResource(R.drawable.inform_icon_system);
            holder.informTitle.setText(ifnull(list.get(position).getStr("title"), ""));
            holder.informTime.setText(StringUtil.subStr(list.get(position).getStr("createtime"), 10));
            String content = ifnull(list.get(position).getStr("content"), "");
            // Content is rendered as HTML, so its tags show as formatting rather than as text.
            holder.informContent.setText(Html.fromHtml(content));
            // The listener is replaced on each bind, so a recycled row opens the item now at its
            // position; the detail screen receives that row's "id" and the activity's current
            // type.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(instance, InformInfoActivity.class);
                    mIntent.putExtra("id", list.get(position).getStr("id"));
                    mIntent.putExtra("type", type);
                    startActivity(mIntent);
                }
            });
            return convertView;
        }

        public class Holder {
            private ImageView informImg;
            private TextView informTitle;
            private TextView informTime;
            private TextView informContent;
            private TextView informOrg;
            private TextView tvDep;
        }
    }

}
