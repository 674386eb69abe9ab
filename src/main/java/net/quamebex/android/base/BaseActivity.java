/*
 * Base screen that the app's activities build on, gathering session query parameters, attachment
 * picking and upload, one-shot location, object passing between screens, and dialog and picker
 * helpers. onCreate must run first: it sets instance, db and mHandler and builds requestCode,
 * which later uploads and image URLs append. Attachments follow one path: initPicRecycleView
 * creates selectList and the grid adapter, addPicClick or openPictureSelector opens the picker,
 * onActivityResult replaces selectList and may call upLoadFiles, the server's ids are written back
 * into the media items, and getAttachIds joins them. Location requires initLocate before
 * getMyLocation or stopLocate, and results reach subclasses through the receiveLocation hook.
 */
package net.quamebex.android.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.MapUtil;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.pictureselector.FullyGridLayoutManager;
import com.luck.picture.lib.pictureselector.GridImageAdapter;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quamebex.android.activity.pub.TreeListActivity;
import net.quamebex.android.bean.ListItem;
import net.quamebex.android.gps.BdLocationActivity;
import net.quamebex.android.util.ActivityUtils;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.adapter.GalleryAdapter;
import net.quamebex.androidscnh.service.AndroidService;
import net.quamebex.phone.LinphoneService;
import net.norbenix.base.ICallback;
import net.norbenix.util.BaseModel;
import net.norbenix.util.HttpInfo;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.PhoneUtil;
import net.norbenix.util.RequestCodeUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;
import net.norbenix.util.xmlparser.UpdateInfo;
import net.norbenix.view.LoadDialog;
import net.norbenix.view.TimeSelector;
import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
@SuppressWarnings({"rawtypes", "unchecked"})
public class BaseActivity extends AppCompatActivity {
    protected PullToRefreshListView ptrListView;
    protected static final int REFRESH = 0x1001;
    protected static final int LOAD = 0x1002;
    // Static, so it is shared by every activity: pushData and pushObjData store objects here under
    // a random long, and the intent carries only that long for getData to look up.
    public static HashMap<Long, Object> contextHashMap = new HashMap<Long, Object>();
    private ServiceWaitThread mThread;
    private FinalDb db;
    // Set in onCreate and used as the Context by most helpers here, so those helpers only work
    // after onCreate.
    public BaseActivity instance = null;
    private Handler mHandler;
    private LoadDialog imgDialog;
    // Starts true, is cleared by a background thread 500 ms after onStart and is set again in
    // onStop; this class only writes it, for subclasses to read.
    protected boolean isdisable = true;
    // Query string without a leading "?" in the order sys_code, sys_imei, sys_loginName, each
    // value URL-encoded; built once in onCreate and appended by upLoadFiles and displayImage.
    public StringBuilder requestCode = new StringBuilder();
    protected static final int MESSAGETYPE_01 = 1;
    protected static final int MESSAGETYPE_02 = 2;
    private UpdateInfo updateInfo;
    // Read in onActivityResult: when true, a picker result triggers upLoadFiles; only
    // initPicSelector(boolean) changes it.
    private boolean isUpload = true;//是否上传附件
    // Filled by initItems with one ListItem per model row, in the same order as the list passed
    // in.
    public List<ListItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens; hideSoftInput closes it later on
        // demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before any content view is set, which is why it comes right after
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏显示
        // setBar resolves colors through the getResources override below, so the status bar uses
        // the default configuration.
        setBar();
        ActivityUtils.addActivity(this);
        instance = this;
        db = BaseApplication.instence.db;
        mHandler = new Handler();
        requestCode.append("sys_code=");
        // If encoding fails, the exception is logged and requestCode keeps only the parts appended
        // so far.
        try {
            requestCode.append(URLEncoder.encode(
                    ShareUtil.getString(instance, "PASSNAME", "code",
                            ""), "utf-8"));
            requestCode.append("&sys_imei=");
            requestCode.append(URLEncoder.encode(PhoneUtil.getInstance()
                    .getImei(instance), "utf-8"));
            requestCode.append("&sys_loginName=");
            requestCode.append(URLEncoder.encode(ShareUtil.getString(instance,
                    "PASSNAME", "username", ""), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(),
                    e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private void requestGetDevicePermission() {
        String permissions[] = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,};
        RxPermissions rxPermissions = new RxPermissions(this);
        // The single onNext value reflects the whole batch of permissions; a false value only
        // shows a toast and does not block the screen.
        rxPermissions.request(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Boolean granted) {
                if (!granted) {
                    toastShort("权限被拒绝，将无法使用app");
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * 将项和附件id一一对应
     */
    public void initItems(List<BaseModel> list, String ids, String types) {
        // Clears earlier items first, so calling this again rebuilds the list instead of appending
        // to it.
        items.clear();
        ListItem item;
        for (int i = 0; i < list.size(); i++) {
            item = new ListItem(instance);
            String id = list.get(i).getStr(ids);
            // ids and types name the model fields that hold comma-separated attachment ids and
            // matching file extensions.
            String type = StringUtil.ifnull(list.get(i).getStr(types));

            // A row without attachments still gets a ListItem with an empty media list, so items
            // stays index-aligned with list.
            if (!id.equals("null") && !id.equals("")) {
                String[] idParts = id.split(",");
                String[] typeParts = type.split(",");
                for (int n = 0; n < idParts.length; n++) {
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setId(idParts[n]);
                    // Each attachment points at the server stream URL for its id, carrying the
                    // request code from RequestCodeUtil.
                    localMedia.setPath(HttpUtil.getPCURL()
                            + "jfs/ecssp/mobile/pubCtr/getImageFlowById?fileid=" + idParts[n] +
                            "&" + RequestCodeUtil.getRequestCode(instance));
                    // Types are applied by position only when both lists have the same length; for
                    // example ids "5,6" with types ".jpg,.mp4" give an image and a video, while
                    // ids "5,6" with type ".jpg" leave both at the default media type.
                    if (typeParts.length == idParts.length) {
                        if (".mp4".equals(typeParts[n])) {
                            localMedia.setMimeType(PictureMimeType.ofVideo());
                        } else {
                            localMedia.setMimeType(PictureMimeType.ofImage());
                        }
                    }

                    item.localMediaList.add(localMedia);
                }
            }
            // The adapter is built after all media are added, so it sees the complete list.
            item.initAdapter(instance);
            items.add(item);
        }
    }

    ////////////////////////定位定位～～～～～～～～～～～～～～～～
    private LocationClient mLocClient;
    private LocationClientOption option;
    private MyLocationListenner myListener;

    // Depends on initLocate having created mLocClient. Because the listener stops the client after
    // every fix, a second call normally takes the start branch rather than requestLocation.
    protected void getMyLocation() {
        if ((mLocClient.isStarted())) {
            mLocClient.requestLocation();
        } else {
            mLocClient.start();
        }
    }

    /**
     * 停止定位并注销监听
     */
    protected void stopLocate() {
        // The listener is unregistered too, so initLocate must run again before later fixes reach
        // receiveLocation.
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(myListener);
    }

    public void initLocate() {
        // Built on the application context so the client does not hold on to this activity.
        mLocClient = new LocationClient(getApplicationContext());
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        // 设置定位的相关配置
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);
        // Results arrive in bd09ll coordinates, which the listener converts back with bd2gps
        // before storing or passing them on.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setIsNeedLocationPoiList(true);// 返回的定位结果包含地址及周边POI信息
        option.setIsNeedLocationDescribe(true);
        // With location notify off, the SDK does not report on its own; fixes come only from start
        // and requestLocation.
        option.setLocationNotify(false);
        mLocClient.setLocOption(option);
    }

    /**
     * 先判断GPS是否开启，并打开提示界面
     */
    protected void isGPSAvailable() {
        // Only the GPS provider is checked; network location being on does not suppress the
        // prompt.
        LocationManager locationManager = (LocationManager) instance
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("开启位置服务，获取精准定位")
                    .setPositiveButton("去开启",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Request code 0 matches no case in this class's
                                    // onActivityResult and goes straight to super.
                                    startActivityForResult(intent, 0);
                                }
                            }).setNegativeButton("取消", null).create().show();
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 收到一次位置后即停止定位
            if (mLocClient != null)
                mLocClient.stop();
            if (location == null) {
                return;
            }
            // Results whose latitude is Double.MIN_VALUE or whose longitude equals the compared
            // constant are dropped, and receiveLocation is not called for them.
            if (location.getLatitude() != Double.MIN_VALUE
                    && location.getLongitude() != 2e-323) {
                MapUtil gp = MapUtil.getInstance();
                LatLng latLng = new LatLng(location.getLatitude(),
                        location.getLongitude());

                LatLng gps = gp.bd2gps(latLng);
                // The BDLocation object itself is overwritten with the converted coordinates, so
                // receiveLocation sees the converted values and not the SDK's originals.
                location.setLatitude(gps.latitude);
                location.setLongitude(gps.longitude);
                SharedPreferences sp = getApplicationContext()
                        .getSharedPreferences("GPS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Stored as strings in the private "GPS" preferences under eventlatitude and
                // eventlongitude, where other screens can read the last fix.
                editor.putString("eventlatitude", gps.latitude + "");
                editor.putString("eventlongitude", gps.longitude + "");
                // commit writes synchronously, so the values are saved before receiveLocation
                // runs.
                editor.commit();
                receiveLocation(location);
            }
        }
    }

    // Empty hook: a subclass overrides it to use the converted location; the base class ignores
    // fixes.
    protected void receiveLocation(BDLocation location) {
    }

    /**
     * 初始化下拉刷新列表
     */
    protected void initPtrListview(int id) {
        ptrListView = (PullToRefreshListView) findViewById(id);
        // BOTH enables pull-down refresh and pull-up loading, so subclasses must handle both
        // refresh directions.
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.empty_view, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        ((ViewGroup) (ptrListView.getParent())).addView(layout);// 为ListView设置空组件layout
        ptrListView.setEmptyView(layout);
        // Only the pull-down (header) labels are customised; the footer keeps the library
        // defaults.
        ILoadingLayout startLabels = ptrListView.getLoadingLayoutProxy(true,
                false);// 获取该LoadingLayout对象
        // The "last updated" text is set once here and is not refreshed after later pulls.
        startLabels.setLastUpdatedLabel(DateUtils.formatDateTime(instance,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("刷新中...");
        startLabels.setReleaseLabel("释放刷新");

    }

    protected void setBar() {
        ImmersiveManage.immersiveAboveAPI23(this,
                getResources().getColor(R.color.top_bar), getResources().getColor(net.norbenix.R.color.white), false);
    }

    /**
     * 异步获取数据字典
     */
    protected void getDict(final String string, final Map<String, String> map) {
        // Runs on a plain thread and returns at once, so the caller's map is filled later and from
        // that background thread; callers must not read it right after this call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("dictkey", string);
                    List<BaseModel> result = getObjsInfo(new AndroidService(
                            instance).connServerForResultPost("jfs/ecssp/mobile/pubCtr/getDictByKey", params));
                    for (int i = 0; i < result.size(); i++) {
                        // Both parts pass through string concatenation, so a missing name or
                        // dictvalue is stored as the text "null".
                        map.put(result.get(i).get("name") + ""
                                , result.get(i).get("dictvalue") + "");
                    }
                } catch (Exception e) {
                    // Network and JSON errors only reach the log, leaving the map partly filled or
                    // empty.
                    Log.v("mars", e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }).start();
    }

    // Uses the recycler with id R.id.recycler, so the layout must contain it.
    public void initPicSelector() {
        initPicSelector((RecyclerView) findViewById(R.id.recycler));
    }

    public void initPicSelector(boolean isUpload) {
        this.isUpload = isUpload;
        initPicSelector((RecyclerView) findViewById(R.id.recycler));
    }

    // The position check returns without action when the index is past the end of the list.
    public void galleryItemClick(int position, List<LocalMedia> selectList) {
        if (position >= selectList.size()) {
            return;
        }
        LocalMedia media = selectList.get(position);
        int mimeType = media.getMimeType();
        // Dispatches on the stored mime type; unknown types fall back to the image preview, like
        // TYPE_IMAGE.
        switch (mimeType) {
            case PictureConfig.TYPE_IMAGE:
                // 预览图片
                PictureSelector.create(instance).themeStyle(com.luck.picture.lib.R.style.picture_QQ_style)
                        .openExternalPreview(position, selectList);
                break;
            case PictureConfig.TYPE_VIDEO:
                // 预览视频
                PictureSelector.create(instance).externalPictureVideo(media.getPath());
                break;
            case PictureConfig.TYPE_AUDIO:
                // 预览音频
                PictureSelector.create(instance).externalPictureAudio(media.getPath());
                break;
            default:
                PictureSelector.create(instance).themeStyle(com.luck.picture.lib.R.style.picture_QQ_style)
                        .openExternalPreview(position, selectList);
                break;
        }
    }

    public void initPicView(RecyclerView recyclerView) {
        initPicRecycleView(recyclerView, true);
    }

    public void initPicSelector(RecyclerView recyclerView) {
        initPicRecycleView(recyclerView, false);
    }

    public void initPicRecycleView(RecyclerView mRecyclerView, boolean isReadOnly) {
        // Each call starts a new empty selectList and a new adapter, discarding earlier selections
        // and any ids they held.
        selectList = new ArrayList<LocalMedia>();
        // Three columns, matching setSelectMax(3) and the picker's maxSelectNum(3) in addPicClick.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(instance, 3, GridLayoutManager.VERTICAL, false));
        adapter = new GridImageAdapter(instance, onAddPicClickListener);
        //只作查看使用
        if (isReadOnly) {
            adapter.setAddable(false);
        }
        adapter.setList(selectList);
        adapter.setSelectMax(3);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Unlike galleryItemClick, this derives the type from the picture-type string;
                    // types other than image, video and audio do nothing on click.
                    int pictureType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (pictureType) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片
                            PictureSelector.create(instance).themeStyle(com.luck.picture.lib.R.style.picture_QQ_style)
                                    .openExternalPreview(position, selectList);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(instance).externalPictureVideo(media.getPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(instance).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
        // 动态授权
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // When storage access is granted, the picker's cache directory is
                            // cleared before new picks.
                            PictureFileUtils.deleteCacheDirFile(instance);
                        } else {
                            toast(getString(R.string.picture_jurisdiction), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //添加照片按钮
    private GridImageAdapter.OnAddPicClickListener onAddPicClickListener = new GridImageAdapter.OnAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            addPicClick();
        }
    };

    // Passing selectList as selectionMedia shows the current items as already selected; results
    // come back to onActivityResult under CHOOSE_REQUEST.
    public void addPicClick() {
        PictureSelector.create(instance)
                .openGallery(PictureMimeType.ofAll())
                .theme(com.luck.picture.lib.R.style.picture_QQ_style)
                .maxSelectNum(3)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .glideOverride(160, 160)
                .selectionMedia(selectList)
                .minimumCompressSize(100)
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    // Appends to selectList rather than replacing it, so callers reset the list first when needed;
    // the list must already exist.
    private void makeSelectList(List<BaseModel> result) {
        for (BaseModel baseModel : result) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setId(baseModel.getStr("id"));
            localMedia.setPath(HttpUtil.getPCURL()
                    + "jfs/ecssp/mobile/pubCtr/getImageFlowById?fileid=" + baseModel.getStr("id") +
                    "&" + RequestCodeUtil.getRequestCode(instance));
            // Only ".mp4" counts as video; any other type, including a missing one, is treated as
            // an image.
            if (".mp4".equals(baseModel.getStr("type"))) {
                localMedia.setMimeType(PictureMimeType.ofVideo());
            } else {
                localMedia.setMimeType(PictureMimeType.ofImage());
            }
            selectList.add(localMedia);
        }
    }

    // Shared by the picker, upload, preview and gallery paths; a null id marks a local file not
    // yet uploaded.
    private List<LocalMedia> selectList;
    private GridImageAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 图片选择结果回调
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker's result replaces selectList entirely, so the adapter is pointed
                    // at the new list afterwards.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    if (isUpload) {
                        upLoadFiles();
                    }
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Request 189 only replaces selectList; it does not upload or refresh the adapter.
            case 189:
                if (resultCode == Activity.RESULT_OK) {
                    selectList = PictureSelector.obtainMultipleResult(data);
                }
                break;
        }
        // Other request codes, including 19, 20, 21 and 1000 from the launchers below, are left to
        // subclasses and super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传附件
     */
    public void upLoadFiles() {
        // Holds the very objects that are in selectList, so ids set on them later also show up
        // through getAttachIds.
        final List<LocalMedia> newList = new ArrayList<>();
        //过滤掉已有附件
        for (LocalMedia localMedia : selectList) {
            if (localMedia.getId() == null) {
                newList.add(localMedia);
            }
        }
        // When nothing new is selected this returns early, before the progress dialog is shown.
        if (newList.size() == 0) {
            return;
        }
        RequestParams params = new RequestParams();
        // The request code goes into the URL query while the files travel as multipart body parts.
        String urlname = "jfs/ecssp/mobile/attachmentCtr/uploadFiles"
                + "?"
                + requestCode.toString();
        for (int i = 0; i < newList.size(); i++) {
            String path;
            //如果有压缩过,就取压缩路径
            if (!StringUtil.isEmpty(newList.get(i).getCompressPath())) {
                path = newList.get(i).getCompressPath();
            } else {
                path = newList.get(i).getPath();
            }
            if (newList.get(i).getId() == null) {
                File f = new File(path);
                // Any single file over 50 MB (52,428,800 bytes) stops the whole upload.
                if (f.exists() && f.isFile() && f.length() > 50 * 1024 * 1024) {
                    Log.e("Nora", "文件过大");
                    toast("附件" + (i + 1) + "过大，无法上传，请重新选择", Toast.LENGTH_LONG);
                    return;
                }
                // Parts are named file0, file1 and so on by position in newList, which onSuccess
                // relies on to map returned ids.
                params.addBodyParameter("file" + i, f);
            }
        }
        imgDialog = new LoadDialog();
        imgDialog.show(getFragmentManager(), "附件上传中…");
        // The 60 000 ms value is the xUtils connection timeout.
        HttpUtils httpUtils = new HttpUtils(1000 * 60);
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getPCURL() + urlname,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        toastShort("附件上传失败:" + msg);
                        imgDialog.dismiss();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A result is treated as success only when it is non-empty and contains
                        // neither "sys_success" nor "null"; for example "81,82" sets id 81 on the
                        // first new file and 82 on the second.
                        if (responseInfo.result.length() > 0 && !responseInfo.result.contains("sys_success")
                                && !responseInfo.result.contains("null")) {
                            //设置附件id
                            String[] ids = responseInfo.result.split(",");
                            for (int i = 0; i < ids.length; i++) {
                                newList.get(i).setId(ids[i]);
                            }
                        } else {
                            toast("附件上传失败!请重新上传", Toast.LENGTH_LONG);
                        }
                        // The dialog is dismissed on both the success and failure branches, so it
                        // never stays open after a response.
                        imgDialog.dismiss();

                    }
                });
    }

    @Override
    protected void onStart() {
        // 防止双击
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                isdisable = false;
            }
        }).start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        isdisable = true;
        super.onStop();
    }

    //显示对话框
    protected void dialogToast(String msg, final ICallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示信息");
        builder.setIcon(R.drawable.qq_dialog_default_icon);
        // Concatenation turns a null message into the text "null" rather than failing.
        builder.setMessage(msg + "");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.execute();
                }
            }
        });
        builder.show();
    }

    protected void dialogToastNoCall(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示信息");
        builder.setIcon(R.drawable.qq_dialog_default_icon);
        builder.setMessage(msg + "");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    protected void toast(String str, int duration) {
        // The application context is used, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(getApplicationContext(), str, duration).show();
    }

    protected void toastShort(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    //获取附件ids
    public String getAttachIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < selectList.size(); i++) {
            ids.append(selectList.get(i).getId());
            if (i < selectList.size() - 1) {
                ids.append(",");
            }
        }
        return ids.toString();
    }

    /**
     * 点击事件-返回上一页
     *
     * @param view
     */
    public void fh(View view) {
        // Meant as an onClick handler from layout XML, hence the View parameter.
        finish();
    }

    /**
     * json转换object
     *
     * @param jsonString
     * @return
     * @throws JSONException
     */
    public static BaseModel getObjInfo(String jsonString)
            throws JSONException {
        // Returns null for null input or the text "null"; malformed JSON throws JSONException to
        // the caller.
        if (jsonString != null && !jsonString.equals("null")) {
            JSONObject obj = new JSONObject(jsonString);
            BaseModel u = new BaseModel();
            Iterator<?> it = obj.keys();
            String key;
            while (it.hasNext()) {
                key = (String) it.next();
                // Values are copied as JSONObject.get returns them, so nested objects and arrays
                // stay JSON types inside the model.
                u.set(key, obj.get(key));
            }
            return u;
        }
        return null;
    }

    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent();
        // The application context is enough here because the class is set explicitly.
        intent.setClass(getApplicationContext(), pClass);
        startActivity(intent);
    }

    protected void openActivityWithId(Class<?> pClass, String id) {
        Intent intent = new Intent(instance, pClass);
        // Pairs with getIntentWithId, which reads the same "message" extra in the opened activity.
        intent.putExtra("message", id);
        startActivity(intent);
    }

    protected String getIntentWithId() {
        return instance.getIntent().getStringExtra("message");
    }

    // 对象数据传递
    @SuppressWarnings("unchecked")
    public static Intent pushData(String key, BaseModel object, Intent intent) {
        // The long comes from the 32-bit hash of a random UUID; the intent carries only this key
        // while the object stays in the static map.
        Long quest_id = (long) UUID.randomUUID().hashCode();
        intent.putExtra(key, quest_id);
        contextHashMap.put(quest_id, object);
        return intent;
    }

    /**
     * Object传递
     *
     * @param key
     * @param object
     * @param intent
     * @return
     */
    public static Intent pushObjData(String key, Object object, Intent intent) {
        Long quest_id = (long) UUID.randomUUID().hashCode();
        intent.putExtra(key, quest_id);
        contextHashMap.put(quest_id, object);
        return intent;
    }

    public static Object getData(String key, Intent intent) {
        // An intent without the extra yields 0L, which looks up key 0.
        Long pointer_id = intent.getLongExtra(key, 0L);
        return contextHashMap.get(pointer_id);
    }

    public FinalDb getDb() {
        // Falls back to creating a database when the application did not provide one.
        if (db == null) {
            db = FinalDb.create(instance);
        }
        return db;
    }

    /**
     * 错误动画
     */
    public void errorAni(View view) {
        YoYo.with(Techniques.Shake).playOn(view);
    }

    /**
     * 获取activity的根view
     *
     * @param pactivity
     * @return
     */
    protected View getRootView(Activity pactivity) {
        // The first child of the content frame is the view passed to setContentView.
        return ((ViewGroup) pactivity.findViewById(android.R.id.content))
                .getChildAt(0);
    }

    @Override
    protected void onDestroy() {
        // Removing callbacks with a null token clears every pending post, including the one
        // ServiceWaitThread makes.
        mHandler.removeCallbacksAndMessages(null);
        ActivityUtils.removeActivity(this);
        super.onDestroy();
    }

    // 隐藏软键盘
    protected void hideSoftInput() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * json转List
     *
     * @param jsonString
     * @return
     * @throws JSONException
     */
    public static List<BaseModel> getObjsInfo(String jsonString)
            throws JSONException {
        List<BaseModel> list = new ArrayList<BaseModel>();
        // Null input or the text "null" gives an empty list, never null; each array element must
        // be a JSON object or JSONException is thrown.
        if (jsonString != null && !jsonString.equals("null")) {
            JSONArray arr = new JSONArray(jsonString);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                BaseModel u = new BaseModel();
                Iterator<?> it = obj.keys();
                String key;
                while (it.hasNext()) {
                    key = (String) it.next();
                    u.set(key, obj.get(key));
                }
                list.add(u);
            }
        }
        return list;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Changes the alpha of this activity's own window; FLAG_DIM_BEHIND is added and never
        // removed here.
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        // Resets the configuration to defaults (for example a font scale of 1) on every call, so
        // all resource lookups in these screens ignore the user's system font-size setting.
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 处理null，防止出现字符串null的情况
     *
     * @param obj
     * @param datafull
     * @return 返回值为string
     */

    public String ifnull(Object obj, String datafull) {
        // Concatenation turns a null obj into the text "null", which then selects datafull; for
        // example ifnull(null, " x ") returns "x" and ifnull(" a ", "x") returns "a".
        String object = "" + obj;
        if (object == null || object.equals("null")) {
            return datafull.trim();
        }
        return object.trim();
    }

    // True for null, the text "null" or an empty string; whitespace-only text counts as not empty.
    public boolean ifEmpty(Object obj) {
        String object = "" + obj;
        if (object == null || object.equals("null") || object.equals("")) {
            return true;
        }
        return false;
    }

    protected void startVideoService() {
        // An unset videophone preference leaves the video service untouched.
        String phoneNumber = ifnull(ShareUtil.getString(getApplicationContext(),
                "PASSNAME", "videophone", ""), "");
        if (!phoneNumber.equals("")) {
            if (LinphoneService.isReady()) {
                Log.e("Nora", "LinphoneService启动成功--" + phoneNumber);
                HttpInfo httpInfo = HttpInfo.getInstance();
                LinphoneService.instance().login(phoneNumber, "LINPHONE_PASSWORD",
                        httpInfo.getLinphoneDomain(), 1);
            } else {
                Log.e("Nora", "LinphoneService启动失败，重启后台--" + phoneNumber);
                Intent intent = new Intent().setClass(this, LinphoneService.class);
                startService(intent);
                // The wait thread later calls this method again on the main thread, which then
                // takes the login branch.
                mThread = new ServiceWaitThread();
                mThread.start();
            }
        }
    }

    // Restarts the service and polls once per second until it is ready, then hands control back to
    // startVideoService through mHandler; an interrupt ends the thread with a RuntimeException.
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    Log.e("Nora", "LinphoneService启动失败，重启后台1111111111");
                    Intent intent = new Intent().setClass(BaseActivity.this, LinphoneService.class);
                    startService(intent);
                    sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startVideoService();
                }
            });
            mThread = null;
        }
    }

    /**
     * 展示附件
     *
     * @param ids
     */
    protected void setEditPic(String ids) {
        // Requires initPicRecycleView first, because GetFileTypes fills selectList and refreshes
        // adapter.
        if (ids != null && !ids.equals("null")) {
            new GetFileTypes().execute(ids);
        }
    }

    //获取文件类型##
    private class GetFileTypes extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            AndroidService androidService = new AndroidService(instance);
            return androidService.getFileTypes((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<BaseModel> result = (List<BaseModel>) o;
            makeSelectList(result);
            adapter.notifyDataSetChanged();
        }
    }

    public void call(String phoneNumber) {
        // 用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + phoneNumber));
        startActivity(intent);
    }

    public void displayImage(ImageView imageView, String url, HashMap<String, String> map) {
        // The session parameters come first, then any extra pairs; for example map {a: "x y"} adds
        // "&a=x+y", since values are URL-encoded and keys are not.
        String newUrl = url + "?" + requestCode.toString();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(newUrl);
        if (map != null) {
            Object[] keys = map.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                try {
                    stringBuilder.append("&");
                    stringBuilder.append(keys[i]);
                    stringBuilder.append("=");
                    stringBuilder.append(URLEncoder.encode(map.get(keys[i]),
                            "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(getClass().getName(),
                            e.getMessage() == null ? e.toString() : e
                                    .getMessage());
                }
            }
        }
        /* 填入地址 */
        Glide.with(instance)
                .load(stringBuilder.toString())
                .into(imageView);
    }

    public void setTitle(String title) {
        // Overloads the platform setTitle with a String parameter and writes into the layout's
        // tvTopTitle view, which must exist.
        TextView tvTopTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvTopTitle.setText(title);
    }

    public void orgSelect(View view) {
        Intent intent = new Intent(instance, TreeListActivity.class);
        intent.putExtra("title", "组织机构");
        // The "code" extra and the request code agree (19 organisation, 20 area, 21 event type) so
        // callers can tell the results apart in onActivityResult.
        intent.putExtra("code", 19);
        intent.putExtra("url",
                "jfs/ecssp/mobile/pubCtr/getAsyDeptTree");
        this.startActivityForResult(intent, 19);
    }

    /**
     * 机构树携带根节点
     */
    public void orgSelectForUser(View view) {
        Intent intent = new Intent(instance, TreeListActivity.class);
        intent.putExtra("title", "组织机构");
        // Unlike orgSelect, the tree starts at the user's saved organisation, with "root" as the
        // fallback id and name.
        intent.putExtra("rootid", ShareUtil.getString(instance,
                "PASSNAME", "orgid", "root"));
        intent.putExtra("rootname", ShareUtil.getString(instance,
                "PASSNAME", "orgname", "root"));
        intent.putExtra("code", 19);
        intent.putExtra("url",
                "jfs/ecssp/mobile/pubCtr/getAsyDeptTree");
        this.startActivityForResult(intent, 19);
    }

    public void areaSelect(View view) {
        Intent intent = new Intent(instance, TreeListActivity.class);
        intent.putExtra("title", "所属区域");
        intent.putExtra("code", 20);
        intent.putExtra("url", "jfs/ecssp/mobile/pubCtr/getAsyAreaTree");
        this.startActivityForResult(intent, 20);
    }

    // The passed view must be a TextView, since the chosen time is written straight into it.
    public void dateTimeSelect(final View view) {
        Calendar c = Calendar.getInstance();
        // 获取现在的时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());
        // 实例化一个TimeSelector
        TimeSelector timeSelector = new TimeSelector(instance,
                new TimeSelector.ResultHandler() {

                    @Override
                    public void handle(String time) {
                        ((TextView) view).setText(time);
                    }
                }, "2000-1-1 00:00", "2100-12-30 23:59", formattedDate);
        timeSelector.setTitle("时间选择");
        // 显示时间
        timeSelector.show();

    }

    public void dw(View view) {
        Intent intent = new Intent(instance, BdLocationActivity.class);
        // The result arrives in onActivityResult under request code 1000, which this class leaves
        // to subclasses.
        this.startActivityForResult(intent, 1000);
    }

    public void etypeSelect(View view) {
        Intent intent = new Intent(instance, TreeListActivity.class);
        intent.putExtra("title", "事件大类");
        intent.putExtra("code", 21);
        intent.putExtra("url",
                "jfs/ecssp/mobile/eventCtr/getAsyEventTypeTree");
        this.startActivityForResult(intent, 21);
    }

    //附件展示流：注意：ids必须以逗号隔开(如："1,2,3,4,5,6")
    public void initInfoGallery(String ids, RecyclerView mGallery) {
        // Resets selectList, then either loads the files in the background or hides the gallery
        // when ids is null or "null".
        selectList = new ArrayList<LocalMedia>();
        if (ids != null && !ids.equals("null")) {
            new GetInfoFile().execute(ids, mGallery);
        } else {
            mGallery.setVisibility(View.GONE);
        }
    }

    protected void initInfoGallery(String ids) {
        initInfoGallery(ids, (RecyclerView) findViewById(R.id.info_gallery_flow));
    }

    // The RecyclerView is passed in as the second task parameter and kept for onPostExecute, which
    // hides the gallery when no files came back and otherwise shows them in a horizontal list.
    private class GetInfoFile extends AsyncTask<Object, Object, Object> {
        private RecyclerView mGallery;

        @Override
        protected Object doInBackground(Object... params) {
            mGallery = (RecyclerView) params[1];
            AndroidService androidService = new AndroidService(instance);
            return androidService.getFileTypes((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<BaseModel> result = (List<BaseModel>) o;
            makeSelectList(result);
            if (selectList.size() == 0) {
                mGallery.setVisibility(View.GONE);
            } else {
                mGallery.setVisibility(View.VISIBLE);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(instance);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mGallery.setLayoutManager(layoutManager);

            mGallery.setAdapter(new GalleryAdapter(instance, selectList));
        }
    }

    // Same test as ifEmpty: null, "null" and "" count as empty.
    public boolean isEmpty(Object obj) {
        String object = "" + obj;
        if (object == null || object.equals("null") || object.equals("")) {
            return true;
        }
        return false;
    }

    public void closeTree(View view) {
        //返回非正常操作码
        setResult(0);
        finish();
    }

    public void dateSelect(View view) {
        final TextView editText = (TextView) view;
        int year, monthOfYear, dayOfMonth;
        // An empty field starts at today; otherwise the text must be "year-month-day", or parseInt
        // and the array indexing throw.
        if (editText.getText().toString().trim().equals("")) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        } else {
            year = Integer.parseInt(editText.getText().toString().split("-")[0]);
            // The dialog uses zero-based months, so the parsed month is reduced by one here and
            // increased by one again in onDateSet.
            monthOfYear = Integer.parseInt(editText.getText().toString().split("-")[1]) - 1;
            dayOfMonth = Integer.parseInt(editText.getText().toString().split("-")[2]);
        }

        DatePickerDialog dialog = new DatePickerDialog(instance,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Writes only when the picker is shown, which filters out callbacks from a
                        // picker that is no longer visible.
                        if (view.isShown()) {
                            String month;
                            // Pads to two digits: monthOfYear 2 and dayOfMonth 5 give "03" and
                            // "05".
                            if ((monthOfYear + 1) > 9) {
                                month = monthOfYear + 1 + "";
                            } else {
                                month = "0" + (monthOfYear + 1);
                            }
                            String date;
                            if (dayOfMonth > 9) {
                                date = dayOfMonth + "";
                            } else {
                                date = "0" + dayOfMonth;
                            }
                            editText.setText(year + "-" + month + "-" + date);
                        }
                    }
                }, year, monthOfYear, dayOfMonth);
        // The neutral button clears the field, giving the user a way back to an empty date.
        dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editText.setText("");
            }
        });
        dialog.show();
    }

    public void setBtnDisable(View view) {
        // Only the look and click handling change; setEnabled is not called.
        view.setBackgroundColor(Color.parseColor("#E3E3E3"));
        view.setClickable(false);
    }

    public void setSelectList(List<LocalMedia> selectList) {
        // Replaces the list without updating the adapter; call notifyDataSetChanged on it if a
        // grid shows the list.
        this.selectList = selectList;
    }

    public JSONArray getPhotoBase64Str() {
        JSONArray jsonArray = new JSONArray();
        for (LocalMedia localMedia : selectList) {
            Bitmap bitmap = compressBitmap(localMedia.getPath());
            //无法解码的文件（如服务器地址、损坏的图片）跳过
            if (bitmap == null) continue;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The first pass is lossless PNG; only when it exceeds 100 KB does the loop switch to
            // JPEG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            int options = 100;
            while (baos.toByteArray().length / 1024 > 100 && options > 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();//重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                // Quality steps 100, 90, down to 10; after the pass at 10, options reaches 0 and
                // the loop ends, so that size is kept even if still over 100 KB.
                options -= 10;//每次都减少10
            }
            Log.e("Nora-后", (baos.toByteArray().length / 1024) + "");
            byte[] bitmapByte = baos.toByteArray();
            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }
            JSONObject jsonImg = new JSONObject();
            try {
                // The name is the current time in milliseconds plus an extension from the picture
                // type, for example "image/png" gives ".png".
                jsonImg.put("name", System.currentTimeMillis() + getPictureType(localMedia.getPictureType()));
                jsonImg.put("data", new String(Base64.encode(bitmapByte, Base64.DEFAULT)));
            } catch (JSONException e) {
                Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
            // The entry is added even if a put failed, so it may lack its name or data.
            jsonArray.put(jsonImg);
        }
        return jsonArray;
    }

    private String getPictureType(String type) {
        if (type != null) {
            String[] types = type.split("/");
            // A type without a slash, or none at all, falls back to ".jpg"; "image/jpeg" gives
            // ".jpeg".
            if (types.length > 1) {
                return "." + types[1];
            }
        }
        return ".jpg";
    }


    public Bitmap compressBitmap(String filePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//
        float ww = 480f;//
        int be = 1;
        // Landscape images are scaled against 480 px of width and portrait ones against 800 px of
        // height; for example 1920x1080 gives 1920/480 = 4 and 1080x1920 gives 1920/800 = 2. A
        // square image keeps a factor of 1.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        // A failed bounds read leaves width and height at 0 or below, which keeps the factor at 1
        // instead of an invalid value.
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置采样率
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory against the default
        // ARGB_8888.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

        bitmap = BitmapFactory.decodeFile(filePath, newOpts);
        return bitmap;
    }

    /**
     * 打开相册选照片，手动指定maxSelectNum
     *
     * @param maxSelectNum
     */
    public void openPictureSelector(int maxSelectNum) {
        // Images only, with a maximum set by the caller, and without the compress(true) call that
        // addPicClick makes; results reach onActivityResult under the same CHOOSE_REQUEST code, so
        // isUpload still decides whether they are uploaded.
        PictureSelector.create(instance)
                .openGallery(PictureMimeType.ofImage())
                .theme(com.luck.picture.lib.R.style.picture_QQ_style)//主题样式设置 具体参考 values/styles
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .selectionMedia(selectList)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }
}
