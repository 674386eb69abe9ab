/*
 * Shows a paged, searchable list of punishment records through PunishAdapter. Each ListTask takes
 * the search text on the UI thread, fetches one page from mService.getPunishPage in the
 * background, then clears or extends convertList, the list the adapter shares, and redraws. Page 1
 * is loaded on open, after a search tap, on a pull down and when the add screen returns RESULT_OK;
 * a pull up loads the next page.
 */
package net.quamebex.androidscnh.activity.punish;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.adapter.PunishAdapter;
import net.quamebex.androidscnh.service.AndroidService;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;

public class PunishListActivity extends BaseActivity {
    @BindView(R.id.lv_law)
    PullToRefreshListView exlv;
    @BindView(R.id.et_search)
    EditText etSearch;
    PunishAdapter mAdapter;
    List<BaseModel> convertList = new ArrayList<>();
    private int pageNo = 1;
    private HashMap<String, String> dataMap = new HashMap<>();
    private AndroidService mService;

    /**
     * Request code for the add screen, matched in onActivityResult to tell its result apart from
     * others.
     */
    private final static int ADD = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punish_list);
        mService = new AndroidService(this);
        init();
        // Runs after init, so the views are bound and the adapter is set before the first page
        // arrives.
        refreshData();
    }

    /**
     * Takes the tapped view so it can animate it; the search itself is a refresh from page 1 with
     * the current text.
     */
    public void search(View view) {
        AnimationUtil.aniZoomIn(view);
        refreshData();
    }

    private void init() {
        // Must come first, because exlv and etSearch stay null until ButterKnife binds them.
        ButterKnife.bind(this);
        initPtrListview(R.id.lv_law);
        mAdapter = new PunishAdapter(instance, convertList);
        exlv.setAdapter(mAdapter);
        exlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                new ListTask().execute(new Integer[]{REFRESH});
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                new ListTask().execute(new Integer[]{LOAD});
            }
        });
    }

    public void add(View view) {
        Intent intent = new Intent(this, PunishAddActivity.class);
        startActivityForResult(intent, ADD);
    }

    private void refreshData() {
        new ListTask().execute(new Integer[]{REFRESH});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a save confirmed with RESULT_OK reloads the list; backing out of the add screen
        // leaves the list as it is.
        if (requestCode == ADD && resultCode == RESULT_OK) {
            refreshData();
        }
    }

    private class ListTask extends AsyncTask {
        /**
         * Set in doInBackground and read in onPostExecute to choose between clearing and
         * appending.
         */
        private int mode;
        private String search;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read here on the UI thread, before doInBackground runs, so every
            // page request, load-more included, uses the text shown at the moment it was started.
            // Only doInBackground writes dataMap, one task after another.
            search = etSearch.getText().toString();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            dataMap.put("search", search);
            mode = (int) params[0];
            if (mode == REFRESH) {
                pageNo = 1;
            } else {
                // The page number goes up before the request, and back down when the page comes
                // back empty, so the next pull asks for it again. It resets on a REFRESH.
                pageNo++;
            }
            dataMap.put("pageNo", pageNo + "");
            // The request carries both the search text and the page number from the shared
            // dataMap.
            List<BaseModel> list = mService.getPunishPage(dataMap);
            if (mode != REFRESH && list.isEmpty()) {
                pageNo--;
            }
            return list;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<BaseModel> list = (List<BaseModel>) o;
            // Only a refresh drops the old rows; a load-more appends, so an empty page leaves the
            // list unchanged.
            if (mode == REFRESH) {
                convertList.clear();
            }
            convertList.addAll(list);
            mAdapter.notifyDataSetChanged();
            ptrListView.onRefreshComplete();
        }
    }
}
