/*
 * Checks a server-hosted version XML on a background thread and compares its version code with the
 * installed app's. The result goes back to the thread that built this object, through the handler,
 * as one of the integer message codes. The handler shows a toast for the up-to-date and error
 * cases, or builds a dialog from the parsed UpdateInfo whose confirm button starts UpdateService
 * with the APK URL. The updateInfo field is written by the worker thread and read later on the
 * handler's thread. The isForced flag only changes what the decline button does.
 */
package net.norbenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.norbenix.R;
import net.norbenix.service.UpdateService;
import net.norbenix.util.xmlparser.UpdateInfo;
import net.norbenix.util.xmlparser.XmlParser;

import org.xmlpull.v1.XmlPullParserException;

public class UpdateUtil {
    private Context mContext;

    /**
     * These codes are the Message.what values the worker thread sends and the handler switches on.
     */
    protected static final int SERVER_URL_ERROR = 9;
    protected static final int NETWORK_ERROR = 10;
    protected static final int XML_PARSE_ERROR = 11;
    protected static final int SERVER_ERROR = 12;
    protected static final int MUST_UPDATE = 13;
    protected static final int SHOW_UPDATA_DIALOG = 8;
    protected static final int LOAD_MAIN = 7;

    private UpdateInfo updateInfo;
    /**
     * When true, declining the dialog finishes the hosting component, so mContext must then be an
     * Activity for the cast to succeed; the one-argument constructor leaves it false.
     */
    private boolean isForced;

    public UpdateUtil(Context context) {
        this.mContext = context;
    }

    public UpdateUtil(Context context, boolean isForced) {
        this.mContext = context;
        this.isForced = isForced;
    }

    /**
     * 获取更新文件
     */
    public void getVersionInfo(final int type) {
        // Network and parsing run off the calling thread, and all UI work is left to the handler.
        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                try {
                    URL url = new URL(HttpUtil.getPCURL() + HttpUtil.getVersionXML());
                    HttpURLConnection connect = (HttpURLConnection) url
                            .openConnection();
                    connect.setRequestMethod("GET");
                    // Only a 5000 ms connect timeout is set here; no read timeout is set.
                    connect.setConnectTimeout(5000);

                    // Any status other than 200 becomes SERVER_ERROR without reading the body.
                    if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //获取服务器地址请求后正确的输入流
                        InputStream is = connect.getInputStream();
                        //解析XML文件
                        updateInfo = XmlParser.getUpdateInfo(is);

                        String appversion = new AppInfoUtil().getAppversion(mContext);
                        // Both versions are compared as integers; for example, server "12" against
                        // installed "11" gives 12 > 11, which selects the update dialog.
                        if ((Integer.parseInt(updateInfo.getVersionCode()) > Integer
                                .parseInt(appversion))) {
                            msg.what = SHOW_UPDATA_DIALOG;
                        } else if (type == 1) {
                            msg.what = LOAD_MAIN;
                        }
                    } else {
                        msg.what = SERVER_ERROR;
                    }

                } catch (MalformedURLException e) {
                    msg.what = SERVER_URL_ERROR;
                    Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
                } catch (Resources.NotFoundException e) {
                    msg.what = SERVER_URL_ERROR;
                    Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
                } catch (IOException e) {
                    msg.what = NETWORK_ERROR;
                    Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
                } catch (XmlPullParserException e) {
                    msg.what = XML_PARSE_ERROR;
                    Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
                } finally {
                    // Sending in finally means every outcome, including what 0, reaches the
                    // handler exactly once.
                    handler.sendMessage(msg);
                }
                super.run();
            }
        }.start();
    }

    /**
     * 提示更新
     */
    private void newDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_update_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        // A non-cancelable dialog forces the user to choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is installed after show(), because AlertDialog sets up its own content
        // when first shown and would replace it.
        dialog.getWindow().setContentView(layout);

        ((TextView) layout.findViewById(R.id.tv_time)).setText("发布时间：" + updateInfo.getUpdateTime());
        ((TextView) layout.findViewById(R.id.tv_title)).setText("发现新版本：" + updateInfo.getVersionName());
        ((TextView) layout.findViewById(R.id.tv_size)).setText("大小：" + updateInfo.getApksize());
        ((TextView) layout.findViewById(R.id.tv_update_des)).setText(updateInfo.getDescription());
        ((Button) layout.findViewById(R.id.btn_neg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // In forced mode, refusing the update closes the calling Activity.
                if (isForced) {
                    ((Activity) mContext).finish();
                }
            }
        });
        ((Button) layout.findViewById(R.id.btn_pos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no APK URL the click does nothing and the dialog stays open.
                if (updateInfo.getApkurl() != null) {
                    // Resets the service's static cancel flag so that a previously cancelled
                    // download does not stop the new one.
                    UpdateService.isCancel = false;
                    Intent intent = new Intent(mContext, UpdateService.class);
                    intent.putExtra("url", updateInfo.getApkurl());
                    mContext.startService(intent);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 系统消息处理
     */
    private Handler handler = new Handler() {
        // A Handler built without a Looper binds to the constructing thread's looper, so
        // UpdateUtil must be created on the main thread for the toasts and the dialog to work.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_MAIN:
                    toast("已经是最新版本", Toast.LENGTH_LONG);
                    break;
                case SHOW_UPDATA_DIALOG:
                    newDialog();
                    break;
                // All four failure codes show the same network toast.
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
                // Starts the download immediately without a dialog, reading updateInfo, so it
                // needs a prior successful parse.
                case MUST_UPDATE:
                    UpdateService.isCancel = false;
                    Intent intent = new Intent(mContext, UpdateService.class);
                    intent.putExtra("url", updateInfo.getApkurl());
                    mContext.startService(intent);
                    toast("当前版本过低，需要更新到最新版本才能正常使用", Toast.LENGTH_LONG);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows a toast on mContext with the given Toast duration constant.
     */
    private void toast(String msg, int duration) {
        Toast.makeText(mContext, msg, duration).show();
    }
}
