/*
 * Checks an XML file on the server for a newer app version and, when one exists, shows a
 * non-cancelable dialog offering to download and install the APK. getVersionInfo makes the HTTP
 * request on a background thread and posts a result code to versionHandler, which on its thread
 * either opens the update dialog or shows a toast. Accepting downloads the APK into the cache
 * directory with FinalHttp, drives an RxProgressBar, then launches the package installer;
 * declining finishes the calling activity. One shared instance is reused, and each getInstance
 * call replaces its context.
 */
package net.quamebex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.vondear.rxui.view.RxProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.norbenix.util.xmlparser.XmlParser;
import net.quamebex.androidscnh.R;
import net.norbenix.util.AppInfoUtil;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.xmlparser.UpdateInfo;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 版本校验更新工具类
 */
public class ForceUpdateUtil {

    /**
     * Result codes carried in msg.what from the worker thread to versionHandler.
     */
    protected static final int SHOW_UPDATA_DIALOG = 8;
    protected static final int SERVER_URL_ERROR = 9;
    protected static final int NETWORK_ERROR = 10;
    protected static final int XML_PARSE_ERROR = 11;
    protected static final int SERVER_ERROR = 12;
    /**
     * Set only when a check with flag 1 finds no newer version.
     */
    protected static final int LOAD_MAIN = 7;
    /**
     * Shared instance; it holds the Context from the latest getInstance call, so dialogs and
     * toasts use that screen.
     */
    private static ForceUpdateUtil updateUtil;
    private Context mContext;
    /**
     * Written by the background thread in getVersionInfo and read later by newDialog and the
     * button listener.
     */
    private UpdateInfo updateInfo;
    /**
     * Download URL copied from updateInfo; it stays empty until a check gets an HTTP 200 response.
     */
    private String apkUrl = "";
    // 处理版本检查结果
    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that builds this object,
            // so messages are handled there, not on the worker thread.
            switch (msg.what) {
                // 有新版本
                case SHOW_UPDATA_DIALOG:
                    newDialog();
                    break;
                case LOAD_MAIN:
                    toast("已经是最新版本", Toast.LENGTH_LONG);
                    break;
                // Every failure code shows the same network toast; the codes differ only in what
                // was logged.
                case SERVER_URL_ERROR:
                    toast("请检查网络是否可用", Toast.LENGTH_SHORT);
                    break;
                case NETWORK_ERROR:
                    toast("请检查网络是否可用", Toast.LENGTH_SHORT);
                    break;
                case XML_PARSE_ERROR:
                    toast("请检查网络是否可用", Toast.LENGTH_SHORT);
                    break;
                case SERVER_ERROR:
                    toast("请检查网络是否可用", Toast.LENGTH_SHORT);
                    break;
            }
            super.handleMessage(msg);
        }

    };
    private Dialog dialog;
    private RxProgressBar mFlikerbar;
    private HttpHandler downloadHandler;

    public ForceUpdateUtil(Context mContext) {
        this.mContext = mContext;
    }

    public static ForceUpdateUtil getInstance(Context mContext) {
        if (updateUtil == null) {
            updateUtil = new ForceUpdateUtil(mContext);
        }
        // 对话框显示在当前调用的界面上
        updateUtil.mContext = mContext;
        return updateUtil;
    }

    /**
     * 停止下载应用
     */
    public void stopUpdate() {
        // onFailure checks isStop(), so a download stopped here ends without the retry prompt.
        if (downloadHandler != null) {
            downloadHandler.stop();
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * With flag 1, an up-to-date result is toasted; with any other value that case stays silent.
     */
    public void getVersionInfo(final int flag) {
        new Thread() {
            @Override
            public void run() {
                // msg.what stays 0 unless a branch sets it, and 0 matches no case in
                // versionHandler, so nothing is shown.
                Message msg = Message.obtain();
                try {
                    // The 5000 ms limit covers only connecting; no read timeout is set.
                    URL url = new URL(HttpUtil.getPCURL() + HttpUtil.getVersionXML());
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    // Only HTTP 200 is parsed; any other status becomes SERVER_ERROR.
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        updateInfo = XmlParser.getUpdateInfo(is);
                        apkUrl = updateInfo.getApkurl();
                        // 判断是否有更新
                        String version = new AppInfoUtil()
                                .getAppversion(mContext);
                        String newversion = updateInfo.getVersionCode();
                        // Versions compare as integers: server 12 against installed 11 shows the
                        // dialog, 11 against 11 does not. A non-numeric string throws
                        // NumberFormatException, which escapes these catches after finally has
                        // sent the message.
                        if (Integer.parseInt(newversion) > Integer
                                .parseInt(version)) {
                            msg.what = SHOW_UPDATA_DIALOG;
                        } else {
                            if (flag == 1) {
                                msg.what = LOAD_MAIN;
                            }
                        }
                    } else {
                        msg.what = SERVER_ERROR;
                    }

                } catch (MalformedURLException e) {
                    msg.what = SERVER_URL_ERROR;
                    Log.e(this.getClass().getName(),
                            e.getMessage() == null ? e.toString() : e
                                    .getMessage());
                } catch (Resources.NotFoundException e) {
                    // A missing resource is reported the same way as a malformed URL.
                    msg.what = SERVER_URL_ERROR;
                    Log.e(this.getClass().getName(),
                            e.getMessage() == null ? e.toString() : e
                                    .getMessage());
                } catch (IOException e) {
                    msg.what = NETWORK_ERROR;
                    Log.e(this.getClass().getName(),
                            e.getMessage() == null ? e.toString() : e
                                    .getMessage());
                } catch (XmlPullParserException e) {
                    msg.what = XML_PARSE_ERROR;
                    Log.e(this.getClass().getName(),
                            e.getMessage() == null ? e.toString() : e
                                    .getMessage());
                } finally {
                    // The finally block sends the message on every path, including the exception
                    // paths.
                    versionHandler.sendMessage(msg);
                }
                super.run();
            }
        }.start();
    }


    protected void toast(String content, int duration) {
        Toast.makeText(mContext.getApplicationContext(), content,
                duration).show();
    }


    /**
     * 显示更新对话框
     */
    private void newDialog() {

        RelativeLayout rl_update = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        dialog = builder.create();
        // Without the Cancel button or stopUpdate, the back key and outside taps cannot close this
        // dialog.
        dialog.setCancelable(false);
        // show() runs before the window's content is replaced, because AlertDialog installs its
        // own layout during show and would otherwise overwrite the custom one.
        dialog.show();
        Window window = dialog.getWindow();
        // 将自定义布局设置为对话框内容
        dialog.getWindow().setContentView(rl_update);
        // 设置窗口背景
        window.setBackgroundDrawableResource(R.drawable.transparent_bg);

        // 引用控件
        final LinearLayout llDialog = (LinearLayout) rl_update.findViewById(R.id.ll_dialog);
        TextView tv_time = (TextView) rl_update.findViewById(R.id.tv_time);
        tv_time.setText("发布时间：" + updateInfo.getUpdateTime());
        TextView tv_title = (TextView) rl_update.findViewById(R.id.tv_title);
        tv_title.setText("发现新版本：" + updateInfo.getVersionName());
        TextView tv_size = (TextView) rl_update.findViewById(R.id.tv_size);
        tv_size.setText("大小：" + updateInfo.getApksize());
        TextView tv_update_des = (TextView) rl_update.findViewById(R.id.tv_update_des);
        tv_update_des.setText(updateInfo.getDescription());


        //取消更新	
        TextView btnNeg = (TextView) rl_update.findViewById(R.id.btn_neg);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires mContext to be an Activity; any other Context throws
                // ClassCastException here.
                dialog.dismiss();
                ((Activity) mContext).finish();
            }
        });

        TextView btnPos = (TextView) rl_update.findViewById(R.id.btn_pos);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the details panel while the dialog itself stays open for the download.
                llDialog.setVisibility(View.GONE);
                // 下载最新apk
                if (updateInfo.getApkurl() != null) {
                    downloadApk();
                }
            }
        });

        // The listeners are set before this lookup; the bar is used only once the download
        // callbacks run.
        mFlikerbar = (RxProgressBar) rl_update.findViewById(R.id.flikerbar);

    }

    private void downloadApk() {
        FinalHttp fh = new FinalHttp();
        // 将下载的文件设备为temp.apk，放在应用私有目录，其他应用无法替换
        deleteFile(new File(mContext.getCacheDir(), "temp.apk"));
        final File file = new File(mContext.getCacheDir(), "temp.apk");
        Log.e("url", apkUrl);

        fh.configTimeout(60000);
        downloadHandler = fh.download(apkUrl, file.getAbsolutePath(), true,
                new AjaxCallBack<File>() {
                    @Override
                    public void onLoading(long count, long current) {
                        Log.e("onLoading", "onLoading...");
                        // Integer division by 1024 happens before the value is widened to double,
                        // so values truncate to whole KiB: 1536 of 2048 bytes gives 1/2, shown as
                        // 50.
                        double x = current / 1024;
                        double y = count / 1024;
                        double z = x / y;
                        int progress = (int) (z * 100);
                        mFlikerbar.setProgress(progress);

                        super.onLoading(count, current);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        mFlikerbar.setStop(true);
                        // isStop() is true after stopUpdate, so only failures the user did not
                        // cause show the retry dialog.
                        if (!downloadHandler.isStop()) {
                            downLoadError();// 下载失败
                        }
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(File t) {
                        Log.e("onSuccess", "下载成功");
                        mFlikerbar.finishLoad();
                        // Hands the finished file straight to the package installer.
                        replaceAPK(t);
                    }
                });
    }

    private void downLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示信息");
        builder.setIcon(R.drawable.qq_dialog_default_icon);
        builder.setMessage("安装包下载失败,是否重新下载?");
        builder.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets the bar, then restarts the download with the same URL into the same temp
                // file.
                mFlikerbar.reset();
                downloadApk();
            }
        });
        builder.show();
    }

    private void replaceAPK(File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 版本在7.0以上是不能直接通过uri访问的
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces every flag, so the read grant is added afterwards with addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(mContext, "net.quamebex.androidscnh.fileprovider", file);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // 7.0以下安装程序直接读取私有目录中的文件
            file.setReadable(true, false);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    /**
     * Deletes recursively: a directory is emptied child by child before its own delete, since
     * File.delete fails on a non-empty directory. A path that does not exist is ignored.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            // Also runs for plain files; the second delete on a removed file only returns false.
            file.delete();
        }
    }
}
