// Stand-in for the GridImageAdapter that PictureSelector's fork ships (it is on no registry
// here): a grid of the chosen pictures, followed by an add cell while more may be added.
package com.luck.picture.lib.pictureselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    public interface OnAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context context;
    private final OnAddPicClickListener onAddPicClickListener;
    private OnItemClickListener onItemClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;
    private boolean addable = true;

    public GridImageAdapter(Context context, OnAddPicClickListener onAddPicClickListener) {
        this.context = context;
        this.onAddPicClickListener = onAddPicClickListener;
    }

    public void setAddable(boolean addable) {
        this.addable = addable;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size() + (addable && list.size() < selectMax ? 1 : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.picture_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        boolean add = position == list.size();
        holder.add.setVisibility(add ? View.VISIBLE : View.GONE);
        holder.image.setVisibility(add ? View.GONE : View.VISIBLE);
        if (!add) {
            Glide.with(context).load(list.get(position).getPath()).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                if (at == list.size()) {
                    if (onAddPicClickListener != null) onAddPicClickListener.onAddPicClick();
                } else if (at != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(at, v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View add;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.picture_grid_image);
            add = view.findViewById(R.id.picture_grid_add);
        }
    }
}
