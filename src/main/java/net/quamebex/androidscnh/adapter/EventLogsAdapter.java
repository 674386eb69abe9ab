/*
 * Renders a case's processing history as a numbered timeline in a plain ListView adapter. Each row
 * shows who acted (a department or a person), the finish time and opinion, a status colour on its
 * number circle, a stage badge chosen from the step alias, and an optional horizontal photo strip.
 * The photo adapter comes from the items list at the same index as taskList, so the two lists
 * given to the constructor must stay aligned. The connector lines above the first row and below
 * the last row are hidden, so the timeline has no loose ends.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quamebex.android.bean.ListItem;
import net.quamebex.androidscnh.R;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;
import net.norbenix.util.TextUtil;
import net.norbenix.view.RotateTextView;

/**
 * 处理记录展示列表
 */
public class EventLogsAdapter extends BaseAdapter {
    /**
     * Backing list of log entries. The empty initial list is replaced by the constructor argument,
     * which is held by reference, so changes to the caller's list appear after the next refresh.
     */
    private List<BaseModel> taskList = new ArrayList<BaseModel>();
    /**
     * Per-row photo adapters, read by index in getView only for rows that have attachments.
     */
    private List<ListItem> items;
    Context context;
    private String colors[] = {"#33cc1f", "#fcb932", "#3d88f2"};
    private static final int REQUEST_FEEDBACK = 1;

    public EventLogsAdapter(Context context, List<BaseModel> taskList, List<ListItem> items) {
        this.context = context;
        this.taskList = taskList;
        this.items = items;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public BaseModel getItem(int i) {
        return taskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Child views are looked up once per inflated row and cached in its tag; recycled rows
        // reuse that holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_event_logs, null);
            holder = new ViewHolder();
            holder.topView = view.findViewById(R.id.viewTop);
            holder.viewBottom = view.findViewById(R.id.viewBottom);
            holder.tvPersonName = (TextView) view.findViewById(R.id.tvPersonName);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            holder.tvCircleNum = (TextView) view.findViewById(R.id.tvCircleNum);
            holder.ivTag = (RotateTextView) view.findViewById(R.id.tvType);
            holder.gallery = (RecyclerView) view.findViewById(R.id.info_gallery_flow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BaseModel item = getItem(i);
        // For a null entry, the row keeps whatever content the recycled view already held, and
        // only the connector lines are updated.
        if (item != null) {
            // 照片
            if (!StringUtil.isEmpty(item.getStr("attachids"))) {
                holder.gallery.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.gallery.setLayoutManager(linearLayoutManager);
                // items must hold an entry at this index, otherwise a shorter list throws here.
                ListItem listItem = items.get(i);
                holder.gallery.setAdapter(listItem.mAdapter);
            } else {
                holder.gallery.setVisibility(View.GONE);
            }
            //判断部门还是个人
            if (TextUtil.ifnull(item.getStr("isdept"), "").equals("1")) {
                holder.tvPersonName.setText(TextUtil.ifnull(item.getStr("orgname"), ""));
            } else {
                holder.tvPersonName.setText(TextUtil.ifnull(item.getStr("username"), ""));
            }
            String status = TextUtil.ifnull(item.getStr("status"), "");
            String titlealias = TextUtil.ifnull(item.getStr("titlealias"), "");

            // The circle's background must be a GradientDrawable, otherwise this cast throws when
            // the row is bound. It is mutated so that each row keeps its own colour.
            GradientDrawable myGrad = (GradientDrawable) holder.tvCircleNum.getBackground().mutate();
            //判断状态展示不同的文字
            if (status.equals("2")) {
                myGrad.setColor(Color.parseColor("#33cc1f"));
                holder.tvDate.setText("办结时间：" + StringUtil.subStr(item.getStr("endtime"), 16));
                holder.tvDescription.setText("【已办理】办理意见：" + TextUtil.ifnull(item.getStr("procrslt"), "暂无"));
            } else {
                holder.tvDate.setText("办结时间：" + StringUtil.subStr(item.getStr("endtime"), 16));
                holder.tvDescription.setText("【办理中】办理意见：" + TextUtil.ifnull(item.getStr("procrslt"), ""));
                myGrad.setColor(Color.parseColor("#fcb932"));
            }
            //先清空文字
            holder.ivTag.setText("");
            if (titlealias.equals("登记受理")) {
                holder.ivTag.setBackgroundResource(R.drawable.case_djsl);
            } else if (titlealias.equals("任务派遣")) {
                holder.ivTag.setBackgroundResource(R.drawable.case_rwpq);
            } else if (titlealias.equals("单位接收")) {
                holder.ivTag.setBackgroundResource(R.drawable.case_dwjs);
            } else if (titlealias.equals("处置反馈")) {
                holder.ivTag.setBackgroundResource(R.drawable.case_czfk);
            } else if (titlealias.equals("中心审核")) {
                holder.ivTag.setBackgroundResource(R.drawable.case_zxsh);
            } else if (titlealias.equals("回访评价")) {
                holder.ivTag.setBackgroundResource(R.drawable.case_hfpj);
            } else if (titlealias.equals("申请延期")) {
                holder.ivTag.setBackgroundResource(R.drawable.event_unfinish);
                holder.ivTag.setText(titlealias);
            } else if (titlealias.equals("延期审核")) {
                holder.ivTag.setBackgroundResource(R.drawable.status_unstart);
                holder.ivTag.setText(titlealias);
            } else {
                holder.ivTag.setBackgroundResource(0);
            }
            holder.tvCircleNum.setText((i + 1) + "");
        }
        // INVISIBLE keeps the line's space, so circles stay aligned. With a single entry, both the
        // top and bottom lines are hidden.
        if (i == 0) {
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
        }
        if (i == getCount() - 1) {
            holder.viewBottom.setVisibility(View.INVISIBLE);
        } else {
            holder.viewBottom.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Cached child views of one row, stored in the row view's tag.
     */
    static class ViewHolder {
        View topView;
        View viewBottom;
        TextView tvPersonName;
        TextView tvDate;
        TextView tvDescription;
        TextView tvCircleNum;
        RotateTextView ivTag;
        RecyclerView gallery;
    }


}
