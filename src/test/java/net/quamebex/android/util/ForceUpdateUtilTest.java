/*
 * Robolectric tests for the app-update check. ForceUpdateUtil asks the backend's versions table
 * for the latest release and shows an update dialog when that release is newer. On confirmation it
 * downloads the package into the cache directory and starts the installer through a file-provider
 * content URI. The helpers publish, updateDialog and installed cover those three stages, each on a
 * plain Activity opened before every test. Further tests cover cancel, a failed download with
 * retry, and the quiet and requested checks when no newer version exists or the server is
 * unreachable.
 */
package net.quamebex.android.util;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

/** The web shell's update check: X5WebViewActivity calls getInstance(this).getVersionInfo(0 on resume / 1 when asked). */
public class ForceUpdateUtilTest extends BackendTest {
    /**
     * Host screen passed to ForceUpdateUtil; it receives the dialog, the toasts and the started
     * installer intent.
     */
    private Activity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Edits the first row of the backend's versions table in place and returns it. Callers can
     * then add fields to it, or re-add the same row after the table is cleared.
     */
    private Map<String, Object> publish(String code, String name) {
        Map<String, Object> v = backend.state.table("versions").get(0);
        v.put("versionCode", code);
        v.put("versionName", name);
        return v;
    }

    private Dialog updateDialog() throws Exception {
        // Always uses the resume mode, so this helper only returns once a newer version has been
        // published.
        ForceUpdateUtil.getInstance(activity).getVersionInfo(0);
        // Polls until a dialog exists and is showing, because the version check answers off the
        // main thread.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the installer intent; returns the text inside the APK it points at. */
    private String installed() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("net.quamebex.androidscnh.fileprovider", uri.getAuthority());
        // Without the read-grant flag the installer could not open the provider URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(uri.getPath().endsWith("/temp.apk"));
        // downloaded into the app's own storage, which no other app can write
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(activity.getCacheDir(), "temp.apk")))) {
            // The served package is a zip whose first entry holds text; the \A delimiter reads
            // that entry whole, which reveals the version that was downloaded.
            zip.getNextEntry();
            return new Scanner(zip, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void newerVersionShowsDialogThenDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        publish("2", "1.1").put("description", "修复问题");
        Dialog dialog = updateDialog();
        assertEquals("发现新版本：1.1", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_update_des)).getText().toString());

        dialog.findViewById(R.id.btn_pos).performClick();
        // The downloaded content names versionCode=2, matching the published release, and the
        // update dialog is still showing once the installer has been started.
        assertTrue(installed().contains("versionCode=2"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelClosesTheDialogAndTheScreen() throws Exception {
        publish("2", "1.1");
        // A second screen calls stopUpdate through its own getInstance. The cancel below must
        // finish only the screen that made the latest check, not this earlier one.
        Activity earlier = Robolectric.buildActivity(Activity.class).setup().get();
        ForceUpdateUtil.getInstance(earlier).stopUpdate();
        Dialog dialog = updateDialog(); // asked by the screen now shown
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(earlier.isFinishing());
    }

    @Test
    public void failedDownloadOffersToDownloadAgain() throws Exception {
        Map<String, Object> v = publish("2", "1.1");
        Dialog dialog = updateDialog();
        // The table is cleared after the check has already succeeded, so only the download step
        // fails.
        backend.state.table("versions").clear(); // withdrawn: its APK now answers an error
        dialog.findViewById(R.id.btn_pos).performClick();
        // Waits for a new alert that is distinct from the update dialog; that alert is the retry
        // prompt.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("安装包下载失败,是否重新下载?", shadowOf(retry).getMessage().toString());
        // After the failed download no installer has been started.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Putting the same row back lets the retried download succeed.
        backend.state.table("versions").add(v);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(installed().contains("versionCode=2"));
    }

    @Test
    public void withoutNewerVersionTellsSoOnlyWhenAskedAndReportsAnUnreachableServer() throws Exception {
        // The default backend has no newer version, and both modes run against it; only the
        // requested check (mode 1) should toast.
        ForceUpdateUtil.getInstance(activity).getVersionInfo(0);
        ForceUpdateUtil.getInstance(activity).getVersionInfo(1);
        await(() -> ShadowToast.shownToastCount() > 0);
        Thread.sleep(300); // the silent check answers too
        // Draining the looper delivers any toast from the quiet check, so a count of exactly 1
        // shows that the quiet check toasted nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Port 0 binds a free port, and closing the socket leaves nothing listening there, so the
        // next request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            net.norbenix.util.HttpInfo.getInstance().setPort(closed.getLocalPort());
        }
        ForceUpdateUtil.getInstance(activity).getVersionInfo(0);
        // A refused connection is reported with a second toast even by the quiet check.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请检查网络是否可用", ShadowToast.getTextOfLatestToast());
    }

}
