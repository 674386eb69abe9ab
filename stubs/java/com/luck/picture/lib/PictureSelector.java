// Stand-in for PictureSelector (that picker fork is on no registry here). The library's own
// gallery is not rebuilt: openGallery(...).forResult(code) starts the platform's picker (a chooser
// that also offers the camera when isCamera is set) for that request code, and
// obtainMultipleResult turns the returned intent (a Uri in getData() or the ClipData, or the
// camera's "data" bitmap) into LocalMedia: the media passed to selectionMedia, then the new picks,
// at most maxSelectNum in all. Content Uris are copied into PictureFileUtils' cache folder, so
// every path is a file path; with compress(true) images larger than minimumCompressSize KB get a
// JPEG copy in getCompressPath(). The previews open the platform viewer.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds selection requests and shows media through platform intents, and obtainMultipleResult
 * rebuilds the picked list from the last request and the returned intent.
 */
public final class PictureSelector {
    /** The request last started by forResult, which obtainMultipleResult completes. */
    static PictureSelectionModel pending;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** The library's preview theme; the platform viewer has its own. */
    public PictureSelector themeStyle(int themeStyleId) {
        return this;
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        LocalMedia media = medias.get(position);
        view(media.getPath(), media.getPictureType());
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Unlike the library, which reads the selected list back from the result intent's extras, this
     * stub rebuilds it from the static pending request, so forResult must have run in this
     * process, and with no pending request it returns an empty list.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel request = pending;
        if (request == null) {
            return result;
        }
        result.addAll(request.selection);
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        Context context = request.context;
        try {
            if (uris.isEmpty() && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                File file = new File(newDir(context), "IMG_" + System.currentTimeMillis() + ".jpg");
                save((Bitmap) data.getExtras().get("data"), file);
                uris.add(Uri.fromFile(file));
            }
            for (Uri uri : uris) {
                if (result.size() >= request.maxSelectNum) {
                    break;
                }
                result.add(toMedia(context, uri, request));
            }
        } catch (IOException e) {
            android.util.Log.e("PictureSelector", "picked file unreadable", e);
        }
        return result;
    }

    private static LocalMedia toMedia(Context context, Uri uri, PictureSelectionModel request) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        File file;
        String type;
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
            type = PictureMimeType.fileToType(file.getName());
        } else {
            String name = null;
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
            }
            type = resolver.getType(uri);
            if (type == null) type = PictureMimeType.fileToType(name);
            if (name == null) name = "FILE_" + System.currentTimeMillis() + "." + type.substring(type.indexOf('/') + 1);
            file = new File(newDir(context), name);
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setPictureType(type);
        media.setMimeType(PictureMimeType.isPictureType(type));
        if (request.compress && media.getMimeType() == PictureMimeType.ofImage()
                && file.length() > request.minimumCompressSize * 1024L) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap != null) {
                File compressed = new File(newDir(context), file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
                save(bitmap, compressed);
                media.setCompressPath(compressed.getPath());
            }
        }
        return media;
    }

    private static File newDir(Context context) throws IOException {
        File dir = new File(PictureFileUtils.getCacheDir(context), String.valueOf(System.nanoTime()));
        if (!dir.mkdirs()) throw new IOException("cannot create " + dir);
        return dir;
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
