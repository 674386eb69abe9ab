/*
 * Shows up to three picked media items in a three-column grid and opens the PictureSelector
 * gallery to add more. initPicRecycleView is reached directly or through setOnAddPicClickListener.
 * It creates the shared selectList, binds a new adapter to it and routes item taps to image, video
 * or audio previews. addPicClick opens the gallery with the current selection, and setSelectList
 * refills that same list with the results. setEditPic loads attachments that already exist: a
 * background task fetches their file types, and makeSelectList appends entries with server image
 * URLs before the grid is refreshed.
 */
package net.quamebex.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.pictureselector.FullyGridLayoutManager;
import com.luck.picture.lib.pictureselector.GridImageAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.service.AndroidService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.RequestCodeUtil;

/**
 * 多图
 */

public class MultiPicManager {
    /**
     * Cast from the constructor's Context, so the constructor requires a BaseActivity; it serves
     * PictureSelector, the service and the request code.
     */
    private BaseActivity instance;
    private RecyclerView recyclerView;
    private String id;
    /**
     * Created once in initPicRecycleView and handed to the adapter; later updates mutate this
     * object rather than reassign it.
     */
    private List<LocalMedia> selectList;
    private GridImageAdapter adapter;
    private GridImageAdapter.OnAddPicClickListener onAddPicClickListener;

    public MultiPicManager(Context context, RecyclerView recyclerView, String id) {
        this.instance = (BaseActivity) context;
        this.recyclerView = recyclerView;
        this.id = id;
    }

    public void setView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Relies on the adapter built in initPicRecycleView.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears and refills in place so the list object given to the adapter stays the same;
     * initPicRecycleView must have run first, since it creates the list.
     */
    public void setSelectList(List<LocalMedia> selectList) {
        this.selectList.clear();
        this.selectList.addAll(selectList);
    }

    public List<LocalMedia> getSelectList() {
        return selectList;
    }

    /**
     * The listener is stored before the adapter is built because initPicRecycleView passes this
     * field to the adapter constructor.
     */
    public void setOnAddPicClickListener(GridImageAdapter.OnAddPicClickListener onAddPicClickListener, boolean addable) {
        this.onAddPicClickListener = onAddPicClickListener;
        initPicRecycleView(addable);
    }

    /**
     * Each call builds a fresh layout manager and adapter but keeps an existing selectList, so a
     * second call preserves the current selection.
     */
    public void initPicRecycleView(boolean addable) {
        if (selectList == null) {
            selectList = new ArrayList<>();
        }
        FullyGridLayoutManager manager = new FullyGridLayoutManager(instance, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(instance, onAddPicClickListener);
        adapter.setAddable(addable);
        adapter.setList(selectList);
        // Matches maxSelectNum(3) in addPicClick, keeping grid and gallery limits equal.
        adapter.setSelectMax(3);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The size check stops get(position) from running on an empty list. Other media
                // types do nothing.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片
                            PictureSelector.create(instance).themeStyle(R.style.picture_QQ_style).openExternalPreview(position, selectList);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(instance).externalPictureVideo(media.getPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(instance).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }


    /**
     * The result arrives in the activity's onActivityResult under CHOOSE_REQUEST; selectionMedia
     * passes the current list so earlier picks appear checked.
     */
    public void addPicClick() {
        // 进入相册
        PictureSelector.create(instance)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_QQ_style)//主题样式
                .maxSelectNum(3)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true)
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .selectionMedia(selectList)// 传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Joins ids with commas and no trailing separator, e.g. ids a, b, c give "a,b,c"; an empty
     * list gives "".
     */
    public String getAttachIds() {
        StringBuilder attachIds = new StringBuilder();
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia media = selectList.get(i);
            attachIds.append(media.getId());
            if (i < selectList.size() - 1) {
                attachIds.append(",");
            }
        }
        return attachIds.toString();
    }

    /**
     * Null or empty input sends no request; otherwise the id string goes to the background task
     * unchanged.
     */
    public void setEditPic(String fileIds) {
        if (fileIds != null && !fileIds.equals("")) {
            GetFileTypes getFileTypes = new GetFileTypes();
            getFileTypes.execute(fileIds);
        }
    }

    /**
     * Appends without clearing, so entries already in selectList stay ahead of the loaded ones.
     */
    private void makeSelectList(List<BaseModel> models) {
        for (BaseModel model : models) {
            LocalMedia media = new LocalMedia();
            media.setId(model.getStr("id"));
            media.setPath(HttpUtil.getPCURL() + "jfs/ecssp/mobile/pubCtr/getImageFlowById?fileid="
                    + model.getStr("id") + "&" + RequestCodeUtil.getRequestCode(instance));
            // A type of exactly ".mp4" marks a video; any other value, including null, is treated
            // as an image.
            if (".mp4".equals(model.getStr("type"))) {
                media.setMimeType(PictureMimeType.ofVideo());//ofVideo or ofImage
            } else {
                media.setMimeType(PictureMimeType.ofImage());
            }
            selectList.add(media);
        }
    }

    /**
     * doInBackground calls the service off the main thread with the id string from params[0].
     * onPostExecute runs on the main thread, casts the result to a BaseModel list, appends it and
     * refreshes the grid.
     */
    private class GetFileTypes extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            AndroidService service = new AndroidService(instance);
            String ids = (String) params[0];
            return service.getFileTypes(ids);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<BaseModel> list = (List<BaseModel>) o;
            makeSelectList(list);
            adapter.notifyDataSetChanged();
        }
    }
}
