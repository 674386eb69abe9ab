/*
 * Drives EventAddActivity in Robolectric against the test backend and checks the rows it writes.
 * The cases are a full report that enters the workflow, validation messages with a draft save, a
 * save the server rejects, and editing an existing event. Child screens are never run here. The
 * test takes the intent the activity started through getNextStartedActivityForResult and feeds a
 * made-up result back with answer or pickPhoto, so each answer must follow straight after the call
 * that started that screen. answer, contact and pickPhoto are also used by
 * EventHandleActivityTest.
 */
package net.quamebex.androidscnh.activity.event;

import static net.quamebex.android.base.HostActivity.text;
import static net.quamebex.android.base.HostActivity.type;
import static net.quamebex.android.base.HostActivity.await;
import static net.quamebex.androidscnh.activity.event.EventListActivityTest.counts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import net.norbenix.util.ShareUtil;
import net.quamebex.android.activity.pub.TreeListActivity;
import net.quamebex.android.app.BackendTest;
import net.quamebex.android.gps.BdLocationActivity;
import net.quamebex.android.gps.bean.GpsPoint;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.contact.ContactGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventAddActivityTest extends BackendTest {

    /**
     * Builds and resumes the screen, then waits until levevalueKeyMap holds three entries, so a
     * test only picks or reads a level once that map is filled.
     */
    private static EventAddActivity open(Intent intent) {
        EventAddActivity add = Robolectric.buildActivity(EventAddActivity.class, intent).setup().get();
        await(() -> add.levevalueKeyMap.size() == 3);
        return add;
    }

    /** Answers the screen the activity started last (it must be of the class) with the result. */
    static void answer(Activity a, Class<?> started, int code, Intent data) {
        // getNextStartedActivityForResult consumes the queued intent, so each started screen can
        // be answered only once. The assertion fails at once if that screen is of a different
        // class than expected.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(started.getName(), intent.getComponent().getClassName());
        shadowOf(a).receiveResult(intent, code, data);
    }

    /**
     * Builds the result a contact pick hands back; the tests later assert on these extras, for
     * example orgname and name joined as 执法二中队--李四.
     */
    static Intent contact(String name, String personid, String orgid, String orgname) {
        return new Intent().putExtra("name", name).putExtra("personid", personid).putExtra("orgid", orgid)
                .putExtra("orgname", orgname).putExtra("called", "13800000002");
    }

    /**
     * Writes a real 40x30 PNG into the cache dir so the returned file: Uri points at readable
     * data. It then answers the pending picker intent with RESULT_OK, so call it straight after
     * the code that opened the picker.
     */
    public static void pickPhoto(Activity a, String name) throws Exception {
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Parses a minute-resolution time in the default time zone. Unparsable text gives 0, which
     * keeps the due-time await from passing instead of throwing.
     */
    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /**
     * Message of the most recent AlertDialog, used to read validation errors.
     */
    private static String lastDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aReportedEventIsStoredWithItsFieldsAndAppearsInTheList() throws Exception {
        EventListActivity list = EventListActivityTest.open();
        list.add(null);
        Intent start = shadowOf(list).getNextStartedActivityForResult().intent;
        EventAddActivity add = open(start);
        type(add, R.id.et_event_name, "井盖缺失");
        type(add, R.id.event_add_content1, "人行道井盖缺失，有安全隐患");
        add.etypeSelect(null);
        answer(add, TreeListActivity.class, 1, new Intent().putExtra("nodeid", "t1").putExtra("nodeName", "市容环境"));
        add.lowTypeSelect(null);
        answer(add, TreeListActivity.class, 1, new Intent().putExtra("nodeid", "t11").putExtra("nodeName", "暴露垃圾"));
        add.levelSelect(null);
        AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 1 is the level shown as 紧急 and stored later as levelid 2.
        shadowOf(levels).clickOnItem(1);
        assertEquals("紧急", text(add, R.id.event_add_level));
        // 市容环境 takes 72 hours, 紧急 half of it
        long due = System.currentTimeMillis() + 36 * 3600000L;
        // The field shows minutes only, and time passes between the activity computing the limit
        // and this line. Two minutes (120000 ms) of slack are therefore allowed around now +
        // 129600000 ms.
        await(() -> Math.abs(millis(text(add, R.id.et_limittime)) - due) < 120000);

        add.dw(null);
        // The coordinates are written before the location result is delivered. The area is awaited
        // rather than asserted because it appears only after that result.
        ShareUtil.setString(context, "GPS", "eventlatitude", "26.088");
        ShareUtil.setString(context, "GPS", "eventlongitude", "119.298");
        answer(add, BdLocationActivity.class, Activity.RESULT_OK, new Intent().putExtra("address", new GpsPoint("东街口", 119.298, 26.088)));
        await(() -> "东街街道".equals(text(add, R.id.event_add_area)));
        assertEquals("东街口", text(add, R.id.et_event_address));
        add.personSelect(null);
        answer(add, ContactGroupActivity.class, 1, contact("李四", "u2", "o3", "执法二中队"));
        assertEquals("执法二中队--李四", text(add, R.id.tv_duty_person));
        add.addPicClick();
        pickPhoto(add, "well.png");
        // getAttachIds answers the string "null" until the picked photo has an id, so this waits
        // for that before submitting.
        await(() -> !add.getAttachIds().equals("null"));

        add.submit(add.findViewById(R.id.btn_submit));
        await(add::isFinishing);
        // A successful submit finishes the screen with result code 1, and the same code is handed
        // back to the list at the end of the test.
        assertEquals(1, shadowOf(add).getResultCode());
        List<Map<String, Object>> events = backend.state.table("events");
        // The last row is read as the new report. typeid holds t11, the second (lower) type pick,
        // not the first pick t1.
        Map<String, Object> e = events.get(events.size() - 1);
        assertEquals("井盖缺失", e.get("casetitle"));
        assertEquals("人行道井盖缺失，有安全隐患", e.get("casedesc"));
        assertEquals("t11", e.get("typeid"));
        assertEquals("2", e.get("levelid"));
        assertEquals("350102001", e.get("gridid"));
        assertEquals(add.getAttachIds(), e.get("attachids"));
        assertEquals("u1", e.get("uploadmanid"));
        assertEquals("2", e.get("srctype"));
        assertEquals("单位接收", e.get("nodename"));
        // Registering the report creates its workflow tasks: the first is the 登记受理 step and the
        // second goes to o3, the org of the picked duty person.
        List<Map<String, Object>> tasks = backend.state.where("tasks", "caseid", (String) e.get("id"));
        assertEquals("登记受理", tasks.get(0).get("titlealias"));
        assertEquals("o3", tasks.get(1).get("orgid"));

        // Hands the add screen's result back to the list. The counts move from 2,1,2,2 to 2,2,3,3,
        // so every tab but the first gains the new event.
        shadowOf(list).receiveResult(start, 1, null);
        await(() -> "2,2,3,3".equals(counts(list)));
    }

    @Test
    public void requiredFieldsAndTheIdNumberAreCheckedAndASaveKeepsADraft() {
        // srctype 3 opens an empty form. Each submit stops at the first missing field, so the name
        // and then the type are reported in turn.
        EventAddActivity add = open(new Intent().putExtra("srctype", "3"));
        add.submit(add.findViewById(R.id.btn_submit));
        assertEquals("请输入事件名称！", lastDialog());
        type(add, R.id.et_event_name, "井盖缺失");
        type(add, R.id.et_event_address, "东街口");
        add.submit(add.findViewById(R.id.btn_submit));
        assertEquals("请选择事件大类！", lastDialog());
        type(add, R.id.et_idcard, "350102199003071235");
        // The ID number is checked on focus loss, so the listener is called by hand with hasFocus
        // false.
        add.findViewById(R.id.et_idcard).getOnFocusChangeListener().onFocusChange(add.findViewById(R.id.et_idcard), false);
        assertEquals("身份证格式错误！", lastDialog());
        // before is both the old row count and the index at which the draft row is expected.
        int before = backend.state.table("events").size();

        // a save checks only the typed fields and keeps the event as a draft, outside the workflow
        add.save(add.findViewById(R.id.tv_save));
        await(add::isFinishing);
        List<Map<String, Object>> events = backend.state.table("events");
        assertEquals(before + 1, events.size());
        Map<String, Object> e = events.get(before);
        assertEquals("0", e.get("status"));
        assertNull(e.get("nodename"));
        assertEquals(0, backend.state.where("tasks", "caseid", (String) e.get("id")).size());
    }

    @Test
    public void aSaveTheServerDoesNotConfirmKeepsTheForm() {
        // backend.on replaces the reply for this endpoint, so the save gets success false.
        backend.on("patrol/patrolCtr/addEventOpt", r -> Collections.singletonMap("success", false));
        EventAddActivity add = open(new Intent().putExtra("srctype", "3"));
        type(add, R.id.et_event_name, "井盖缺失");
        type(add, R.id.et_event_address, "东街口");
        add.save(add.findViewById(R.id.tv_save));
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected save shows the toast and leaves the screen open for another try.
        assertFalse(add.isFinishing());
    }

    @Test
    public void editingLoadsTheEventWithItsPhotosAndSavingUpdatesIt() throws Exception {
        // Registers a file row and links its id into e2's attachids, so opening e2 must load this
        // photo into getAttachIds.
        Map<String, Object> file = new HashMap<>();
        file.put("name", "pile.png");
        file.put("type", ".png");
        String fileId = (String) backend.state.insert("files", file).get("id");
        Map<String, Object> e2 = backend.state.find("events", "id", "e2");
        e2.put("attachids", fileId);
        // eventid opens the screen on e2 for editing; the photo id and the name are awaited
        // together before any field is read.
        EventAddActivity add = open(new Intent().putExtra("srctype", "2").putExtra("eventid", "e2"));
        await(() -> fileId.equals(add.getAttachIds()) && "垃圾堆放".equals(text(add, R.id.et_event_name)));
        assertEquals("东街口垃圾未清运", text(add, R.id.event_add_content1));
        assertEquals("市容环境", text(add, R.id.event_add_clzt));
        assertEquals("暴露垃圾", text(add, R.id.tv_lower_type));
        assertEquals("紧急", text(add, R.id.event_add_level));
        assertEquals("东街街道", text(add, R.id.event_add_area));
        assertEquals("执法一中队--张三", text(add, R.id.tv_duty_person));
        assertEquals("2026-12-06 22:30", text(add, R.id.et_limittime));

        // Saving an edited event must not add a row. The changed description is written to e2,
        // while attachids, levelid and uploadman keep their values.
        int before = backend.state.table("events").size();
        type(add, R.id.event_add_content1, "东街口垃圾已部分清运");
        add.save(add.findViewById(R.id.tv_save));
        await(add::isFinishing);
        assertEquals(before, backend.state.table("events").size());
        assertEquals("东街口垃圾已部分清运", e2.get("casedesc"));
        assertEquals(fileId, e2.get("attachids"));
        assertEquals("2", e2.get("levelid"));
        assertEquals("张三", e2.get("uploadman"));
    }
}
