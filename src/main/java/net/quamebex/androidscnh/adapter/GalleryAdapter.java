/*
 * Displays a list of LocalMedia items in a RecyclerView, one gallery_pic_item row each, with Glide
 * loading each item's path into the picture view. A play icon appears only on items whose mime
 * type equals PictureMimeType.ofVideo(). A tap on a row is passed to the hosting BaseActivity's
 * galleryItemClick with the row position and the whole list, so the Context given to the
 * constructor must be a BaseActivity.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;

//1、声明Adapter并且实现RecyclerView.Adapter
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{
    /**
     * The caller's list is stored as given, not copied, so changes to it reach the screen only
     * after a notify call on this adapter.
     */
    private List<LocalMedia> localMediaList;
    private Context mContext;
    private LayoutInflater mInflater;

    //2、定义ViewHolder，并且实现RecyclerView.ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder
    {

        ImageView ivPic;//图片
        ImageView ivPlay;
        RelativeLayout rl;

        public ViewHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            ivPlay = view.findViewById(R.id.iv_play);
            rl = (RelativeLayout) view.findViewById(R.id.rl);

        }
    }

    public GalleryAdapter(Context context,List<LocalMedia> localMediaList){
        mInflater = LayoutInflater.from(context);
        this.localMediaList = localMediaList;
        this.mContext = context;
    }

    //3、创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View view = mInflater.inflate(R.layout.gallery_pic_item,parent,false);
        return new ViewHolder(view);
    }

    //    4、绑定数据
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //播放按钮显示判断
        if(localMediaList.get(position).getMimeType() == PictureMimeType.ofVideo()){
            holder.ivPlay.setVisibility(View.VISIBLE);
        }else{
            // Both branches set visibility because rows are recycled, and a row last used for a
            // video would otherwise keep showing its play icon.
            holder.ivPlay.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(localMediaList.get(position).getPath()).into(holder.ivPic
        );
        // A new listener is set on every bind, so a recycled row reports the position it is
        // showing now.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)mContext).galleryItemClick(position,localMediaList);
            }
        });
    }

    //    5、返回图片的数量
    @Override
    public int getItemCount() {
        return localMediaList.size();
    }
}
