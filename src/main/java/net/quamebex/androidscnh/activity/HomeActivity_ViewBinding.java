/*
 * Connects HomeActivity's view fields to the views in its layout, and clears those fields again.
 * The one-argument constructor uses the window's decor view as the root. Each lookup requires the
 * view to exist with the given type, and the quoted field name identifies the field when a lookup
 * fails. unbind sets every field to null and drops the target, so a second call throws
 * IllegalStateException.
 */
package net.quamebex.androidscnh.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Looks the views up from the whole window, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.tvNw = Utils.findRequiredViewAsType(source, R.id.tv_pnum, "field 'tvNw'", TextView.class);
    target.tvNe = Utils.findRequiredViewAsType(source, R.id.tv_ptime, "field 'tvNe'", TextView.class);
    target.tvSw = Utils.findRequiredViewAsType(source, R.id.tv_enum, "field 'tvSw'", TextView.class);
    target.tvSe = Utils.findRequiredViewAsType(source, R.id.tv_miles, "field 'tvSe'", TextView.class);
    target.tvUp1 = Utils.findRequiredViewAsType(source, R.id.tv_up1, "field 'tvUp1'", TextView.class);
    target.tvUp2 = Utils.findRequiredViewAsType(source, R.id.tv_up2, "field 'tvUp2'", TextView.class);
    target.tvUp3 = Utils.findRequiredViewAsType(source, R.id.tv_up3, "field 'tvUp3'", TextView.class);
    target.llSign = Utils.findRequiredViewAsType(source, R.id.ll_sign, "field 'llSign'", RelativeLayout.class);
    target.tvSign = Utils.findRequiredViewAsType(source, R.id.tv_sign, "field 'tvSign'", TextView.class);
    target.lvInform = Utils.findRequiredViewAsType(source, R.id.lv_main_imform, "field 'lvInform'", ListView.class);
    target.rl2 = Utils.findRequiredViewAsType(source, R.id.rl2, "field 'rl2'", RelativeLayout.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tvRealtime = Utils.findRequiredViewAsType(source, R.id.tv_realtime, "field 'tvRealtime'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // target is null only after an earlier unbind, so this guard stops a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvNw = null;
    target.tvNe = null;
    target.tvSw = null;
    target.tvSe = null;
    target.tvUp1 = null;
    target.tvUp2 = null;
    target.tvUp3 = null;
    target.llSign = null;
    target.tvSign = null;
    target.lvInform = null;
    target.rl2 = null;
    target.rlBack = null;
    target.tvRealtime = null;
  }
}
