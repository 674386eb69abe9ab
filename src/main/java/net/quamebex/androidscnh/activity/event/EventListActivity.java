/*
 * Lists events in pages of ten under four tabs, with a filter panel for keyword and date range,
 * pull-down reload and pull-up paging. Every refresh goes through initlist, which copies the
 * filter fields into the shared params map and starts GetList and GetNums. GetList adds the tab's
 * type, page size, page number and area code to the map before calling EventService. It then
 * replaces or extends actualList, which CaseAdapter displays, while GetNums fetches per-tab counts
 * for the tab labels. Child screens that return result 1 for request 100 or 102 trigger a reload
 * of the first page.
 */
package net.quamebex.androidscnh.activity.event;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.view.MyTab;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.adapter.CaseAdapter;
import net.quamebex.androidscnh.service.EventService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;
import net.norbenix.view.TextDrawable;

/**
 * 警情信息
 */
public class EventListActivity extends BaseActivity {
  /**
   * These constants are only compared, to tell a reload (page 1, list cleared) from loading the
   * next page.
   */
  private static final int PULL_DOWN_TO_REFRESH = 4097;
  private static final int PULL_UP_TO_REFRESH = 4098;
  @BindView(R.id.ll_search)
  LinearLayout llSearch;
  @BindView(R.id.btn_common_search)
  RelativeLayout btnSearch;
  @BindView(R.id.etDisDt1)
  TextDrawable startDt;
  @BindView(R.id.etDisDt2)
  TextDrawable endDt;
  @BindView(R.id.et_search)
  EditText etSearch;

