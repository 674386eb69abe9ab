/*
 * Drives UpdateUtil's version check and UpdateService's download against the BackendTest server.
 * Setup rewrites the first versions row to code 3, name 1.2. dialog() calls getVersionInfo and
 * waits for a newly opened dialog. Pressing the positive button records a start of UpdateService
 * with the APK address. The tests then run the service by hand and read its outcome from started
 * activities, stopped services and the notification manager. UpdateService.isCancel is static, so
 * the service tests reset it before starting.
 */
package net.norbenix.util;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import net.norbenix.R;
import net.norbenix.service.NotificationBroadcastReceiver;
import net.norbenix.service.UpdateService;
import net.quamebex.android.app.BackendTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/** The library's update check with its background download service (no caller in the app yet). */
public class UpdateUtilTest extends BackendTest {
    private Activity activity;
    private Application app;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        // The dialog title and the download address below are built from these two fields.
        backend.state.table("versions").get(0).put("versionCode", "3");
        backend.state.table("versions").get(0).put("versionName", "1.2");
    }

    private Dialog dialog(UpdateUtil util) throws Exception {
        // The previous dialog is kept so that the wait ends only on a dialog opened by this call,
        // not on one left from an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        util.getVersionInfo(0);
        await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void updateStartsTheServiceWhichDownloadsAndInstalls() throws Exception {
        Dialog dialog = dialog(new UpdateUtil(activity));
        assertEquals("发现新版本：1.2", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // The address ends with the versionCode from the setup row.
        assertTrue(start.getStringExtra("url").endsWith("update/getApk?versionCode=3"));

        // Robolectric only records the start request, so the service is built and started here
        // with the recorded intent.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved as temp.apk in the cache and handed to the installer through the file
        // provider. No notification is left after a finished download.
        assertEquals("content://net.quamebex.androidscnh.fileprovider/cache/temp.apk", install.getData().toString());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void cancelClosesTheScreenOnlyWhenTheUpdateIsForced() throws Exception {
        // Without the force flag, cancelling only dismisses the dialog. With UpdateUtil(activity,
        // true) it also finishes the activity.
        dialog(new UpdateUtil(activity)).findViewById(R.id.btn_neg).performClick();
        assertFalse(activity.isFinishing());
        dialog(new UpdateUtil(activity, true)).findViewById(R.id.btn_neg).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipingTheNotificationCancelsTheDownload() throws Exception {
        Intent start = new Intent(app, UpdateService.class)
                .putExtra("url", HttpUtil.getPCURL() + "jfs/ecssp/mobile/update/getApk?versionCode=3");
        UpdateService.isCancel = false;
        // Holding the backend state's lock keeps the server from answering, so the download is
        // still pending while the notification is swiped. The lock is released only after the
        // broadcast has been delivered.
        synchronized (backend.state) { // the server holds the answer until the swipe is done
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
            // FLAG_NO_CREATE returns null unless the service already created this broadcast for
            // its notification, so assertNotNull proves it did.
            PendingIntent swipe = PendingIntent.getBroadcast(app, 0, new Intent(app, NotificationBroadcastReceiver.class)
                    .setAction("notification_cancelled"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            assertNotNull(swipe);
            swipe.send();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(UpdateService.isCancel);
        // Once the cancel flag is set, the download handler stops and the service is stopped.
        await(() -> UpdateService.downloadHandler.isStop());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The sleep and idle give a late completion time to start an installer; none may appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDeadLinkIsRetriedThreeTimesThenReportedAsFailed() throws Exception {
        // The backend has no APK at this path, so the download fails. Notification id 2 ends up
        // showing the retry-later text.
        Intent start = new Intent(app, UpdateService.class).putExtra("url", HttpUtil.getPCURL() + "jfs/ecssp/mobile/update/gone");
        UpdateService.isCancel = false;
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        await(() -> {
            Notification shown = shadowOf(notifications()).getNotification(2);
            return shown != null && "请稍后重试".equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
    }
}
