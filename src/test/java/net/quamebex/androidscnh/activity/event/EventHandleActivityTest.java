/*
 * Walks an event through EventHandleActivity, the detail screen opened from a list row, and its
 * child screens DeptAcceptActivity, ApplyDelayActivity and FeedbackActivity. After each step it
 * checks the log list and the backend's task rows. Unlike EventAddActivityTest, these child
 * screens are really built from the intent the detail screen started, and their buttons are
 * clicked. returnTo then delivers the child's result code back, which must happen after the child
 * finishes for the detail screen's logs to change. Server rejections are set up with backend.on;
 * each rejected child must stay open, and where checked its OK button stays clickable.
 */
package net.quamebex.androidscnh.activity.event;

import static net.quamebex.android.base.HostActivity.text;
import static net.quamebex.android.base.HostActivity.type;
import static net.quamebex.android.base.HostActivity.await;
import static net.quamebex.androidscnh.activity.event.EventAddActivityTest.answer;
import static net.quamebex.androidscnh.activity.event.EventAddActivityTest.contact;
import static net.quamebex.androidscnh.activity.event.EventAddActivityTest.pickPhoto;
import static net.quamebex.androidscnh.activity.event.EventListActivityTest.counts;
import static net.quamebex.androidscnh.activity.event.EventListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.norbenix.util.HttpInfo;
import net.quamebex.android.app.BackendTest;
import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.contact.ContactGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EventHandleActivityTest extends BackendTest {

    /** Taps the list's row and opens the detail screen it starts, loaded. */
    private static EventHandleActivity openRow(EventListActivity list, int position) {
        // Clicking the rendered row view runs its click handler, which starts the detail screen
        // for a result. The await then waits until the logs adapter has at least one entry.
        rows(list).getView(position, null, null).performClick();
        EventHandleActivity handle = start(list, EventHandleActivity.class);
        await(() -> count(handle) > 0);
        return handle;
    }

    /** The screen the activity started last for a result, created. */
    private static <T extends Activity> T start(Activity from, Class<T> c) {
        // Consumes the queued intent and builds the screen from that same intent, so its getIntent
        // can later route the result back.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Hands the child's result back to the detail screen, as the platform does. */
    private static void returnTo(EventHandleActivity handle, Activity child) {
        // Waits for the child to finish first, since only then is its result code final.
        // child.getIntent() is the intent the detail screen started, so the result is matched to
        // that request.
        await(child::isFinishing);
        shadowOf(handle).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
    }

    private static ListAdapter logs(EventHandleActivity handle) {
        return ((ListView) handle.findViewById(R.id.lvLogs)).getAdapter();
    }

    private static int count(EventHandleActivity handle) {
        // Answers 0 while the logs adapter is not set yet, so await can poll from before the first
        // load.
        return logs(handle) == null ? 0 : logs(handle).getCount();
    }

    private static String log(EventHandleActivity handle, int position, int id) {
        return ((TextView) logs(handle).getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void theOrgAcceptsAndAssignsOnlyWithAPickedPerson() {
        EventListActivity list = EventListActivityTest.open();
        // Row 1 is the event shown as 待接收 in the list test, and it starts with two log entries.
        EventHandleActivity handle = openRow(list, 1);
        assertEquals("占道经营", text(handle, R.id.tvDepartmentName));
        assertEquals("SJ20261201001", text(handle, R.id.tvNo));
        assertEquals("上报人：李四", text(handle, R.id.tvUpdataName));
        assertEquals(2, count(handle));
        assertEquals("【办理中】办理意见：", log(handle, 1, R.id.tvDescription));

        handle.accept(null);
        DeptAcceptActivity accept = start(handle, DeptAcceptActivity.class);
        accept.findViewById(R.id.et_dutyperson).performClick();
        // A result code other than 1 with no extras leaves no duty person, so OK is refused with a
        // dialog.
        answer(accept, ContactGroupActivity.class, 4, new Intent());
        accept.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入负责人！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        accept.findViewById(R.id.et_dutyperson).performClick();
        answer(accept, ContactGroupActivity.class, 1, contact("李四", "u2", "o3", "执法二中队"));
        // Picking a person fills the opinion from the contact's org and name.
        assertEquals("转请执法二中队--李四核办反馈", text(accept, R.id.et_opinion));
        accept.findViewById(R.id.tv_ok).performClick();
        returnTo(handle, accept);
        assertEquals(1, shadowOf(accept).getResultCode());

        // Acceptance adds one log entry (2 to 3). Entry 1 becomes the finished opinion, entry 2
        // names the new assignee, and the submit bar is hidden.
        await(() -> count(handle) == 3);
        assertEquals("【已办理】办理意见：转请执法二中队--李四核办反馈", log(handle, 1, R.id.tvDescription));
        assertEquals("李四", log(handle, 2, R.id.tvPersonName));
        assertEquals(View.GONE, handle.findViewById(R.id.ll_submit).getVisibility());
        // fh gives the detail screen result code 1, which is passed on to the list in the next
        // test.
        handle.fh(null);
        assertEquals(1, shadowOf(handle).getResultCode());
    }

    @Test
    public void theOrgReturnsTheEventToTheCentre() {
        EventListActivity list = EventListActivityTest.open();
        EventHandleActivity handle = openRow(list, 1);
        // On row 1, pullBack opens DeptAcceptActivity without the person section.
        handle.pullBack(null);
        DeptAcceptActivity back = start(handle, DeptAcceptActivity.class);
        assertEquals(View.GONE, back.findViewById(R.id.ll_person).getVisibility());
        type(back, R.id.et_opinion, "不属于本单位职责");
        back.findViewById(R.id.tv_ok).performClick();
        returnTo(handle, back);

        await(() -> count(handle) == 3);
        assertEquals("【已办理】办理意见：退回：不属于本单位职责", log(handle, 1, R.id.tvDescription));
        // The returned event goes to 市城市管理局, and the list's counts move from 2,1,2,2 to 1,2,2,2:
        // the first tab loses one and the second tab gains one.
        assertEquals("市城市管理局", log(handle, 2, R.id.tvPersonName));
        handle.fh(null);
        shadowOf(list).receiveResult(handle.getIntent(), shadowOf(handle).getResultCode(), null);
        await(() -> "1,2,2,2".equals(counts(list)));
    }

    @Test
    public void theAssigneeAppliesOnceForAnExtensionWithinTheLimit() {
        EventListActivity list = EventListActivityTest.open();
        // Row 0 is the event shown as 处置反馈. Here tv_back is visible and pullBack opens
        // ApplyDelayActivity instead.
        EventHandleActivity handle = openRow(list, 0);
        assertEquals(View.VISIBLE, handle.findViewById(R.id.tv_back).getVisibility());
        handle.pullBack(null);
        ApplyDelayActivity tooLong = start(handle, ApplyDelayActivity.class);
        // 市容环境 at level 紧急: 36 hours, so one whole day
        assertEquals("（不能超过1.0 天）", text(tooLong, R.id.tv_limit));
        // 2 days exceeds the 1.0-day limit, so OK fails with a toast and the screen stays open.
        // Cancelling returns without adding a log, so the count stays at 3.
        type(tooLong, R.id.et_time, "2");
        type(tooLong, R.id.et_desc, "等待环卫配合");
        tooLong.findViewById(R.id.tv_ok).performClick();
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tooLong.isFinishing());
        tooLong.findViewById(R.id.tv_cancle).performClick();
        returnTo(handle, tooLong);
        assertEquals(3, count(handle));

        handle.pullBack(null);
        ApplyDelayActivity delay = start(handle, ApplyDelayActivity.class);
        type(delay, R.id.et_time, "1");
        type(delay, R.id.et_desc, "等待环卫配合");
        delay.findViewById(R.id.tv_ok).performClick();
        returnTo(handle, delay);
        // A request within the limit adds a fourth log entry, at index 3.
        await(() -> count(handle) == 4);
        assertEquals("【办理中】办理意见：申请延期1天：等待环卫配合", log(handle, 3, R.id.tvDescription));

        // after the request only the feedback is left
        list.search();
        // search reloads the list, and the row's handle field turning to 2 shows that the reload
        // finished before the row is opened again.
        await(() -> "2".equals(((net.norbenix.util.BaseModel) rows(list).getItem(0)).getStr("handle")));
        EventHandleActivity again = openRow(list, 0);
        assertEquals(View.GONE, again.findViewById(R.id.tv_back).getVisibility());
        assertEquals("办结反馈", text(again, R.id.tv_ok));
    }

    @Test
    public void pullBackWaitsForTheDetailAndAnUnconfirmedExtensionStaysOpen() {
        // With requests pointed at port 1 instead of backend.port(), no detail arrives. Once the
        // loading fragment tagged 加载中... is gone, pullBack must start nothing.
        HttpInfo.getInstance().setPort(1);
        EventHandleActivity handle = Robolectric.buildActivity(EventHandleActivity.class,
                new Intent().putExtra("id", "e2").putExtra("srctype", "2")).setup().get();
        await(() -> handle.getFragmentManager().findFragmentByTag("加载中...") == null);
        handle.pullBack(null);
        assertNull(shadowOf(handle).getNextStartedActivityForResult());

        // The port is restored for the second half. 86400000 ms is one day, so a 1-day request is
        // within the limit and only the stubbed applyAuth reply makes it fail.
        HttpInfo.getInstance().setPort(backend.port());
        backend.on("eventCtr/applyAuth", r -> Collections.singletonMap("success", false));
        ApplyDelayActivity delay = Robolectric.buildActivity(ApplyDelayActivity.class,
                new Intent().putExtra("limittime", "86400000")).setup().get();
        type(delay, R.id.et_time, "1");
        type(delay, R.id.et_desc, "等待环卫配合");
        delay.findViewById(R.id.tv_ok).performClick();
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(delay.isFinishing());
        assertTrue(delay.findViewById(R.id.tv_ok).isClickable());
    }

    @Test
    public void anAcceptanceOrFeedbackThatTheServerDoesNotConfirmStaysOpenForAnotherTry() {
        backend.on("eventCtr/deptAccept", r -> Collections.singletonMap("success", false));
        backend.on("eventCtr/feedback", r -> Collections.singletonMap("success", false));
        // The back extra "1" opens DeptAcceptActivity for a return, and FeedbackActivity is built
        // without an intent.
        DeptAcceptActivity back = Robolectric.buildActivity(DeptAcceptActivity.class, new Intent().putExtra("back", "1")).setup().get();
        type(back, R.id.et_opinion, "不属于本单位职责");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_desc, "已清运完毕");
        for (Activity a : new Activity[]{back, feedback}) {
            // The toast is reset before each click, so the second screen's await cannot pass on
            // the first screen's 保存失败 toast.
            ShadowToast.reset();
            a.findViewById(R.id.tv_ok).performClick();
            await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(a.isFinishing());
            assertTrue(a.findViewById(R.id.tv_ok).isClickable());
        }
    }

    @Test
    public void theAssigneeFeedsBackWithPhotos() throws Exception {
        EventListActivity list = EventListActivityTest.open();
        EventHandleActivity handle = openRow(list, 0);
        handle.accept(null);
        // On row 0, accept opens FeedbackActivity. An OK with no description is refused with a
        // dialog.
        FeedbackActivity feedback = start(handle, FeedbackActivity.class);
        feedback.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入处置情况！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((BaseActivity) feedback).addPicClick();
        pickPhoto(feedback, "cleared.png");
        await(() -> !feedback.getAttachIds().equals("null"));
        type(feedback, R.id.et_desc, "已清运完毕");
        feedback.findViewById(R.id.tv_ok).performClick();
        returnTo(handle, feedback);

        // Feedback adds the fourth entry, and entry 2 carries the text with its gallery shown. The
        // photo id is stored on task 2, and the next task, 中心审核, goes to org o1.
        await(() -> count(handle) == 4);
        assertEquals("【已办理】办理意见：已清运完毕", log(handle, 2, R.id.tvDescription));
        assertEquals(View.VISIBLE, logs(handle).getView(2, null, null).findViewById(R.id.info_gallery_flow).getVisibility());
        List<Map<String, Object>> tasks = backend.state.where("tasks", "caseid", "e2");
        assertEquals(feedback.getAttachIds(), tasks.get(2).get("attachids"));
        assertEquals("中心审核", tasks.get(3).get("titlealias"));
        assertEquals("o1", tasks.get(3).get("orgid"));
    }
}
