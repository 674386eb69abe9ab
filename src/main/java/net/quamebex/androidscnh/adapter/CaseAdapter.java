/*
 * Binds each case record to a list row showing the reporter, description, place, time, a status
 * tag and an optional photo strip, and makes the row open EventHandleActivity when tapped. Row
 * text comes from the BaseModel list handed to the superclass. The photo strip instead reads the
 * separate ListItem list at the same position. setItems must therefore be called with a list
 * aligned to the models before any row with attachments is bound.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.bean.ListItem;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.event.EventHandleActivity;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

/**
 * @Name:CaseAdapter
 * @Description:  事件列表
 */
public class CaseAdapter extends BaseListAdapter<BaseModel> {

    /**
     * Parallel list holding one photo adapter per row, indexed by the same position as the
     * BaseModel rows; it stays null until setItems is called.
     */
    private List<ListItem> items;

    /**
     * The row layout is fixed to li_case, and the models are held by the superclass, which passes
     * each one to convert.
     */
    public CaseAdapter(Context context, List<BaseModel> items) {
        super(context, items, R.layout.li_case);
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public void convert(ViewHolder holder, final BaseModel item, final int position) {
        TextView tvMan = (TextView) holder.getView(R.id.tv_man);
        TextView tvCont = (TextView) holder.getView(R.id.tv_cont);
        RecyclerView gallery = (RecyclerView) holder.getView(R.id.info_gallery_flow);
        TextView tvAddr = (TextView) holder.getView(R.id.tv_addr);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvTab = (TextView) holder.getView(R.id.tv_tab);

        // 姓名
        tvMan.setText(StringUtil.ifnull(item.getStr("uploadman"), "匿名"));
        tvCont.setText(StringUtil.ifnull(item.getStr("casedesc"), ""));
        tvAddr.setText(StringUtil.ifnull(item.getStr("position"), ""));
        tvTime.setText(StringUtil.subStr(item.getStr("incidenttime"), 16));

        // The tag is made visible on every bind. Handle values 0 and 2 get fixed red tags; any
        // other value, null included, falls through to the workflow-node branch.
        tvTab.setVisibility(View.VISIBLE);
        if ("0".equals(item.getStr("handle"))) {
            tvTab.setText("待接收");
            tvTab.setBackgroundResource(R.drawable.shape_litab_red);
        } else if ("2".equals(item.getStr("handle"))) {
            tvTab.setText("待办理");
            tvTab.setBackgroundResource(R.drawable.shape_litab_red);
        } else {
            // A missing node name shows as 登记受理, and the final node 结束 is relabelled 办结归档. The
            // colour is chosen from the raw nodename, so a null name gets the green default.
            String nodeName = StringUtil.ifnull(item.getStr("nodename"), "登记受理");
            tvTab.setText("结束".equals(nodeName) ? "办结归档" : nodeName);
            if ("处置反馈".equals(item.getStr("nodename"))) {
                tvTab.setBackgroundResource(R.drawable.shape_litab_orange);
            } else if ("中心审核".equals(item.getStr("nodename"))) {
                tvTab.setBackgroundResource(R.drawable.shape_litab_red);
            } else if ("回访评价".equals(item.getStr("nodename"))) {
                tvTab.setBackgroundResource(R.drawable.shape_litab_purple);
            } else {
                tvTab.setBackgroundResource(R.drawable.shape_litab_green);
            }
        }

        // 照片
        if (!StringUtil.isEmpty(item.getStr("attachids"))) {
            gallery.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gallery.setLayoutManager(linearLayoutManager);
            gallery.setAdapter(items.get(position).mAdapter);
        } else {
            gallery.setVisibility(View.GONE);
        }

        // A fresh listener is set on every bind, so a recycled row always opens the case it
        // currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EventHandleActivity.class);
                intent.putExtra("id", item.getStr("id"));
                intent.putExtra("taskid", item.getStr("taskid"));
                intent.putExtra("pid", item.getStr("pid"));
                intent.putExtra("srctype", item.getStr("srctype"));
                // When hosted by a BaseActivity, the real handle value is passed and the result
                // returns to that activity under request code 102. From any other context the
                // screen starts without a result, and handle is forced to 3.
                if (mContext instanceof BaseActivity) {
                    intent.putExtra("handle", item.getStr("handle"));
                    ((BaseActivity) mContext).startActivityForResult(intent, 102);
                } else {
                    intent.putExtra("handle", "3");
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
