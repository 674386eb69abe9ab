/*
 * Finds the list screen's views by resource id and assigns them to the activity's fields: the
 * pull-to-refresh list, the radio group and its three buttons, the search box, the tab recycler
 * and the add-chooser panel with its controls. unbind sets every one of these fields back to null
 * and drops the activity reference, so a second unbind throws. The one-argument constructor
 * searches the window's decor view, so the layout must already be inflated.
 */
package net.quamebex.androidscnh.activity.fivejob;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.quamebex.androidscnh.R;

public class FivejobListActivity_ViewBinding implements Unbinder {
    private FivejobListActivity target;

    @UiThread
    public FivejobListActivity_ViewBinding(FivejobListActivity target) {
        // Delegates with the decor view, so the views are found anywhere in the window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FivejobListActivity_ViewBinding(FivejobListActivity target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another class; the quoted text
        // names the field in that error.
        target.lvPatrol = Utils.findRequiredViewAsType(source, R.id.lv_patrol, "field 'lvPatrol'", PullToRefreshListView.class);
        target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        target.rbDoing = Utils.findRequiredViewAsType(source, R.id.rb_doing, "field 'rbDoing'", RadioButton.class);
        target.rbDone = Utils.findRequiredViewAsType(source, R.id.rb_done, "field 'rbDone'", RadioButton.class);
        target.rbProlem = Utils.findRequiredViewAsType(source, R.id.rb_problem, "field 'rbProlem'", RadioButton.class);
        target.llAdd = Utils.findRequiredViewAsType(source, R.id.ll_add_check, "field 'llAdd'", LinearLayout.class);
        target.ivCloseCheck = Utils.findRequiredViewAsType(source, R.id.iv_closecheck, "field 'ivCloseCheck'", ImageView.class);
        target.llIscheck = Utils.findRequiredViewAsType(source, R.id.ll_ischeck, "field 'llIscheck'", LinearLayout.class);
        target.llNotcheck = Utils.findRequiredViewAsType(source, R.id.ll_notcheck, "field 'llNotcheck'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FivejobListActivity target = this.target;
        // A cleared target marks the binding as already released, so repeated unbind calls fail
        // fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvPatrol = null;
        target.rg = null;
        target.etSearch = null;
        target.recycler = null;
        target.rbDoing = null;
        target.rbDone = null;
        target.rbProlem = null;
        target.llAdd = null;
        target.ivCloseCheck = null;
        target.llIscheck = null;
        target.llNotcheck = null;
    }
}
