/*
 * Wires the patrol add screen's views into the activity's fields and later releases them. The
 * one-argument constructor hands the window's decor view to the two-argument one, which looks up
 * each id under that root and casts it to the field's type, so the layout must be set before
 * binding. unbind clears the activity reference first and then every field, so a second call fails
 * instead of running twice.
 */
package net.quamebex.androidscnh.activity.patrol;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class PatrolAddActivity_ViewBinding implements Unbinder {
  private PatrolAddActivity target;

  public PatrolAddActivity_ViewBinding(PatrolAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PatrolAddActivity_ViewBinding(PatrolAddActivity target, View source) {
    this.target = target;

    target.llSubmit = Utils.findRequiredViewAsType(source, R.id.ll_submit, "field 'llSubmit'", LinearLayout.class);
    target.etObj = Utils.findRequiredViewAsType(source, R.id.et_obj, "field 'etObj'", EditText.class);
    target.tvOrg = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'tvOrg'", TextView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
    target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
    target.tvPerson = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'tvPerson'", TextView.class);
    target.tvCar = Utils.findRequiredViewAsType(source, R.id.tv_car, "field 'tvCar'", TextView.class);
    target.rlAdd = Utils.findRequiredViewAsType(source, R.id.rl_add, "field 'rlAdd'", RelativeLayout.class);
    target.lvEvent = Utils.findRequiredViewAsType(source, R.id.lv_event, "field 'lvEvent'", ListView.class);
    target.sc = Utils.findRequiredViewAsType(source, R.id.sc, "field 'sc'", ScrollView.class);
    // The field is named for a TextView but reads the id btn_submit, so the view under that id
    // must be a TextView or a subclass such as Button, or the type check fails.
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'tvSubmit'", TextView.class);
  }

  @Override
  public void unbind() {
    PatrolAddActivity target = this.target;
    // Guards against a second unbind, because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSubmit = null;
    target.etObj = null;
    target.tvOrg = null;
    target.tvArea = null;
    target.tvStart = null;
    target.tvEnd = null;
    target.tvPerson = null;
    target.tvCar = null;
    target.rlAdd = null;
    target.lvEvent = null;
    target.sc = null;
    target.tvSubmit = null;
  }
}
