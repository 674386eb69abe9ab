package net.quamebex.android.gps;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;

public class LocSearchFragment_ViewBinding implements Unbinder {
  private LocSearchFragment target;

  public LocSearchFragment_ViewBinding(LocSearchFragment target, View source) {
    this.target = target;

    target.lvLoc = Utils.findRequiredViewAsType(source, R.id.lv_location, "field 'lvLoc'", ListView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
  }

  @Override
  public void unbind() {
    LocSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvLoc = null;
    target.etSearch = null;
  }
}
