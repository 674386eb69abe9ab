package net.quamebex.android.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.MapUtil;
import com.baidu.mapapi.R;
import com.baidu.mapapi.model.LatLng;
import com.lzy.okgo.model.HttpParams;
import com.xdandroid.hellodaemon.AbsWorkService;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import net.quamebex.android.activity.pub.X5WebViewActivity;
import net.quamebex.android.manager.HttpConnectManager;
import net.quamebex.android.util.OkGoUtils;
import net.norbenix.util.BaseModel;
import net.norbenix.util.CommonUtil;
import net.norbenix.util.DateUtil;
import net.norbenix.util.PhoneUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;

public class TraceingService extends AbsWorkService {
    public static Disposable sDisposable;

    /**
     * @return 是否需要停止当前service服务
     */
    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        // Persisted flag, set by stopService(), that keeps the daemon from restarting tracking
        // after an explicit stop.
        return ShareUtil.getBoolean(getApplicationContext(), "PASSNAME", "sShouldStopService", false);
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        //在这里执行轨迹上报的逻辑
        notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        // The notification must exist before initLocate, which hands it to enableLocInForeground.
        initNotification();
        initLocate();
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopService();
    }

    /**
     * 检测是否在工作?
     *
     * @return 任务是否正在运行
     */
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // Running state is tracked only through sDisposable; nothing shown here assigns it.
        return sDisposable != null && !sDisposable.isDisposed();
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    /**
     * 保存数据到磁盘
     */
    @Override
    public void onServiceKilled(Intent rootIntent) {
        System.out.println("保存数据到磁盘。");
    }
 public static class ServiceBinder extends Binder {
        private WeakReference<TraceingService> service = null;
        public ServiceBinder(TraceingService service) {
            this.service = new WeakReference<>(service);
        }

        public void setLocateListener(OnLocateListener locateListener) {
            // The binder holds the service weakly; get() returns null once the service is
            // collected, and this would then throw.
            this.service.get().locateListener = locateListener;
        }

        public void stopService(){
            this.service.get().stopService();
        }
    }
    public interface OnLocateListener {
        void onReceiveLocation(BDLocation bdLocation);
    }
    private LocationClient mLocClient;
    private TraceingService.MyLocationListenner myListener;
    private ServiceBinder binder = new TraceingService.ServiceBinder(this);
    private NotificationManager notificationManager = null;
    private int notifyId = 1;
    private Notification notification = null;
    public OnLocateListener locateListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mLocClient != null) {
            // 退出时销毁定位
            mLocClient.disableLocInForeground(true);
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
            mLocClient = null;
        }
        // On O and above the notification is removed through stopForeground; below O it was posted
        // with notify and must be cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            notificationManager.cancel(notifyId);
        }

        super.onDestroy();
    }

    /**
     * Unlike onDestroy, this also records sShouldStopService so the service stays stopped,
     * disposes the work and cancels the restart alarm.
     */
    public void stopService() {
        if (mLocClient != null) {
            // 退出时销毁定位
            mLocClient.disableLocInForeground(true);
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
            mLocClient = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(notifyId);
        } else {
            notificationManager.cancel(notifyId);
        }
        SharedPreferences.Editor editor = getSharedPreferences("PASSNAME", MODE_PRIVATE).edit();
        editor.putBoolean("sShouldStopService",true );
        editor.commit();
        if (sDisposable != null) sDisposable.dispose();
        cancelJobAlarmSub();
    }


    private void initLocate() {
        // Guarded so repeated startWork calls do not create a second client or register the
        // listener twice.
        if (mLocClient == null) {
            mLocClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
            if (myListener == null) myListener = new TraceingService.MyLocationListenner();
            mLocClient.registerLocationListener(myListener); // 注册监听函数
            //配置定位参数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//打开gps
            option.setCoorType("bd09ll");//设置坐标类型
            option.setScanSpan(30 * 1000);//设置发起定位请求的时间间隔
            mLocClient.setLocOption(option);//生效
            // 以前台方式定位，绑定常驻通知
            mLocClient.enableLocInForeground(notifyId, notification);
            mLocClient.restart();// 开启定位SDK
        }
    }

    private void savePoint(BDLocation location) {
        // No upload until a user id is stored, so points are never sent anonymously.
        if (StringUtil.isEmpty(ShareUtil.getString(getApplicationContext(), "PASSNAME", "userid", ""))) return;
        Log.e("Tracing", location.getDirection() + "," + location.getLatitude() + "," + location.getLongitude());
        LatLng gps = MapUtil.getInstance().bd2gps(new LatLng(location.getLatitude(), location.getLongitude()));
        HttpParams params = new HttpParams();
        params.put("imei", PhoneUtil.getInstance().getImei(this));
        params.put("personGPS.gisy", gps.latitude);
        params.put("personGPS.gisx", gps.longitude);
        params.put("personGPS.createtime", DateUtil.getCurrentTime());
        params.put("personGPS.personid", ShareUtil.getString(getApplicationContext(), "PASSNAME", "userid", ""));
        OkGoUtils.asyncPost("jfs/ecssp/mobile/pos/posCtr/sendPos", params, new HttpConnectManager.ModelCallback() {
            @Override
            public void onResponse(BaseModel o) {
                // A sys_err message mentioning login means the session is gone, so tracking stops
                // itself. Assumes getStr returns non-null for this key.
                if (o != null && o.getStr("sys_err").contains("登录")) {
                    stopService();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private class MyLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            } else if (CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                return;
            }
            savePoint(location);
        }
    }

    private void initNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, X5WebViewActivity.class);
        Bitmap LargeBitmap = BitmapFactory
                .decodeResource(this.getResources(), R.drawable.ic_launcher);
        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(LargeBitmap)
                .setContentTitle(getString(net.quamebex.scan.R.string.app_name))
                .setContentText("轨迹定位服务正在运行...")
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifyMgr != null) {
            // A channel is required on O and above before a notification can be shown; the id must
            // match setChannelId below.
            NotificationChannel notificationChannel = new NotificationChannel("trace", "trace_channel", NotificationManager.IMPORTANCE_HIGH);
            notifyMgr.createNotificationChannel(notificationChannel);
            builder.setChannelId("trace");
        }
        notification = builder.build();
        // Replaces all defaults with sound only, so the notification plays a sound but does not
        // vibrate or flash lights.
        notification.defaults = Notification.DEFAULT_SOUND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notifyId, notification);
        } else {
            notifyMgr.notify(notifyId, notification);
        }
    }

}
