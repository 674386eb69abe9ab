/*
 * Shows a pull-to-refresh, paged list of scores for one unit, whose id arrives as the "id" intent
 * extra. onCreate binds the views, builds the adapter over convertList, attaches the pull
 * listeners and starts a first REFRESH. Each GetList call sets pageNo, queries the service, and
 * then either replaces or extends convertList before notifying the adapter.
 */
package net.quamebex.androidscnh.activity.fivejob;

import android.os.AsyncTask;
import android.os.Bundle;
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
import net.quamebex.androidscnh.adapter.ScoreAdapter;
import net.quamebex.androidscnh.service.FivejobService;
import net.norbenix.util.BaseModel;

public class UnitScoreActivity extends BaseActivity {

    @BindView(R.id.lv)
    PullToRefreshListView exlv;
    private ScoreAdapter mAdapter;
    private int mode;
    private FivejobService mService;
    List<BaseModel> convertList = new ArrayList<>();
    @BindView(R.id.tvTopTitle)
    TextView tvTitle;
    private int pageNo = 1;
    private HashMap<String, String> dataMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_score);
        ButterKnife.bind(this);
        mService = new FivejobService(this);
        init();
        setListener();
        new GetList().execute(REFRESH);
    }

    private void init() {
        // The title is set in code rather than taken from the layout.
        tvTitle.setText("门前五包积分卡");
        initPtrListview(R.id.lv);
        mAdapter = new ScoreAdapter(this, convertList);
        exlv.setAdapter(mAdapter);
    }
    private void setListener() {

        exlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from page 1, while pull-up asks for the next page.
                new GetList().execute(REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetList().execute(LOAD);
            }
        });
    }

    private class GetList extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            mode = (int) objects[0];
            if (mode == REFRESH) {
                // Example: refresh requests page 1, and each pull-up then requests 2, 3 and so on.
                pageNo = 1;
            } else {
                pageNo++;
            }
            dataMap.put("pageNo", "" + pageNo);
            // unitid is read again from the intent for each request; if the extra is missing,
            // getStringExtra gives null.
            dataMap.put("unitid", getIntent().getStringExtra("id"));
            return mService.getUnitScore(dataMap);
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            super.onPostExecute(obj);
            List<BaseModel> items = (List<BaseModel>) obj;
            // A refresh replaces the list contents, while a load appends the new page after the
            // rows already shown.
            if (mode == REFRESH) {
                convertList.clear();
            }
            convertList.addAll(items);
            mAdapter.notifyDataSetChanged();
            ptrListView.onRefreshComplete();
        }
    }
}
