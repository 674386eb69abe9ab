/*
 * Drives the scanner activity under Robolectric with synthetic camera frames. After setup it fires
 * the preview surface's callbacks by hand, reads the activity's private camera field and pushes
 * frames through the shadow camera's preview callback. A blank frame must leave the activity open,
 * and a frame holding a QR code must finish it with RESULT_OK, a JSON result carrying the decoded
 * text, and a released camera.
 */
package net.quamebex.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.quamebex.scan.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZxingCodeActivityTest {

    @Test
    public void decodesQrCodeInPreviewFrameAndReturnsItsText() throws Exception {
        ZxingCodeActivity activity = Robolectric.buildActivity(ZxingCodeActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Invokes surfaceCreated on every registered callback so the activity reacts as it would
        // to a real surface; the camera field is read only after this.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // Frames are built at the camera's preview size so their byte count matches what the
        // preview callback would deliver.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame without a code keeps the scanner open.
        shadowOf(camera).invokePreviewCallback(nv21(new BitMatrix(size.width, size.height)));
        assertFalse(activity.isFinishing());

        String text = "城管巡查点 A-17";
        // The UTF-8 hint is needed because the text contains non-ASCII characters, and the code is
        // drawn across the whole preview frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        shadowOf(camera).invokePreviewCallback(nv21(code));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String result = shadowOf(activity).getResultIntent().getStringExtra("result");
        assertEquals(text, JSONObject.parseObject(result).getString("resultStr"));
        assertTrue(shadowOf(camera).isReleased());
    }

    /** The preview frame (NV21) the camera delivers: dark modules on white, no colour. */
    private static byte[] nv21(BitMatrix image) {
        int width = image.getWidth(), height = image.getHeight();
        // NV21 is a full luma plane followed by interleaved chroma at half that size, for example
        // 640×480 gives 307200 + 153600 = 460800 bytes; filling with 128 leaves the chroma
        // neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luma is stored row by row, with 16 for a dark module and 235 for a light one;
                // the chroma bytes after width*height keep their 128.
                frame[y * width + x] = (byte) (image.get(x, y) ? 16 : 235);
            }
        }
        return frame;
    }
}
