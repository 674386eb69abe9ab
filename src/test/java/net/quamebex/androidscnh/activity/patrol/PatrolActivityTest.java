/*
 * Robolectric tests of the patrol list screen and the patrol record form, run against the fake
 * backend from BackendTest, whose backend.state tables the tests seed, edit and then check.
 * Helpers open the list and wait for its seeded first tab, switch tabs, read and confirm dialogs,
 * and run picker activities the form starts for result. Each test acts through clicks or public
 * activity methods, then polls with await until the backend's asynchronous answers reach views,
 * toasts or tables. Results of started activities are never delivered on their own: tests hand
 * them back with receiveResult, and any reload they cause happens only after that call.
 */
package net.quamebex.androidscnh.activity.patrol;

import static net.quamebex.android.base.HostActivity.await;
import static net.quamebex.android.base.HostActivity.awaitTasks;
import static net.quamebex.androidscnh.activity.patrol.SelectActivityTest.pull;
import static net.quamebex.androidscnh.activity.patrol.SelectActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.event.EventAddActivity;
import net.quamebex.androidscnh.activity.event.EventHandleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Relies on BackendTest for context and for backend, whose state tables, on overrides and stop are
 * used to set up answers and check what the screens sent.
 */
public class PatrolActivityTest extends BackendTest {

    private PatrolActivity openList() {
        // setup() runs the activity through create, start and resume, so the list's first requests
        // are already under way when await starts polling.
        PatrolActivity list = Robolectric.buildActivity(PatrolActivity.class).setup().get();
        // Waits for the seeded start state, a count of 1 on tab 0 and one row, so each test
        // measures later changes from a known point.
        await(() -> "1".equals(num(list, 0)) && rows(ptr(list)).getCount() == 1);
        return list;
    }

    private static PullToRefreshListView ptr(Activity a) {
        // The patrol list is a PullToRefreshListView, so rows() must unwrap its header and footer
        // adapter before counting or reading items.
        return a.findViewById(R.id.lv_patrol);
    }

