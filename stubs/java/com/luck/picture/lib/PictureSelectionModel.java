// Stand-in for PictureSelector's selection builder (that picker fork is on no registry here). The
// options that shape the library's own gallery screen (theme, span count, previews, zoom, Glide
// size) have no counterpart in the platform picker and only keep the chain going.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the chosen options, and forResult turns them into a platform picker intent and leaves
 * this object in PictureSelector.pending for obtainMultipleResult to read.
 */
public final class PictureSelectionModel {
    private final Activity activity;
    final Context context;
    private final int mimeType;
    final List<LocalMedia> selection = new ArrayList<>();
    int maxSelectNum = 9;
    int minimumCompressSize = 100;
    boolean compress;
    private boolean multiple;
    private boolean camera;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.mimeType = mimeType;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /**
     * The minimum is dropped, so nothing stops a result with fewer items, unlike the library,
     * whose gallery does not confirm a selection below minSelectNum.
     */
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        multiple = selectionMode == PictureConfig.MULTIPLE;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        selection.clear();
        if (selectionMedia != null) selection.addAll(selectionMedia);
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        minimumCompressSize = kb;
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.pending = this;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        if (mimeType == PictureMimeType.ofAll()) {
            pick.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType(mimeType == PictureMimeType.ofVideo() ? "video/*"
                    : mimeType == PictureMimeType.ofAudio() ? "audio/*" : "image/*");
        }
        Intent intent = pick;
        if (camera && mimeType != PictureMimeType.ofAudio()) {
            intent = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{
                    new Intent(mimeType == PictureMimeType.ofVideo() ? MediaStore.ACTION_VIDEO_CAPTURE
                            : MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
