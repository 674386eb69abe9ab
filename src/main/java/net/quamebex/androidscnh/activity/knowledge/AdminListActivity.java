/*
 * Lists administrative penalty or enforcement items, according to the "type" extra, page by page
 * with pull-to-refresh and a search box, and opens AdminInfoActivity for a tapped item. The search
 * button, pull down and pull up each start a new GetList with REFRESH or LOAD. GetList reads the
 * search text on the main thread, moves pageNo and calls KnowledgeService in the background, then
 * clears or extends convertList. AdminAdapter renders from convertList, the same list object it
 * was given.
 */
package net.quamebex.androidscnh.activity.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.KnowledgeService;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;

/**
* 行政处罚/强制事项列表页
*/

public class AdminListActivity extends BaseActivity {

    @BindView(R.id.tvTopTitle)
    TextView tvTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    private String type;//1 处罚，其他为强制
    private List<BaseModel> convertList = new ArrayList<>();
    private AdminAdapter mAdapter;
    private KnowledgeService mService;
    /**
     * Starts at 0 and is set to 1 by the first REFRESH before any request.
     */
    private int pageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_list);
        mService = new KnowledgeService(instance);
        init();
        setListener();
        // REFRESH is a full refresh starting at page 1; LOAD loads the next page.
        new GetList().execute(REFRESH);
    }

    /**
     * ButterKnife.bind must run first: tvTitle is set just below, and every GetList reads
     * etSearch.
     */
    private void init() {
        ButterKnife.bind(instance);
        initPtrListview(R.id.chemical_listview);

        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tvTitle.setText("行政处罚事项");
        } else {
            tvTitle.setText("行政强制事项");
        }

        mAdapter = new AdminAdapter(this, convertList);
        ptrListView.setAdapter(mAdapter);
    }

    private void setListener() {
        findViewById(R.id.btn_common_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetList().execute(REFRESH);
            }
        });

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetList().execute(REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetList().execute(LOAD);
            }
        });
    }


    /**
     * Binds one row: the icon depends on type ("1" gives the penalty icon, others the enforcement
     * icon) and the name is shown. A tap opens the detail screen with the item's "id" and the same
     * type, so the detail title matches the list.
     */
    private class AdminAdapter extends BaseListAdapter<BaseModel> {
        public AdminAdapter(Context context, List<BaseModel> list) {
            super(context, list, R.layout.enpt_type_item);
        }

        @Override
        public void convert(ViewHolder holder, final BaseModel item, int position) {
            ImageView ivImage = (ImageView) holder.getView(R.id.iv_change);
            if ("1".equals(type)) {
                ivImage.setBackgroundResource(R.drawable.licon_punish);
            } else {
                ivImage.setBackgroundResource(R.drawable.licon_force);
            }
            TextView tvName = (TextView) holder.getView(R.id.tvType);
            tvName.setText(ifnull(item.getStr("name"), ""));
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(instance, AdminInfoActivity.class);
                    intent.putExtra("id", item.getStr("id"));
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
        }
    }

    private class GetList extends AsyncTask {
        private int mode;
        private String search;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read here on the main thread, so doInBackground never touches the
            // EditText; it is not trimmed.
            search = etSearch.getText().toString();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The page counter is kept in the activity and the mode in the task. An empty next
            // page is asked for again on the next pull.
            mode = (Integer) params[0];
            if (mode == REFRESH) {
                pageNo = 1;
            } else {
                pageNo++;
            }
            List<BaseModel> list = mService.getAdminList(type, search, pageNo);
            // With page 3 shown, a LOAD asks for page 4, and an empty result sets pageNo back to
            // 3; an empty REFRESH stays at page 1.
            if (mode != REFRESH && list.isEmpty()) {
                pageNo--;
            }
            return list;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A REFRESH replaces the rows only once results have arrived; a LOAD appends them.
            if (mode == REFRESH) {
                convertList.clear();
            }
            List<BaseModel> modelList = (List<BaseModel>) o;
            convertList.addAll(modelList);
            mAdapter.notifyDataSetChanged();
            // Stops the refresh indicator after every request, including button searches.
            ptrListView.onRefreshComplete();
        }
    }
}
