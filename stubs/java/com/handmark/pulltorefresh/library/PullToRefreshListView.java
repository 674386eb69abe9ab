// Stand-in for Android-PullToRefresh's PullToRefreshListView (the library is on no registry
// here): a ListView whose loading rows are its header (so items start at position 1) and footer;
// the empty view sits behind the list, which stays in place so an empty list can be pulled too.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private View emptyView;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refreshableView.setAdapter(adapter);
        updateEmptyView();
    }

    public void setEmptyView(View view) {
        if (emptyView != null) {
            wrapper.removeView(emptyView);
        }
        emptyView = view;
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            wrapper.addView(view, 0, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            updateEmptyView();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(adapter == null || adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = refreshableView;
        return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = refreshableView;
        int count = list.getChildCount();
        return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    void onLoadingShown(LoadingLayout layout) {
        if (layout == footer) {
            refreshableView.setSelection(refreshableView.getCount() - 1);
        }
    }
}
