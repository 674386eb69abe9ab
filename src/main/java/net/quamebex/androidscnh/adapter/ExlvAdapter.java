/*
 * Shows a two-level deduction checklist: each group is a scoring topic with its score, and each
 * child is a checkable item that can carry photos. Toggling a child writes selected 1 or 0 into
 * that child's model, then recomputes the group's newscore as the sum of its unchecked children's
 * scores, then refreshes the list so group headers recolour. Checked children get a
 * MultiPicManager kept in picMap under a group_child key, so it survives view rebuilds. The
 * manager whose add-photo button was tapped last is exposed through getSelectManager, letting the
 * host route picked images to it.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.pictureselector.GridImageAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.util.MultiPicManager;
import net.quamebex.androidscnh.R;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

/**
 * Name:ExlvAdapter
 * Description:政府扣分题目列表
 */

public class ExlvAdapter extends BaseExpandableListAdapter {

    private List<BaseModel> groups;
    /**
     * Indexed in parallel with groups: childs.get(g) holds the children of groups.get(g), so both
     * lists must have the same length.
     */
    private List<List<BaseModel>> childs;
    private Context context;
    /**
     * Raised while getChildView applies the stored checked state; the checkbox listener ignores
     * changes while it is true.
     */
    private boolean mProtectFromCheck;
    /**
     * Photo managers keyed by group and child position; for example, the third child of the first
     * group is stored under 0_2. Entries are created lazily and never removed here.
     */
    Map<String, MultiPicManager> picMap = new HashMap<>();
    /**
     * Manager of the child whose add-photo button was tapped last; it stays null until the first
     * tap.
     */
    private MultiPicManager selectManager;
    /**
     * Handed to every photo manager together with the add listener.
     */
    private boolean addable = true;

    public ExlvAdapter(List<List<BaseModel>> childs,
                       List<BaseModel> groups, Context context, boolean addable) {
        this.childs = childs;
        this.groups = groups;
        this.context = context;
        this.addable = addable;
    }

    /**
     * Returns the live map itself, so the caller sees managers added later.
     */
    public Map<String, MultiPicManager> getSelectMap() {
        return picMap;
    }

