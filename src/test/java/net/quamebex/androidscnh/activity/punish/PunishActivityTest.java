/*
 * Robolectric tests of the simple-punishment screens, run against the fake backend from
 * BackendTest: the record list, the add and edit form, the history list and the document page in a
 * WebView. Helpers open an activity from a started intent after checking its class, load a record
 * for editing and wait until its name shows, read alert dialog messages and answer the pickers the
 * form starts. Some tests fetch the backend's pages over HTTP with URL, then pull links and script
 * calls out of the HTML with regexes to drive the WebView client and its JavaScript bridge.
 */
package net.quamebex.androidscnh.activity.punish;

import static net.quamebex.android.base.HostActivity.await;
import static net.quamebex.androidscnh.activity.patrol.SelectActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.norbenix.util.HttpUtil;
import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.event.EventHandleActivity;
import net.quamebex.androidscnh.activity.patrol.CmSelectActivity;
import net.quamebex.androidscnh.activity.patrol.PersonSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PunishActivityTest extends BackendTest {
    /**
     * An id card number entered in the history test; the event inserted there carries the same
     * number, which is how it appears in that history.
     */
    private static final String ID_1990 = "350102199001011238";

    private <T extends Activity> T open(Intent intent, Class<T> c) {
        // Checks the intent targets the expected class first, so a wrong start fails on the name
        // rather than deep inside activity setup.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private PunishAddActivity edit(String id) {
        // A non-empty name field is taken as the sign that the record has loaded.
        PunishAddActivity add = open(new Intent(context, PunishAddActivity.class).putExtra("id", id), PunishAddActivity.class);
        await(() -> text(add, R.id.et_name).length() > 0);
        return add;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(ListAdapter rows, int position, int id) {
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private static ListView docs(PunishAddActivity add) {
        return add.findViewById(R.id.scLv);
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown, so callers can assert on the absence
        // of a message.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** Answers the started CmSelect/PersonSelect picker by its row (ticked, for people) and hands its result back. */
    private static void pick(PunishAddActivity add, int row) {
        // The picker's class decides how it is answered: people are ticked and confirmed, while
        // other pickers take a list item click.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        Activity picker;
        if (started.intent.getComponent().getClassName().equals(PersonSelectActivity.class.getName())) {
            PersonSelectActivity people = Robolectric.buildActivity(PersonSelectActivity.class, started.intent).setup().get();
            PullToRefreshListView ptr = people.findViewById(R.id.ptrlv);
            await(() -> rows(ptr).getCount() > row);
            rows(ptr).getView(row, null, null).performClick();
            people.confirm(null);
            picker = people;
        } else {
            CmSelectActivity cm = Robolectric.buildActivity(CmSelectActivity.class, started.intent).setup().get();
            PullToRefreshListView ptr = cm.findViewById(R.id.ptrlv);
            await(() -> rows(ptr).getCount() > row);
            // Item positions count the pull-to-refresh header, so data row 1 is clicked at
            // position 2.
            ptr.getRefreshableView().performItemClick(null, row + 1, row + 1);
            picker = cm;
        }
        // Hands the picker's code and intent back to the form so its fields are filled as they
        // would be on return.
        shadowOf(add).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8, so the backend must be reachable over plain HTTP
        // from the test.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String regex, String in) {
        Matcher m = Pattern.compile(regex).matcher(in);
        // Fails with the pattern as the message when nothing matches; the pattern must have a
        // first group, which is returned.
        assertTrue(regex, m.find());
        return m.group(1);
    }

    @Test
    public void listSearchesTheOrgsRecordsAndOpensOne() {
        PunishListActivity list = Robolectric.buildActivity(PunishListActivity.class).setup().get();
        PullToRefreshListView ptr = list.findViewById(R.id.lv_law);
        // the two of zhangsan's org, the newest first; lisi's org's record is not among them
        await(() -> rows(ptr).getCount() == 2);
        assertEquals("乱张贴小广告", text(rows(ptr), 0, R.id.tv_name));
        assertEquals("陈丽", text(rows(ptr), 0, R.id.tv_bepunish_man));
        assertEquals("200", text(rows(ptr), 0, R.id.tv_money));
        assertEquals("2026-11-15", text(rows(ptr), 0, R.id.tv_date));
        assertEquals("执法一中队", text(rows(ptr), 0, R.id.tv_org));

        ((TextView) list.findViewById(R.id.et_search)).setText("五一路");
        // Searching by address narrows the list to the one matching record.
        list.search(list.findViewById(R.id.et_search));
        await(() -> rows(ptr).getCount() == 1);
        assertEquals("王小明", text(rows(ptr), 0, R.id.tv_bepunish_man));
        assertEquals("张三", text(rows(ptr), 0, R.id.tv_person));
        assertEquals("Z0001", text(rows(ptr), 0, R.id.tv_cardno));

        rows(ptr).getView(0, null, null).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        // Opening a row starts the form for result with request code 101.
        assertEquals(101, opened.requestCode);
        PunishAddActivity add = open(opened.intent, PunishAddActivity.class);
        await(() -> text(add, R.id.et_name).length() > 0);
        assertEquals("占道经营", text(add, R.id.et_reason));
        assertEquals("2026-12-02 10:20", text(add, R.id.et_punish_time));
        assertEquals("2026-12-02", text(add, R.id.et_check_time));
        assertTrue(((RadioButton) add.findViewById(R.id.rb_man)).isChecked());
        // The submit bar shows for p1, an open record of the user's own.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_submit).getVisibility());

        // a record back from the add screen shows after the reload
        Map<String, Object> p = new HashMap<>(backend.state.find("punishes", "id", "p1"));
        p.put("illegaltime", "2026-12-12 08:00:00");
        backend.state.insert("punishes", p);
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, null);
        await(() -> rows(ptr).getCount() == 2);
        assertEquals("2026-12-12", text(rows(ptr), 0, R.id.tv_date));
    }

    @Test
    public void aClosedRecordOrOneOfAnotherCreatorHasNoSubmitBar() {
        // Neither the closed record nor another creator's record gets a submit bar.
        assertEquals(View.GONE, edit("p2").findViewById(R.id.ll_submit).getVisibility());
        assertEquals(View.GONE, edit("p3").findViewById(R.id.ll_submit).getVisibility());
    }

    @Test
    public void aRecordThatFailsToLoadHasNoSubmitBar() {
        PunishAddActivity add = open(new Intent(context, PunishAddActivity.class).putExtra("id", "p9"), PunishAddActivity.class);
        // For a record that cannot be loaded, the submit bar ends hidden.
        await(() -> add.findViewById(R.id.ll_submit).getVisibility() == View.GONE);
    }

    @Test
    public void aRefusedSubmitKeepsTheFormAndItsSubmitButton() {
        // Overrides the save endpoint to answer success false.
        backend.on("citymanage/simplyPunishCtr/savePunish", r -> Collections.singletonMap("success", false));
        PunishAddActivity add = edit("p1");
        add.submit(null);
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.btn_submit).isClickable());
    }

    @Test
    public void recordFillsTheFormSavesThenSubmits() throws Exception {
        PunishAddActivity add = Robolectric.buildActivity(PunishAddActivity.class).setup().get();
        assertEquals("简易处罚上报", text(add, R.id.tvTopTitle));
        // A new form is prefilled with the current punishment time, 19 characters long.
        assertEquals(19, text(add, R.id.et_punish_time).length());
        ((TextView) add.findViewById(R.id.et_name)).setText("林某");
        add.findViewById(R.id.rb_women).performClick();
        TextView idcard = add.findViewById(R.id.et_idcard);
        idcard.setText("350102200005057896");
        // Moving focus off the id card field is what triggers the check and the age calculation.
        idcard.requestFocus();
        add.findViewById(R.id.et_name).requestFocus();
        // The expected age, the current year minus 2000, is the birth year the form reads from
        // this id number.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2000), text(add, R.id.et_age));
        add.findViewById(R.id.btn_reason).performClick();
        // Each picker is answered with row 1: the reason gives r2, the basis b2 and the checker
        // c3, whose name and card the form shows.
        pick(add, 1);
        add.findViewById(R.id.btn_basis).performClick();
        pick(add, 1);
        add.personSelect(null);
        pick(add, 1);
        ((TextView) add.findViewById(R.id.et_punish_addr)).setText("五一路");
        assertEquals("乱张贴小广告", text(add, R.id.et_reason));
        assertEquals("王五", text(add, R.id.et_person));
        assertEquals("Z0003", text(add, R.id.et_cardno));

        // Starts an image picker; the result hands back a Uri to a small PNG written to the cache
        // directory.
        add.addPicClick();
        File photo = new File(context.getCacheDir(), "scene.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload replaces the attachment ids with a numeric id once the backend answers.
        await(() -> add.getAttachIds().matches("\\d+"));

        // documents need a saved record
        add.document(null);
        assertEquals("请先保存当前记录！", ShadowToast.getTextOfLatestToast());
        add.save(null);
        List<Map<String, Object>> punishes = backend.state.table("punishes");
        // Three records are seeded, so the save shows as a fourth row in the table.
        await(() -> punishes.size() == 4 && "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> p = punishes.get(3);
        assertEquals("林某", p.get("name"));
        assertEquals("2", p.get("sex"));
        assertEquals("350102200005057896", p.get("idcard"));
        assertEquals("r2", p.get("illegalcontid"));
        assertEquals("b2", p.get("punishbasisid"));
        assertEquals("c3", p.get("checkerids"));
        // The attachment id from the upload is stored on the record.
        assertEquals(add.getAttachIds(), p.get("attachids"));
        assertEquals("u1", p.get("creatorid"));
        assertEquals("o2", p.get("createorgid"));
        assertEquals("200", p.get("money"));
        add.document(null);
        // Once saved, the document picker is started with the record's id as ckid.
        assertEquals(p.get("id"), shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("ckid"));

        ((TextView) add.findViewById(R.id.et_name)).setText("林某某");
        // Submit after an edit updates the stored record in place: the table stays at 4 rows and p
        // shows the new name.
        add.submit(null);
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(4, punishes.size());
        assertEquals("林某某", p.get("name"));
    }

    @Test
    public void aWrongIdCardOrAnEmptyRequiredFieldIsRefused() {
        PunishAddActivity add = Robolectric.buildActivity(PunishAddActivity.class).setup().get();
        // Validation runs in order: sex first, then name, then the place of the offence, and each
        // failure stops at its dialog.
        add.submit(null);
        assertEquals("请选择性别！", dialogMessage());
        add.findViewById(R.id.rb_man).performClick();
        add.submit(null);
        assertEquals("请输入姓名！", dialogMessage());
        ((TextView) add.findViewById(R.id.et_name)).setText("林某");
        add.save(null);
        assertEquals("请输入违法违章地点！", dialogMessage());
        // Idling the main looper lets any queued work run, so the unchanged count of 3 shows
        // nothing was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, backend.state.table("punishes").size());
        assertTrue(add.findViewById(R.id.btn_submit).isClickable());

        TextView idcard = add.findViewById(R.id.et_idcard);
        // A number that fails the id check shows a format error on focus loss and leaves the age
        // empty.
        idcard.setText("350102199001011239");
        idcard.requestFocus();
        add.findViewById(R.id.et_name).requestFocus();
        assertEquals("身份证格式错误！", dialogMessage());
        assertEquals("", text(add, R.id.et_age));
    }

    @Test
    public void historyListsThePersonsEarlierPunishmentsAndEvents() {
        Map<String, Object> photo = new HashMap<>();
        photo.put("name", "scene.png");
        photo.put("type", ".png");
        Map<String, Object> e = new HashMap<>();
        e.put("casetitle", "占道堆物");
        e.put("srctype", "3");
        e.put("partyidcard", ID_1990);
        e.put("incidenttime", "2026-12-10 09:30:00");
        e.put("position", "五一路");
        // insert gives the file an id, which becomes the event's attachment list so its row shows
        // a gallery.
        e.put("attachids", backend.state.insert("files", photo).get("id"));
        backend.state.insert("events", e);

        PunishAddActivity add = Robolectric.buildActivity(PunishAddActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.et_idcard)).setText(ID_1990);
        // history starts a plain activity, not for result, and passes the entered id card.
        add.history(null);
        PunishHistoryActivity history = open(shadowOf(add).getNextStartedActivity(), PunishHistoryActivity.class);
        assertEquals("历史违法违章记录", text(history, R.id.tvTopTitle));
        PullToRefreshListView ptr = history.findViewById(R.id.lv);
        // The three rows are the event first, then two punishments; the event row has a gallery,
        // and the punishment p3 in row 2 has none.
        await(() -> rows(ptr).getCount() == 3);
        ListAdapter rows = rows(ptr);
        assertEquals("占道堆物", text(rows, 0, R.id.tv_name));
        assertEquals("2026-12-10", text(rows, 0, R.id.tv_date));
        assertEquals(View.VISIBLE, rows.getView(0, null, null).findViewById(R.id.info_gallery_flow).getVisibility());
        assertEquals("五一路口", text(rows, 1, R.id.tv_addr));
        assertEquals("50", text(rows, 2, R.id.tv_money));
        assertEquals(View.GONE, rows.getView(2, null, null).findViewById(R.id.info_gallery_flow).getVisibility());

        rows.getView(0, null, null).performClick();
        Intent event = shadowOf(history).getNextStartedActivity();
        assertEquals(EventHandleActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(e.get("id"), event.getStringExtra("id"));
        assertEquals("3", event.getStringExtra("srctype"));
        // An event opened from the history gets handle "1" and the event's own srctype.
        assertEquals("1", event.getStringExtra("handle"));
        rows.getView(2, null, null).performClick();
        assertEquals("p3", open(shadowOf(history).getNextStartedActivity(), PunishAddActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void documentsOpenAsServerPagesDownloadAndAreDeletedByLongPress() throws Exception {
        PunishAddActivity add = edit("p1");
        // p1 starts with one document in its list.
        await(() -> docs(add).getCount() == 1);
        assertEquals("当场处罚决定书", text(docs(add).getAdapter(), 0, R.id.tvName));
        add.document(null);
        Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
        DocumentActivity doc = open(choose, DocumentActivity.class);
        assertEquals("执法文书", text(doc, R.id.tvTopTitle));
        WebView web = doc.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the part up to sys_imei= and the end of the URL are checked; the value in between
        // is not.
        assertEquals(HttpUtil.getPCURL() + "mobile/doc/select_doc.jsp?sys_code=zs2026&sys_imei=", url.substring(0, url.indexOf("&sys_imei=") + 10));
        assertTrue(url, url.endsWith("&sys_loginName=zhangsan&orgId=o2&checkId=p1"));

        // the template chosen on the page opens in the WebView, an outside link goes to the system
        String chosen = HttpUtil.getPCURL() + find("href=\"/([^\"]*doctplId=dt2)\"", get(url));
        // A backend page link is kept in the WebView: the client returns true and loads the URL
        // itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, chosen));
        assertEquals(chosen, shadowOf(web).getLastLoadedUrl());
        // An outside link is handed to the system as an activity started with that Uri.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/law.html");
        assertEquals(Uri.parse("https://example.org/law.html"), shadowOf(doc).getNextStartedActivity().getData());

        String page = get(chosen);
        assertTrue(page, page.contains("当事人：王小明"));
        // The bridge is registered under the name Android, as the page's script calls it.
        DocumentActivity.JavaSrcipInterface bridge = (DocumentActivity.JavaSrcipInterface) shadowOf(web).getJavascriptInterface("Android");
        // the page calls the bridge on a thread of the WebView's; the title changes on the main thread
        FutureTask<?> title = new FutureTask<>(() -> bridge.setDocTitle(find("setDocTitle\\('([^']*)'\\)", page)), null);
        new Thread(title).start();
        title.get();
        assertEquals("执法文书", text(doc, R.id.tvTopTitle));
        await(() -> "现场检查笔录".equals(text(doc, R.id.tvTopTitle)));
        // The page's download call gives a URL and a file name; the file is saved under the
        // external storage cache folder and then opened with a view intent.
        Matcher download = Pattern.compile("Android.download\\('([^']*)','([^']*)'\\)").matcher(page);
        assertTrue(download.find());
        bridge.download(download.group(1), download.group(2));
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件已下载至"));
        Intent view = shadowOf(doc).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(view.getAction())) view = shadowOf(doc).getNextStartedActivity();
        assertEquals("text/plain", view.getType());
        assertTrue(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "com.example.app/filecaches/" + download.group(2)).toPath()),
                StandardCharsets.UTF_8).contains("违法事由：占道经营"));

        // back on the record the new document is listed; a long press deletes one, and opens none
        shadowOf(add).receiveResult(choose, Activity.RESULT_CANCELED, null);
        await(() -> docs(add).getCount() == 2);
        // Clears earlier starts so the later null check covers only the long press.
        shadowOf(add).clearNextStartedActivities();
        View row = docs(add).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A real touch is held past the long-press timeout before release, so the long click fires
        // and a plain click does not.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确认删除文书？", dialogMessage());
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        // Confirming deletes the first document, d1, from the list and the table.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> docs(add).getCount() == 1);
        assertNull(backend.state.find("docs", "id", "d1"));

        // a listed document opens its own page
        docs(add).getAdapter().getView(0, null, docs(add)).performClick();
        String own = shadowOf(open(shadowOf(add).getNextStartedActivityForResult().intent, DocumentActivity.class)
                .<WebView>findViewById(R.id.webview)).getLastLoadedUrl();
        // A listed document opens the document info URL with its own template id, dt2.
        assertTrue(own, own.startsWith(HttpUtil.getPCURL() + "jfs/ecssp/mobile/checkCtr/getDocInfo?sys_code=zs2026"));
        assertTrue(own, own.endsWith("&orgId=o2&checkId=p1&doctplId=dt2"));

        // a deletion that the server does not confirm says so
        backend.on("checkCtr/deleteDoc", r -> Collections.singletonMap("success", false));
        docs(add).getAdapter().getView(0, null, docs(add)).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
