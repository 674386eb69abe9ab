// Stand-in for HelloDaemon's IntentWrapper (the keep-alive library is on no registry here): opens
// the battery-optimisation settings while the app is still optimised.
package com.xdandroid.hellodaemon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class IntentWrapper {
    public static void whiteListMatters(Activity activity, String reason) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            } catch (ActivityNotFoundException e) {
                android.util.Log.w("IntentWrapper", "no battery settings", e);
            }
        }
    }
}
