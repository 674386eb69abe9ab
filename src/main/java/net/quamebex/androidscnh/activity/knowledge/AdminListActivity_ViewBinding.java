/*
 * Links AdminListActivity's tvTitle and etSearch fields to the views with those ids, searched in
 * the decor view when only the activity is given. Each lookup requires the view and casts it to
 * the field's type. unbind nulls both fields and the target, so a second call throws
 * IllegalStateException.
 */
package net.quamebex.androidscnh.activity.knowledge;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class AdminListActivity_ViewBinding implements Unbinder {
    private AdminListActivity target;

    public AdminListActivity_ViewBinding(AdminListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AdminListActivity_ViewBinding(AdminListActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTopTitle, "field 'tvTitle'",
                TextView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'",
                EditText.class);
    }

    @Override
    public void unbind() {
        AdminListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.etSearch = null;
    }
}
