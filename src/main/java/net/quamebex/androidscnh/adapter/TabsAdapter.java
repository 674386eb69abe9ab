/*
 * Shows a horizontal row of tabs, each one fifth of the screen width wide, with a "name" label and
 * a "num" count taken from BaseModel entries. Selection is stored in the entries themselves as a
 * "selected" field of "1" or "0". onBindViewHolder reads that field to colour the text and to show
 * or hide the underline. A tap rewrites every entry's "selected", redraws the list, then notifies
 * the optional OnItemClickListener.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.quamebex.androidscnh.R;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ScreenUtil;
import net.norbenix.util.StringUtil;

//1、声明Adapter并且实现RecyclerView.Adapter
public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.ViewHolder>{
    private List<BaseModel> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Pixel width applied to every row, computed once in the constructor by integer division.
     * Example: a 1080-pixel screen gives 216, and so does a 1082-pixel screen.
     */
    private int width;
    // 声明自定义的监听器
    private TabsAdapter.OnItemClickListener mListener;

    //2、定义ViewHolder，并且实现RecyclerView.ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvNum;
        TextView tvName;
        View line;
        RelativeLayout rl;


        public ViewHolder(View view) {
            super(view);
            rl = (RelativeLayout) view.findViewById(R.id.rl);
            line = view.findViewById(R.id.line);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvName = (TextView) view.findViewById(R.id.tv_name);

        }
    }
    // 定义用于传入监听器的的自定义接口
    public interface OnItemClickListener {
        /**
         * Called after the "selected" values have been rewritten and notifyDataSetChanged has run.
         */
        void onItemClick(View view, int position);
    }

    public TabsAdapter(Context context,List<BaseModel> list,TabsAdapter.OnItemClickListener listener){
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        //根据屏幕像素，设置recycleview的item大小
        int screenWidth = ScreenUtil.getInstance(context).getScreenWidth();
        this.width = screenWidth/5;
    }

    //3、创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View view = mInflater.inflate(R.layout.recycler_tabs,parent,false);
        return new ViewHolder(view);
    }

    //    4、绑定数据
    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        // The existing layout params are reused with only the width replaced. The cast assumes rl
        // is the item's root view, whose params RecyclerView creates.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rl.getLayoutParams();
        layoutParams.width = this.width;
        holder.rl.setLayoutParams(layoutParams);
        holder.tvName.setText(StringUtil.subString(list.get(pos).getStr("name"),1,5));
        holder.tvNum.setText(list.get(pos).getStr("num"));
        // Only the exact string "1" counts as selected. The underline is made INVISIBLE rather
        // than GONE, so it keeps its space in the layout.
        if("1".equals(list.get(pos).getStr("selected"))){
            holder.tvNum.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.tvName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.line.setVisibility(View.VISIBLE);
        }else{
            holder.tvNum.setTextColor(context.getResources().getColor(R.color.font_time));
            holder.tvName.setTextColor(context.getResources().getColor(R.color.font_time));
            holder.line.setVisibility(View.INVISIBLE);
        }

        // 点击切换选中状态，如果设置了回调则通知监听器
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before the loop below, because the loop sets this entry to "0" too.
                String selected = list.get(pos).getStr("selected");
                for (BaseModel m:
                     list) {
                    m.set("selected","0");
                }
                // An unselected tab becomes the only selected one, while tapping the selected tab
                // leaves every entry at "0". Example: with tab 2 selected, tapping 2 leaves no tab
                // selected, and tapping 4 selects only 4.
                if(StringUtil.isEmpty(selected)||"0".equals(selected)){
                    list.get(pos).set("selected","1");
                }

                // Redraws every row, because the previously selected tab may be anywhere in the
                // list.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(view, pos);
                }
            }
        });
    }

    //    5、返回标签的数量
    @Override
    public int getItemCount() {
        return list.size();
    }
}
