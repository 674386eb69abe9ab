package com.ym.idcard.reg;

import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the ID-card recognition library's JNI front end (a native engine bound to the
 * device; no registry serves it). It reads no printed characters: RecYuvImg takes the card's text
 * from a QR code on the card, decoded with zxing from the luminance of the YUV frame inside the
 * given rectangle, and writes it into result as NUL-terminated GBK. It holds no licence: the
 * keyed RecYuvImg refuses and LicenseStr leaves the buffer empty. It keeps no native images or
 * handles, so the other calls answer 0.
 */
public class NativeOcr {

    public NativeOcr(Handler handler) {
    }

    /** Returns the number of text bytes written to result, 0 when no text was found. */
    public int RecYuvImg(byte[] yuv, int width, int height, int[] rect, byte[] result) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
                    rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1], false);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            byte[] gbk = text.getBytes("GBK");
            int length = Math.min(gbk.length, result.length - 1);
            System.arraycopy(gbk, 0, result, 0, length);
            result[length] = 0;
            return length;
        } catch (Exception e) {
            return 0;
        }
    }

    public int RecYuvImg(byte[] yuv, int width, int height, int[] rect, byte[] result, byte[] priKey, byte[] pubKey) {
        return -1;
    }

    public void LicenseStr(byte[] license) {
    }

    public void closeOCR(long[] engine) {
    }

    public void freeImage(long engine, long[] image) {
    }

    public void SaveImage(long image, byte[] fileName) {
    }

    public void GetCardNum(byte[] result, int length) {
    }

    public long GetTrnImageThread() {
        return 0;
    }

    public int GetCardNumRectThread(int[] rect) {
        return 0;
    }

    public int GetCharInfoThread(int[] charInfo, int length) {
        return 0;
    }

    public int GetResult(byte[] result, int length) {
        return 0;
    }

    public int GetCardBinInfo(long engine, byte[] result, int length) {
        return 0;
    }

    public long GetHeadInfo(int[] cardEngData) {
        return 0;
    }

    public long DupImage(long image, int[] rect) {
        return 0;
    }

    public void ClearAll(int value) {
    }
}
