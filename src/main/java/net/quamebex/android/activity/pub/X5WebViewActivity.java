/*
 * Hosts the main bridge-enabled X5 WebView, loads the web app into it and answers native requests
 * sent from its pages. A page calls the "fire" bridge handler with a type and an option; the reply
 * callback is stored in the static functions map under that type and selectOption dispatches the
 * work. Replies arrive in one of three ways: synchronously, through onActivityResult and the
 * main-thread handler, or from an AsyncTask's onPostExecute. Whichever path is used, the stored
 * callback is looked up, invoked once and removed. The class also keeps login and sign-in state in
 * "PASSNAME" preferences, runs the track-recording service, and tracks attachment lists per page
 * id.
 */
package net.quamebex.android.activity.pub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.immersive.ImmersiveManage;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.xdandroid.hellodaemon.DaemonEnv;
import com.xdandroid.hellodaemon.IntentWrapper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.app.AppConfig;
import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.base.BaseApplication;
import net.quamebex.android.bean.Image;
import net.quamebex.android.gps.BdLocationActivity;
import net.quamebex.android.gps.TraceingService;
import net.quamebex.android.gps.TrackReceiver;
import net.quamebex.android.gps.bean.GpsPoint;
import net.quamebex.android.util.DialogUtils;
import net.quamebex.android.util.ForceUpdateUtil;
import net.quamebex.android.util.SystemUtils;
import net.quamebex.androidscnh.activity.HomeActivity;
import net.quamebex.androidscnh.activity.SigninActivity;
import net.quamebex.androidscnh.service.AndroidService;
import net.quamebex.phone.CallOutgoingActivity;
import net.quamebex.phone.LinphoneManager;
import net.quamebex.phone.LinphoneService;
import net.quamebex.scan.R;
import net.quamebex.scan.activity.ZxingCodeActivity;
import net.quamebex.webview.myclass.BridgeWebView;
import net.quamebex.webview.myclass.BridgeWebViewClient;
import net.quamebex.webview.myclass.JsonUtils;
import net.quamebex.webview.myinterface.BridgeHandler;
import net.quamebex.webview.myinterface.CallBackFunction;
import net.quamebex.webview.myinterface.LoadFinishListener;
import net.norbenix.util.AppInfoUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.DownloadTask;
import net.norbenix.util.HttpInfo;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.NetWorkUtils;
import net.norbenix.util.PhoneUtil;
import net.norbenix.util.RequestCodeUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;
import net.norbenix.util.TextUtil;

import org.json.JSONException;

/**
 * ecssp业务页
 */
public class X5WebViewActivity extends BaseActivity {
    /**
     * Loading overlay, shown by initWebView and hidden by the page's load-finish listener.
     */
    private ImageView ivLoad;
    /**
     * Pending page callbacks keyed by request type. Only one callback per type is held: a second
     * request of the same type replaces the first one before it is answered. Each responder
     * removes its entry after calling it. The map is static, so it is shared by every instance of
     * this activity.
     */
    public static HashMap<String, CallBackFunction> functions = new HashMap<>();
    // 类型
    private int flag;
    //本页URL
    private String url = "";
    // 页面URL参数名
    public static final String WEBVIEW_URL = "webview_url";
    //页面title参数名
    public static final String WEBVIEW_TITLE = "webview_title";
    /**
     * Error image used before the first page load succeeds. initNetWork makes it clickable to
     * retry the load.
     */
    private ImageView ivNetError;
    /**
     * Error image used after the page has loaded. setNetView swaps it with the WebView when
     * connectivity drops.
     */
    private ImageView ivNetErrorA;
    /**
     * Set by the page's "initOver" request. Until then the back key finishes the activity instead
     * of being passed to the page.
     */
    private boolean isJsInitOver = false;
    /**
     * Set once the first load finishes. From then on, connectivity changes only toggle views and
     * no longer reload the page.
     */
    private boolean isHtmlInitOver = false;
    /**
     * Bridge WebView whose "fire" handler feeds selectOption and whose "functionInJs" handler
     * receives native-to-page calls.
     */
    private BridgeWebView webView;
    //当前激活的activity
    private Activity instance;
    //网络请求处理
    private AndroidService mService;
    /**
     * Second AndroidService on the same activity. It serves the offline, login and file-type
     * requests, while mService serves sign-out.
     */
    private AndroidService service;
    //定位
    private static final int SELECT_LOCATION = 103;
    //扫描二维码
    private static final int SELECT_SCAN = 105;
    /**
     * Used only as a handler message code to return the attachment JSON to the "selectPicture"
     * callback; it is never passed as a request code.
     */
    private static final int SELECT_IMAGE = 101;
    //回调
    private final static int IDENTITY_CODE = 1;
    // 安卓5.0以下，文件上传回调
    private ValueCallback<Uri> mUploadMessage;
    // 安卓5.0以上，文件上传回调
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request code for the system file chooser opened from the WebView's file inputs.
     */
    private final static int FILECHOOSER_RESULTCODE = 9;
    /**
     * Handler message code only: getVersion posts it so the version reply runs through
     * handleMessage.
     */
    private final static int GET_VERSION = 111;
    /**
     * Handler message code only, posted by getImei.
     */
    private final static int GET_IMEI = 114;
    /**
     * Runs on the thread that built the activity, so every page callback below is invoked on the
     * main thread. Each message first hides any progress dialog, then passes msg.obj, a JSON
     * string, to the callback stored for the matching type. For example, GET_VERSION goes to
     * "getVersion". A message with no waiting callback is dropped.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtils.hideProgress();
            switch (msg.what) {
                case GET_VERSION:
                    CallBackFunction cb = functions.get("getVersion");
                    if (cb != null) {
                        cb.onCallBack((String) msg.obj);
                        functions.remove("getVersion");
                    }
                    break;

                case GET_IMEI:
                    CallBackFunction imeiCb = functions.get("getImei");
                    if (imeiCb != null) {
                        imeiCb.onCallBack((String) msg.obj);
                        functions.remove("getImei");
                    }
                    break;

                // Location picked in BdLocationActivity answers the "locate" request, serialized
                // from GpsPoint by onActivityResult.
                case SELECT_LOCATION:
                    CallBackFunction locateCb = functions.get("locate");
                    if (locateCb != null) {
                        locateCb.onCallBack((String) msg.obj);
                        functions.remove("locate");
                    }
                    break;

                // Reached only for scan results that do not start with "http"; those results open
                // a separate page instead.
                case SELECT_SCAN:
                    CallBackFunction scanCb = functions.get("scanQR");
                    if (scanCb != null) {
                        scanCb.onCallBack((String) msg.obj);
                        functions.remove("scanQR");
                    }
                    break;

                // Attachment list built by sendFileJson as a JSON array of name/id objects.
                case SELECT_IMAGE:
                    CallBackFunction pictureCb = functions.get("selectPicture");
                    if (pictureCb != null) {
                        pictureCb.onCallBack((String) msg.obj);
                        functions.remove("selectPicture");
                    }
                    break;
                default:
                    break;

            }

        }
    };
    //退出程序计时
    private long time = 0;
    /**
     * Set when the trace service connects after startTrace binds it. It stays null until that
     * happens, so stopTrace checks it.
     */
    TraceingService.ServiceBinder binder;
    /**
     * Current binding to TraceingService. startTrace replaces it and onDestroy unbinds it.
     */
    private ServiceConnection traceConnection;
    //判断程序是否在前台
    public static boolean isForeground = false;
    //注册广播
    private boolean isRegistered = false;

