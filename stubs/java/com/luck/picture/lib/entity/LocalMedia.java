// Stand-in for PictureSelector's LocalMedia (that picker fork is on no registry here): one picked
// or server-side file, with the server's id (null until uploaded), its path, the path of its
// compressed copy and its media type.
package com.luck.picture.lib.entity;

import com.luck.picture.lib.config.PictureConfig;

public class LocalMedia {
    private String id;
    private String path;
    private String compressPath;
    private String pictureType;
    private int mimeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    /** The MIME string; media given only a type number (from the server) get one of that type. */
    public String getPictureType() {
        if (pictureType != null) {
            return pictureType;
        } else if (mimeType == PictureConfig.TYPE_VIDEO) {
            return "video/mp4";
        } else if (mimeType == PictureConfig.TYPE_AUDIO) {
            return "audio/mpeg";
        }
        return "image/jpeg";
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }
}
