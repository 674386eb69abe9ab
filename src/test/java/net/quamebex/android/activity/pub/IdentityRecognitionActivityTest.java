/*
 * Runs IdentityRecognitionActivity with a shadowed camera that focuses at once and returns queued
 * JPEG bytes for each picture. Setup clears the queue, opens the screen, and reports the preview
 * surface as created and then sized 1280 by 720 before any shot. Each shot queues one card image
 * and clicks the shutter. The tests wait for the toasts that ask for a retake or for the other
 * side, then read both cards, their images and the saved head photo from the result.
 */
package net.quamebex.android.activity.pub;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.fenvatia.android.engine.OcrEngine;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.quamebex.androidscnh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = IdentityRecognitionActivityTest.FedCamera.class)
public class IdentityRecognitionActivityTest {

    /** The camera: focuses at once and takes the next picture the test holds in front of it. */
    @Implements(Camera.class)
    public static class FedCamera extends ShadowCamera {
        /**
         * The queue is static, so the shadow instance made by Robolectric and the test share it.
         */
        static final Deque<byte[]> pictures = new ArrayDeque<>();

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // The callback is answered synchronously with success and a null camera.
            callback.onAutoFocus(true, null);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // poll gives null when nothing is queued, so every shot must queue exactly one picture
            // first.
            jpeg.onPictureTaken(pictures.poll(), null);
        }
    }

    // The stand-in engine reads a card's printed text from a QR code on it.
    private static final String FRONT = "姓名 张三\n性别 男  民族 汉\n出生 1990年1月1日\n"
            + "住址 北京市东城区\n景山前街4号\n公民身份号码 110101199001011234";
    /**
     * Back text holds the issuing authority and the validity period, which the result returns as
     * period.
     */
    private static final String BACK = "中华人民共和国居民身份证\n签发机关 北京市公安局东城分局\n"
            + "有效期限 2010.01.01-2030.01.01";
    /**
     * Toast text shown when a picture cannot be read. The tests wait for it after each blank card.
     */
    private static final String FAILED = "识别失败，请重新拍照";

    private IdentityRecognitionActivity activity;

    @Before
    public void openScreen() {
        // Pictures left over from an earlier test would otherwise be served first.
        FedCamera.pictures.clear();
        activity = Robolectric.buildActivity(IdentityRecognitionActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder only records callbacks, so they are called here as a real surface would
        // call them.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 1280, 720);
    }

    @Test
    public void takesFrontThenBackAndRetakesAFailedFront() throws Exception {
        // A blank card cannot be read, so the first shot fails and the front is asked for again.
        shoot(card(null));
        await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        shoot(card(FRONT));
        await(() -> "请拍摄另一面身份证".equals(ShadowToast.getTextOfLatestToast()));
        shoot(card(BACK));
        // Once both sides are read, the activity finishes by itself.
        await(activity::isFinishing);

        // Result code 1 comes with idcard0 and idcard1 as JSON text and img0 and img1 as Base64
        // JPEG.
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        JSONObject front = JSONObject.parseObject(data.getStringExtra("idcard0"));
        assertEquals("正面", front.getString("type"));
        assertEquals("张三", front.getString("name"));
        assertEquals("汉", front.getString("nation"));
        // The card's two address lines are joined with no separator.
        assertEquals("北京市东城区景山前街4号", front.getString("address"));
        assertEquals("110101199001011234", front.getString("cardNo"));
        JSONObject back = JSONObject.parseObject(data.getStringExtra("idcard1"));
        assertEquals("反面", back.getString("type"));
        assertEquals("2010.01.01-2030.01.01", back.getString("period"));
        for (String image : new String[]{data.getStringExtra("img0"), data.getStringExtra("img1")}) {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            // Each image must decode to a bitmap, which proves the Base64 holds a real picture.
            assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        // The front's head photo is saved where the screen asked.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "idheadimg").list().length);
    }

    @Test
    public void backShotFirstStillReturnsFrontAsSideZeroAfterAFailedRetake() throws Exception {
        // Here the back comes first, and the screen still asks for the other side.
        shoot(card(BACK));
        await(() -> "请拍摄另一面身份证".equals(ShadowToast.getTextOfLatestToast()));
        shoot(card(null));
        await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        // The "识别中…" dialog does not stay over the shutter.
        assertNull(activity.getFragmentManager().findFragmentByTag("识别中…"));
        shoot(card(FRONT));
        await(activity::isFinishing);

        Intent data = shadowOf(activity).getResultIntent();
        // Although the back was read first, side 0 in the result is the front and side 1 the back.
        assertEquals("正面", JSONObject.parseObject(data.getStringExtra("idcard0")).getString("type"));
        assertEquals("反面", JSONObject.parseObject(data.getStringExtra("idcard1")).getString("type"));
        // The pictures travel with their cards: img0 reads as the front.
        byte[] front = Base64.decode(data.getStringExtra("img0"), Base64.DEFAULT);
        // Running the engine again on img0 checks that the picture kept for side 0 is the front's,
        // not the first one taken.
        assertEquals("正面", new OcrEngine().recognize(activity, front, null, null).getType());
    }

    private void shoot(byte[] picture) {
        FedCamera.pictures.add(picture);
        activity.findViewById(R.id.camera_shutter_a).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** A photo of a card, text printed as a QR code; no text gives a blank (unreadable) card. */
    private static byte[] card(String text) throws Exception {
        // A white 640 by 400 card. The code is drawn 380 square at offset 10,10, and the rest
        // stays blank.
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 380, 380,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int[] pixels = new int[380 * 380];
            for (int i = 0; i < pixels.length; i++) {
                // Index i maps to column i % 380 and row i / 380, the row-major order setPixels
                // reads with stride 380.
                pixels[i] = code.get(i % 380, i / 380) ? Color.BLACK : Color.WHITE;
            }
            bitmap.setPixels(pixels, 0, 380, 10, 10, 380, 380);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 90, since the shadow passes these bytes to the jpeg callback.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
