// Stand-in for PictureSelector's PictureMimeType (that picker fork is on no registry here): the
// media type numbers (0 all, then PictureConfig's TYPE_IMAGE/VIDEO/AUDIO) and the MIME strings
// behind them.
package com.luck.picture.lib.config;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class PictureMimeType {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "webm");
    private static final List<String> AUDIO = Arrays.asList("mp3", "amr", "wav", "aac", "m4a", "ogg");

    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static int ofVideo() {
        return PictureConfig.TYPE_VIDEO;
    }

    public static int ofAudio() {
        return PictureConfig.TYPE_AUDIO;
    }

    /** The media type of a MIME string such as "video/mp4"; anything not video or audio is an image. */
    public static int isPictureType(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return PictureConfig.TYPE_VIDEO;
        } else if (pictureType != null && pictureType.startsWith("audio")) {
            return PictureConfig.TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }

    public static int pictureToVideo(String pictureType) {
        return isPictureType(pictureType);
    }

    /** The MIME string of a file name or extension, e.g. ".mp4" gives "video/mp4". */
    public static String fileToType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (VIDEO.contains(ext)) {
            return "video/" + ext;
        } else if (AUDIO.contains(ext)) {
            return "audio/" + ext;
        } else if (ext.isEmpty() || ext.equals("jpg")) {
            return "image/jpeg";
        }
        return "image/" + ext;
    }
}
