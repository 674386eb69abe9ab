/*
 * Binds inspection score records to li_score rows. It shows the organ, the check date and the
 * checkers as text, plus a total score and five part scores. Each score is formatted to one
 * decimal place with a " 分" suffix.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import net.quamebex.androidscnh.R;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

public class ScoreAdapter extends BaseListAdapter<BaseModel> {


    public ScoreAdapter(Context context, List<BaseModel> list) {
        super(context, list, R.layout.li_score);
    }

    @Override
    public void convert(ViewHolder holder, BaseModel item, int pos) {
        TextView tv_subobj=(TextView) holder.getView(R.id.tv_subobj);
        TextView tv_grade=(TextView) holder.getView(R.id.tv_grade);
        TextView tv_ckdate=(TextView) holder.getView(R.id.tv_ckdate);
        TextView tv_man=(TextView) holder.getView(R.id.tv_man);
        TextView tv_hjws=(TextView) holder.getView(R.id.tv_hjws);
        TextView tv_srzx=(TextView) holder.getView(R.id.tv_srzx);
        TextView tv_lhgh=(TextView) holder.getView(R.id.tv_lhgh);
        TextView tv_lmzj=(TextView) holder.getView(R.id.tv_lmzj);
        TextView tv_wmcd=(TextView) holder.getView(R.id.tv_wmcd);

        tv_subobj.setText(StringUtil.ifnull( item.getStr("organ")));
        // %.1f rounds to one decimal place; for example, a "zfs" value of 92 shows as "92.0 分".
        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        tv_grade.setText(String.format("%.1f",item.getDouble("zfs"))+" 分");
        tv_ckdate.setText(StringUtil.subStr( item.getStr("check_dt"),10));
        tv_man.setText(StringUtil.ifnull( item.getStr("checkers")));
        tv_hjws.setText(String.format("%.1f",item.getDouble("hjwsfs"))+" 分");
        tv_srzx.setText(String.format("%.1f",item.getDouble("srzxfs"))+" 分");
        tv_lhgh.setText(String.format("%.1f",item.getDouble("lhghfs"))+" 分");
        tv_lmzj.setText(String.format("%.1f",item.getDouble("lmzjfs"))+" 分");
        tv_wmcd.setText(String.format("%.1f",item.getDouble("wmcdfs"))+" 分");
    }
}
