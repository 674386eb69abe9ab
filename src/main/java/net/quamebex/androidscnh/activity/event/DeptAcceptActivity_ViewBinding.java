/*
 * Copies the five views the activity uses from its layout into its fields, and clears them on
 * unbind so the activity no longer holds them.
 */
package net.quamebex.androidscnh.activity.event;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;
import net.norbenix.view.TextDrawable;

public class DeptAcceptActivity_ViewBinding implements Unbinder {
  private DeptAcceptActivity target;

  public DeptAcceptActivity_ViewBinding(DeptAcceptActivity target) {
    // Without a separate root view, lookups search the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  public DeptAcceptActivity_ViewBinding(DeptAcceptActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, with the field name in
    // the message.
    target.etDutyPerson = Utils.findRequiredViewAsType(source, R.id.et_dutyperson, "field 'etDutyPerson'", TextDrawable.class);
    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
    target.etOpinion = Utils.findRequiredViewAsType(source, R.id.et_opinion, "field 'etOpinion'", EditText.class);
    target.llPerson = Utils.findRequiredViewAsType(source, R.id.ll_person, "field 'llPerson'", LinearLayout.class);
    target.llTel = Utils.findRequiredViewAsType(source, R.id.ll_tel, "field 'llTel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DeptAcceptActivity target = this.target;
    // A second unbind throws, since the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDutyPerson = null;
    target.etTel = null;
    target.etOpinion = null;
    target.llPerson = null;
    target.llTel = null;
  }
}
