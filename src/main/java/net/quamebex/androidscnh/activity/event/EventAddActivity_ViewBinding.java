/*
 * Connects EventAddActivity's BindView fields to their views. The constructors look up each id
 * under the window's decor view, or under a given root, and assign the typed view to the matching
 * field, failing with the quoted field name if a view is missing or has another type. unbind nulls
 * the same fields and clears the target, so a second call throws IllegalStateException.
 */
package net.quamebex.androidscnh.activity.event;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;
import net.norbenix.view.TextDrawable;

public class EventAddActivity_ViewBinding implements Unbinder {
  private EventAddActivity target;

  public EventAddActivity_ViewBinding(EventAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EventAddActivity_ViewBinding(EventAddActivity target, View source) {
    this.target = target;

    target.rlDuty = Utils.findRequiredViewAsType(source, R.id.rl_duty, "field 'rlDuty'", LinearLayout.class);
    target.etLimit = Utils.findRequiredViewAsType(source, R.id.et_limittime, "field 'etLimit'", TextDrawable.class);
    target.llSub = Utils.findRequiredViewAsType(source, R.id.ll_submit, "field 'llSub'", LinearLayout.class);
    target.rlFinish = Utils.findRequiredViewAsType(source, R.id.rl_finish, "field 'rlFinish'", LinearLayout.class);
    target.sc = Utils.findRequiredViewAsType(source, R.id.sc, "field 'sc'", ScrollView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
  }

  @Override
  public void unbind() {
    EventAddActivity target = this.target;
    // target doubles as the bound flag and is null only after unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlDuty = null;
    target.etLimit = null;
    target.llSub = null;
    target.rlFinish = null;
    target.sc = null;
    target.btnSubmit = null;
  }
}