    private static String num(PatrolActivity list, int tab) {
        // Tabs are the children of the tab container in order, 0 to 3 in these tests, and each
        // shows its count as text in tv_num, so counts are compared as strings such as "12".
        return text(((android.view.ViewGroup) list.findViewById(R.id.tab)).getChildAt(tab), R.id.tv_num);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(PullToRefreshListView ptr, int position) {
        // Builds a fresh row view with no recycled view, so it reflects the adapter's current
        // data; its click listeners still run even though it is not attached to the list.
        return rows(ptr).getView(position, null, ptr.getRefreshableView());
    }

    /** Clicks the tab and waits for its rows (new row objects, not the last tab's), then for the tab counts queued after them. */
    private static void tab(PatrolActivity list, int tab, int rows) {
        // The first item is kept before the click so the wait can tell the new tab's rows from the
        // old ones by identity even when both tabs have the same count.
        Object first = rows(ptr(list)).isEmpty() ? null : rows(ptr(list)).getItem(0);
        ((android.view.ViewGroup) list.findViewById(R.id.tab)).getChildAt(tab).performClick();
        // When the tab is expected to be empty there is no item 0 to compare, so only the count is
        // checked.
        await(() -> rows(ptr(list)).getCount() == rows && (rows == 0 || rows(ptr(list)).getItem(0) != first));
        awaitTasks();
    }

    private static String message() {
        // Reads the platform message view of the latest dialog, so the dialog must have been shown
        // and must use android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may be a framework or an AppCompat AlertDialog; the two share no type
        // with getButton, so each is cast on its own, and any other dialog type throws
        // ClassCastException.
        View ok = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
    }

    private static void awaitToast(String text) {
        // Polls until the latest toast has exactly this text; a toast with the same text left from
        // an earlier step satisfies it at once.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the picker the form started, lets it choose, and hands its answer back to the form. */
    private static <T extends Activity> void pick(Activity form, int button, Class<T> c, Consumer<T> choose) {
        form.findViewById(button).performClick();
        // The form must have started the picker for result on the click;
        // getNextStartedActivityForResult also removes it from the shadow's queue.
        IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(c.getName(), started.intent.getComponent().getClassName());
        // Building the picker with the started intent gives it the extras the form chose, such as
        // the url and field names.
        T picker = Robolectric.buildActivity(c, started.intent).setup().get();
        // Choosing before the first page arrives would click on an empty list, so the picker's
        // rows are awaited first.
        await(() -> rows(picker.findViewById(R.id.ptrlv)).getCount() > 0);
        choose.accept(picker);
        // Delivers the picker's result code and intent to the form's onActivityResult, which is
        // how the form's fields get filled.
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Adds the map itself with the caller's id rather than through insert, so later puts on the
     * returned map, such as attachids, change the stored event.
     */
    private Map<String, Object> event(String id, String patrolid, String status) {
        Map<String, Object> e = new HashMap<>();
        e.put("id", id);
        e.put("patrolid", patrolid);
        e.put("status", status);
        e.put("casedesc", "井盖缺失" + id);
        e.put("uploadman", "张三");
        e.put("srctype", "2");
        backend.state.table("events").add(e);
        return e;
    }

    @Test
    public void tabsShowTheirCountsAndRecordsAndPage() {
        PatrolActivity list = openList();
        // Seeded counts: tabs 1 and 2 start with one record each and tab 3 with none.
        assertEquals("1", num(list, 1));
        assertEquals("1", num(list, 2));
        assertEquals("0", num(list, 3));
        assertEquals("五一路夜间巡查", text(row(ptr(list), 0), R.id.tv_taskname));
        // Eleven new drafts plus the seeded one give tab 1 twelve records, more than the ten a
        // page holds.
        for (int i = 0; i < 11; i++) {
            Map<String, Object> p = new HashMap<>();
            p.put("status", "0");
            p.put("rptmanid", "u1");
            p.put("targetnames", "巡查路段" + i);
            backend.state.insert("patrols", p);
        }
        // The first page holds ten rows, newest first: row 0 is the last inserted draft, numbered
        // 10.
        tab(list, 1, 10);
        assertEquals("12", num(list, 1));
        assertEquals("巡查路段10", text(row(ptr(list), 0), R.id.tv_subobj));
        // Pulling up from the end fetches the second page, giving 12 rows with the seeded record
        // last.
        pull(ptr(list), false);
        await(() -> rows(ptr(list)).getCount() == 12);
        assertEquals("东街口", text(row(ptr(list), 11), R.id.tv_subobj));
        // Pulling down refreshes and drops back to the first page of 10.
        pull(ptr(list), true);
        await(() -> rows(ptr(list)).getCount() == 10);
        ((TextView) list.findViewById(R.id.et_search)).setText("东街");
        list.search(list.findViewById(R.id.et_search));
        // The search term narrows tab 1 to its one matching record and also recomputes tab 0's
        // count to 0, so counts follow the search.
        await(() -> rows(ptr(list)).getCount() == 1 && "1".equals(num(list, 1)));
        assertEquals("0", num(list, 0));
    }

    @Test
    public void recordsAPatrolSavesItAsDraftThenSubmitsIt() {
        PatrolActivity list = openList();
        // add takes a view argument it does not need here and starts the form for result.
        list.add(null);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        PatrolAddActivity form = Robolectric.buildActivity(PatrolAddActivity.class, started.intent).setup().get();
        // A new form is prefilled with the logged-in user's org and name.
        assertEquals("执法一中队", text(form.getWindow().getDecorView(), R.id.tv_org));
        assertEquals("张三", text(form.getWindow().getDecorView(), R.id.tv_person));
        form.save(new View(form));
        // Saving with no target shows a validation dialog before anything is sent.
        assertEquals("请输入巡查对象！", message());

        // Position 1 is the first data row because position 0 of the refreshable list is the
        // pull-to-refresh header.
        pick(form, R.id.btn_entpsel, CmSelectActivity.class, p -> p.<PullToRefreshListView>findViewById(R.id.ptrlv)
                .getRefreshableView().performItemClick(null, 1, 1));
        pick(form, R.id.btn_carsel, CmSelectActivity.class, p -> p.<PullToRefreshListView>findViewById(R.id.ptrlv)
                .getRefreshableView().performItemClick(null, 1, 1));
        // Ticks the first two people and confirms, so the form receives both, joined with commas.
        pick(form, R.id.btn_personsel, PersonSelectActivity.class, p -> {
            row(p.findViewById(R.id.ptrlv), 0).performClick();
            row(p.findViewById(R.id.ptrlv), 1).performClick();
            p.confirm(null);
        });
        View v = form.getWindow().getDecorView();
        assertEquals("五一路", text(v, R.id.et_obj));
        // The target picker also fills the area, not just the target field.
        assertEquals("鼓楼区", text(v, R.id.tv_area));
        assertEquals("闽A12345", text(v, R.id.tv_car));
        assertEquals("张三,王五", text(v, R.id.tv_person));
        // Clicking the end time opens a date and time dialog; confirming it unchanged sets the end
        // time equal to the start time.
        form.findViewById(R.id.tv_end).performClick();
        confirm();
        await(() -> !text(v, R.id.tv_end).isEmpty());
        assertEquals(text(v, R.id.tv_start), text(v, R.id.tv_end));

        form.save(new View(form));
        awaitToast("保存成功");
        Map<String, Object> rec = backend.state.find("patrols", "targetnames", "五一路");
        assertEquals("0", rec.get("status"));
        // Picker answers are stored by id: target g1 of type 1, area 350102, car v1 and people
        // c1,c3.
        assertEquals("g1", rec.get("targetids"));
        assertEquals("1", rec.get("targettype"));
        assertEquals("350102", rec.get("areacode"));
        assertEquals("v1", rec.get("patrolcarid"));
        assertEquals("c1,c3", rec.get("patrolmanids"));
        assertEquals("o2", rec.get("orgid"));

        form.submit(form.findViewById(R.id.btn_submit));
        // Submitting asks for confirmation first; nothing is sent until the dialog is confirmed.
        assertEquals("办结提交后将无法编辑，是否确定提交?", message());
        confirm();
        await(form::isFinishing);
        assertEquals(1, shadowOf(form).getResultCode());
        assertEquals("1", rec.get("status"));
        // Only one record with this target exists after submit, so submit updated the saved draft
        // instead of inserting a second one.
        assertEquals(1, backend.state.where("patrols", "targetnames", "五一路").size());

        // The list reloads only once the form's result is handed back, which moves the record to
        // the finished tab and its count to 2.
        shadowOf(list).receiveResult(started.intent, 1, null);
        await(() -> "2".equals(num(list, 2)));
        tab(list, 2, 2);
        assertEquals("五一路", text(row(ptr(list), 0), R.id.tv_subobj));
        // A finished record opens with no handle extra, and the form shows it read-only with its
        // submit bar gone.
        ptr(list).getRefreshableView().performItemClick(null, 1, 1);
        started = shadowOf(list).getNextStartedActivityForResult();
        assertNull(started.intent.getStringExtra("handle"));
        PatrolAddActivity view = Robolectric.buildActivity(PatrolAddActivity.class, started.intent).setup().get();
        await(() -> "闽A12345".equals(text(view.getWindow().getDecorView(), R.id.tv_car)));
        assertEquals(View.GONE, view.findViewById(R.id.ll_submit).getVisibility());
    }

    @Test
    public void aTaskIsRecordedAgainstItAndLeavesTheTaskTab() {
        PatrolActivity list = openList();
        ptr(list).getRefreshableView().performItemClick(null, 1, 1);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The first row of tab 0 is a task, and opening it passes its id as taskid.
        assertEquals("pt1", started.intent.getStringExtra("taskid"));
        PatrolAddActivity form = Robolectric.buildActivity(PatrolAddActivity.class, started.intent).setup().get();
        View v = form.getWindow().getDecorView();
        // The form fills target, area and end time from the task asynchronously, so the target
        // field is awaited before anything is read.
        await(() -> "五一路".equals(text(v, R.id.et_obj)));
        assertEquals("鼓楼区", text(v, R.id.tv_area));
        assertEquals("2026-12-18 21:00", text(v, R.id.tv_end));
        form.save(new View(form));
        awaitToast("保存成功");
        Map<String, Object> rec = backend.state.find("patrols", "taskid", "pt1");
        assertEquals("张三,王五", rec.get("patrolmannames"));
        assertEquals("o2", rec.get("orgid"));
        // fh leaves the form; its result code is passed back to the list unchanged.
        form.fh(null);
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
        // Once a record is stored against the task, the task leaves tab 0 and tab 1 gains the
        // record.
        await(() -> "0".equals(num(list, 0)) && "2".equals(num(list, 1)));
    }

    /** A new patrol record's form with its target and end time filled in. */
    private PatrolAddActivity newForm() {
        // Opens the form directly, without the list, with the handle and add extras both set to
        // "1".
        Intent intent = new Intent(context, PatrolAddActivity.class).putExtra("handle", "1").putExtra("add", "1");
        PatrolAddActivity form = Robolectric.buildActivity(PatrolAddActivity.class, intent).setup().get();
        ((TextView) form.findViewById(R.id.et_obj)).setText("湖东路");
        ((TextView) form.findViewById(R.id.tv_end)).setText("2026-12-18 18:00");
        return form;
    }

    @Test
    public void addingAnEventToANewPatrolSavesTheDraftFirst() {
        PatrolAddActivity form = newForm();
        form.findViewById(R.id.rl_add).performClick();
        // Adding an event first saves the draft asynchronously, so the started activity only
        // appears after that save; hence the wait.
        await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(EventAddActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        assertEquals("2", started.intent.getStringExtra("srctype"));
        // The event form gets the id of the draft just stored, which proves the save happened
        // before it was started.
        assertEquals(backend.state.find("patrols", "targetnames", "湖东路").get("id"), started.intent.getStringExtra("patrolid"));
    }

    @Test
    public void aRefusedSubmitKeepsTheFormAndItsSubmitButton() {
        PatrolAddActivity form = newForm();
        ((TextView) form.findViewById(R.id.tv_area)).setText("鼓楼区");
        // Overrides the save endpoint so it answers success false.
        backend.on("patrol/patrolCtr/save", r -> Collections.singletonMap("success", false));
        form.submit(form.findViewById(R.id.btn_submit));
        confirm();
        awaitToast("保存失败");
        assertFalse(form.isFinishing());
        // After the refusal the form stays open and the submit button is clickable again for a
        // retry.
        assertTrue(form.findViewById(R.id.btn_submit).isClickable());
    }

    @Test
    public void aRecordThatFailsToLoadLeavesTheFormEmpty() {
        // No record p9 is loaded, so after the pending tasks run the form's target field stays
        // empty.
        Intent intent = new Intent(context, PatrolAddActivity.class).putExtra("index", "1").putExtra("id", "p9");
        PatrolAddActivity form = Robolectric.buildActivity(PatrolAddActivity.class, intent).setup().get();
        awaitTasks();
        assertEquals("", text(form.getWindow().getDecorView(), R.id.et_obj));
    }

    @Test
    public void reportsAnEventFromAPatrolAndOpensAPatrolsEventForHandling() {
        PatrolActivity list = openList();
        tab(list, 1, 1);
        // Each list row has its own add-event button, which starts EventAddActivity for that row's
        // patrol.
        row(ptr(list), 0).findViewById(R.id.btn_event_add).performClick();
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EventAddActivity.class.getName(), started.intent.getComponent().getClassName());
        EventAddActivity add = Robolectric.buildActivity(EventAddActivity.class, started.intent).setup().get();
        ((TextView) add.findViewById(R.id.et_event_name)).setText("井盖缺失");
        ((TextView) add.findViewById(R.id.et_event_address)).setText("东街口");
        add.save(add.findViewById(R.id.tv_save));
        await(add::isFinishing);
        Map<String, Object> reported = backend.state.find("events", "casetitle", "井盖缺失");
        // The reported event is tied to patrol p2 and marked as coming from a patrol (srctype
        // "2").
        assertEquals("p2", reported.get("patrolid"));
        assertEquals("2", reported.get("srctype"));
        shadowOf(list).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
        // After the result is handed back, the row's event count shows the new event.
        await(() -> "1".equals(text(row(ptr(list), 0), R.id.tv_num2)));

        // A submitted event on p1 with an open task for org o2 makes it appear on tab 3 after a
        // refresh.
        event("e7", "p1", "1");
        Map<String, Object> t = new HashMap<>();
        t.put("caseid", "e7");
        t.put("titlealias", "单位接收");
        t.put("orgid", "o2");
        t.put("status", "1");
        backend.state.insert("tasks", t);
        list.refresh();
        await(() -> "1".equals(num(list, 3)));
        tab(list, 3, 1);
        row(ptr(list), 0).performClick();
        started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EventHandleActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("e7", started.intent.getStringExtra("id"));
        // insert has set an id into the task map, and that id is what the handle screen receives
        // as taskid.
        assertEquals(t.get("id"), started.intent.getStringExtra("taskid"));
        assertEquals("0", started.intent.getStringExtra("handle"));
    }

    @Test
    public void closingOutARecordWarnsOfDraftEventsAndMovesItToFinished() {
        // Adds a draft event to p2 before the list opens so the row's event count starts at 1.
        event("e9", "p2", "0");
        PatrolActivity list = openList();
        tab(list, 1, 1);
        assertEquals("1", text(row(ptr(list), 0), R.id.tv_num2));
        row(ptr(list), 0).findViewById(R.id.btn_handle_submit).performClick();
        // The close-out warning includes the number of draft events, here 1.
        assertEquals("您还有1条事件未提交，办结提交后将无法编辑，是否确定提交?", message());
        confirm();
        awaitToast("办结成功");
        // A successful close-out moves the record from tab 1, now 0, to tab 2, now 2.
        await(() -> "0".equals(num(list, 1)) && "2".equals(num(list, 2)));

        // Putting p1 back to draft with no org makes it show on tab 1 again, so the org check can
        // be reached.
        backend.state.find("patrols", "id", "p1").put("status", "0");
        backend.state.find("patrols", "id", "p1").put("orgid", "");
        list.refresh();
        await(() -> rows(ptr(list)).getCount() == 1);
        row(ptr(list), 0).findViewById(R.id.btn_handle_submit).performClick();
        // Close-out is refused with a dialog asking for the department when the record has no org.
        assertEquals("请选择巡查部门！", message());
    }

    @Test
    public void deletesARecordAndSaysSoWhenDeletingFails() {
        PatrolActivity list = openList();
        tab(list, 1, 1);
        ListView lv = ptr(list).getRefreshableView();
        // Calls the long-click listener directly with position 1, the first data row after the
        // header, which asks for delete confirmation.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        confirm();
        awaitToast("删除成功");
        await(() -> "0".equals(num(list, 1)) && rows(ptr(list)).getCount() == 0);
        assertNull(backend.state.find("patrols", "id", "p2"));

        backend.state.find("patrols", "id", "p1").put("status", "0");
        list.refresh();
        await(() -> rows(ptr(list)).getCount() == 1);
        // Stopping the backend makes the next delete request fail, which must show the
        // delete-failed toast.
        backend.stop();
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        confirm();
        awaitToast("删除失败");
    }

    @Test
    public void aCloseOutOrEventDeletionThatTheServerDoesNotConfirmSaysSo() {
        // Both the close-out and the event-delete endpoints answer success false, so each action
        // must report its own failure.
        backend.on("patrol/patrolCtr/handleSubmit", r -> Collections.singletonMap("success", false));
        backend.on("patrol/patrolCtr/deleteItem", r -> Collections.singletonMap("success", false));
        event("e9", "p2", "0");
        PatrolActivity list = openList();
        tab(list, 1, 1);
        row(ptr(list), 0).findViewById(R.id.btn_handle_submit).performClick();
        confirm();
        awaitToast("办结提交失败");
        ptr(list).getRefreshableView().performItemClick(null, 1, 1);
        PatrolAddActivity form = Robolectric.buildActivity(PatrolAddActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        ListView events = form.findViewById(R.id.lv_event);
        // The form's event list has no header, so position 0 is its first event.
        await(() -> events.getAdapter().getCount() == 1);
        events.getAdapter().getView(0, null, events).findViewById(R.id.tv_delete).performClick();
        confirm();
        awaitToast("删除失败");
    }

    @Test
    public void deletesADraftEventOfARecordButNotASubmittedOne() {
        // e8 is submitted and has attachments; e9 is a draft without any.
        event("e8", "p2", "1").put("attachids", "f1,f2");
        event("e9", "p2", "0");
        PatrolActivity list = openList();
        tab(list, 1, 1);
        ptr(list).getRefreshableView().performItemClick(null, 1, 1);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // A record opened from tab 1 carries index "1" in its intent.
        assertEquals("1", started.intent.getStringExtra("index"));
        PatrolAddActivity form = Robolectric.buildActivity(PatrolAddActivity.class, started.intent).setup().get();
        ListView events = form.findViewById(R.id.lv_event);
        await(() -> events.getAdapter().getCount() == 2);
        assertEquals("东街口", text(form.getWindow().getDecorView(), R.id.et_obj));
        View submitted = events.getAdapter().getView(0, null, events);
        // Row 0 is the submitted event: its type label says submitted and its thumbnail shows.
        assertEquals("提交", text(submitted, R.id.tv_type));
        assertEquals(View.VISIBLE, submitted.findViewById(R.id.ivItem).getVisibility());
        submitted.findViewById(R.id.tv_delete).performClick();
        // Deleting a submitted event is refused with a toast and no dialog.
        assertEquals("记录已提交，无法删除", ShadowToast.getTextOfLatestToast());
        // Tapping the row area opens the event in EventHandleActivity.
        submitted.findViewById(R.id.rl).performClick();
        started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(EventHandleActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("e8", started.intent.getStringExtra("id"));
        // the draft, without attachments, bound to the submitted one's row view shows no thumbnail
        View draft = events.getAdapter().getView(1, submitted, events);
        assertEquals("暂存", text(draft, R.id.tv_type));
        assertEquals(View.GONE, draft.findViewById(R.id.ivItem).getVisibility());
        // Deleting the draft asks for confirmation, then removes only e9 from the table and from
        // the list.
        draft.findViewById(R.id.tv_delete).performClick();
        confirm();
        await(() -> events.getAdapter().getCount() == 1);
        assertNull(backend.state.find("events", "id", "e9"));
        assertTrue(backend.state.find("events", "id", "e8") != null);
    }
}
