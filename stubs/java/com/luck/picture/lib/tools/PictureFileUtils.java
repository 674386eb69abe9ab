// Stand-in for PictureSelector's PictureFileUtils (that picker fork is on no registry here): the
// cache folder where picked files are copied and compressed.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /** The picker's cache folder. */
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "picture");
    }

    public static void deleteCacheDirFile(Context context) {
        delete(getCacheDir(context));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
