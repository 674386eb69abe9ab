/*
 * Wraps one Camera for a capture screen. Calls go openCamera with a surface, then optionally
 * setPreviewSize, then initDisplay to start the preview. setTakeIdcardA arms a shot and
 * requestFocuse focuses; the focus callback then takes one JPEG, and jpegCallback posts it to the
 * handler. closeCamera releases the device and clears the field, so later calls see no camera.
 */
package net.quamebex.android.util;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * 相机：在SurfaceHolder上预览，对焦后拍一张JPEG，以what=1、Bundle中"picData"发给handler；
 * 拍摄失败时what=0
 */
public class MyCameraManager {

    private final Handler handler;
    private Camera camera;
    private int previewWidth, previewHeight;
    private boolean takeIdcardA = false;

    public MyCameraManager(Context context, Handler handler) {
        this.handler = handler;
    }

    public void openCamera(SurfaceHolder holder) throws Exception {
        // Camera.open() returns null when the device has no back-facing camera, hence the check.
        camera = Camera.open();
        if (camera == null) {
            throw new Exception("no back-facing camera");
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isSupportAutoFocus() {
        // Needs an open camera; the field is only set by openCamera.
        List<String> modes = camera.getParameters().getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * 预览尺寸，长边在前；取相机支持的最接近的尺寸
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * 设置参数并开始预览（拍照后预览会停止）
     */
    public void initDisplay() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Picks the supported size with the smallest summed width and height gap. For 1280x720
            // wanted, 1280x768 (gap 48) beats 1920x1080 (gap 640+360=1000).
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        // Without a requested size, the camera keeps its own preview size.
        if (best != null && previewWidth > 0) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        camera.setParameters(parameters);
        camera.startPreview();
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - previewWidth) + Math.abs(size.height - previewHeight);
    }

    /**
     * 下一次对焦完成后拍照
     */
    public void setTakeIdcardA() {
        takeIdcardA = true;
    }

    /**
     * 对焦；不支持自动对焦的相机立即回调
     */
    public void requestFocuse() {
        if (camera == null) {
            handler.sendEmptyMessage(0);
            return;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera c) {
                // Focus success is ignored. The flag is cleared before the shot, so one arm gives
                // one picture.
                if (takeIdcardA && camera != null) {
                    takeIdcardA = false;
                    camera.takePicture(null, null, jpegCallback);
                }
            }
        });
    }

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera c) {
            // what is 1 only for non-empty JPEG data; null or empty data is reported as 0 with the
            // same bundle.
            Message msg = handler.obtainMessage(data != null && data.length > 0 ? 1 : 0);
            Bundle bundle = new Bundle();
            bundle.putByteArray("picData", data);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };
}
