// Stand-in for HelloDaemon's AbsWorkService (the keep-alive library is on no registry here). Each
// start (and each bind through onBind(Intent)) asks shouldStopService: if so it runs stopWork,
// cancels the wake-up alarm and stops; else it sets the alarm that starts DaemonEnv's work service
// again every interval and runs startWork unless isWorkRunning.
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

public abstract class AbsWorkService extends Service {

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    protected int onStart(Intent intent, int flags, int startId) {
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            stopSelf();
            return START_NOT_STICKY;
        }
        PendingIntent wakeUp = wakeUpIntent();
        if (wakeUp != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DaemonEnv.wakeUpInterval, DaemonEnv.wakeUpInterval, wakeUp);
        }
        if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    /**
     * This only reports the kill. Unlike HelloDaemon, whose AbsWorkService then starts the work
     * service and its watchdog again, nothing here restarts it except the wake-up alarm that
     * onStart set, if that alarm is still pending.
     */
    @Override
    public void onDestroy() {
        onServiceKilled(null);
        super.onDestroy();
    }

    public static void cancelJobAlarmSub() {
        PendingIntent wakeUp = wakeUpIntent();
        if (wakeUp != null) {
            ((AlarmManager) DaemonEnv.app.getSystemService(Context.ALARM_SERVICE)).cancel(wakeUp);
        }
    }

    private static PendingIntent wakeUpIntent() {
        if (DaemonEnv.app == null || DaemonEnv.serviceClass == null) return null;
        return PendingIntent.getService(DaemonEnv.app, 1, new Intent(DaemonEnv.app, DaemonEnv.serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
    }
}
