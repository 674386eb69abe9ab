/*
 * Connects ZeroProAddActivity's annotated view fields to views found by id in a given root, and
 * releases them again. The one-argument constructor uses the activity window's decor view as that
 * root. Construction must come before the fields are used, and unbind may run only once.
 */
package net.quamebex.androidscnh.activity.fivejob;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class ZeroProAddActivity_ViewBinding implements Unbinder {
  private ZeroProAddActivity target;

  public ZeroProAddActivity_ViewBinding(ZeroProAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ZeroProAddActivity_ViewBinding(ZeroProAddActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is absent or the view has another
    // type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTopTitle, "field 'tvTitle'", TextView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.ptrlv, "field 'lv'", ListView.class);
    target.cbAll = Utils.findRequiredViewAsType(source, R.id.cb_all, "field 'cbAll'", CheckBox.class);
    target.llAll = Utils.findRequiredViewAsType(source, R.id.all, "field 'llAll'", LinearLayout.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ZeroProAddActivity target = this.target;
    // A second unbind fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvArea = null;
    target.lv = null;
    target.cbAll = null;
    target.llAll = null;
    target.tvCount = null;
  }
}
