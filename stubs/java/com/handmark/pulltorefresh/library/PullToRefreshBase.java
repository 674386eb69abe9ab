// Stand-in for Android-PullToRefresh's PullToRefreshBase (the library is on no registry here):
// wraps a scrolling view; pulling it down at its top (or up at its end) past a threshold and
// letting go shows the refreshing label and calls the refresh listener, until
// onRefreshComplete() folds the row away again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    final LoadingLayout header;
    final LoadingLayout footer;
    final T refreshableView;
    final FrameLayout wrapper;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private LoadingLayout pulling;
    private LoadingLayout refreshing;
    private float downY;
    private final int touchSlop;
    private final int threshold;

    /**
     * XML attributes such as ptrMode are not read here, unlike the library, so the mode stays
     * PULL_FROM_START until setMode changes it.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new LoadingLayout(context, "下拉刷新", "释放刷新");
        footer = new LoadingLayout(context, "上拉加载更多", "释放加载");
        refreshableView = createRefreshableView(context);
        wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    /** Builds the wrapped view; header and footer are ready to be placed in it. */
    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Called while a row grows, so the view can keep it in sight. */
    void onLoadingShown(LoadingLayout layout) {
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Setting one kind of listener here keeps the other one, and refresh calls both; the library
     * clears the other kind when one is set, so only one is called there.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final boolean isHeaderShown() {
        return refreshing == header;
    }

    public final boolean isFooterShown() {
        return refreshing == footer;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) header.setLastUpdatedLabel(label);
                if (includeEnd) footer.setLastUpdatedLabel(label);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.setPullLabel(label);
                if (includeEnd) footer.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.setRefreshingLabel(label);
                if (includeEnd) footer.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.setReleaseLabel(label);
                if (includeEnd) footer.setReleaseLabel(label);
            }
        };
    }

    /**
     * The row is hidden at once here, whereas the library scrolls it back out of view.
     */
    public final void onRefreshComplete() {
        if (refreshing != null) {
            refreshing.hide();
            refreshing = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = null;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int distance = (int) Math.abs(event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling != null || startPull(event.getY())) {
                    pulling.pull(distance, distance >= threshold);
                    onLoadingShown(pulling);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) {
                    if (distance >= threshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        refresh(pulling);
                    } else {
                        pulling.hide();
                    }
                    pulling = null;
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startPull(float y) {
        float dy = y - downY;
        if (refreshing != null) {
            return false;
        } else if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            pulling = header;
        } else if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            pulling = footer;
        }
        return pulling != null;
    }

    private void refresh(LoadingLayout layout) {
        refreshing = layout;
        layout.refreshing(threshold);
        onLoadingShown(layout);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onRefreshListener2 != null) {
            if (layout == header) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
