/*
 * Binds case records to li_jobcase rows through BaseListAdapter.convert, showing the name, a
 * category tab, the organ and the check date. When a record's "attachids" is not empty, a
 * horizontal RecyclerView in the row is shown and given the adapter from the ListItem at the same
 * position in items. Otherwise that strip is hidden. The tab's background shape follows the
 * record's "seqc" value.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.quamebex.android.bean.ListItem;
import net.quamebex.androidscnh.R;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

public class JobCaseAdapter extends BaseListAdapter<BaseModel> {
    /**
     * Parallel to the record list: convert reads items.get(position) for the same row. setItems
     * must therefore be called before any row with attachments is bound, with an entry at every
     * such position.
     */
    private List<ListItem> items;

    public JobCaseAdapter(Context context, List<BaseModel> list) {
        super(context, list, R.layout.li_jobcase);
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public void convert(ViewHolder holder, BaseModel item, int position) {
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.info_gallery_flow);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        TextView tv_tab = (TextView) holder.getView(R.id.tv_tab);
        TextView tv_dutyorg = (TextView) holder.getView(R.id.tv_dutyorg);
        TextView tv_date = (TextView) holder.getView(R.id.tv_date);
        if (!StringUtil.isEmpty(item.getStr("attachids"))) {
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh horizontal LinearLayoutManager and adapter are set on each bind, because a
            // reused row may have shown another record's attachments.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(items.get(position).mAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        tv_name.setText(StringUtil.ifnull(item.getStr("name")));
        tv_tab.setText(StringUtil.subString(item.getStr("pname"), 1, 5));
        tv_dutyorg.setText(StringUtil.ifnull(item.getStr("organ")));
        tv_date.setText(StringUtil.subStr(item.getStr("check_dt"), 10));
        // Values "1" to "5" each pick a coloured tab shape; for example, "3" gives
        // shape_litab_green. Any other value changes nothing, so the tab keeps the background its
        // reused view already had.
        switch(StringUtil.ifnull(item.getStr("seqc"))) {
            case "1":
                tv_tab.setBackgroundResource(R.drawable.shape_litab_blue);
                break;
            case "2":
                tv_tab.setBackgroundResource(R.drawable.shape_litab_purple);
                break;
            case "3":
                tv_tab.setBackgroundResource(R.drawable.shape_litab_green);
                break;
            case "4":
                tv_tab.setBackgroundResource(R.drawable.shape_litab_orange);
                break;
            case "5":
                tv_tab.setBackgroundResource(R.drawable.shape_litab_red);
                break;
            default:
                break;
        }
    }
}
