package com.fenvatia.android.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.fenvatia.android.vo.IDCard;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 身份证识别：照片转为YUV交给识别引擎(com.fenvatia.cc.idcard.engine.OcrEngine)，再按证件上印的
 * 标题从识别出的文字中取出各项
 */
public class OcrEngine {

    // 证件上的标题，按印刷顺序；每项的值到下一个标题为止
    private static final String[] LABELS = {"姓名", "性别", "民族", "出生", "住址", "公民身份号码", "签发机关", "有效期限"};

    /**
     * @param jpeg     拍摄的照片
     * @param rect     证件在照片中的区域，null为整张照片
     * @param headPath 正面的头像保存到此路径
     */
    public IDCard recognize(Context context, byte[] jpeg, Rect rect, String headPath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return new IDCard();
        }
        if (rect == null) {
            rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        byte[] result = new byte[2048];
        int length = new com.fenvatia.cc.idcard.engine.OcrEngine(null)
                .RecYuvImg(toNv21(bitmap), bitmap.getWidth(), bitmap.getHeight(), rect, result);
        IDCard card = parse(length > 0 ? new String(result, 0, length, "GBK") : "");
        if ("正面".equals(card.getType()) && headPath != null) {
            saveHead(bitmap, rect, headPath);
        }
        bitmap.recycle();
        return card;
    }

    static IDCard parse(String text) {
        String flat = text.replaceAll("\\s", "");
        String[] values = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            int start = flat.indexOf(LABELS[i]);
            if (start < 0) {
                continue;
            }
            start += LABELS[i].length();
            int end = flat.length();
            for (String label : LABELS) {
                int at = flat.indexOf(label, start);
                if (at >= 0 && at < end) {
                    end = at;
                }
            }
            values[i] = flat.substring(start, end);
        }
        IDCard card = new IDCard();
        card.setName(values[0]);
        card.setSex(values[1]);
        card.setNation(values[2]);
        card.setBirthday(values[3]);
        card.setAddress(values[4]);
        card.setCardNo(values[5]);
        card.setAuthority(values[6]);
        card.setPeriod(values[7]);
        if (values[5] != null && !values[5].isEmpty()) {
            card.setType("正面");
        } else if (values[7] != null && !values[7].isEmpty()) {
            card.setType("反面");
        }
        card.setRecogStatus(card.getType() == null ? 0 : 1);
        return card;
    }

    // 头像在证件正面的右侧三分之一
    private static void saveHead(Bitmap bitmap, Rect card, String headPath) throws IOException {
        Bitmap head = Bitmap.createBitmap(bitmap, card.left + card.width() * 2 / 3, card.top,
                card.width() / 3, card.height() * 3 / 4);
        FileOutputStream out = new FileOutputStream(headPath);
        try {
            head.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        head.recycle();
    }

    // ARGB像素转为NV21：整幅Y，其后每2x2像素一对V、U
    private static byte[] toNv21(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
