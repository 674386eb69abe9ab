/*
 * Binds the list view and search box of a PunishListActivity by id under a root view, which
 * defaults to the window's decor view, and clears both on unbind. A missing id or a wrong view
 * type throws IllegalStateException.
 */
package net.quamebex.androidscnh.activity.punish;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.quamebex.androidscnh.R;

public class PunishListActivity_ViewBinding implements Unbinder {
    private PunishListActivity target;

    public PunishListActivity_ViewBinding(PunishListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PunishListActivity_ViewBinding(PunishListActivity target, View source) {
        this.target = target;

        target.exlv = Utils.findRequiredViewAsType(source, R.id.lv_law, "field 'exlv'", PullToRefreshListView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    }

    @Override
    public void unbind() {
        PunishListActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.exlv = null;
        target.etSearch = null;
    }
}
