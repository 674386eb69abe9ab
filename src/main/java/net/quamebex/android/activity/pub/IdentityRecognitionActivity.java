/*
 * Captures two photos of an identity card from the camera preview, recognises each on its own
 * worker thread, and returns both sides to the calling activity. A shutter click asks
 * MyCameraManager to focus and shoot; the photo comes back through mHandler, which keeps it as
 * side 0 or side 1 and starts recognition. The worker writes idCard0 or idCard1 and posts the
 * status to mOcrHandler on the main thread, which asks for the other side, reports a failure and
 * picks which side to retake, or, once both sides exist, packs Base64 images and JSON cards into
 * the result and finishes.
 */
package net.quamebex.android.activity.pub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.vo.IDCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.quamebex.android.util.MyCameraManager;
import net.quamebex.androidscnh.R;
import net.norbenix.view.LoadDialog;

public class IdentityRecognitionActivity extends Activity implements SurfaceHolder.Callback {

    private MyCameraManager mCameraManager;
    private Button camera_shutter_a;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Recognised cards, written by the worker thread in recognition and read by mOcrHandler.
     */
    private IDCard idCard0, idCard1;
    /**
     * idcardA is the latest shot; idcard0 and idcard1 keep the shot for each side.
     */
    private byte[] idcardA = null, idcard0 = null, idcard1 = null;
    /**
     * True while the next shot is taken as side 0; mOcrHandler recomputes it after a failure.
     */
    private boolean isFirst = true;
    private LoadDialog dialog;

    /**
     * Receives the captured photo. The first shot is taken as side 0 (again while side 0 is not
     * recognised) and the next as side 1, and recognition runs once per shot.
     */
    private Handler mHandler = new Handler() {  // 拍摄完照片的回调
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {  // 拍摄成功
                Bundle mBundle = msg.getData();
                idcardA = mBundle.getByteArray("picData");
                if (isFirst) {  // 第一次点拍摄
                    idcard0 = idcardA;
                    isFirst = false;
                    // Clicks stay blocked until mOcrHandler makes the button clickable again, even
                    // though it is re-enabled below.
                    camera_shutter_a.setClickable(false);
                    recognition(0);
                } else {   // 已经扫描完第一面身份证
                    // The dialog is only created for side 1; mOcrHandler dismisses it once both
                    // sides are present or recognition fails.
                    dialog = new LoadDialog();
                    dialog.show(getFragmentManager(), "识别中…");
                    idcard1 = idcardA;
                    recognition(1);
                }
            } else {
                Toast.makeText(IdentityRecognitionActivity.this, "拍照失败",
                        Toast.LENGTH_SHORT).show();
            }
            // Reached for every message, so the button disabled in onClick is always re-enabled;
            // clickability is handled separately.
            camera_shutter_a.setEnabled(true);
            mCameraManager.initDisplay();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_camera);

