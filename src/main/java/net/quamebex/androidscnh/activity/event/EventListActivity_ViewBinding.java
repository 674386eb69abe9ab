/*
 * Connects EventListActivity's five @BindView fields to views under the activity's decor view and
 * clears them on unbind. ButterKnife.bind(instance) in onCreate resolves to this class, and each
 * lookup throws if its id is missing or the view has another type.
 */
package net.quamebex.androidscnh.activity.event;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;
import net.norbenix.view.TextDrawable;

public class EventListActivity_ViewBinding implements Unbinder {
  private EventListActivity target;

  public EventListActivity_ViewBinding(EventListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EventListActivity_ViewBinding(EventListActivity target, View source) {
    this.target = target;

    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btn_common_search, "field 'btnSearch'", RelativeLayout.class);
    target.startDt = Utils.findRequiredViewAsType(source, R.id.etDisDt1, "field 'startDt'", TextDrawable.class);
    target.endDt = Utils.findRequiredViewAsType(source, R.id.etDisDt2, "field 'endDt'", TextDrawable.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
  }

  @Override
  public void unbind() {
    EventListActivity target = this.target;
    // unbind may run only once; a second call throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the five bound fields are reset; the views EventListActivity finds by id are left as
    // they are.
    target.llSearch = null;
    target.btnSearch = null;
    target.startDt = null;
    target.endDt = null;
    target.etSearch = null;
  }
}
