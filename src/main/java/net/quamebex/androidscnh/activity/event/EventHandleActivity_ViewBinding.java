/*
 * Connects EventHandleActivity's @BindView fields to views found in the activity's window and
 * clears them again on unbind. The one-argument constructor uses the window's decor view as the
 * search root, which is what ButterKnife.bind(this) in the activity resolves to. Each lookup
 * throws if its id is missing from the layout or the view has another type.
 */
package net.quamebex.androidscnh.activity.event;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class EventHandleActivity_ViewBinding implements Unbinder {
  private EventHandleActivity target;

  public EventHandleActivity_ViewBinding(EventHandleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EventHandleActivity_ViewBinding(EventHandleActivity target, View source) {
    this.target = target;

    target.tvUpdataName = Utils.findRequiredViewAsType(source, R.id.tvUpdataName, "field 'tvUpdataName'", TextView.class);
    target.tvNo = Utils.findRequiredViewAsType(source, R.id.tvNo, "field 'tvNo'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.tvAddr = Utils.findRequiredViewAsType(source, R.id.tvAddr, "field 'tvAddr'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTopTitle, "field 'tvTitle'", TextView.class);
    target.rlLocate = Utils.findRequiredViewAsType(source, R.id.rlLocate, "field 'rlLocate'", RelativeLayout.class);
    target.rlFeedBack = Utils.findRequiredViewAsType(source, R.id.rlFeedBack, "field 'rlFeedBack'", RelativeLayout.class);
    target.rlCall = Utils.findRequiredViewAsType(source, R.id.rlCall, "field 'rlCall'", RelativeLayout.class);
    target.llSub = Utils.findRequiredViewAsType(source, R.id.ll_submit, "field 'llSub'", LinearLayout.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EventHandleActivity target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields assigned in the constructor are reset here; views the activity finds with
    // findViewById keep their references.
    target.tvUpdataName = null;
    target.tvNo = null;
    target.tvType = null;
    target.tvAddr = null;
    target.tvTitle = null;
    target.rlLocate = null;
    target.rlFeedBack = null;
    target.rlCall = null;
    target.llSub = null;
    target.tvOk = null;
    target.tvBack = null;
    target.llContent = null;
  }
}
