// Stand-in for Android-PullToRefresh's loading layout (the library is on no registry here): the
// header or footer row that grows while the list is pulled and shows the pull, release or
// refreshing label with the last-updated time under it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class LoadingLayout extends FrameLayout implements ILoadingLayout {
    private final TextView label;
    private CharSequence pullLabel, releaseLabel, refreshingLabel, lastUpdatedLabel;

    LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
        super(context);
        this.pullLabel = pullLabel;
        this.releaseLabel = releaseLabel;
        refreshingLabel = "加载中...";
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setVisibility(View.GONE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    /** Shows the row at the given height: the release label once past the threshold. */
    void pull(int height, boolean pastThreshold) {
        show(pastThreshold ? releaseLabel : pullLabel, height);
    }

    void refreshing(int height) {
        show(refreshingLabel, height);
    }

    void hide() {
        label.setVisibility(View.GONE);
    }

    private void show(CharSequence text, int height) {
        label.setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
        label.getLayoutParams().height = height;
        label.setVisibility(View.VISIBLE);
        label.requestLayout();
    }
}