  private PullToRefreshListView ptrListView = null;
  private List<BaseModel> eventInfos = null;
  /**
   * pageNo is the last page requested. mMode is the mode of the latest initlist call, and each
   * GetList copies it when created.
   */
  private int pageNo = 1, mMode;
  private CaseAdapter mAdapter;
  private EventService mService;
  private MyTab tab;
  /**
   * The list shown by mAdapter; it is cleared and refilled in place so the adapter keeps the same
   * instance.
   */
  private List<BaseModel> actualList = new ArrayList<>();
  private List<String> nums = new ArrayList<>();
  /**
   * The tab index maps to the type sent to the service: index 0 sends "1" and index 2 sends "4".
   * GetNums reads the counts under type0 to type3 in the same order.
   */
  private String[] types = {"1", "2", "4", "5"};
  /**
   * Shared by GetList and GetNums and reused across requests, so keys from one request stay in the
   * map until they are overwritten.
   */
  Map<String, String> params = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.event_list_at);
    ButterKnife.bind(instance);
    init();
    // init has to run first so that tab is assigned and its selection listener, which reloads the
    // list, is registered.
    tab.setSelection(0);
  }

  /**
   * 打开我要上报页面
   */
  public void add(View v) {
    Intent in = new Intent(instance, EventAddActivity.class);
    in.putExtra("srctype", "3");
    startActivityForResult(in, 100);
  }

  /**
   * 展开筛选
   */
  public void filter(View v) {
    if (llSearch.getVisibility() == View.GONE) {
      llSearch.setVisibility(View.VISIBLE);
    } else {
      llSearch.setVisibility(View.GONE);
    }
  }

  /**
   * 初始化页面
   */
  private void init() {
    // A change to either date field reloads the first page at once; the keyword field only applies
    // when search or another refresh runs.
    TextWatcher watcher0 = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        initlist(PULL_DOWN_TO_REFRESH);
      }
    };
    endDt.addTextChangedListener(watcher0);
    startDt.addTextChangedListener(watcher0);
    etSearch.setHint("请输入事件名称、描述或编号");
    findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        llSearch.setVisibility(View.GONE);
      }
    });
    mAdapter = new CaseAdapter(instance, actualList);
    tab = (MyTab) this.findViewById(R.id.tab);
    tab.setItemSelectListener(new MyTab.ItemSelectListener() {
      @Override
      public void itemSelect(int index) {
        initlist(PULL_DOWN_TO_REFRESH);
      }
    });
    mService = new EventService(instance);
    findViewById(R.id.btn_common_search).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        search();
      }
    });
    eventInfos = new ArrayList<BaseModel>();
    ptrListView = (PullToRefreshListView) findViewById(R.id.event_list_listView_1);
    ptrListView.setAdapter(mAdapter);
    // BOTH lets the list be pulled from the top for a reload and from the bottom for the next
    // page; onRefresh tells the two apart.
    ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
    /*
     * 加载空的视图
     */
    View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
    emptyView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    ((LinearLayout) emptyView).setGravity(Gravity.CENTER);
    ((ViewGroup) ptrListView.getParent()).addView(emptyView);
    // The empty view is added to the list's parent so it can take the list's place while the
    // adapter has no rows.
    ptrListView.setEmptyView(emptyView);
    /*
     * 修改下拉刷新标签文字
     */
    ILoadingLayout startLabels = ptrListView.getLoadingLayoutProxy(true, false);
    startLabels.setPullLabel("下拉刷新");
    startLabels.setRefreshingLabel("刷新中...");
    startLabels.setReleaseLabel("释放刷新");
    ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull stamps the loading layout with the current date and time as its last-updated
        // label.
        String label = DateUtils.formatDateTime(getApplicationContext(),
            System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        //上拉加载更多
        if (refreshView.isFooterShown()) {
          initlist(PULL_UP_TO_REFRESH);
        } else if (refreshView.isHeaderShown()) {
          initlist(PULL_DOWN_TO_REFRESH);
        }
      }
    });
  }

  /**
   * 搜索
   */
  public void search() {
    llSearch.setVisibility(View.GONE);
    hideSoftInput();
    initlist(PULL_DOWN_TO_REFRESH);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only result 1 from request 100 (add) or 102 reloads; other codes and results are ignored.
    switch (requestCode) {
      case 100:
        if (resultCode == 1) {
          initlist(PULL_DOWN_TO_REFRESH);
        }
        break;
      case 102:
        if (resultCode == 1) {
          initlist(PULL_DOWN_TO_REFRESH);
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 初始化列表
   */
  private void initlist(int mode) {
    // The filter values are read on each call, so a tab change or a pull also applies whatever
    // text and dates are currently entered.
    params.put("search", etSearch.getText().toString());
    params.put("start", startDt.getText().toString());
    params.put("end", endDt.getText().toString());
    mMode = mode;
    GetList getList = new GetList();
    getList.execute();
    GetNums getNums = new GetNums();
    getNums.execute();

  }

  /**
   * 任务列表
   */
  private class GetList extends AsyncTask {
    // The mode of the request that queued this task; a later request does not change it.
    private final int mMode = EventListActivity.this.mMode;

    @Override
    protected Object doInBackground(Object[] params) {
      // Example: a reload sets pageNo to 1, and two pull-ups after it request pages 2 and 3, each
      // with pageSize 10.
      if (mMode == PULL_DOWN_TO_REFRESH) {
        pageNo = 1;
      } else {
        pageNo++;
      }
      EventListActivity.this.params.put("type", types[tab.getIndex()]);
      EventListActivity.this.params.put("pageSize", "10");
      EventListActivity.this.params.put("pageNo", "" + pageNo);
      EventListActivity.this.params.put("areacode",
          ShareUtil.getString(getApplicationContext(), "PASSNAME", "areaisn", ""));
      return mService.getEventList(EventListActivity.this.params);
    }

    @Override
    protected void onPostExecute(Object ret) {
      super.onPostExecute(ret);
      // A reload clears the rows before appending the new page; a page load only appends.
      if (mMode == PULL_DOWN_TO_REFRESH) {
        actualList.clear();
      }
      actualList.addAll((List<BaseModel>) ret);
      // items is recomputed over the whole list, not just the new page, before the adapter
      // receives it.
      initItems(actualList, "attachids", "types");
      mAdapter.setItems(items);
      mAdapter.notifyDataSetChanged();
      // Ends the pull indicator; a reload also scrolls back to the first row.
      ptrListView.onRefreshComplete();
      if (mMode == PULL_DOWN_TO_REFRESH) {
        ptrListView.getRefreshableView().setSelection(0);
      }
    }
  }

  /**
   * 任务数量
   */
  class GetNums extends AsyncTask<Void, Void, BaseModel> {
    @Override
    protected void onPostExecute(BaseModel result) {
      // Counts are rebuilt from the keys type0 to type3, one per entry in types, with an empty
      // string as the ifnull default.
      nums.clear();
      for (int i = 0; i < types.length; i++) {
        nums.add(ifnull(result.getStr("type" + i), ""));
      }
      tab.setNums(nums);
      super.onPostExecute(result);
    }

    @Override
    protected BaseModel doInBackground(Void... params) {
      return mService.getNums(EventListActivity.this.params);
    }
  }
}
