package net.quamebex.android.base;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

import net.tsz.afinal.FinalDb;

/**
 * The application: keeps the instance, its context and database for the screens and services,
 * and starts the map and push SDKs.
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
    }

    /** The push registration id of this device. */
    public static String getRegistrationId() {
        return JPushInterface.getRegistrationID(context);
    }
}
