/*
 * Looks up the form's views by id under a root view and stores each one in the matching field of a
 * PunishAddActivity, then clears those fields again on unbind. The one-argument constructor uses
 * the activity window's decor view as the root, so it must run after the activity's content view
 * is set. unbind may run once per binding; a second call throws.
 */
package net.quamebex.androidscnh.activity.punish;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quamebex.androidscnh.R;
import net.norbenix.view.ScrollListView;

public class PunishAddActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, which is also how a repeated unbind is detected.
     */
    private PunishAddActivity target;

    public PunishAddActivity_ViewBinding(PunishAddActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PunishAddActivity_ViewBinding(PunishAddActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing under source or the view
        // is not of the given class, and the quoted field name is used only in that message.
        // Because every lookup is required, a layout lacking any one of these ids stops the
        // binding at that line.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTopTitle, "field 'tvTitle'", TextView.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
        target.rgSex = Utils.findRequiredViewAsType(source, R.id.rg_sex, "field 'rgSex'", RadioGroup.class);
        target.etAge = Utils.findRequiredViewAsType(source, R.id.et_age, "field 'etAge'", EditText.class);
        target.etIdcard = Utils.findRequiredViewAsType(source, R.id.et_idcard, "field 'etIdcard'", EditText.class);
        target.etOrg = Utils.findRequiredViewAsType(source, R.id.et_org_address, "field 'etOrg'", EditText.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.tvPunishtime = Utils.findRequiredViewAsType(source, R.id.et_punish_time, "field 'tvPunishtime'", TextView.class);
        target.etPunishaddr = Utils.findRequiredViewAsType(source, R.id.et_punish_addr, "field 'etPunishaddr'", EditText.class);
        target.tvReason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'tvReason'", EditText.class);
        target.tvBasis = Utils.findRequiredViewAsType(source, R.id.et_basis, "field 'tvBasis'", TextView.class);
        target.tvClause = Utils.findRequiredViewAsType(source, R.id.et_clause, "field 'tvClause'", TextView.class);
        target.tvCktime = Utils.findRequiredViewAsType(source, R.id.et_check_time, "field 'tvCktime'", TextView.class);
        target.etPerson = Utils.findRequiredViewAsType(source, R.id.et_person, "field 'etPerson'", TextView.class);
        target.etCardno = Utils.findRequiredViewAsType(source, R.id.et_cardno, "field 'etCardno'", TextView.class);
        target.rlSub = Utils.findRequiredViewAsType(source, R.id.ll_submit, "field 'rlSub'", RelativeLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
        target.sclv = Utils.findRequiredViewAsType(source, R.id.scLv, "field 'sclv'", ScrollListView.class);
        target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'tvSubmit'", TextView.class);
    }

    @Override
    public void unbind() {
        PunishAddActivity target = this.target;
        // The reference is read and cleared before the fields are nulled, so a second unbind finds
        // null and throws instead of touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's hold on these views; any code reading them after
        // unbind sees null.
        target.tvTitle = null;
        target.etName = null;
        target.rgSex = null;
        target.etAge = null;
        target.etIdcard = null;
        target.etOrg = null;
        target.etPhone = null;
        target.tvPunishtime = null;
        target.etPunishaddr = null;
        target.tvReason = null;
        target.tvBasis = null;
        target.tvClause = null;
        target.tvCktime = null;
        target.etPerson = null;
        target.etCardno = null;
        target.rlSub = null;
        target.recyclerView = null;
        target.sclv = null;
        target.tvSubmit = null;
    }
}
