/*
 * Scans a QR code from the camera preview. The surface callback opens the camera and registers
 * this activity for every preview frame. Each frame is decoded as a grayscale image, and the first
 * successful decode returns the text wrapped in JSON and closes the screen. closeCamera runs both
 * on a decode and when the surface goes away.
 */
package net.quamebex.scan.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.quamebex.scan.R;

/**
 * 扫描二维码：逐帧解码相机预览，识别到后返回RESULT_OK，extra "result"为{"resultStr": 二维码内容}
 */
public class ZxingCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_code);
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
        preview.getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure here ends the screen with a toast, including Camera.open returning null
            // or setPreviewDisplay throwing.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    public void onPreviewFrame(byte[] data, Camera c) {
        Camera.Size size = c.getParameters().getPreviewSize();
        // Uses the full frame as the crop; decoding reads only the luminance plane at the start of
        // the preview data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            JSONObject result = new JSONObject();
            result.put("resultStr", text);
            setResult(RESULT_OK, new Intent().putExtra("result", result.toJSONString()));
            closeCamera();
            finish();
        } catch (ReaderException e) {
            // 此帧中没有二维码，继续扫描
        } finally {
            // The reader is reset after every frame so state from one attempt does not carry into
            // the next.
            reader.reset();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first, so no frame arrives on a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
