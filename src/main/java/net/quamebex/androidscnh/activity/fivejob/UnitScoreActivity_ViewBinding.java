/*
 * Finds the score screen's title and list by resource id and clears both again on unbind. A
 * missing or mistyped view makes construction throw, and a second unbind throws.
 */
package net.quamebex.androidscnh.activity.fivejob;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.quamebex.androidscnh.R;

public class UnitScoreActivity_ViewBinding implements Unbinder {
    private UnitScoreActivity target;

    @UiThread
    public UnitScoreActivity_ViewBinding(UnitScoreActivity target) {
        // Searches from the decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UnitScoreActivity_ViewBinding(UnitScoreActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTopTitle, "field 'tvTitle'", TextView.class);
        target.exlv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'exlv'", PullToRefreshListView.class);
    }

    @Override
    public void unbind() {
        UnitScoreActivity target = this.target;
        // Guards against a second unbind after the fields were cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.exlv = null;
    }
}