        mCameraManager = new MyCameraManager(this, mHandler);
        initViews();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Request and result codes are ignored; the display is reinitialised on any return.
        mCameraManager.initDisplay();
    }

    protected void onResume() {
        // Only the latest shot is cleared; kept sides, recognised cards and isFirst survive a
        // pause.
        idcardA = null;
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        camera_shutter_a = (Button) findViewById(R.id.camera_shutter_a);
        camera_shutter_a.setOnClickListener(mLsnClick);
        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private View.OnClickListener mLsnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.camera_shutter_a) {
                // Stays disabled until mHandler receives the photo, so a second click cannot start
                // another capture first.
                camera_shutter_a.setEnabled(false);
                // 对焦操作，拍照操作
                mCameraManager.setTakeIdcardA();
                mCameraManager.requestFocuse();
            }
        }
    };

    private Handler mOcrHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Side 0 done and side 1 missing: the next shot is taken as side 1, because
                    // isFirst is already false.
                    if (idCard0!=null&&idCard1==null){
                        Toast.makeText(IdentityRecognitionActivity.this, "请拍摄另一面身份证", Toast.LENGTH_SHORT).show();
                        camera_shutter_a.setClickable(true);
                        Log.e("Tester",idCard0.toString());
                    }
                    if(idCard1!=null){
                        Log.e("Tester",idCard1.toString());
                    }
                    if (idCard0 != null && idCard1 != null) {
                        Intent i = new Intent();
                        // Only the first card's type is checked: if it is the front, the shots
                        // keep their order; otherwise they are swapped, so img0 and idcard0 carry
                        // the second shot.
                        if ("正面".equals(idCard0.getType())) {
                            i.putExtra("img0", getPhotoBase64Str(idcard0));   // 正面
                            i.putExtra("img1", getPhotoBase64Str(idcard1)); // 反面
                            i.putExtra("idcard0", new Gson().toJson(idCard0));   // 正面
                            i.putExtra("idcard1", new Gson().toJson(idCard1)); // 反面
                        } else {
                            i.putExtra("img1", getPhotoBase64Str(idcard0));
                            i.putExtra("img0", getPhotoBase64Str(idcard1));
                            i.putExtra("idcard1", new Gson().toJson(idCard0));
                            i.putExtra("idcard0", new Gson().toJson(idCard1));
                        }
                        setResult(1, i);
                        // The dialog exists here because idCard1 is only set after the side 1
                        // branch of mHandler created it.
                        dialog.dismiss();
                        finish();
                    }
                    break;
                // Any status other than 1 lands here, including -2 for an exception on the worker
                // thread.
                default:
                    Toast.makeText(IdentityRecognitionActivity.this,
                            "识别失败，请重新拍照", Toast.LENGTH_SHORT).show();
                    camera_shutter_a.setClickable(true);
                    // Retake side 0 if it is missing or unrecognised, else side 1. Example: side 0
                    // has status 1 and side 1 fails, so isFirst becomes false and the next shot is
                    // side 1 again.
                    isFirst = idCard0 == null || idCard0.getRecogStatus() != 1;  // 重拍失败的一面
                    if (dialog != null) dialog.dismiss();
                    break;
            }
        }
    };

    // 识别操作
    private void recognition(final int type) {
        new Thread(new Runnable() {
            public void run() {
                // A new engine per shot; the generated path goes to recognize and rides along as
                // the message object, which mOcrHandler does not read.
                OcrEngine example = new OcrEngine();
                try {
                    String imgHeadPathName = newHeadPath();
                    if (0 == type) {
                        idCard0 = example.recognize(IdentityRecognitionActivity.this, idcard0, null, imgHeadPathName);
                        if (idCard0.getRecogStatus() == 1) {
                            mOcrHandler.sendMessage(mOcrHandler.obtainMessage(1, imgHeadPathName));
                        } else {
                            mOcrHandler.sendEmptyMessage(idCard0.getRecogStatus());
                        }
                    } else {
                        idCard1 = example.recognize(IdentityRecognitionActivity.this, idcard1, null, imgHeadPathName);
                        if (idCard1.getRecogStatus() == 1) {
                            mOcrHandler.sendMessage(mOcrHandler.obtainMessage(1, imgHeadPathName));
                        } else {
                            mOcrHandler.sendEmptyMessage(idCard1.getRecogStatus());
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a null result from recognize, is reported as status
                    // -2.
                    mOcrHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    public String getPhotoBase64Str(byte[] original) {
        Bitmap bitmap = compressBitmap(original);
        byte[] imgBytes = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG ignores the quality value, so this first pass is lossless; only above 100 KB is the
        // image re-encoded as JPEG at quality 100, 90, 80 and so on.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,os);
        int options = 100;  // 表示不压缩
        // Integer division lets anything under 101 KB pass: 103000 bytes gives 100, which ends the
        // loop.
        while ((os.toByteArray().length / 1024) > 100) {  // 图片压缩到100kb
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
            options -= 10;
        }
        Log.e("Tester-后", ""+os.toByteArray().length / 1024);
        imgBytes = os.toByteArray();
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Base64.DEFAULT inserts line breaks into the output.
        return new String(Base64.encode(imgBytes, Base64.DEFAULT));
    }
    public Bitmap compressBitmap(byte[] original) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // This first decode reads only the dimensions, without allocating pixels.
        newOpts.inJustDecodeBounds = true;
        // 只读取图片尺寸
        BitmapFactory.decodeByteArray(original, 0, original.length, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float ww = 480f;//这里设置宽度为480f
        float hh = 800f;//这里设置高度为800f
        int be = 1;
        // The sample factor compares the longer side with a 480 by 800 frame, truncated. Example:
        // 1920x1080 is landscape and wider than 480, so be = (int)(1920/480) = 4 and it decodes
        // near 480x270. A square image keeps be = 1.
        if(w > h && w > ww ){
            be = (int)(w / ww);
        }else if(w < h && h > hh ){
            be = (int)(h / hh);
        }
        if(be <= 0){
            be = 1;

        }
        newOpts.inJustDecodeBounds = false;
        newOpts.inSampleSize = be;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB888到RGB565
        return BitmapFactory.decodeByteArray(original, 0, original.length, newOpts);
    }

    /*
     * 生成一个新的头像图片文件路径
     */
    public static String newHeadPath() {
        // Creates the idheadimg folder under external storage when absent; names use the time to
        // the millisecond, so two calls in the same millisecond return the same path.
        File file = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/idheadimg/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return Environment.getExternalStorageDirectory().getPath()
                + "/idheadimg/" + getTime("yyMMddHHmmssSSS") + ".jpg";
    }

    private static String getTime(String style) {
        // Formats with the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(style);

        Date curDate = new Date();

        return formatter.format(curDate);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // An exception while opening the camera only shows a toast; the activity stays open.
            mCameraManager.openCamera(holder);
            if (!mCameraManager.isSupportAutoFocus())
                Toast.makeText(getBaseContext(), "不支持自动对焦！", Toast.LENGTH_LONG)
                        .show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The larger dimension always goes first. Example: a portrait surface of 1080x1920 is set
        // as 1920x1080.
        if (width > height) {
            mCameraManager.setPreviewSize(width, height);
        } else {
            mCameraManager.setPreviewSize(height, width);
        }
        mCameraManager.initDisplay();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.closeCamera();
    }
}
