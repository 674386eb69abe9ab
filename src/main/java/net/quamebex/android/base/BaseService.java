/*
 * Services extending this get no bind interface: onBind returns null unless a subclass overrides
 * it.
 */
package net.quamebex.android.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's services.
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