    /**
     * Order matters here. powerManager must exist before applyDoze or registPowerReceiver use it,
     * and setContentView must run before initView looks up views. initView must also run before
     * registerReceiver, because the connectivity receiver calls initNetWork/setNetView, which
     * touch ivNetError and webView. initNetWork is reached only through that receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Taken from the application context and kept for the activity's lifetime, for the Doze
        // check and the track wake lock.
        powerManager = (PowerManager) BaseApplication.instence.getSystemService(Context.POWER_SERVICE);
        //网络请求处理工具类
        mService = new AndroidService(this);
        // Tints the status bar with the primary color, with white navigation colors and light-icon
        // mode disabled.
        ImmersiveManage.immersiveAboveAPI23(instance, this.getResources().getColor(R.color.colorPrimary), this.getResources().getColor(net.norbenix.R.color.white), false);
        setContentView(net.quamebex.androidscnh.R.layout.activity_x5webview);
        service = new AndroidService(instance);
        isGPSAvailable();
        initData();
        initView();
        initLocate();
        //广播注册 监听网络变化
        registerReceiver();
        // Runs after the WebView exists, so a web-storage wipe after an upgrade happens before any
        // page data is read.
        updateLogout();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        //检查版本更新
        ForceUpdateUtil.getInstance(this).getVersionInfo(0);
        // Each resume re-checks for updates in mode 0, while a page "checkVersion" request uses
        // mode 1. The video service is restarted only while the stored "logined" flag is "1",
        // which setShare writes and offline resets to "0".
        if ("1".equals(ShareUtil.getString(instance, "PASSNAME", "logined", ""))) {// 已经登录
            startVideoService();
        }
        //恢复后台轨迹服务
        resumeTrace();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Update polling stops whenever the activity leaves the screen; onResume starts it again.
        ForceUpdateUtil.getInstance(this).stopUpdate();
    }

    /**
     * Partial wake lock created lazily in registPowerReceiver and handed to TrackReceiver. It is
     * reused across start/stop cycles.
     */
    private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;
    /**
     * Screen on/off receiver, created once and registered on the application context.
     */
    private TrackReceiver trackReceiver = null;

    /**
     * Tears down what onCreate and startTrace set up: location, both broadcast receivers, update
     * polling and the trace service binding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止定位
        stopLocate();
        //网络广播销毁
        unRegisterReceiver();
        ForceUpdateUtil.getInstance(this).stopUpdate();
        // The binding is released only here or when startTrace rebinds; stopTrace stops the
        // service but leaves the connection.
        if (traceConnection != null) unbindService(traceConnection);
        DialogUtils.hideProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        Log.e("Amy-onPause", "onPause");
    }


    /**
     * Answers a pending "getMyLocation" request with the whole BDLocation serialized by fastjson.
     * The callback is removed afterwards, so later location updates are ignored until the page
     * asks again.
     */
    @Override
    protected void receiveLocation(BDLocation location) {
        super.receiveLocation(location);
        CallBackFunction cb = functions.get("getMyLocation");
        if (cb != null) {
            cb.onCallBack(JSON.toJSONString(location));
            functions.remove("getMyLocation");
        }
    }

    /**
     * Wipes all WebView storage when the app version has increased since the last launch, then
     * records the current version. For example, a stored 12 and a current 13 trigger a wipe, and
     * so does a first launch, because the default is 0. A relaunch at 13 does not.
     */
    private void updateLogout() {
        //版本更新后 清除网页存储数据
        int oldVersion = ShareUtil.getInt(this, "PASSNAME", "oldVersion", 0);
        // The app version string must be a plain integer; a value such as "1.2" makes parseInt
        // throw during onCreate.
        int nowVersion = Integer.parseInt(new AppInfoUtil().getAppversion(this));
        if (nowVersion > oldVersion) {
            WebStorage.getInstance().deleteAllData();
        }
        SharedPreferences sp = getSharedPreferences("PASSNAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("oldVersion", nowVersion);
        editor.commit();
    }


    /**
     * 初始化传参数据
     */
    private void initData() {
        //获得进入activity的参数
        flag = getIntent().getIntExtra("flag", 0);
        // Default address comes from HttpUtil. The "flag" extra defaults to 0, and only 1 makes
        // goWebPage jump to a specific page.
        url = HttpUtil.getWebappUrl();
        String urla = getIntent().getStringExtra(WEBVIEW_URL);
        // A non-empty WEBVIEW_URL extra overrides the default address; null or "" keeps it.
        url = !TextUtils.isEmpty(urla) ? urla : url;

    }


    /**
     * 初始化组件
     */
    private void initView() {


        ivNetError = (ImageView) findViewById(net.quamebex.androidscnh.R.id.iv_net_error);
        ivNetErrorA = (ImageView) findViewById(net.quamebex.androidscnh.R.id.iv_net_error_a);
        ivLoad = (ImageView) findViewById(net.quamebex.androidscnh.R.id.iv_load);
        webView = (BridgeWebView) findViewById(net.quamebex.androidscnh.R.id.webView);
        // MyClient wraps the bridge client so attachment links can be sent to an external browser.
        webView.setWebViewClient(new MyClient(webView));
        // Exposes JavaSrcipInterface to page scripts as window.Android, alongside the "fire"
        // bridge.
        webView.addJavascriptInterface(new JavaSrcipInterface(), "Android");
        // The X5 extension can be absent, so the scrollbar setting is applied only when it is
        // returned.
        IX5WebViewExtension ix5 = webView.getX5WebViewExtension();
        if (ix5 != null) {
            ix5.setScrollBarFadingEnabled(false);
        }

        //下载控制
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            //支持5.0以上webview上传文件
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // The callback is kept until onActivityResultAboveL delivers the chosen files and
                // clears it.
                mUploadCallbackAboveL = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);//选择内容
                intent.addCategory(Intent.CATEGORY_OPENABLE);//设置类别为可打开的普通文件
                intent.setType(fileChooserParams.getAcceptTypes()[0]);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
                // Returning true tells the WebView this activity will answer the callback itself.
                return true;
            }

