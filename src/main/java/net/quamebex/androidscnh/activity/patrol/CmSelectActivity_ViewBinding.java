/*
 * Binds CmSelectActivity's annotated view fields to the views in its layout, and clears them
 * again. The one-argument constructor searches the activity window's decor view; the two-argument
 * one searches any given root. findRequiredViewAsType looks up each view by id and expected type,
 * and the quoted string names the field for its error message.
 */
package net.quamebex.androidscnh.activity.patrol;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.quamebex.androidscnh.R;

public class CmSelectActivity_ViewBinding implements Unbinder {
    private CmSelectActivity target;

    public CmSelectActivity_ViewBinding(CmSelectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CmSelectActivity_ViewBinding(CmSelectActivity target, View source) {
        this.target = target;

        target.lv = Utils.findRequiredViewAsType(source, R.id.ptrlv, "field 'lv'", PullToRefreshListView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
        target.llReset = Utils.findRequiredViewAsType(source, R.id.ll_reset, "field 'llReset'", LinearLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tree_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        CmSelectActivity target = this.target;
        // The target is cleared first, so a second unbind throws IllegalStateException instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind all five view fields are null. Any later use of them in the activity fails.
        target.lv = null;
        target.etSearch = null;
        target.llSearch = null;
        target.llReset = null;
        target.tvTitle = null;
    }
}
