/*
 * Feeds a ListView-style list of notices from BaseModel rows. Each row shows a title and a source
 * line built from the organization name and the creation time. Rows reuse convertView through a
 * Holder kept in the view's tag. A tap opens InformInfoActivity with the row's "id" as an extra.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.inform.InformInfoActivity;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

public class InformAdapter extends BaseAdapter implements ListAdapter {
    private LayoutInflater inflater;//转换器
    private List<BaseModel> list;
    private Context context;

    public InformAdapter(Context context, List<BaseModel> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows. getItem and getView still index
        // the list directly.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an entry's id changes when the list shifts.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        // A view is inflated only when none is offered for reuse. Its two text views are then
        // cached in a Holder set as the tag, so a reused view skips findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.li_home_inform, null);
            holder.informTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.informTime = (TextView) convertView.findViewById(R.id.tv_source);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.informTitle.setText(list.get(i).getStr("title"));
        // The source line is "来源：", then "orgname" (ifnull given "" as its fallback), then three
        // spaces, then "createtime" passed through StringUtil.subStr with 16.
        holder.informTime.setText("来源：" + StringUtil.ifnull(list.get(i).getStr("orgname"),"")+"   " + StringUtil.subStr(list.get(i).getStr("createtime"), 16));
        // The listener is replaced on every call, so a reused view opens the notice now at
        // position i.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InformInfoActivity.class);
                intent.putExtra("id", list.get(i).getStr("id"));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public static class Holder {
        private TextView informTitle;
        private TextView informTime;
    }
}
