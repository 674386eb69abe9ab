// Stand-in for HelloDaemon's DaemonEnv (the keep-alive library is on no registry here): keeps the
// work service class and its wake-up interval, and starts and binds services.
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

public final class DaemonEnv {
    static Context app;
    static Class<? extends AbsWorkService> serviceClass;
    static long wakeUpInterval = 6 * 60 * 1000;
    private static final Set<Class<?>> BOUND = new HashSet<>();

    private DaemonEnv() {
    }

    /** The work service that AbsWorkService's wake-up alarm restarts every interval (ms). */
    public static void initialize(Context context, Class<? extends AbsWorkService> workService, Integer interval) {
        app = context.getApplicationContext();
        serviceClass = workService;
        if (interval != null) wakeUpInterval = interval;
    }

    /** Starts the service, and binds it once, which keeps it running while the app lives. */
    public static void startServiceMayBind(final Class<? extends Service> service) {
        Intent intent = new Intent(app, service);
        app.startService(intent);
        if (BOUND.add(service)) {
            app.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    BOUND.remove(service);
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }
}
