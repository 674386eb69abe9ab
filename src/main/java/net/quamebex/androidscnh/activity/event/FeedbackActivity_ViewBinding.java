/*
 * Holds the ButterKnife view lookup for FeedbackActivity. The constructors find et_desc inside the
 * given root view, which defaults to the window's decor view, and assign it to etDesc; unbind
 * clears it again. A second unbind throws IllegalStateException because target is set to null on
 * the first call.
 */
package net.quamebex.androidscnh.activity.event;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'etDesc'", EditText.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDesc = null;
  }
}
