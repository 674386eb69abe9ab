/*
 * Links the AdminInfoActivity fields to their views. Each field is found by id in a source view,
 * required to exist and cast to TextView, with the field name used in the error message. The
 * one-argument constructor uses the window's decor view as the source. unbind sets the fields to
 * null and clears the target, so a second call throws IllegalStateException.
 */
package net.quamebex.androidscnh.activity.knowledge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class AdminInfoActivity_ViewBinding implements Unbinder {
    private AdminInfoActivity target;

    public AdminInfoActivity_ViewBinding(AdminInfoActivity target) {
        this(target, target.getWindow()
                .getDecorView());
    }

    public AdminInfoActivity_ViewBinding(AdminInfoActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTopTitle, "field 'tvTitle'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvChild = Utils.findRequiredViewAsType(source, R.id.tv_child, "field 'tvChild'", TextView.class);
        target.tvDepend = Utils.findRequiredViewAsType(source, R.id.tv_depend, "field 'tvDepend'", TextView.class);
        target.tvCase = Utils.findRequiredViewAsType(source, R.id.tv_case, "field 'tvCase'", TextView.class);
    }

    @Override
    public void unbind() {
        AdminInfoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.tvName = null;
        target.tvChild = null;
        target.tvDepend = null;
        target.tvCase = null;
    }
}