            // 5.0以下webview上传文件
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                // Pre-5.0 path: a single-file callback, answered directly in onActivityResult.
                mUploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT); //选择内容
                intent.addCategory(Intent.CATEGORY_OPENABLE);//设置类别为可打开的普通文件
                intent.setType(acceptType);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }


        });
    }

    /**
     * 初始化网络
     */
    private void initNetWork() {
        // If connected, hides the error image, removes its click handler and loads the page.
        // Otherwise it shows the error image and lets a tap call this method again, so the page
        // can retry without a connectivity broadcast.
        if (NetWorkUtils.isNetworkConnected(this)) {
            ivNetError.setVisibility(View.GONE);
            ivNetError.setOnClickListener(null);
            initWebView();
        } else {
            ivNetError.setVisibility(View.VISIBLE);
            ivNetError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initNetWork();
                }
            });
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化webView
     */
    private void initWebView() {
        // Shows the overlay and loads url. The finish listener is cleared after its first run, so
        // later navigations do not hide the overlay or set the flag again.
        ivLoad.setVisibility(View.VISIBLE);
        webView.loadUrl(url, new LoadFinishListener() {
            @Override
            public void onFinish() {
                ivLoad.setVisibility(View.GONE);
                webView.listener = null;
                isHtmlInitOver = true;
            }
        });

        // Every page request arrives here as JSON such as {"type":"getVersion","option":{...}}.
        webView.registerHandler("fire", new BridgeHandler() {
            @Override
            public void handler(String json, CallBackFunction function) {
                String type = JsonUtils.toString(json, "type");
                String option = JsonUtils.toString(json, "option");
                // The callback is stored before dispatch, so handlers that answer synchronously,
                // such as initSign, can already find it.
                functions.put(type, function);
                selectOption(type, option);
            }
        });
    }

    /**
     * 定位功能
     */
    private void locate(String option) {
        // Opens the map picker; the pick comes back in onActivityResult under SELECT_LOCATION.
        Intent intent = new Intent(this, BdLocationActivity.class);
        String gisx = JsonUtils.toString(option, "gisx");
        String gisy = JsonUtils.toString(option, "gisy");
        // Existing coordinates are passed on only when both gisx and gisy are present, so the
        // picker can start there. A non-numeric value makes parseDouble throw.
        if (!StringUtil.isEmpty(gisx) && !StringUtil.isEmpty(gisy)) {
            intent.putExtra("gisx", Double.parseDouble(TextUtil.ifnull(gisx, "0")));
            intent.putExtra("gisy", Double.parseDouble(TextUtil.ifnull(gisy, "0")));
        }
        startActivityForResult(intent, SELECT_LOCATION);
    }

    /**
     * 二维码
     */
    private void scanQR(String option) {
        // The scan result returns in onActivityResult under SELECT_SCAN.
        startActivityForResult(new Intent(this, ZxingCodeActivity.class), SELECT_SCAN);
    }

    private void goCityMgr() {
        openActivity(HomeActivity.class);
    }

    /**
     * Logs out locally. It removes the push alias with the sequence that loginData set, marks the
     * user as logged out, ends any video session, and then tells the server in the background.
     */
    private void offline() {
        //极光推送取消别名
        JPushInterface.deleteAlias(getApplicationContext(), AppConfig.mSEQUENCE);
        //标记为未登录
        ShareUtil.setString(getApplicationContext(), "PASSNAME", "logined", "0");
        if (LinphoneService.isReady()) {
            LinphoneService.instance().exitVideo();
        }
        offlineAndStopLocate();

    }

    //轨迹已开启时重新启动后台轨迹服务
    private void resumeTrace() {
        // "1" is written by startTrace and cleared by stopTrace, so recording resumes after a
        // restart only if it was left running.
        if ("1".equals(ShareUtil.getString(getApplicationContext(), "PASSNAME", "startTrace", ""))) {
            DaemonEnv.startServiceMayBind(TraceingService.class);
        }
    }

    /**
     * Holds the "TracingSetting" preferences once powerSaving has run.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * 轨迹记录
     */
    public void startTrace() {
        // Asks for the battery-optimization exemption and the whitelist guidance, registers the
        // screen receiver, and persists the "startTrace" flag. It then binds to and starts
        // TraceingService.
        applyDoze();
        powerSaving();
        registPowerReceiver();
        ShareUtil.setString(BaseApplication.context, "PASSNAME", "startTrace", "1");
        //启动后台服务
        Intent i = new Intent(this, TraceingService.class);
        // Releases any previous binding first, so this activity holds at most one connection to
        // the service.
        if (traceConnection != null) unbindService(traceConnection);
        bindService(i, traceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (TraceingService.ServiceBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);

        SharedPreferences mSharedPreferences = getSharedPreferences("PASSNAME", Context.MODE_PRIVATE);
        // Clears the stop flag before the service is started.
        mSharedPreferences.edit().putBoolean("sShouldStopService", false).commit();
        DaemonEnv.startServiceMayBind(TraceingService.class);

    }

    private void powerSaving() {
        // The whitelist guidance is shown only once. Afterwards "whiteList" is true whatever the
        // user chose, so later startTrace calls skip it.
        mSharedPreferences = getSharedPreferences("TracingSetting", Context.MODE_PRIVATE);

        boolean isWhiteListingTicked = mSharedPreferences.getBoolean("whiteList", false);
        if (!isWhiteListingTicked) {
            IntentWrapper.whiteListMatters(this, null);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putBoolean("whiteList", true);
            edit.commit();
        }
    }

    private void applyDoze() {
        // Battery-optimization exemption exists from API 23. Below that, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = BaseApplication.instence.getPackageName();
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoring) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                // The system screen may be missing on some devices; the failure is only logged.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the service through the binder if it connected. It clears "startTrace" so onResume
     * will not restart it and removes the screen receiver.
     */
    public void stopTrace() {
        if (binder != null) {
            binder.stopService();
        }
        ShareUtil.setString(BaseApplication.instence, "PASSNAME", "startTrace", "");
        unregisterPowerReceiver();
    }

    /**
     * Unknown types do nothing, and their callback stays in functions. Only some types reply.
     * Version and IMEI reply through the handler; location, scan and pictures reply after an
     * activity result. initSign and toSignout also reply. Types such as startTrace, login or
     * deletePic never call back.
     */
    private void selectOption(String name, String option) {
        switch (name) {
            case "startTrace":
                startTrace();
                break;
            case "stopTrace":
                stopTrace();
                break;
            case "login":
                loginData(option);
                break;
            case "logout":
                offline();
                break;
            case "goCityMgr":
                goCityMgr();
                break;
            case "getVersion":
                getVersion(option);
                break;
            case "makeEditPics":
                makeSelectList(option);
                break;
            case "showInfoBig":
                // The comma-separated ids and the start index go to GetInfoFile, which fetches
                // file records and opens the gallery.
                String iIndex = JsonUtils.toString(option, "index");
                String ids = JsonUtils.toString(option, "ids");
                new GetInfoFile().execute(ids, iIndex);
                break;
            case "initSelector":
                String selectorId = JsonUtils.toString(option, "id");
                // Resets the attachment list for this page id to empty.
                setSelectPics(selectorId, new ArrayList<LocalMedia>());
                break;
            case "getMyLocation":
                getMyLocation();
                break;
            case "deletePic":
                String deleteIndex = JsonUtils.toString(option, "index");
                String deleteId = JsonUtils.toString(option, "id");
                // parseInt makes this remove(int), so the entry at that position is deleted. For
                // example, index "0" drops the first file. An index outside the list throws.
                getSelectPics(deleteId).remove(Integer.parseInt(deleteIndex));
                break;
            case "showBig":
                String showIndex = JsonUtils.toString(option, "index");
                String showId = JsonUtils.toString(option, "id");
                galleryItemClick(Integer.parseInt(showIndex), getSelectPics(showId));
                break;
            case "scanQR":
                scanQR(option);
                break;
            case "locate":
                locate(option);
                break;
            case "selectPicture":
                webAddPic(option);
                break;
            case "checkVersion":
                // Mode 1 marks a check requested by the page, as opposed to the mode 0 check on
                // every resume.
                ForceUpdateUtil.getInstance(this).getVersionInfo(1);
                break;
            case "initOver":
                // The page signals its bridge is ready. From now on back presses go to the page,
                // and a pending flag-1 navigation is sent.
                isJsInitOver = true;
                goWebPage();
                break;
            case "getImei":
                getImei();
                break;
            case "exitApp":
                exitApp();
                break;
            case "callphone":
                callphone(option);
                break;
            case "downloadFilebyUrl":
                downloadFilebyUrl(option);
                break;
            case "downloadFilebyId":
                downloadFilebyId(option);
                break;
            case "callVideoPhone":
                callVideoPhone(option);
                break;
            case "startBdService":
                startBdService();
                break;
            case "toSigninActivity":
                toSigninActivity(option);
                break;
            case "toSignout":
                toSignout(option);
                break;
            case "initSign":
                initSign(option);
                break;
        }

    }


    /**
     * 获取当前版本号
     *
     * @param option
     */
    private void getVersion(String option) {
        Message msg = new Message();
        msg.what = GET_VERSION;
        // Builds the reply by hand. For example, version name 2.3.1 gives {"version":"2.3.1"}.
        msg.obj = "{\"version\":\"" + SystemUtils.getVersionName() + "\"}";
        handler.sendMessage(msg);
    }

    /**
     * 获取Imei
     */
    private void getImei() {
        // Same pattern as getVersion: for example, an IMEI of 123 becomes {"imei":"123"}, answered
        // on the main thread through the handler.
        Message msg = new Message();
        msg.what = GET_IMEI;
        msg.obj = "{\"imei\":\"" + PhoneUtil.getInstance().getImei(this) + "\"}";
        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each case matches a request code used by a start call in this class. 189 is the
        // attachment picker and CHOOSE_REQUEST is the photo picker.
        switch (requestCode) {
            case IDENTITY_CODE://身份证识别
                // Both the ID-card screen and the outgoing-call screen use this request code. Only
                // a result code of 1 with extras triggers the page script.
                if (resultCode == 1) {
                    if (intent != null) {
                        //身份证照片
                        String img0 = intent.getStringExtra("img0");
                        String img1 = intent.getStringExtra("img1");
                        //身份证号
                        String idcard0 = intent.getStringExtra("idcard0");
                        String idcard1 = intent.getStringExtra("idcard1");
                        // Values go into the script inside single quotes as they are, and a
                        // missing extra becomes the text null.
                        String script = "javascript:doJs.scanResult('" + img0 + "','" + img1 + "','" + idcard0 + "','" + idcard1 + "')";
                        webView.loadUrl(script);
                    }
                }
                break;

            case FILECHOOSER_RESULTCODE:
                // A result that arrives when no file chooser is waiting is ignored.
                if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                    return;
                }
                // uri is used only by the pre-5.0 callback; it stays null on cancel, which tells
                // the WebView that nothing was chosen.
                Uri uri = null;
                if (intent != null) {
                    if (resultCode == RESULT_OK) {
                        uri = intent.getData();

                    }
                }
                //5.0以上的回调
                if (mUploadCallbackAboveL != null) {
                    // The 5.0+ callback takes priority; the older one is answered only when it is
                    // the one waiting.
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else {
                    //5.0以下的回调
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    }
                }

                break;

            case SELECT_LOCATION:
                if (resultCode == RESULT_OK) {
                    // BdLocationActivity returns a serialized GpsPoint under "address".
                    GpsPoint point = (GpsPoint) intent.getSerializableExtra("address");
                    Message msg = new Message();
                    msg.what = SELECT_LOCATION;
                    msg.obj = JSON.toJSONString(point);
                    handler.sendMessage(msg);
                }
                break;

            case SELECT_SCAN:
                if (resultCode == RESULT_OK) {
                    String result = intent.getStringExtra("result");
                    // The scanner returns JSON whose "resultStr" holds the decoded text.
                    String resultStr = JSONObject.parseObject(result).getString("resultStr");
                    // Links open in a separate web page titled 明白卡, and the "scanQR" callback
                    // stays stored. Any other content is returned to the page as the full result
                    // JSON.
                    if (resultStr.startsWith("http")) {
                        Intent it = new Intent(instance, X6WebViewActivity.class);
                        it.putExtra("webview_url", resultStr);
                        it.putExtra("webview_title", "明白卡");
                        it.putExtra("result", resultStr);
                        startActivity(it);
                    } else {
                        Message msg = new Message();
                        msg.what = SELECT_SCAN;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }
                break;

            // Request code 189 matches forResult(189) in webAddPic. The new selection replaces the
            // list for currentId, and upLoadFiles sends the files that are not yet on the server.
            case 189://附件选择
                if (resultCode == RESULT_OK) {
                    // The dialog stays up until sendFileJson's handler message or the size check
                    // in upLoadFiles hides it.
                    DialogUtils.showLoadProgress(X5WebViewActivity.this);
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                    //文件路径
                    setSelectPics(currentId, selectList);
                    upLoadFiles();
                }
                break;

            case PictureConfig.CHOOSE_REQUEST:
                // The picks are handed to the page through doJs.receiveImg, then the list is reset
                // so the next pick starts empty.
                setSelectList(PictureSelector.obtainMultipleResult(intent));
                webView.loadUrl("javascript:doJs.receiveImg(" + getPhotoBase64Str().toString() + ")");
                setSelectList(new ArrayList<LocalMedia>());
                break;

            default:
                break;
        }
    }

    /**
     * Answers the 5.0+ file callback. A cancelled or empty result passes null, and a multi-select
     * fills one URI per ClipData item. When the intent also carries a data URI, it replaces the
     * array, so the page receives that single URI.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered exactly once and cleared, so the next onShowFileChooser can
        // store a new one.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * 拨打电话
     *
     * @param option
     */
    private void callphone(String option) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        String phone = JsonUtils.toString(option, "phone");
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * 下载文件
     *
     * @param option
     */
    private void downloadFilebyUrl(String option) {
        // Builds the query sent with the download from three option fields, each URL-encoded. For
        // example, a login name "a b" becomes "a+b". UTF-8 is always supported by Java, so the
        // catch only logs.
        StringBuilder str = new StringBuilder();
        str.append("sys_code=");
        try {
            str.append(URLEncoder.encode(JsonUtils.toString(option, "sys_code"), "utf-8"));
            str.append("&sys_imei=");
            str.append(URLEncoder.encode(JsonUtils.toString(option, "sys_imei"), "utf-8"));
            str.append("&sys_loginName=");
            str.append(URLEncoder.encode(JsonUtils.toString(option, "sys_loginName"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
        }
        String url = JsonUtils.toString(option, "url");
        String filename = JsonUtils.toString(option, "filename");
        // DownloadTask receives the query plus the page's URL and file name.
        new DownloadTask(this, str.toString()).execute(url, filename);
    }

    private void downloadFilebyId(String option) {
        StringBuilder str = new StringBuilder();
        str.append("sys_code=");
        try {
            str.append(URLEncoder.encode(JsonUtils.toString(option, "sys_code"), "utf-8"));
            str.append("&sys_imei=");
            str.append(URLEncoder.encode(JsonUtils.toString(option, "sys_imei"), "utf-8"));
            str.append("&sys_loginName=");
            str.append(URLEncoder.encode(JsonUtils.toString(option, "sys_loginName"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
        }
        String filename = JsonUtils.toString(option, "filename");
        String fileid = JsonUtils.toString(option, "id");
        // Downloads by id use the fixed attachment path, passing the file id as a third argument.
        new DownloadTask(this, str.toString()).execute("jfs/ecssp/mobile/pubCtr/getImageFlowById", filename, fileid);
    }

    /**
     * 视频通话
     *
     * @param option
     */
    private void callVideoPhone(String option) {
        // If the video stack is ready, places the call and opens the call screen. Otherwise it
        // starts the service and asks the user to try again, without calling.
        String phone = JsonUtils.toString(option, "videophone");
        String name = JsonUtils.toString(option, "name");
        if (LinphoneService.isReady()) {
            LinphoneManager.getInstance().newOutgoingCall(phone, name);
            // Uses IDENTITY_CODE, so the call screen's result passes through the ID-card branch of
            // onActivityResult.
            startActivityForResult(new Intent(instance, CallOutgoingActivity.class), IDENTITY_CODE);
        } else {
            startVideoService();
            toast("正在启动视频通讯服务，请重试…", Toast.LENGTH_LONG);
        }
    }

    private void exitApp() {
        // Two exit requests within 2000 ms close the activity. For example, a request at t=10000
        // shows the toast and one at 11500 finishes. A request at 12500 instead shows the toast
        // again and restarts the window.
        if (System.currentTimeMillis() - time > 2000) {
            time = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Once the page's bridge is ready it is sent as a "back" request
        // for the page to decide, and before that it closes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isJsInitOver) {
                callHandler("{\"type\":\"back\",\"option\":{\"id\":\"1\"}}");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * js调用
     */
    private void callHandler(String param) {
        // Sends JSON to the page's "functionInJs" handler; any data the page returns is shown as a
        // toast.
        webView.callHandler("functionInJs", param, new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                Toast.makeText(X5WebViewActivity.this, data, Toast.LENGTH_SHORT).show();
            }

        });
    }

    public void registPowerReceiver() {
        // The application-wide flag keeps the screen receiver registered at most once, across
        // every activity instance.
        if (BaseApplication.instence.isRegisterReceiver) {
            return;
        }
        if (null == wakeLock) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
        }
        if (null == trackReceiver) {
            trackReceiver = new TrackReceiver(wakeLock);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the application context, so it lives on after this activity until
        // unregisterPowerReceiver runs.
        BaseApplication.instence.registerReceiver(trackReceiver, intentFilter);
        BaseApplication.instence.isRegisterReceiver = true;
    }

    /**
     * Does nothing unless the application flag shows a registration; it clears the flag
     * afterwards.
     */
    private void unregisterPowerReceiver() {
        if (!BaseApplication.instence.isRegisterReceiver) {
            return;
        }
        if (null != trackReceiver) {
            BaseApplication.instence.unregisterReceiver(trackReceiver);
        }
        BaseApplication.instence.isRegisterReceiver = false;
    }

    /**
     * isRegistered guards against registering twice. Connectivity changes are received on this
     * activity, and push messages arrive as local broadcasts.
     */
    private void registerReceiver() {
        if (isRegistered) {
            return;
        }
        //注册网络广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        // Push payloads reach this receiver as local broadcasts of MESSAGE_RECEIVED_ACTION with a
        // "jpExtras" extra.
        jpReceiver = new JPushMessageReceiver();
        IntentFilter mPushFilter = new IntentFilter();
        mPushFilter.setPriority(1000);
        mPushFilter.addAction(MESSAGE_RECEIVED_ACTION);
        //注册本地广播
        LocalBroadcastManager.getInstance(this).registerReceiver(jpReceiver, mPushFilter);
        isRegistered = true;
    }

    private JPushMessageReceiver jpReceiver;
    /**
     * Action that local broadcasts must use to reach JPushMessageReceiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "net.quamebex.android.activity.pub.MESSAGE_RECEIVED_ACTION";

    /**
     * Does nothing when registerReceiver never ran; otherwise it removes both receivers.
     */
    private void unRegisterReceiver() {
        if (!isRegistered) {
            return;
        }
        unregisterReceiver(receiver);
        // 注销本地广播

        LocalBroadcastManager.getInstance(this).unregisterReceiver(jpReceiver);
    }


    /**
     * Until the first load finishes, each connectivity change retries the full load path. After
     * that, it only switches between the page and the offline image.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isHtmlInitOver) {
                initNetWork();
            } else {
                setNetView();
            }

        }

    };

    /**
     * Hides the loaded page while offline and restores it when connected, without reloading.
     */
    private void setNetView() {
        if (NetWorkUtils.isNetworkConnected(this)) {
            ivNetErrorA.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            ivNetErrorA.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }


    /**
     * Attachment lists keyed by the page-supplied selector id. An item with a server id has
     * already been uploaded; one without an id is still local.
     */
    private Map<String, List<LocalMedia>> fileMap = new HashMap<>();
    /**
     * Selector id of the latest picker opened by webAddPic. Result 189 and the upload both work on
     * this list.
     */
    private String currentId;

    @Override
    public void upLoadFiles() {
        List<LocalMedia> selectPics = new ArrayList<>();
        for (LocalMedia selectPic : getSelectPics(currentId)) {
            if (selectPic.getId() == null) {
                selectPics.add(selectPic);
            }
        }
        //没有新文件时直接回传
        if (selectPics.size() == 0) {
            sendFileJson(getSelectPics(currentId));
            return;
        }
        RequestParams params = new RequestParams();
        // Relative upload path with the request code appended as a query, resolved against
        // HttpUtil.getPCURL.
        String url = "jfs/ecssp/mobile/attachmentCtr/uploadFiles?" + RequestCodeUtil.getRequestCode(instance);

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < selectPics.size(); i++) {
            if (selectPics.get(i).getId() == null) {
                //有压缩图片使用压缩图
                String fileStr = StringUtil.isEmpty(selectPics.get(i).getCompressPath()) ? selectPics.get(i).getPath() : selectPics.get(i).getCompressPath();
                File file = new File(fileStr);
                // The limit is 50 × 1024 × 1024 = 52,428,800 bytes. Oversized files are collected
                // by their 1-based position among the new files and block the whole upload.
                if (file.exists() && file.isFile() && file.length() > 50 * 1024 * 1024) {
                    str.append("附件" + (i + 1) + "、");
                    Log.e("Amy", "文件过大");
                }
                // Parts are named file0, file1 and so on, in the same order as selectPics.
                params.addBodyParameter("file" + i, file);
            }
        }
        if (!StringUtil.isEmpty(str.toString())) {
            DialogUtils.hideProgress();
            // The last separator is cut off. For example, new files 1 and 3 over the limit give
            // "附件1、附件3过大，无法上传，请重新选择".
            toast(str.substring(0, str.length() - 1) + "过大，无法上传，请重新选择", Toast.LENGTH_LONG);
            return;
        }

        // Timeout of 60 × 1000 ms.
        HttpUtils httpUtils = new HttpUtils(60 * 1000);
        //上传文件
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getPCURL() + url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        toastShort("附件上传失败:" + msg);
                        //只回传已上传的文件
                        List<LocalMedia> uploaded = new ArrayList<>(getSelectPics(currentId));
                        // On failure, only items that already had server ids are returned to the
                        // page.
                        uploaded.removeAll(selectPics);
                        sendFileJson(uploaded);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {//上传成功回调函数
                        // A non-empty body without "sys_success" counts as success. It is read as
                        // comma-separated ids in upload order, so "a1,b2" gives a1 to the first
                        // new file and b2 to the second. A body with more ids than files throws.
                        if (responseInfo.result.length() > 0 && !responseInfo.result.contains("sys_success")) {
                            //返回逗号分隔的文件id
                            String[] fileids = responseInfo.result.split(",");
                            for (int i = 0; i < fileids.length; i++) {
                                selectPics.get(i).setId(fileids[i]);
                            }
                            // The new ids were set on the shared objects, so the full list now
                            // carries them.
                            sendFileJson(getSelectPics(currentId));
                        } else {
                            toast("附件上传失败!", Toast.LENGTH_LONG);
                            List<LocalMedia> uploaded = new ArrayList<>(getSelectPics(currentId));
                            uploaded.removeAll(selectPics);
                            sendFileJson(uploaded);
                        }
                    }
                });
    }

    /**
     * Turns a list into name/id pairs for the page, and the handler hides the progress dialog when
     * it posts. The name is the last path segment. For a server file, that is
     * "getImageFlowById?fileid=42".
     */
    private void sendFileJson(List<LocalMedia> selectList) {
        List<Image> imgs = new ArrayList<>();
        try {
            for (LocalMedia file : selectList) {
                Image image = new Image();
                image.setName(new File(file.getPath()).getName());
                image.setId(file.getId());
                imgs.add(image);
            }
            Message msg = new Message();
            msg.what = SELECT_IMAGE;
            msg.obj = JSON.toJSONString(imgs);
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the list for an id; a null id is a valid HashMap key.
     */
    private void setSelectPics(String id, List<LocalMedia> selectList) {
        fileMap.put(id, selectList);
    }

    /**
     * Creates and stores an empty list on first access, so callers never get null and changes to
     * the returned list are kept.
     */
    private List<LocalMedia> getSelectPics(String id) {
        if (fileMap.get(id) == null) {
            fileMap.put(id, new ArrayList<LocalMedia>());
        }
        return fileMap.get(id);
    }


    public void webAddPic(String option) {
        String type = JsonUtils.toString(option, "type");
        String id = JsonUtils.toString(option, "id");
        String maxStr = JsonUtils.toString(option, "max");
        // Defaults to 3 files when "max" is missing; a non-numeric value makes parseInt throw.
        int max = !StringUtil.isEmpty(maxStr) ? Integer.parseInt(maxStr) : 3;
        // Remembered so the result for request code 189 is stored under this selector.
        currentId = id;

        // "0" selects images, "1" video and "2" audio; any other value allows all media.
        int mimeType = PictureMimeType.ofAll();
        if ("0".equals(type)) {
            mimeType = PictureMimeType.ofImage();
        } else if ("1".equals(type)) {
            mimeType = PictureMimeType.ofVideo();
        } else if ("2".equals(type)) {
            mimeType = PictureMimeType.ofAudio();
        }

        // Passes the current list as the preselection, so files already on the page stay chosen.
        // The result returns with request code 189.
        PictureSelector.create(instance)
                .openGallery(mimeType)
                .theme(com.luck.picture.lib.R.style.picture_QQ_style)
                .maxSelectNum(max)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .selectionMedia(getSelectPics(id))// 是否传入已选图片
                .compress(true)// 是否压缩
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(189);//结果回调onActivityResult code


    }

    /**
     * Builds gallery entries for server files. Each entry points at the attachment download URL
     * for its id and keeps that id.
     */
    private List<LocalMedia> makeSelectList(List<BaseModel> files) {
        List<LocalMedia> selectList = new ArrayList<>();
        for (BaseModel file : files) {
            LocalMedia media = new LocalMedia();
            media.setId(file.getStr("id"));
            media.setPath(HttpUtil.getPCURL() + "jfs/ecssp/mobile/attachmentCtr/getImageFlowById?fileid=" + file.getStr("id"));
            media.setMimeType(PictureMimeType.isPictureType(PictureMimeType.fileToType(file.getStr("type"))));
            selectList.add(media);
        }
        return selectList;
    }

    //将传入的已有文件加入选择列表
    private void makeSelectList(String option) {
        // Adds one existing server file to the selector's list. Because it has an id, upLoadFiles
        // reports it without uploading it again.
        String id = JsonUtils.toString(option, "id");
        String file = JsonUtils.toString(option, "pic");
        try {
            // A malformed "pic" value is only logged, and the list is left unchanged.
            BaseModel oneFile = getObjInfo(file);
            LocalMedia media = new LocalMedia();
            media.setId(oneFile.getStr("id"));
            media.setPath(HttpUtil.getPCURL() + "jfs/ecssp/mobile/attachmentCtr/getImageFlowById?fileid=" + oneFile.getStr("id"));
            media.setMimeType(PictureMimeType.isPictureType(PictureMimeType.fileToType(oneFile.getStr("type"))));
            getSelectPics(id).add(media);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void loginData(String option) {
        String loginName = JsonUtils.toString(option, "loginname");
        // The sequence is increased before setting the alias; offline later deletes the alias with
        // this same value.
        AppConfig.mSEQUENCE++;
        JPushInterface.setAlias(getApplicationContext(), AppConfig.mSEQUENCE, loginName);
        String pwd = JsonUtils.toString(option, "code");
        ShareUtil.setString(getApplicationContext(), "PASSNAME", "username", loginName);
        ShareUtil.setString(getApplicationContext(), "PASSNAME", "code", pwd);
        ShareUtil.setString(getApplicationContext(), "PASSNAME", "registrationId", BaseApplication.getRegistrationId());
        // The profile fetch runs only when not using HTTPS; otherwise only the name, code and
        // registration id are stored.
        if (!HttpInfo.getInstance().isHttps()) {//非https时调登录
            new LoginData().execute();
        }
    }

    /**
     * 跳转到指定页面
     */
    public void goWebPage() {
        // Only flag 1 jumps to a page. The "params" extra is inserted as raw JSON text. For
        // example, page "detail" with params {"id":5} sends
        // {"type":"goPage","option":{"page":"detail","params":{"id":5}}}.
        if (flag == 1) {
            callHandler(
                    "{\"type\":\"goPage\",\"option\":{\"page\":\"" + getIntent().getStringExtra("page") + "\","
                            + "\"params\":" + getIntent().getStringExtra("params") + "}}");
        }
    }


    /**
     * Stores the login profile from the server response in "PASSNAME" with a single commit, then
     * starts the video service. The response must contain "organization", "userdata", "userInfo"
     * and "area". Only the organization and area records are null-checked.
     */
    public void setShare(BaseModel result) throws JSONException {
        SharedPreferences sp = getSharedPreferences("PASSNAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        BaseModel orgData = getObjInfo(result.get("organization").toString());
        BaseModel userData = getObjInfo(result.get("userdata").toString());
        BaseModel userInfo = getObjInfo(result.get("userInfo").toString());
        BaseModel areaData = getObjInfo(result.get("area").toString());

        // "logined" = "1" is what onResume checks before starting the video service.
        editor.putString("logined", "1");
        editor.putString("startPatrol", result.getStr("start"));//签到状态
        // The track start time goes to the separate "GPS" preferences and is not part of this
        // commit.
        ShareUtil.setString(instance, "GPS", "starttime", result.getStr("starttime"));//开始轨迹记录的时间
        editor.putString("func", result.getStr("func"));//功能菜单
        editor.putString("objs", result.getStr("objs"));//数据范围
        editor.putString("roles", result.getStr("roles"));//权限
        //User - key
        editor.putString("username", userData.getStr("loginname"));//用户名
        editor.putString("userid", userData.getStr("id"));//用户id
        editor.putString("usernameCN", userInfo.getStr("name"));//中文名
        editor.putString("videophone", userInfo.getStr("videophone"));//视频通话号码
        editor.putString("contactid", userInfo.getStr("contactid"));
        // Concatenation stores a missing value as the text "null".
        editor.putString("sex", userInfo.get("sex") + "");
        editor.putString("mobile_In_clound", userInfo.get("mobile") + "");
        //organization - key
        if (orgData != null) {
            editor.putString("orgid", orgData.getStr("id"));
            editor.putString("orgcode", orgData.getStr("code"));// 部门code
            editor.putString("orgname", orgData.getStr("name"));// 部门名称
            // The same isn value is written under two key spellings, so readers of either key find
            // it.
            editor.putString("orgIsn", orgData.getStr("isn"));
            editor.putString("orgisn", orgData.getStr("isn"));
            editor.putString("parentid", orgData.getStr("parentid"));
            editor.putString("belongsnatrue", orgData.getStr("belongsnatrue"));
            editor.putString("ascrdept", orgData.getStr("ascrdept"));
            editor.putString("patroltgts", orgData.getStr("patroltgts"));
        }
        if (areaData != null) {
            //area - key
            editor.putString("areaname", areaData.getStr("areaname"));
            editor.putString("areacode", areaData.getStr("areacode"));
            editor.putString("areatype", areaData.getStr("areatype"));
            editor.putString("areaisn", areaData.getStr("isn"));
            editor.putString("rank", areaData.getStr("rank"));
            // Area isn is stored under both "areaisn" and "isn".
            editor.putString("isn", areaData.getStr("isn"));
        }
        editor.commit();
        startVideoService();
    }

    /**
     * 返回签到状态
     */
    public void initSign(String option) {
        // Answers the page synchronously with the stored sign-in state; it is "" if never set.
        String startPatrol = ShareUtil.getString(instance.getApplicationContext(), "PASSNAME", "startPatrol", "");
        CallBackFunction cb = functions.get("initSign");
        if (cb != null) {
            cb.onCallBack(startPatrol);
            functions.remove("initSign");
        }
    }

    public void toSigninActivity(String option) {
        startActivity(new Intent(this, SigninActivity.class));
    }

    /**
     * 签退确认
     */
    public void toSignout(String option) {
        // Asks for confirmation. Cancelling leaves the "toSignout" callback pending, so a later
        // request of that type replaces it.
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle("提示");
        builder.setMessage("是否确定签退?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SignOutTask().execute();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void offlineAndStopLocate() {
        new OfflineTask().execute();
    }

    private void startBdService() {
        HomeActivity.startBdService(this);
    }

    /**
     * Calls the server offline endpoint in the background. Only an explicit success resets
     * "startPatrol" to "0"; a null result or a failure changes nothing.
     */
    private class OfflineTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            HashMap<String, String> param = new HashMap<>();

            return service.offline(param);
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseModel model = (BaseModel) o;
            // Boolean.TRUE.equals treats a missing "success" value as failure, without a null
            // check.
            if (model != null && Boolean.TRUE.equals(model.getBoolean("success"))) {
                SharedPreferences sp = instance.getSharedPreferences("PASSNAME", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("startPatrol", "0");//签到状态
                editor.commit();
            }
        }
    }

    /**
     * Signs out on the server. Success resets "startPatrol", shows a toast and answers the page
     * with "{}"; failure only shows a toast.
     */
    public class SignOutTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            HashMap<String, String> param = new HashMap<>();

            return mService.signOut(param);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseModel model = (BaseModel) o;
            if (model != null && Boolean.TRUE.equals(model.getBoolean("success"))) {
                SharedPreferences sp = instance.getSharedPreferences("PASSNAME", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("startPatrol", "0");//签到状态
                editor.commit();
                toastShort("签退成功！");
                CallBackFunction cb = functions.get("toSignout");
                if (cb != null) {
                    cb.onCallBack(JSON.toJSONString(new HashMap()));
                    functions.remove("toSignout");
                }
            } else {
                toastShort("签退失败！");
            }
        }
    }

    /**
     * Fetches the user profile after login and stores it with setShare. A malformed nested record
     * is only logged.
     */
    private class LoginData extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return service.loginData();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseModel json = (BaseModel) o;
            try {
                setShare(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * params[0] holds the comma-separated file ids and params[1] the start index. The index parsed
     * in the background is read in onPostExecute, and the file records are shown as a gallery
     * opened at that index.
     */
    private class GetInfoFile extends AsyncTask {
        private int index;

        @Override
        protected Object doInBackground(Object[] params) {
            index = Integer.parseInt(String.valueOf(params[1]));
            return service.getFileTypes((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<BaseModel> files = (List<BaseModel>) o;
            List<LocalMedia> picFiles = makeSelectList(files);
            galleryItemClick(index, picFiles);
        }
    }

    /**
     * Expects "jpExtras" JSON with flag, page and params. Flag "1" with a page sends the page a
     * goPage request. Any parsing error is swallowed, so a bad payload is ignored.
     */
    public class JPushMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra("jpExtras");
                    BaseModel result = getObjInfo(messge);
                    String flag = result.getStr("flag");
                    String page = result.getStr("page");
                    String params = result.getStr("params");
                    if ("1".equals(flag) && page != null) {
                        callHandler("{\"type\":\"goPage\",\"option\":{\"page\":\"" + page + "\","
                                + "\"params\":" + params + "}}");
                    }
                }

            } catch (Exception e) {
            }

        }

    }

    class JavaSrcipInterface {
        public JavaSrcipInterface() {
        }

        @JavascriptInterface//sdk17版本以上加上注解
        public void imgClick(int index) {
            openPictureSelector(index);
        }

        @JavascriptInterface//sdk17版本以上加上注解
        public void identityRecognition() {
            // The recognition result returns under IDENTITY_CODE and goes to the page through
            // doJs.scanResult.
            Intent intent = new Intent(instance, IdentityRecognitionActivity.class);
            startActivityForResult(intent, IDENTITY_CODE);
        }

    }

    /**
     * Sends attachment links, meaning http URLs containing getImageFlowById, to an external
     * browser. Both branches return the bridge client's own decision.
     */
    private class MyClient extends BridgeWebViewClient {

        public MyClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //附件地址交给系统浏览器打开
            if (url.startsWith("http") && (url.contains("getImageFlowById"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return super.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


}
