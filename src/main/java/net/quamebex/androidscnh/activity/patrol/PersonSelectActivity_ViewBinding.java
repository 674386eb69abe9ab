/*
 * Connects the person picker's search box, buttons, title and pull-to-refresh list to the
 * activity's fields and releases them again. Lookups run under the given root view, the window's
 * decor view by default, and each view must exist with the declared type. unbind works once; it
 * drops the activity reference and then nulls each field, so the views are not held after the
 * screen goes.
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

public class PersonSelectActivity_ViewBinding implements Unbinder {
  private PersonSelectActivity target;

  public PersonSelectActivity_ViewBinding(PersonSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PersonSelectActivity_ViewBinding(PersonSelectActivity target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.ptrlv, "field 'lv'", PullToRefreshListView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.llReset = Utils.findRequiredViewAsType(source, R.id.ll_reset, "field 'llReset'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tree_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonSelectActivity target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.etSearch = null;
    target.llSearch = null;
    target.llReset = null;
    target.tvTitle = null;
  }
}
