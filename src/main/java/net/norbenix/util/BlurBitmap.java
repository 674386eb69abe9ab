/*
 * Blurs a bitmap by shrinking it to 40 percent on each side and running RenderScript's intrinsic
 * blur at radius 25, the largest ScriptIntrinsicBlur accepts. The result keeps the reduced size,
 * so a 1000x600 input returns a blurred 400x240 bitmap. Every RenderScript object created is
 * destroyed before returning.
 */
package net.norbenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 使用RenderScript对图片进行模糊处理
 */
public class BlurBitmap {
    // 图片缩放比例，可以调整模糊的质量
    private static final float BITMAP_SCALE = 0.4f;

    private static final float BLUR_RADIUS = 25f;//图片模糊度
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // 计算出适应的宽和高，这里设置为原来的0.4倍
        int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
        int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);
        // 缩小后的图片作为模糊的输入
        Bitmap inputBmp = Bitmap.createScaledBitmap(bitmap, width, height,false);
        // 以输入图片创建输出图片
        Bitmap output = Bitmap.createBitmap(inputBmp);
        RenderScript rs = RenderScript.create(context);
        // 创建模糊脚本
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBmp);
        Allocation tmpOut = Allocation.createFromBitmap(rs, output);
        blur.setRadius(BLUR_RADIUS);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);
        // Copies the blurred pixels from the allocation back into output.
        tmpOut.copyTo(output);
        // 释放本次创建的RenderScript资源
        tmpIn.destroy();
        tmpOut.destroy();
        blur.destroy();
        rs.destroy();
        return output;
    }

}
