/*
 * Robolectric tests for the home screen. They cover the dashboard counters drawn from the
 * backend's signs, patrols, events, positions and informs tables; the clock and notice ticker,
 * driven by the main looper; the role-filtered menu grid; sign-in and sign-out through
 * SigninActivity and a confirm dialog; scan results; and starting the location service. Tests seed
 * rows with row, open the screen with home, and step time with the main looper, as tick does for
 * one ticker cycle. The sign tests follow the startPatrol value in the PASSNAME preferences, which
 * decides whether the sign button offers sign-in or sign-out.
 */
package net.quamebex.androidscnh.activity;

import static net.quamebex.android.base.HostActivity.text;
import static net.quamebex.android.base.HostActivity.await;
import static net.quamebex.androidscnh.activity.event.EventAddActivityTest.pickPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.norbenix.util.ShareUtil;
import net.quamebex.android.activity.pub.X5WebViewActivity;
import net.quamebex.android.activity.pub.X6WebViewActivity;
import net.quamebex.android.app.BackendTest;
import net.quamebex.android.gps.BdLocationService;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.contact.ContactGroupActivity;
import net.quamebex.androidscnh.activity.event.EventListActivity;
import net.quamebex.androidscnh.activity.fivejob.FivejobListActivity;
import net.quamebex.androidscnh.activity.inform.InformInfoActivity;
import net.quamebex.androidscnh.activity.inform.InformListActivity;
import net.quamebex.androidscnh.activity.knowledge.AdminListActivity;
import net.quamebex.androidscnh.activity.patrol.PatrolActivity;
import net.quamebex.androidscnh.activity.punish.PunishListActivity;
import net.quamebex.scan.activity.ZxingCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivityTest extends BackendTest {

    @Before
    public void whitelisted() {
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
    }

    private static String time(long ms) {
        // Uses the backend's timestamp layout in the default time zone; substring(0, 11) of its
        // result gives the date plus the trailing space.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /**
     * Builds a row from alternating key/value arguments and inserts it; for example, row("signs",
     * "userid", "u1") stores {userid=u1}. An odd count of arguments throws on the missing value.
     * The returned map is the stored row, and the tests rely on this to see values the backend
     * writes later.
     */
    private Map<String, Object> row(String table, Object... kv) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        return backend.state.insert(table, row);
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Runs one ticker tick (3 s) and its scroll (200 ms); returns the row at the list's top edge. */
    private static int tick(ListView list) {
        // Advances the main looper by one ticker interval plus the scroll time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000 + 200));
        // A first child whose bottom sits at or above the top padding has scrolled fully out of
        // view, so the row at the top edge is the next one.
        return list.getFirstVisiblePosition() + (list.getChildAt(0).getBottom() <= list.getPaddingTop() ? 1 : 0);
    }

    @Test
    public void dashboardShowsTheUsersCountersNoticesAndRunningClock() {
        long now = System.currentTimeMillis();
        String today = time(now).substring(0, 11);
        backend.state.table("patrols").clear();
        backend.state.table("events").clear();
        // Today's closed sign-in lasted 30 minutes and the open one began 600000 ms (10 minutes)
        // ago, which gives the expected patrol time of 40 minutes.
        row("signs", "userid", "u1", "starttime", today + "00:00:00", "endtime", today + "00:30:00");
        row("signs", "userid", "u1", "starttime", time(now - 600_000));
        // startPatrol "1" marks the user as signed in, matching the open sign-in row.
        ShareUtil.setString(context, "PASSNAME", "startPatrol", "1");
        row("patrols", "rptmanid", "u1", "rlsdt", time(now));
        row("events", "uploadmanid", "u1", "incidenttime", time(now));
        // The two positions are 0.01 degrees of latitude apart, about 1.1 km, which is the
        // expected patrol mileage.
        row("positions", "personid", "u1", "createtime", time(now), "gisx", "119.30", "gisy", "26.08");
        row("positions", "personid", "u1", "createtime", time(now), "gisx", "119.30", "gisy", "26.09");
        Map<String, Object> newest = null;
        // Three notices with increasing dates; the last one inserted is the newest and is expected
        // first. Together with rows already in the backend, the list holds five.
        for (int i = 3; i <= 5; i++) {
            newest = row("informs", "isn", "350102", "orgid", "o2", "status", "1", "title", "通知" + i, "createtime", "2026-06-0" + i + " 08:00:00");
        }

        HomeActivity home = home();
        await(() -> text(home, R.id.tv_pnum).equals("今日巡查1处"));
        assertEquals("上报事件1件", text(home, R.id.tv_enum));
        assertEquals("巡查里程1.1公里", text(home, R.id.tv_miles));
        assertEquals("巡查时长40分", text(home, R.id.tv_ptime));
        assertEquals("1", text(home, R.id.tv_up1));
        assertEquals("1", text(home, R.id.tv_up3));
        // The clock shows the current HH:mm; awaiting allows for its first update.
        await(() -> text(home, R.id.tv_realtime).equals(new SimpleDateFormat("HH:mm").format(new Date())));

        ListView notices = home.findViewById(R.id.lv_main_imform);
        assertEquals(5, notices.getCount());
        assertEquals("通知5", ((TextView) notices.getChildAt(0).findViewById(R.id.tv_title)).getText());
        // the ticker (every 3 s) snaps to the top, then scrolls one notice on per tick, to the end and back
        for (int first : new int[]{0, 1, 2, 3, 3, 0}) assertEquals(first, tick(notices));
        notices.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(InformInfoActivity.class.getName(), open.getComponent().getClassName());
        // The id of the stored notice row is passed to the detail screen as the id extra.
        assertEquals(newest.get("id"), open.getStringExtra("id"));
    }

    @Test
    public void moreOpensTheNoticeList() {
        HomeActivity home = home();
        home.findViewById(R.id.tv_more).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(InformListActivity.class.getName(), open.getComponent().getClassName());
        InformListActivity list = Robolectric.buildActivity(InformListActivity.class, open).setup().get();
        assertEquals("通知公告", text(list, R.id.tvTopTitle));
    }

    /** Binds each of the grid's items and taps it; returns the screens they started. */
    private static List<Intent> tapMenu(HomeActivity home, List<String> labels) {
        RecyclerView grid = home.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item gets a fresh view-type-0 holder that is bound directly, without laying out
            // the grid, so even items that would be off screen are tapped.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            labels.add(((TextView) holder.itemView.findViewById(R.id.tv)).getText().toString());
            holder.itemView.performClick();
            // Taking the next started activity after each tap pairs every label with the screen
            // that tap opened.
            started.add(shadowOf(home).getNextStartedActivity());
        }
        return started;
    }

    @Test
    public void menuOpensEachScreenAndTheMqwbRoleSeesOnlyFivePackage() {
        List<String> labels = new ArrayList<>();
        List<Intent> started = tapMenu(home(), labels);
        assertEquals(Arrays.asList("日常巡查", "简易处罚", "门前五包", "事件处置", "行政处罚事项", "通讯录"), labels);
        Class<?>[] screens = {PatrolActivity.class, PunishListActivity.class, FivejobListActivity.class,
                EventListActivity.class, AdminListActivity.class, ContactGroupActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), started.get(i).getComponent().getClassName());
        }
        // The fifth item opens AdminListActivity with type "1".
        assertEquals("1", started.get(4).getStringExtra("type"));

        // With only the cg_mqwb role, a freshly opened home screen builds a grid with a single
        // item.
        ShareUtil.setString(context, "PASSNAME", "roles", "cg_mqwb");
        labels.clear();
        started = tapMenu(home(), labels);
        assertEquals(Arrays.asList("门前五包"), labels);
        assertEquals(FivejobListActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void signInTakesAPhotoPostsItAndTurnsTheButtonToSignOut() throws Exception {
        HomeActivity home = home();
        assertEquals("我要签到", text(home, R.id.tv_sign));
        home.findViewById(R.id.ll_sign).performClick();
        // Sign-in is started for a result; the receiveResult call further down hands the home
        // screen code 1 from this request.
        ShadowActivity.IntentForResult toSignin = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SigninActivity.class.getName(), toSignin.intent.getComponent().getClassName());
        String[] answer = new String[1];
        // Registers a callback under toSigninActivity in the web shell's static function map; on
        // success SigninActivity answers it with "{}" and removes the entry.
        X5WebViewActivity.functions.put("toSigninActivity", result -> answer[0] = result);

        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, toSignin.intent).setup().get();
        signin.addPicClick();
        pickPhoto(signin, "sign.png");
        // getAttachIds reads "null" until the photo upload has returned an attachment id.
        await(() -> !signin.getAttachIds().equals("null"));
        signin.findViewById(R.id.tv_ok).performClick();
        await(signin::isFinishing);

        // A successful sign-in finishes with result code 1.
        assertEquals(1, shadowOf(signin).getResultCode());
        Map<String, Object> sign = backend.state.find("signs", "userid", "u1");
        assertEquals(signin.getAttachIds(), sign.get("fileid"));
        // A new sign-in row has no endtime until the user signs out.
        assertNull(sign.get("endtime"));
        assertEquals("1", ShareUtil.getString(context, "PASSNAME", "startPatrol", ""));
        // Sign-in also records a patrol start time in the GPS preferences.
        assertFalse(ShareUtil.getString(context, "GPS", "starttime", "").isEmpty());
        assertEquals("{}", answer[0]);
        assertNull(X5WebViewActivity.functions.get("toSigninActivity"));

        shadowOf(home).receiveResult(toSignin.intent, 1, null);
        assertEquals("我要签退", text(home, R.id.tv_sign));
    }

    /**
     * Taps the sign button while signed in and accepts the confirmation with its positive button.
     */
    private static void confirmSignOut(HomeActivity home) {
        home.findViewById(R.id.ll_sign).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signOutAsksThenEndsTheSignInAndKeepsItWhenRefused() {
        ShareUtil.setString(context, "PASSNAME", "startPatrol", "1");
        HomeActivity home = home();
        assertEquals("我要签退", text(home, R.id.tv_sign));
        confirmSignOut(home);
        // Before any sign-in row exists for u1, sign-out fails, and both the preference and the
        // button stay as they were.
        await(() -> "签退失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ShareUtil.getString(context, "PASSNAME", "startPatrol", ""));
        assertEquals("我要签退", text(home, R.id.tv_sign));

        // Adding an open sign-in row lets the second sign-out succeed; the backend then sets
        // endtime on this same map.
        Map<String, Object> sign = row("signs", "userid", "u1", "starttime", time(System.currentTimeMillis() - 60_000));
        confirmSignOut(home);
        await(() -> "0".equals(ShareUtil.getString(context, "PASSNAME", "startPatrol", "")));
        assertNotNull(sign.get("endtime"));
        assertEquals("我要签到", text(home, R.id.tv_sign));
    }

    @Test
    public void aSignInOrOutThatTheServerDoesNotConfirmChangesNothing() throws Exception {
        // Both sign endpoints answer success=false, and the client must treat that as a failure
        // rather than as a confirmation.
        backend.on("pos/posCtr/signOut", r -> Collections.singletonMap("success", false));
        backend.on("pos/posCtr/signIn", r -> Collections.singletonMap("success", false));
        ShareUtil.setString(context, "PASSNAME", "startPatrol", "1");
        HomeActivity home = home();
        confirmSignOut(home);
        await(() -> "签退失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我要签退", text(home, R.id.tv_sign));

        ShareUtil.setString(context, "PASSNAME", "startPatrol", "0");
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.addPicClick();
        pickPhoto(signin, "sign.png");
        await(() -> !signin.getAttachIds().equals("null"));
        signin.findViewById(R.id.tv_ok).performClick();
        await(() -> "签到失败！".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused sign-in the sign-in screen stays open and startPatrol remains "0".
        assertFalse(signin.isFinishing());
        assertEquals("0", ShareUtil.getString(context, "PASSNAME", "startPatrol", ""));
    }

    @Test
    public void aScannedLinkOpensInTheBrowserAndOtherTextInTheScanResultScreen() {
        HomeActivity home = home();
        // scan is called with a null View and starts the scanner for a result.
        home.scan(null);
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ZxingCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner returns a JSON string whose resultStr holds the scanned text; a web link is
        // opened with ACTION_VIEW.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"resultStr\":\"http://127.0.0.1/card?id=7\"}"));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/card?id=7", view.getDataString());

        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"resultStr\":\"ID 350102\"}"));
        // The looper is idled so that any queued work from the second result has run before the
        // started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(X6WebViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("ID 350102", shown.getStringExtra("result"));
    }

    @Test
    public void aClosedScreenNoLongerRunsItsClockOrNoticeTicker() throws Exception {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        TextView clock = home.findViewById(R.id.tv_realtime);
        // After destroy, the text is cleared and then both real time and looper time pass beyond a
        // clock update and a ticker tick. The text staying empty shows that no clock update ran.
        screen.pause().stop().destroy();
        clock.setText("");
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals("", clock.getText().toString());
        // handler and runnable are read directly from the activity; no callback may remain queued
        // after destroy.
        assertFalse(home.handler.hasCallbacks(home.runnable));
    }

    @Test
    public void openingTheScreenStartsLocationWhichPostsPositions() throws Exception {
        home();
        // Opening the home screen starts BdLocationService, and the test builds that service from
        // the same intent.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(BdLocationService.class.getName(), started.getComponent().getClassName());
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // startCommand with flags 0 and start id 1 runs the service's start path after create.
        Robolectric.buildService(BdLocationService.class, started).create().startCommand(0, 1);
        fix(26.0745, 119.2965);
        await(() -> !backend.state.table("positions").isEmpty());
        assertEquals("u1", backend.state.table("positions").get(0).get("personid"));
    }
}
