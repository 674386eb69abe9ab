/*
 * Binds penalty records to li_punish rows, filling eight text views from BaseModel keys such as
 * "illegalcont", "name", "money" and "illegaltime". Tapping a row opens PunishAddActivity with
 * that record's "id" through startActivityForResult and request code ADD. The hosting activity
 * therefore receives the result in its onActivityResult.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.punish.PunishAddActivity;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

public class PunishAdapter extends BaseListAdapter<BaseModel> {
    /**
     * Kept so it can be cast to BaseActivity when a row is tapped, which means the Context passed
     * in must be a BaseActivity.
     */
    private Context mContext;
    /**
     * Request code sent with startActivityForResult. The host's onActivityResult can match 101 to
     * recognise results from this launch.
     */
    private final static int ADD = 101;
    public PunishAdapter(Context context, List<BaseModel> list) {
        super(context, list, R.layout.li_punish);
        this.mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, final BaseModel item, int pos) {
        TextView tv_name =(TextView) holder.getView(R.id.tv_name);
        TextView tv_bepunish_man = (TextView) holder.getView(R.id.tv_bepunish_man);
        TextView tv_money = (TextView) holder.getView(R.id.tv_money);
        TextView tv_date = (TextView) holder.getView(R.id.tv_date);
        TextView tv_org = (TextView) holder.getView(R.id.tv_org);
        TextView tv_person = (TextView) holder.getView(R.id.tv_person);
        TextView tv_position = (TextView) holder.getView(R.id.tv_position);
        TextView tv_cardno = (TextView) holder.getView(R.id.tv_cardno);

        tv_cardno.setText(StringUtil.ifnull(item.getStr("checkercardnos")));
        tv_position.setText(StringUtil.ifnull(item.getStr("illegaladdr")));
        tv_name.setText(StringUtil.ifnull( item.getStr("illegalcont"),""));
        tv_bepunish_man.setText(StringUtil.ifnull(item.getStr("name"),""));
        tv_date.setText(StringUtil.subStr( item.getStr("illegaltime"),10));
        tv_org.setText(StringUtil.ifnull(item.getStr("orgname")));
        tv_person.setText(StringUtil.ifnull(item.getStr("checkers")));
        tv_money.setText(StringUtil.ifnull(item.getStr("money")));

        // Set on the row's convert view at every bind, so a reused row opens the record it is
        // bound to now. item is final so the listener can read it.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PunishAddActivity.class);
                intent.putExtra("id",item.getStr("id"));
                ((BaseActivity) mContext).startActivityForResult(intent,ADD);
            }
        });
    }
}
