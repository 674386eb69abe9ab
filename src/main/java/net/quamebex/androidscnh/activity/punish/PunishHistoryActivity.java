/*
 * Shows a paged list of past violation records for the id card passed in the intent extra
 * "idCard". The first load and a pull down fetch page 1, and a pull up fetches the next page. Each
 * fetch runs mService.getHistory off the UI thread and then, on the UI thread, replaces or extends
 * convertList, which the adapter shares. After each fetch the attachment items are rebuilt from
 * the whole list and handed to the adapter before it redraws. Tapping a row opens either
 * PunishAddActivity or EventHandleActivity, depending on the record's srctype.
 */
package net.quamebex.androidscnh.activity.punish;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.bean.ListItem;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.event.EventHandleActivity;
import net.quamebex.androidscnh.service.AndroidService;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

public class PunishHistoryActivity extends BaseActivity {
    private PullToRefreshListView exlv;
    private int pageNo = 1;
    private String idCard;
    /**
     * One map reused by every request; each fetch overwrites pageNo and idCard before calling the
     * service.
     */
    private HashMap<String, String> dataMap = new HashMap<>();
    HisAdapter mAdapter;
    /**
     * The same list object the adapter was built with, so it is cleared and appended in place
     * rather than replaced.
     */
    List<BaseModel> convertList = new ArrayList<>();
    private AndroidService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punish_history);
        mService = new AndroidService(this);
        // Null when the extra is absent; the value is sent unchanged with every page request.
        idCard = getIntent().getStringExtra("idCard");
        init();
    }

    private void init() {
        exlv = (PullToRefreshListView) findViewById(R.id.lv);
        ((TextView) findViewById(R.id.tvTopTitle)).setText("历史违法违章记录");
        initPtrListview(R.id.lv);
        mAdapter = new HisAdapter(instance, convertList);
        exlv.setAdapter(mAdapter);

        exlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // REFRESH means refresh from page 1 and LOAD means load the next page. ListTask
                // checks only for REFRESH, so any other value counts as next page.
                new ListTask().execute(new Integer[]{REFRESH});
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                new ListTask().execute(new Integer[]{LOAD});
            }
        });
        // Loads page 1 as soon as the screen opens, without waiting for a pull.
        new ListTask().execute(new Integer[]{REFRESH});
    }


    /**
     * pageNo lives on the activity and mode on the task, so onPostExecute clears or appends as its
     * own task was asked to, even when a refresh and a load-more run back to back.
     */
    private class ListTask extends AsyncTask {
        private int mode;

        @Override
        protected Object doInBackground(Object[] params) {
            // mode is written here on the background thread and read in onPostExecute; AsyncTask
            // makes that write visible to the UI thread.
            mode = (int) params[0];
            if (mode == REFRESH) {
                pageNo = 1;
            } else {
                // The page number goes up before the request. If a load-more comes back empty,
                // it goes back down, so the next pull asks for that page again. Example: pages
                // 1, 2, 3 loaded and then 4 returns nothing, so the next pull asks for 4 again.
                pageNo++;
            }
            dataMap.put("pageNo", pageNo + "");
            dataMap.put("idCard", idCard);
            List<BaseModel> list = mService.getHistory(dataMap);
            if (mode != REFRESH && list.isEmpty()) {
                pageNo--;
            }
            return list;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<BaseModel> list = (List<BaseModel>) o;
            if (mode == REFRESH) {
                convertList.clear();
            }
            convertList.addAll(list);
            // The items are built from all loaded rows, not only the new page, and are passed to
            // the adapter before notifyDataSetChanged, so convert reads items built from the
            // current list.
            initItems(convertList, "attachids", "types");
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
            ptrListView.onRefreshComplete();
        }
    }

    private class HisAdapter extends BaseListAdapter<BaseModel> {
        /**
         * Set only through setItems; convert indexes it by row position for rows that have
         * attachids.
         */
        private List<ListItem> items;

        public HisAdapter(Context mContext, List<BaseModel> mDatas) {
            super(mContext, mDatas, R.layout.li_punish_history);
        }

        public void setItems(List<ListItem> items) {
            this.items = items;
        }

        @Override
        public void convert(ViewHolder holder, final BaseModel item, final int position) {
            final RecyclerView adapterFlow = (RecyclerView) holder.getView(R.id.info_gallery_flow);//存放附件列表
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            TextView tvMoney = (TextView) holder.getView(R.id.tv_money);
            TextView tvDate = (TextView) holder.getView(R.id.tv_date);
            TextView tvAddr = (TextView) holder.getView(R.id.tv_addr);
            tvName.setText(StringUtil.ifnull(item.getStr("name")));
            tvMoney.setText(StringUtil.ifnull(item.getStr("money")));
            tvDate.setText(StringUtil.subStr(item.getStr("pdate"), 10));
            tvAddr.setText(StringUtil.ifnull(item.getStr("addr")));
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A record with no srctype opens PunishAddActivity with its id, and the return
                    // keeps the event screen from opening as well. Any other srctype opens
                    // EventHandleActivity with the id, the srctype and handle set to "1".
                    if (ifEmpty(item.getStr("srctype"))) {
                        Intent intent = new Intent(mContext, PunishAddActivity.class);
                        intent.putExtra("id", item.getStr("id"));
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(instance, EventHandleActivity.class);
                    intent.putExtra("id", item.getStr("id"));
                    intent.putExtra("srctype", item.getStr("srctype"));
                    intent.putExtra("handle", "1");
                    startActivity(intent);
                }
            });
            // Rows are reused, so visibility is set in both branches; otherwise a row without
            // attachments could still show the strip left from an earlier record.
            if (!StringUtil.isEmpty(item.getStr("attachids"))) {
                adapterFlow.setVisibility(View.VISIBLE);
                // A horizontal layout makes the attachments scroll sideways in one row; the
                // adapter comes from the item at this row's position.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                adapterFlow.setLayoutManager(linearLayoutManager);
                adapterFlow.setAdapter(items.get(position).mAdapter);
            } else {
                adapterFlow.setVisibility(View.GONE);
            }
        }
    }
}
