/*
 * Holds the given wake lock while the screen is off. The screen-off broadcast acquires it, and any
 * other broadcast delivered to this receiver releases it.
 */
package net.quamebex.android.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 轨迹记录时的亮屏/熄屏监听：熄屏后持有唤醒锁，使后台轨迹上报继续运行；亮屏或解锁后释放
 */
public class TrackReceiver extends BroadcastReceiver {
    private PowerManager.WakeLock wakeLock;

    public TrackReceiver(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The isHeld checks keep acquire and release paired, so repeated broadcasts neither
            // stack the lock nor release it twice.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
