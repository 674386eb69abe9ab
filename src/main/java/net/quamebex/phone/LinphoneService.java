package net.quamebex.phone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.core.LinphoneCore;

/**
 * The video-phone service: holds the SIP core while it runs, logs the stored video number in and
 * out.
 */
public class LinphoneService extends Service {
    private static LinphoneService instance;
    private LinphoneCore core;

    public static boolean isReady() {
        return instance != null;
    }

    public static LinphoneService instance() {
        if (instance == null) throw new RuntimeException("LinphoneService not instantiated yet");
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        core = new LinphoneCore();
        LinphoneManager.create(core);
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void login(String user, String password, String domain, int transport) {
        core.register(user, password, domain, transport);
    }

    /** Logs out, ending any call, and stops the service. */
    public void exitVideo() {
        core.unregister();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
