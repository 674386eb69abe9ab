/*
 * Downloads an APK from the "url" extra of a start intent into the cache directory as temp.apk,
 * shows its progress in notification 2, then opens the system installer on the file.
 * onStartCommand calls downLoadApk, which first runs createNotification to set the manger and
 * builder fields that every download callback updates. A failed attempt calls downLoadApk again,
 * up to three times. Each callback does nothing while the public static isCancel is true.
 */
package net.norbenix.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import net.norbenix.R;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * @功能描述 更新下载apk
 */
public class UpdateService extends Service {
    /**
     * Both are replaced by createNotification at the start of each attempt, so after a retry the
     * callbacks post through a fresh builder under the same notification id.
     */
    private NotificationManager manger;
    private NotificationCompat.Builder builder;
    /**
     * Read by every download callback but not set in this class; while true, progress, failure and
     * success are all ignored.
     */
    public static boolean isCancel;
    /**
     * True from the first progress callback of an attempt; false after each start command, failure
     * or success.
     */
    public static boolean isDownloading;
    /**
     * 下载更新文件url
     */
    private String url;
    /**
     * 本次下载失败后已重试的次数
     */
    private int retried;
    /**
     * Handle of the latest FinalHttp download; each retry overwrites it.
     */
    public static HttpHandler downloadHandler;

    public UpdateService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, and an intent
        // without the url extra is treated the same way: no download starts.
        isDownloading = false;
        if (intent != null) {
            url = intent.getStringExtra("url");
            if (url != null) {
                retried = 0;
                downLoadApk();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("UpdateService", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("UpdateService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("UpdateService", "onDestroy");
        super.onDestroy();
    }

    /**
     * 下载
     */
    private void downLoadApk() {
        // A download starts only when external storage is mounted; otherwise only a toast is shown
        // and no notification is created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            createNotification();
            // A temp.apk left by an earlier attempt, including the one that triggered a retry, is
            // deleted before the new download writes to the same path.
            FinalHttp http = new FinalHttp();
            // 放在应用私有目录，其他应用无法替换
            deleteFile(new File(getCacheDir(), "temp.apk"));
            File file = new File(getCacheDir(), "temp.apk");
            Log.e("url", url);
            http.configTimeout(60000);
            downloadHandler = http.download(url, file.getAbsolutePath(), true,// true:断点续传
                    new AjaxCallBack<File>() {

                        @Override
                        public void onLoading(long count, long current) {
                            Log.e("onLoading", "onLoading...");
                            if (isCancel) {
                                return;
                            } else {
                                isDownloading = true;
                            }
                            // Progress is computed in whole kilobytes: count 2048000 and current
                            // 512000 give 2000k and 500k, and 500 / 2000 * 100 = 25. When count is
                            // under 1024 bytes, countK is 0, so the double division yields NaN or
                            // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                            long currentK = current / 1024;
                            long countK = count / 1024;
                            int progress = (int) ((double) currentK / countK * 100);
                            builder.setProgress(100, progress, false);
                            // The notification is posted before the new title and text are set, so
                            // the posted title and text come from the previous callback.
                            manger.notify(2, builder.build());
                            builder.setContentTitle("下载(" + currentK + "k/" + countK + "k)");
                            builder.setContentText("下载" + progress + "%");
                            super.onLoading(count, current);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            if (isCancel) {
                                return;
                            } else {
                                isDownloading = false;
                                // 最多重试3次，之后停在失败提示上
                                boolean retry = retried++ < 3;
                                if (retry) {
                                    // downLoadApk replaces builder, so the failure title and text
                                    // set next appear on the new attempt's notification until its
                                    // first progress update.
                                    downLoadApk();
                                }
                                Log.e("===========", t.getMessage() + "错误信息" + strMsg + "错误码" + errorNo);
                                builder.setContentTitle("下载更新失败");
                                builder.setContentText(retry ? "正在重试..." : "请稍后重试");
                                builder.setProgress(0, 0, true);
                                manger.notify(2, builder.build());
                            }
                            super.onFailure(t, errorNo, strMsg);
                        }

                        @Override
                        public void onSuccess(File t) {
                            Log.e("onSuccess", "下载成功");
                            if (isCancel) {
                                return;
                            } else {
                                isDownloading = false;
                                builder.setContentTitle("开始安装");
                                builder.setContentText("安装中...");
                                builder.setProgress(0, 0, true);
                                manger.notify(2, builder.build());
                                replaceAPK(t);
                            }
                        }


                        // Opens the installer for the downloaded file, then cancels notification 2
                        // even when isCancel is set.
                        private void replaceAPK(File file) {
                            if (isCancel) {
                                return;
                            } else {
                                Intent appIntent = new Intent();
                                appIntent.setAction(Intent.ACTION_VIEW);
                                appIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // 7.0以上须经FileProvider授权访问，以下安装程序直接读取私有目录中的文件
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    file.setReadable(true, false);
                                }
                                appIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // From Android 7.0 a FileProvider content URI is used;
                                // getUriForFile throws IllegalArgumentException when no provider
                                // under packageName + ".fileprovider" covers the cache directory.
                                appIntent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                                ? FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", file)
                                                : Uri.fromFile(file),
                                        "application/vnd.android.package-archive");
                                startActivity(appIntent);
                            }
                            clearNotification();
                        }
                    }

            );
        } else

        {
            Toast.makeText(this, "没有SD卡更新失败", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * 提示下载的Notification
     */
    private void createNotification() {
        // If the user dismisses the notification, its delete intent broadcasts action
        // notification_cancelled with type 1 to NotificationBroadcastReceiver.
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("type", 1);
        // Android 12 and later require a mutability flag on a PendingIntent; FLAG_ONE_SHOT lets it
        // fire once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        manger = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_update);
        builder.setTicker("软件更新");
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_update));
        // Neither auto-cancel nor ongoing, so the user can swipe it away, which fires the delete
        // intent.
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle("下载");
        builder.setContentText("下载0%");
        builder.setProgress(100, 0, false);
        builder.setDeleteIntent(pendingIntent);
    }

    /**
     * 启动安装后清除Notification
     */
    private void clearNotification() {
        NotificationManager clear = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        clear.cancel(2);
    }


    /**
     * Deletes a file, or a directory depth-first with all its contents; a path that does not exist
     * is left alone.
     */
    public void deleteFile(File file) {

        if (file.exists()) { // 判断文件是否存在

            if (file.isFile()) { // 判断是否是文件

                file.delete(); // 删除文件

            } else if (file.isDirectory()) { // 否则如果它是一个目录

                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];

                for (int i = 0; i < files.length; i++) {

                    // 遍历目录下所有的文件
                    this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代

                }

            }
            // For a directory this runs after its children are gone, because File.delete fails on
            // a non-empty directory.
            file.delete(); // 删除文件夹

        }

    }


}
