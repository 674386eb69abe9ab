/*
 * Image helpers: an instance scales a drawable resource using its Context, and static methods
 * decode Base64 into a Bitmap or save a Bitmap as a JPEG under event_img on external storage.
 */
package net.norbenix.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * @功能描述 图片处理的工具类
 */
public class BitmapUtil {
    private Context mContext;
    /**
     * Computed once when the class loads.
     */
    private static String sdCardDir = Environment.getExternalStorageDirectory() + "/event_img/";
    public BitmapUtil(Context context){
        mContext = context;
    }

    /**
     * Width and height are in dp, converted by DensityUtils.dip2px; each axis is scaled on its
     * own, so a 100x50 bitmap sized to 200x200 pixels gets factors 2.0 and 4.0 and loses its
     * aspect ratio.
     */
    public Bitmap zoomImg(int id,int width,int height){
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),id);
        // 获得图片的宽高
        int bw = bm.getWidth();
        int bh = bm.getHeight();
        // 设置想要的大小
        int newWidth = DensityUtils.dip2px(mContext,width);
        int newHeight = DensityUtils.dip2px(mContext,height);
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / bw;
        float scaleHeight = ((float) newHeight) / bh;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bm = Bitmap.createBitmap(bm, 0, 0, bw, bh, matrix, true);
        return bm;
    }
    /**
     * Base64 转化为Bitmap
     */
    public static Bitmap Base64ToBitMap(String split) {
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
        byte[] buf = Base64.decode(split, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(buf, 0, buf.length);
    }

    /**
     * 保存Bitmap到SD卡
     */
    public static void saveBitmap(Context context,Bitmap b){
        long dataTake = new Date().getTime();
        // Named by the current time in milliseconds, so two saves in the same millisecond write
        // the same file.
        final String jpegName = dataTake+ ".jpg";
        try {
            File dirFile = new File(sdCardDir);  //目录转化成文件夹
            if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
                dirFile.mkdirs();
            }                   //文件夹有啦，就可以保存图片啦
            File file = new File(sdCardDir + jpegName);// 在SDcard的目录下创建图片文件
            FileOutputStream fos = new FileOutputStream(file);						 //直接把这个图片写到输出流
            // JPEG at quality 90; the success toast appears before the stream is flushed and
            // closed.
            b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            Toast.makeText(context.getApplicationContext(),"图片保存成功", Toast.LENGTH_SHORT).show();
            fos.flush();
            fos.close();
            //然后通知系统相册刷新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + sdCardDir+ jpegName)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
