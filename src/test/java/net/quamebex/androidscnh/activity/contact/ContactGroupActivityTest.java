/*
 * Robolectric tests for the contact book. ContactGroupActivity shows groups and contacts together
 * in lv_contact_group and loads each level from the backend through its ContactService. Search
 * results go to a separate list, lv_contact_search. The helpers open the screen, read adapter
 * counts, names and rows, and await each load, because replies arrive off the main thread. Tests
 * cover browsing down and back up, searching, failed loads, slow replies arriving after newer
 * ones, contact details, select-mode results, and dialing or video calling through
 * LinphoneService.
 */
package net.quamebex.androidscnh.activity.contact;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.norbenix.util.BaseModel;
import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.ContactService;
import net.quamebex.phone.CallOutgoingActivity;
import net.quamebex.phone.LinphoneManager;
import net.quamebex.phone.LinphoneService;

import org.junit.Test;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ContactGroupActivityTest extends BackendTest {

    /** The contact book, started as the home menu (or a picker in select mode) starts it, with its top level loaded. */
    private ContactGroupActivity open(boolean select) {
        // isSelect puts the screen in picker mode, where tapping a contact finishes the screen
        // with that contact as the result.
        Intent intent = new Intent(context, ContactGroupActivity.class).putExtra("isSelect", select);
        ContactGroupActivity book = Robolectric.buildActivity(ContactGroupActivity.class, intent).setup().get();
        // The top level loads asynchronously, so the helper waits until the group list has rows.
        await(() -> count(book, R.id.lv_contact_group) > 0);
        return book;
    }

    private static int count(ContactGroupActivity book, int list) {
        ListView view = book.findViewById(list);
        // A list with no adapter counts as empty, so awaits can poll before the first load has
        // finished.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static View row(ContactGroupActivity book, int list, int position) {
        ListView view = book.findViewById(list);
        // Passing a null convert view makes the adapter inflate a fresh row, so clicks go through
        // the adapter's own listeners without laying out the list.
        return view.getAdapter().getView(position, null, view);
    }

    private static String name(ContactGroupActivity book, int list, int position) {
        // Reads the name field of the adapter's BaseModel rather than the text shown in the row.
        return ((BaseModel) ((ListView) book.findViewById(list)).getAdapter().getItem(position)).getStr("name");
    }

    /** Taps a group row of the tree and waits for its contents. */
    private static void openGroup(ContactGroupActivity book, int position, String firstRow) {
        row(book, R.id.lv_contact_group, position).performClick();
        // A group counts as loaded once its first row carries the expected name.
        await(() -> firstRow.equals(name(book, R.id.lv_contact_group, 0)));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesIntoGroupsAndBackUp() {
        ContactGroupActivity book = open(false);
        // The top level holds groups in rows 0 to 2 and a contact in row 3, which uses the contact
        // layout's text field.
        assertEquals(4, count(book, R.id.lv_contact_group));
        assertEquals("局领导", text(row(book, R.id.lv_contact_group, 0), R.id.contact_group_item));
        assertEquals("陈七", text(row(book, R.id.lv_contact_group, 3), R.id.contact_list_item_1));
        // The up bar is hidden at the top level and shown once the user is inside a group.
        assertEquals(View.GONE, book.findViewById(R.id.rl_upper).getVisibility());

        openGroup(book, 1, "巡查组");
        assertEquals(View.VISIBLE, book.findViewById(R.id.rl_upper).getVisibility());
        assertEquals("执法一中队", ((TextView) book.findViewById(R.id.tv_groupname)).getText().toString());
        View zhang = row(book, R.id.lv_contact_group, 1);
        assertEquals("张三", text(zhang, R.id.contact_list_item_1));
        // The row shows the phone number masked; the dial button further down uses the full
        // number.
        assertEquals("138******01", text(zhang, R.id.contact_list_item_2));
        assertEquals("执法一中队", text(zhang, R.id.contact_list_item_3));

        openGroup(book, 0, "王五");
        assertEquals("王队", text(row(book, R.id.lv_contact_group, 0), R.id.contact_list_item_1));
        assertEquals("张伟", name(book, R.id.lv_contact_group, 1));

        // upper is called with a null View; each call goes up one level, reloading that level and
        // its group name.
        book.upper(null);
        await(() -> "巡查组".equals(name(book, R.id.lv_contact_group, 0)));
        assertEquals("执法一中队", ((TextView) book.findViewById(R.id.tv_groupname)).getText().toString());
        book.upper(null);
        await(() -> "局领导".equals(name(book, R.id.lv_contact_group, 0)));
        assertEquals(View.GONE, book.findViewById(R.id.rl_upper).getVisibility());
        assertEquals("通讯录", ((TextView) book.findViewById(R.id.tv_groupname)).getText().toString());
    }

    @Test
    public void searchesByNameAndAnEmptySearchLeavesTheTree() {
        ContactGroupActivity book = open(false);
        book.searchContacts(null);
        assertEquals(View.VISIBLE, book.findViewById(R.id.fl_search_contact).getVisibility());
        EditText box = book.findViewById(R.id.et_search);
        // Typing into the box starts the search without any submit step.
        box.setText("张");
        await(() -> count(book, R.id.lv_contact_search) == 2);
        assertEquals("张三", name(book, R.id.lv_contact_search, 0));
        assertEquals("张伟", name(book, R.id.lv_contact_search, 1));
        assertEquals(View.VISIBLE, book.findViewById(R.id.iv_clearSearch).getVisibility());

        // Clearing the box empties the results and hides the clear icon. fhContact then closes the
        // search panel, and the tree behind it is unchanged.
        book.findViewById(R.id.iv_clearSearch).performClick();
        assertEquals(0, count(book, R.id.lv_contact_search));
        assertEquals(View.GONE, book.findViewById(R.id.iv_clearSearch).getVisibility());
        book.fhContact(null);
        assertEquals(View.GONE, book.findViewById(R.id.fl_search_contact).getVisibility());
        assertEquals(4, count(book, R.id.lv_contact_group));
    }

    @Test
    public void aFailedGroupLoadOrSearchShowsNoDataNotAnEarlierReply() {
        ContactGroupActivity book = open(false);
        book.searchContacts(null);
        EditText box = book.findViewById(R.id.et_search);
        box.setText("张");
        await(() -> count(book, R.id.lv_contact_search) == 2);
        book.fhContact(null);
        // With the backend stopped, both the group load and the search fail.
        backend.stop();
        ShadowToast.reset();
        row(book, R.id.lv_contact_group, 1).performClick();
        // Waits for either a toast or a change in the list, so a wrongly shown reply fails the
        // assertions instead of leaving the wait open.
        await(() -> ShadowToast.getTextOfLatestToast() != null || !"局领导".equals(name(book, R.id.lv_contact_group, 0)));
        assertEquals("暂时没有数据", ShadowToast.getTextOfLatestToast());
        // The failed load keeps the top level instead of emptying the list or showing other data.
        assertEquals("局领导", name(book, R.id.lv_contact_group, 0));

        ShadowToast.reset();
        box.setText("李");
        await(() -> ShadowToast.getTextOfLatestToast() != null || count(book, R.id.lv_contact_search) > 0);
        assertEquals("暂时没有数据", ShadowToast.getTextOfLatestToast());
        // The earlier successful search results are not shown again after the failed search.
        assertEquals(0, count(book, R.id.lv_contact_search));
    }

    @Test
    public void aSlowReplyToAnEarlierSearchOrGroupIsNotShownOverTheLaterOne() throws Exception {
        ContactGroupActivity book = open(false);
        CountDownLatch gate = new CountDownLatch(1);
        List<Thread> held = new CopyOnWriteArrayList<>();
        // mService is replaced through reflection with a ContactService that blocks the search for
        // "张" and the load of group g2 on the latch. Each blocked thread is recorded so it can be
        // joined later.
        Field service = ContactGroupActivity.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(book, new ContactService(book) {
            @Override
            public String connServerForResultPost(String path, Map<String, String> params) throws Exception {
                if ("张".equals(params.get("searchStr")) || "g2".equals(params.get("groupid"))) {
                    held.add(Thread.currentThread());
                    // The 30-second limit stops a stuck wait from blocking the test run
                    // indefinitely.
                    gate.await(30, TimeUnit.SECONDS);
                }
                return super.connServerForResultPost(path, params);
            }
        });
        book.searchContacts(null);
        EditText box = book.findViewById(R.id.et_search);
        box.setText("张");
        // The first search is now held, while the refined search below is answered at once.
        await(() -> held.size() == 1);
        box.setText("张三");
        await(() -> count(book, R.id.lv_contact_search) == 1);
        // The group in row 1 is held as well, and the group in row 2 then loads normally.
        row(book, R.id.lv_contact_group, 1).performClick();
        await(() -> held.size() == 2);
        openGroup(book, 2, "李四");

        // Releasing the latch lets both held replies arrive last. Once their threads end and the
        // looper is drained, the lists must still show the later search and the later group.
        gate.countDown();
        for (Thread t : held) t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(book, R.id.lv_contact_search));
        assertEquals("张三", name(book, R.id.lv_contact_search, 0));
        assertEquals("李四", name(book, R.id.lv_contact_group, 0));
    }

    @Test
    public void aContactOpensItsDetail() {
        ContactGroupActivity book = open(false);
        openGroup(book, 2, "李四");
        row(book, R.id.lv_contact_group, 0).performClick();
        // Outside select mode, tapping a contact opens ContactInfoActivity.
        Intent started = shadowOf(book).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), started.getComponent().getClassName());
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, started).setup().get();
        View root = info.findViewById(android.R.id.content);
        // The details load after the screen starts, so the name field is awaited first.
        await(() -> !text(root, R.id.contact_name).isEmpty());
        assertEquals("联系人信息", text(root, R.id.tvTopTitle));
        assertEquals("李四", text(root, R.id.contact_name));
        assertEquals("13800000002", text(root, R.id.contact_phone));
        assertEquals("0591-87000002", text(root, R.id.contact_officetel));
        assertEquals("台江区江滨路2号", text(root, R.id.contact_addr));
        assertEquals("执法二中队", text(root, R.id.contact_dept));
        assertEquals("执法二中队", text(root, R.id.contact_group));
        assertEquals("女", text(root, R.id.contact_sex));
    }

    @Test
    public void selectModeReturnsThePickedContactOrTheCancelResult() {
        ContactGroupActivity book = open(true);
        openGroup(book, 1, "巡查组");
        row(book, R.id.lv_contact_group, 1).performClick();
        assertTrue(book.isFinishing());
        ShadowActivity shadow = shadowOf(book);
        // A picked contact finishes the screen with result code 1, and its name, full number,
        // organisation and person id are passed as extras.
        assertEquals(1, shadow.getResultCode());
        Intent picked = shadow.getResultIntent();
        assertEquals("张三", picked.getStringExtra("name"));
        assertEquals("13800000001", picked.getStringExtra("called"));
        assertEquals("执法一中队", picked.getStringExtra("orgname"));
        assertEquals("o2", picked.getStringExtra("orgid"));
        assertEquals("u1", picked.getStringExtra("personid"));

        // After contact c2 loses its orgid, the returned personid is the contact's own id c2
        // instead of a user id.
        backend.state.find("contacts", "id", "c2").remove("orgid");
        ContactGroupActivity noOrg = open(true);
        openGroup(noOrg, 2, "李四");
        row(noOrg, R.id.lv_contact_group, 0).performClick();
        assertEquals(1, shadowOf(noOrg).getResultCode());
        assertEquals("c2", shadowOf(noOrg).getResultIntent().getStringExtra("personid"));

        ContactGroupActivity cancelled = open(true);
        cancelled.searchContacts(null);
        // The first back press closes the open search panel and keeps the screen; the second
        // finishes select mode with result code 4.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        cancelled.dispatchKeyEvent(back);
        assertEquals(View.GONE, cancelled.findViewById(R.id.fl_search_contact).getVisibility());
        assertFalse(cancelled.isFinishing());
        cancelled.dispatchKeyEvent(back);
        assertTrue(cancelled.isFinishing());
        assertEquals(4, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void dialsTheFullNumberAndPlacesAVideoCallOnceTheVideoServiceIsReady() throws Exception {
        // Logs in as a second test user before opening the book.
        login("lisi", "ls2026");
        ContactGroupActivity book = open(false);
        openGroup(book, 1, "巡查组");
        openGroup(book, 0, "王五");
        row(book, R.id.lv_contact_group, 0).findViewById(R.id.callbutton).performClick();
        Intent dial = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the full number, not the masked one from the row.
        assertEquals("tel:13800000003", dial.getDataString());

        row(book, R.id.lv_contact_group, 0).findViewById(R.id.videobutton).performClick();
        // While the video service is not yet running, the tap shows a toast, starts
        // LinphoneService and opens no call screen.
        assertEquals("正在启动视频通讯服务，请重试…", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(book).getNextStartedActivity());
        Intent start = shadowOf(book).getNextStartedService();
        assertEquals(LinphoneService.class.getName(), start.getComponent().getClassName());

        // The service is built from the intent the screen started, and its core must register
        // before a call can be placed.
        ServiceController<LinphoneService> service = Robolectric.buildService(LinphoneService.class, start).create();
        try {
            LinphoneCore core = LinphoneManager.getInstance().getLc();
            await(() -> core.getRegistrationState() == LinphoneCore.RegistrationState.Ok);
            row(book, R.id.lv_contact_group, 0).findViewById(R.id.videobutton).performClick();
            // The call goes to the contact's SIP address and shows the contact's name;
            // CallOutgoingActivity is then started with request code 1.
            assertEquals("sip:8003@127.0.0.1", core.getCurrentCall().getAddress());
            assertEquals("王五", core.getCurrentCall().getDisplayName());
            ShadowActivity.IntentForResult outgoing = shadowOf(book).getNextStartedActivityForResult();
            assertEquals(CallOutgoingActivity.class.getName(), outgoing.intent.getComponent().getClassName());
            assertEquals(1, outgoing.requestCode);
        } finally {
            // Destroying the service in finally ensures its core does not outlive a failed
            // assertion.
            service.destroy();
        }
    }
}
