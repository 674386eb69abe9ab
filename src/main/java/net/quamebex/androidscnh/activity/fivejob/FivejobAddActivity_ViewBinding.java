/*
 * Looks up the add screen's views by resource id and stores them in the activity's package-visible
 * fields, then clears those fields again in unbind. The one-argument constructor searches from the
 * window's decor view, so the content view must already be set. A missing id or a view of the
 * wrong class makes the lookup throw. After unbind the binding no longer holds the activity.
 */
package net.quamebex.androidscnh.activity.fivejob;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class FivejobAddActivity_ViewBinding implements Unbinder {
    private FivejobAddActivity target;

    @UiThread
    public FivejobAddActivity_ViewBinding(FivejobAddActivity target) {
        // Uses the decor view as the root, so each lookup searches the whole window hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FivejobAddActivity_ViewBinding(FivejobAddActivity target, View source) {
        this.target = target;

        // The quoted string names the field in the error raised when the id is absent or the
        // view's class does not match.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTopTitle, "field 'tvTitle'", TextView.class);
        target.llEntp = Utils.findRequiredViewAsType(source, R.id.btn_entpsel, "field 'llEntp'", LinearLayout.class);
        target.tvCkOrg = Utils.findRequiredViewAsType(source, R.id.tv_check_org, "field 'tvCkOrg'", TextView.class);
        target.tvPerson = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'tvPerson'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.etAddr = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddr'", EditText.class);
        target.etOrg = Utils.findRequiredViewAsType(source, R.id.et_org, "field 'etOrg'", TextView.class);
        target.exlv = Utils.findRequiredViewAsType(source, R.id.exlv, "field 'exlv'", ExpandableListView.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    }

    @Override
    public void unbind() {
        FivejobAddActivity target = this.target;
        // Clearing target first makes unbind single-use: a second call finds null and throws
        // instead of touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.llEntp = null;
        target.tvCkOrg = null;
        target.tvPerson = null;
        target.tvDate = null;
        target.etAddr = null;
        target.etOrg = null;
        target.exlv = null;
        target.btnSubmit = null;
    }
}
