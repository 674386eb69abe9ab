/*
 * Shows a list of records fetched page by page from the URL given in the launching intent, and
 * returns the row the user taps to the caller. onCreate reads the intent extras, sizes the window
 * and starts the first load. Each pull-down, pull-up, search or reset runs a GetEntpList task. The
 * task reads the search box, fills the shared dataMap and pageNo, and fetches through
 * EnterpriseService. On the UI thread it then replaces or appends to convertList, which MAdapter
 * displays. A tap puts the row's fields into the result and finishes the activity.
 */
package net.quamebex.androidscnh.activity.patrol;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.EnterpriseService;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;

public class CmSelectActivity extends BaseActivity {
    @BindView(R.id.ptrlv)
    PullToRefreshListView lv;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.ll_reset)
    LinearLayout llReset;
    @BindView(R.id.tree_title)
    TextView tvTitle;
    private MAdapter mAdapter;
    /**
     * Holds the rows in display order. Only onPostExecute changes it, on the UI thread.
     */
    private List<BaseModel> convertList = new ArrayList<>();
    /**
     * The last page requested. Every request is built from it, so it survives between tasks.
     */
    private int pageNo = 1;
    /**
     * Reused for every request. Each key is overwritten each time, so no value from an earlier
     * search stays behind.
     */
    private HashMap<String, String> dataMap = new HashMap<>();
    private EnterpriseService mService;
    private String title;
    private String url;
    /**
     * Key of the row field shown in the list and returned as "name".
     */
    private String attrName;
    /**
     * Optional comma-separated row keys that are copied into the result under their own names.
     */
    private String extras;

    @Override
    protected void setBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before init binds views from it. The intent extras are read
        // first because init uses title and the first task uses url.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entp_select);
        mService = new EnterpriseService(instance);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        attrName = getIntent().getStringExtra("attrName");
        extras = getIntent().getStringExtra("extras");
        this.setWindow();
        this.init();
        this.setListener();
    }

    private void init() {
        // Views are bound here, so nothing above this line may touch tvTitle or lv.
        ButterKnife.bind(instance);
        tvTitle.setText(ifnull(title, ""));
        initPtrListview(R.id.ptrlv);
        // The adapter is built on convertList itself. After changing that list, the task calls
        // notifyDataSetChanged on this adapter.
        mAdapter = new MAdapter(instance, convertList, R.layout.li_entp_sel);
        lv.setAdapter(mAdapter);
        // REFRESH: 刷新（第一页）, LOAD: 加载下一页
        new GetEntpList().execute(REFRESH);
    }

    private void setListener() {
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetEntpList().execute(REFRESH);
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetEntpList().execute(LOAD);
            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetEntpList().execute(REFRESH);
            }
        });
        llReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
                new GetEntpList().execute(REFRESH);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions run one ahead of convertList, so position 1 reads index 0.
                intent.putExtra("id", convertList.get(position - 1).getStr("id"));
                intent.putExtra("name", convertList.get(position - 1).getStr(attrName));
                if (!StringUtil.isEmpty(extras)) {
                    // For example, extras "code,phone" adds the extras "code" and "phone" with
                    // that row's values.
                    String[] extraAttrs = extras.split(",");
                    for (String extra : extraAttrs) {
                        intent.putExtra(extra, convertList.get(position - 1).getStr(extra));
                    }
                }
                // The area fields are added for every row, whatever the caller asked for.
                intent.putExtra("areacode", convertList.get(position - 1).getStr("areacode"));
                intent.putExtra("areaname", convertList.get(position - 1).getStr("areaname"));
                // typeid is read from the row's "dictvalue" field.
                intent.putExtra("typeid", convertList.get(position - 1).getStr("dictvalue"));
                // The caller receives result code 1 with this intent.
                setResult(1, intent);
                finish();
            }
        });
    }

    // 设置dialog宽高
    private void setWindow() {
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        // For example, a 1920-pixel-high screen gives a window 1536 pixels high, docked at the
        // bottom by setGravity.
        wl.height = (int) (d.getHeight() * 0.8); // 设置窗口高度为屏幕的0.8
        wl.width = d.getWidth(); // 设置窗口宽度为屏幕宽度
        wl.alpha = 1;
        wl.dimAmount = 0.7f;
        this.getWindow().setAttributes(wl);
        this.getWindow().setGravity(Gravity.BOTTOM);
    }

    private class MAdapter extends BaseListAdapter<BaseModel> {
        public MAdapter(Context context, List<BaseModel> els, int layoutId) {
            super(context, els, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, BaseModel bm, int position) {
            TextView tvName = holder.getView(R.id.tv_name);
            // Each row shows the same attrName field that a tap returns as "name".
            tvName.setText(bm.getStr(attrName));
        }
    }

    private class GetEntpList extends AsyncTask<Integer, Void, List<BaseModel>> {
        /**
         * Kept on the task so onPostExecute, which gets only the result, knows whether to replace
         * the list or append to it.
         */
        private int mode;
        private String search;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the search text is read before the background step. Paging
            // with load-more reuses whatever text is in the box at that moment. Only
            // doInBackground writes dataMap, one task after another.
            search = etSearch.getText().toString();
            super.onPreExecute();
        }

        @Override
        protected List<BaseModel> doInBackground(Integer[] params) {
            // Mode REFRESH resets to page 1. Any other mode moves pageNo forward by one. pageNo is
            // advanced before the request is made and goes back when the page comes back empty,
            // so a failed load-more asks for that page again next time.
            dataMap.put("search", search);
            mode = params[0];
            if (mode == REFRESH) {
                pageNo = 1;
            } else {
                pageNo = pageNo + 1;
            }
            dataMap.put("orgid", ShareUtil.getString(instance, "PASSNAME", "orgid", "0"));
            dataMap.put("orgIsn", ShareUtil.getString(instance, "PASSNAME", "orgIsn", "0"));
            // For example, a refresh followed by two load-mores requests pages 1, 2 and 3, ten
            // rows each.
            dataMap.put("pageNo", pageNo + "");
            dataMap.put("pageSize", "10");
            List<BaseModel> list = mService.getModelList(url, dataMap);
            if (mode != REFRESH && list.isEmpty()) {
                pageNo--;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<BaseModel> result) {
            // A refresh drops the old rows, so the list then holds only page 1. A load-more keeps
            // them and appends.
            if (mode == REFRESH) {
                convertList.clear();
            }
            convertList.addAll(result);
            mAdapter.notifyDataSetChanged();
            // Ends the pull animation whether or not any rows came back.
            ptrListView.onRefreshComplete();
            if (mode == REFRESH) {
                // After a refresh the list scrolls back to its first row.
                ptrListView.getRefreshableView().setSelection(0);
            }
            super.onPostExecute(result);
        }
    }
}
