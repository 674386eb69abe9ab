/*
 * Copies the three views the activity uses from its layout into its fields, and clears them again
 * on unbind.
 */
package net.quamebex.androidscnh.activity.event;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class ApplyDelayActivity_ViewBinding implements Unbinder {
  private ApplyDelayActivity target;

  public ApplyDelayActivity_ViewBinding(ApplyDelayActivity target) {
    // With no explicit root, the search runs over the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ApplyDelayActivity_ViewBinding(ApplyDelayActivity target, View source) {
    this.target = target;

    // A missing view or one of another type makes findRequiredViewAsType throw, naming the field
    // in the message.
    target.etTime = Utils.findRequiredViewAsType(source, R.id.et_time, "field 'etTime'", EditText.class);
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'etDesc'", EditText.class);
    target.tvLimit = Utils.findRequiredViewAsType(source, R.id.tv_limit, "field 'tvLimit'", TextView.class);
  }

  @Override
  public void unbind() {
    ApplyDelayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTime = null;
    target.etDesc = null;
    target.tvLimit = null;
  }
}