    public MultiPicManager getSelectManager() {
        return selectManager;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if childs holds fewer lists than groups has entries.
        return childs.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 指定位置上的父级View
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // 设置父级组件的文本
        convertView = LayoutInflater.from(context).inflate(
                R.layout.fivejob_group, null);
        // A new group view is inflated on every call and convertView is ignored, so nothing stale
        // carries over between groups.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView fen = (TextView) convertView.findViewById(R.id.fen);
        TextView tvScore = (TextView) convertView.findViewById(R.id.tv_score);
        tvName.setText((groupPosition + 1) + "." + groups.get(groupPosition).getStr("name"));
        // Shows newscore once it has been computed, otherwise the original score, always with one
        // decimal; a score of 8 displays as 8.0.
        if(StringUtil.isEmpty(groups.get(groupPosition).getStr("newscore"))) {
            tvScore.setText(String.format("%.1f", groups.get(groupPosition).getDouble("score")));
        } else {
            tvScore.setText(String.format("%.1f", groups.get(groupPosition).getDouble("newscore")));
        }
        // A selected group gets a highlighted background and title. The score colours set here are
        // replaced by the red or green choice below.
        if(!StringUtil.isEmpty(groups.get(groupPosition).getStr("selected")) &&
                "1".equals(groups.get(groupPosition).getStr("selected"))) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.blue_light));
            tvName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            fen.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            tvScore.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            tvName.setTextColor(context.getResources().getColor(R.color.font_black));
        }
        // 未计算过的分组以原分数为准
        String newScore = StringUtil.isEmpty(groups.get(groupPosition).getStr("newscore"))
                ? groups.get(groupPosition).getStr("score")
                : groups.get(groupPosition).getStr("newscore");
        // A group whose computed score differs from its original score is shown red, an unchanged
        // one green. The comparison uses parsed doubles, so 8 and 8.0 count as equal; both strings
        // must parse, or this throws.
        if(Double.parseDouble(newScore) !=
                Double.parseDouble(groups.get(groupPosition).getStr("score"))) {
            fen.setTextColor(context.getResources().getColor(R.color.score_red));
            tvScore.setTextColor(context.getResources().getColor(R.color.score_red));
        } else {
            fen.setTextColor(context.getResources().getColor(R.color.score_green));
            tvScore.setTextColor(context.getResources().getColor(R.color.score_green));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * 指定子菜单的view
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // 设置子级组件的文本
        convertView = LayoutInflater.from(context).inflate(
                R.layout.fivejob_child, null);
        // Each child view is freshly inflated as well, so the checkbox starts with no listener.
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb);
        RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.recycler);
        checkBox.setText("(" + (childPosition + 1) + ")" + StringUtil.ifnull(childs.get(groupPosition).get(childPosition).getStr("name")));
        String selected = childs.get(groupPosition).get(childPosition).getStr("selected");
        // The flag covers the setChecked calls below and is lowered before the user-facing
        // listener is attached.
        mProtectFromCheck = true;
        if(!StringUtil.isEmpty(selected) &&
                "1".equals(selected)) {
            checkBox.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            checkBox.setChecked(true);

            //初始化一个图片控件
            if(picMap.get(groupPosition + "_" + childPosition) == null) {
                MultiPicManager multiPicManager = new MultiPicManager(context, recyclerView, (groupPosition + "_" + childPosition));
                picMap.put((groupPosition + "_" + childPosition), multiPicManager);
                if (!StringUtil.isEmpty(childs.get(groupPosition).get(childPosition).getStr("attachids"))) {
                    picMap.get(groupPosition + "_" + childPosition).setEditPic(childs.get(groupPosition).get(childPosition).getStr("attachids"));
                }
            }
            // Re-points the existing manager at the newly inflated RecyclerView, because every
            // bind creates a new one.
            picMap.get(groupPosition + "_" + childPosition).setView(recyclerView);
            //选择图片
            picMap.get(groupPosition + "_" + childPosition).setOnAddPicClickListener(new GridImageAdapter.OnAddPicClickListener() {
                @Override
                public void onAddPicClick() {
                    // Records which child the pending picture selection belongs to before the
                    // picker opens.
                    selectManager = picMap.get(groupPosition + "_" + childPosition);
                    picMap.get(groupPosition + "_" + childPosition).addPicClick();
                }
            }, addable);
        } else {
            // Unchecked children get no photo manager binding, so their RecyclerView stays empty.
            checkBox.setTextColor(context.getResources().getColor(R.color.font_time));
            checkBox.setChecked(false);
        }
        mProtectFromCheck = false;
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mProtectFromCheck == false) {
                    //选中
                    if(isChecked) {
                        childs.get(groupPosition).get(childPosition).set("selected", "1");
                    } else {
                        childs.get(groupPosition).get(childPosition).set("selected", "0");
                    }

                    // The score is recomputed before notifying, so the redrawn header shows the
                    // new group total.
                    addScore(groupPosition);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Sums the scores of unchecked children, meaning selected is missing or 0; children without a
     * score add nothing. For example, scores 2, 3 and 5 with only the 3 checked give 7.0. The
     * result is stored as a one-decimal string in the group's newscore, overwriting any earlier
     * value.
     */
    private void addScore(int groupPosition) {
        double c = 0.0;
        for(int i = 0; i < childs.get(groupPosition).size(); i++) {
            if(StringUtil.isEmpty(childs.get(groupPosition).get(i).getStr("selected")) ||
                    "0".equals(childs.get(groupPosition).get(i).getStr("selected"))) {
                if(!StringUtil.isEmpty(childs.get(groupPosition).get(i).getStr("score"))) {
                    c += childs.get(groupPosition).get(i).getDouble("score");
                }
            }
        }
        groups.get(groupPosition).set("newscore", String.format("%.1f", c));
    }


}
