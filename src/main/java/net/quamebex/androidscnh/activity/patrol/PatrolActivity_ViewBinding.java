/*
 * Binds and unbinds the four views that PatrolActivity declares with BindView. The one-argument
 * constructor searches the window's decor view, and each lookup throws if the id is missing or has
 * the wrong type.
 */
package net.quamebex.androidscnh.activity.patrol;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.quamebex.android.view.MyTab;
import net.quamebex.androidscnh.R;

public class PatrolActivity_ViewBinding implements Unbinder {
  private PatrolActivity target;

  public PatrolActivity_ViewBinding(PatrolActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PatrolActivity_ViewBinding(PatrolActivity target, View source) {
    this.target = target;

    target.lvPatrol = Utils.findRequiredViewAsType(source, R.id.lv_patrol, "field 'lvPatrol'", 
        PullToRefreshListView.class);
    target.flList = Utils.findRequiredViewAsType(source, R.id.fl_list, "field 'flList'", 
        FrameLayout.class);
    target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", MyTab.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", 
        EditText.class);
  }

  @Override
  public void unbind() {
    PatrolActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvPatrol = null;
    target.flList = null;
    target.mTab = null;
    target.etSearch = null;
  }
}
