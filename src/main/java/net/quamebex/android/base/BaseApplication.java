package net.quamebex.android.base;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.xdandroid.hellodaemon.DaemonEnv;

import net.quamebex.android.gps.TraceingService;
import net.tsz.afinal.FinalDb;

/**
 * The application: keeps the instance, its context and database for the screens and services,
 * and starts the map and push SDKs and the keep-alive of the trace service.
 */
public class BaseApplication extends Application {
    public static BaseApplication instence;
    public static Context context;
    public boolean isRegisterReceiver;
    public FinalDb db;

    @Override
    public void onCreate() {
        super.onCreate();
        instence = this;
        context = getApplicationContext();
        db = FinalDb.create(this);
        SDKInitializer.initialize(context);
        JPushInterface.init(context);
        DaemonEnv.initialize(context, TraceingService.class, null);
    }

    /** The push registration id of this device. */
    public static String getRegistrationId() {
        return JPushInterface.getRegistrationID(context);
    }
}
