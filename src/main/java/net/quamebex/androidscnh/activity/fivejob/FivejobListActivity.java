/*
 * Shows a paged, pull-to-refresh list of records split into three states by a radio group, with a
 * strip of case-type tabs shown only for the third state. Every query goes through the shared
 * dataMap. The radio listener sets type, GetList adds the search text, selected tab and page
 * number, and GetNum sends the same map to fetch the counts shown on the buttons and tabs. Both
 * list adapters read the same convertList, and GetList chooses which one the list shows on each
 * refresh. Returning with RESULT_OK from either add screen reloads the list and the counts.
 */
package net.quamebex.androidscnh.activity.fivejob;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.adapter.FivejobAdaptor;
import net.quamebex.androidscnh.adapter.JobCaseAdapter;
import net.quamebex.androidscnh.adapter.TabsAdapter;
import net.quamebex.androidscnh.service.FivejobService;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;

import org.json.JSONException;

public class FivejobListActivity extends BaseActivity {

    @BindView(R.id.lv_patrol)
    PullToRefreshListView lvPatrol;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.rb_doing)
    RadioButton rbDoing;
    @BindView(R.id.rb_done)
    RadioButton rbDone;
    @BindView(R.id.rb_problem)
    RadioButton rbProlem;
    @BindView(R.id.ll_add_check)
    LinearLayout llAdd;
    @BindView(R.id.iv_closecheck)
    ImageView ivCloseCheck;
    @BindView(R.id.ll_ischeck)
    LinearLayout llIscheck;
    @BindView(R.id.ll_notcheck)
    LinearLayout llNotcheck;
    private FivejobAdaptor mAdapter;
    private JobCaseAdapter caseAdapter;
    private TabsAdapter tabAdapter;
    private FivejobService mService;
    private int mode;
    /**
     * Backing list shared by both adapters; GetList clears it on refresh and appends to it on
     * load.
     */
    private List<BaseModel> convertList = new ArrayList<>();
    /**
     * Query parameters for both background tasks, with keys orgid, type, search, casetype and
     * pageNo. Entries persist between requests, so a value stays until it is overwritten.
     */
    private HashMap<String, String> dataMap = new HashMap<>();
    /**
     * One request code serves both add screens, so onActivityResult refreshes after either of
     * them.
     */
    private static final int ADD = 0x001;
    /**
     * Type codes by button: index 0 doing, 1 done, 2 problem. The same strings key the counts in
     * GetNum's result, and "3" makes GetList use the case adapter.
     */
    private String[] types = {"1", "2", "3"};
    /**
     * Last requested page, shared by every GetList task: REFRESH resets it to 1 and LOAD
     * increments it before the request.
     */
    private int pageNo = 1;
    /**
     * Tab models are filled once by GetNum; later counts are written into these same objects, so
     * any selected flag on them is kept.
     */
    private List<BaseModel> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fivejob_list);
        mService = new FivejobService(this);
        init();
        setListener();
        // Checked after the listener is attached, so the listener sets type "1", hides the tabs
        // and starts the first load.
        rg.check(R.id.rb_doing);
    }

    private void init() {
        // The organisation id is read once from shared preferences, is empty if absent, and is
        // sent with every request.
        dataMap.put("orgid", ShareUtil.getString(this, "PASSNAME", "orgid", ""));
        ButterKnife.bind(instance);
        initPtrListview(R.id.lv_patrol);
        mAdapter = new FivejobAdaptor(instance, convertList);
        // Both adapters wrap the same convertList, so switching between them needs no copying.
        caseAdapter = new JobCaseAdapter(instance, convertList);
        lvPatrol.setAdapter(mAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(instance, RecyclerView.HORIZONTAL, false));
        tabAdapter = new TabsAdapter(instance, tabs, new TabsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A tab click reloads page 1 with the casetype read in onPreExecute; the counts
                // are not fetched again.
                new GetList().execute(REFRESH);
            }
        });
        recycler.setAdapter(tabAdapter);
    }

    private void setListener() {
        ivCloseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llAdd.setVisibility(View.GONE);
            }
        });
        llIscheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice hides the chooser before it opens its screen with request code ADD.
                llAdd.setVisibility(View.GONE);
                Intent intent = new Intent(instance, FivejobAddActivity.class);
                startActivityForResult(intent, ADD);
            }
        });
        llNotcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llAdd.setVisibility(View.GONE);
                Intent intent = new Intent(instance, ZeroProAddActivity.class);
                startActivityForResult(intent, ADD);
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // type follows the checked button. Only the problem state shows the tab strip, and
                // any id other than the first two is treated as the problem state.
                if (id == R.id.rb_doing) {
                    dataMap.put("type", types[0]);
                    recycler.setVisibility(View.GONE);
                } else if (id == R.id.rb_done) {
                    dataMap.put("type", types[1]);
                    recycler.setVisibility(View.GONE);
                } else {
                    dataMap.put("type", types[2]);
                    recycler.setVisibility(View.VISIBLE);
                }
                // Changing state reloads both the list and the counts.
                refresh();
            }
        });
        lvPatrol.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // LOAD loads the next page and appends; REFRESH reloads page 1 and replaces.
                new GetList().execute(LOAD);
            }
        });
    }

    /**
     * Only reveals the chooser panel; the add screens are opened from llIscheck or llNotcheck.
     */
    public void add(View view) {
        llAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Plays a zoom animation on the tapped view, then reruns the query; GetList.onPreExecute picks
     * up the search text.
     */
    public void search(View view) {
        AnimationUtil.aniZoomIn(view);
        refresh();
    }

    /**
     * The list and the counts run as separate tasks, with no ordering between them.
     */
    private void refresh() {
        //刷新数据
        new GetList().execute(REFRESH);
        new GetNum().execute();
    }

    /**
     * Fetches the count for each state plus the per-tab counts, and writes them into the button
     * labels and the tab models.
     */
    private class GetNum extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return mService.getNums(dataMap);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseModel bm = (BaseModel) o;
            rbDoing.setText("在办巡查(" + bm.getStr(types[0]) + ")");
            rbDone.setText("办结巡查(" + bm.getStr(types[1]) + ")");
            rbProlem.setText("发现问题(" + bm.getStr(types[2]) + ")");
            try {
                // Key "4" holds a JSON string that is parsed into one model per tab. A parse
                // failure is only logged; the button labels set above stay, and the tabs are left
                // unchanged.
                List<BaseModel> items = getObjsInfo(bm.getStr("4"));
                // After the first fill, counts are matched by position, so item i updates the
                // "num" of tab i.
                if (tabs.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        tabs.get(i).set("num",items.get(i).getStr("num"));
                    }
                } else {
                    tabs.addAll(items);
                }
                tabAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class GetList extends AsyncTask {
        // Each task keeps its own mode, so a later task cannot change how this one's result is shown.
        private int mode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, so the EditText and the tabs are read there before the
            // background request.
            dataMap.put("search", etSearch.getText().toString());
            String tabType = "";
            // The last tab whose selected flag is "1" wins; with none selected, casetype is an
            // empty string.
            for (BaseModel tab : tabs) {
                if ("1".equals(tab.getStr("selected"))) {
                    tabType = tab.getStr("id");
                }
            }
            dataMap.put("casetype", tabType);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // pageNo is an activity field shared by all GetList tasks; mode is this task's own.
            mode = (int) objects[0];
            if (mode == REFRESH) {
                pageNo = 1;
            } else {
                pageNo++;
            }
            // Example: a refresh followed by two pull-ups sends pageNo 1, then 2, then 3.
            dataMap.put("pageNo", "" + pageNo);
            return mService.getList(dataMap);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<BaseModel> items = (List<BaseModel>) o;
            if (mode == REFRESH) {
                convertList.clear();
            }
            convertList.addAll(items);
            // In the problem state the merged list is passed through initItems with the key
            // attachids, and the case adapter receives the activity's items list.
            if ("3".equals(dataMap.get("type"))) {
                initItems(convertList, "attachids", "");
                caseAdapter.setItems(FivejobListActivity.this.items);
                if (mode == REFRESH) {
                    // Setting the adapter on refresh also switches away from mAdapter when the
                    // state has changed; a load only notifies the adapter already attached.
                    lvPatrol.setAdapter(caseAdapter);
                } else {
                    caseAdapter.notifyDataSetChanged();
                }
            } else {
                //更新列表
                if (mode == REFRESH) {
                    lvPatrol.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Ends the pull indicator after both pull-down and pull-up.
            lvPatrol.onRefreshComplete();
            // Only a refresh jumps back to the first row; a load keeps the scroll position.
            if (mode == REFRESH) {
                lvPatrol.getRefreshableView().setSelection(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from either add screen reloads the list and counts; any other result changes
        // nothing.
        if (requestCode == ADD && resultCode == RESULT_OK) {
            refresh();
        }
    }
}
