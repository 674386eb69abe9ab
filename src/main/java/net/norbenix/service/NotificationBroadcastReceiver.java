package net.norbenix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @功能描述 下载通知被划掉(notification_cancelled, type 1)时取消更新下载
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notification_cancelled".equals(intent.getAction()) && intent.getIntExtra("type", -1) == 1) {
            UpdateService.isCancel = true;
            UpdateService.isDownloading = false;
            if (UpdateService.downloadHandler != null) {
                UpdateService.downloadHandler.stop();
            }
            context.stopService(new Intent(context, UpdateService.class));
        }
    }
}
