/*
 * Tests the tree picker screen end to end. Each test has a HostActivity button handler start the
 * picker, builds the picker from the intent that handler started, and waits for the first level to
 * load. It then taps rows or calls confirm and checks the rows shown, the result code and the
 * result extras. The helpers read rows through the list's adapter, so they see the same items the
 * screen binds.
 */
package net.quamebex.android.activity.pub;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import net.norbenix.util.BaseModel;
import net.quamebex.android.app.BackendTest;
import net.quamebex.android.base.HostActivity;
import net.quamebex.androidscnh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TreeListActivityTest extends BackendTest {

    /** The picker that the host's handler starts, created and its first level loaded. */
    private TreeListActivity open(String handler) throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The handler is found by name through reflection and called with host.field as its View
        // argument, so a test can name any public handler that takes a View; a misspelled name
        // throws NoSuchMethodException here.
        HostActivity.class.getMethod(handler, android.view.View.class).invoke(host, host.field);
        // If the handler started nothing for result, Robolectric returns null and reading .intent
        // throws, so a handler that opens no picker fails at this line.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        TreeListActivity tree = Robolectric.buildActivity(TreeListActivity.class, started).setup().get();
        // The first level arrives asynchronously; waiting for a non-empty list keeps the tests
        // from reading an empty adapter.
        await(() -> rows(tree).getCount() > 0);
        return tree;
    }

    private static ListView rows(TreeListActivity tree) {
        return tree.findViewById(R.id.area_listview);
    }

    private static void tap(TreeListActivity tree, int position) {
        ListView list = rows(tree);
        // A null convert view makes the adapter build a fresh row, and performClick runs the click
        // listener bound to that row, as a user tap would.
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static String name(TreeListActivity tree, int position) {
        return ((BaseModel) rows(tree).getAdapter().getItem(position)).getStr("name");
    }

    @Test
    public void browsesTheTreeLevelByLevelAndReturnsTheLeaf() throws Exception {
        TreeListActivity tree = open("etypeSelect");
        assertEquals(2, rows(tree).getCount());
        assertEquals("市容环境", name(tree, 0));
        // The wait below keys on the first child's name, because the row count is 2 on both levels
        // and cannot show that the level changed.
        tap(tree, 0);
        await(() -> "暴露垃圾".equals(name(tree, 0)));
        assertEquals(2, rows(tree).getCount());
        // A freshly built row for the new level starts with its radio button unchecked.
        RadioButton rb = rows(tree).getAdapter().getView(0, null, rows(tree)).findViewById(R.id.rb);
        assertFalse(rb.isChecked());
        // The second child has no children of its own, so tapping it finishes the screen with
        // result code 1 and the node's id, name, isn and the tree's title as extras.
        tap(tree, 1);
        await(tree::isFinishing);
        Intent result = shadowOf(tree).getResultIntent();
        assertEquals(1, shadowOf(tree).getResultCode());
        assertEquals("t12", result.getStringExtra("nodeid"));
        assertEquals("乱张贴", result.getStringExtra("nodeName"));
        assertEquals("0102", result.getStringExtra("nodeisn"));
        assertEquals("事件大类", result.getStringExtra("title"));
    }

    @Test
    public void userTreeStartsAtTheUsersOrganisation() throws Exception {
        TreeListActivity tree = open("orgSelectForUser");
        // The user-scoped tree starts from one root, the user's organisation, rather than the
        // tree's top level.
        assertEquals(1, rows(tree).getCount());
        assertEquals("执法一中队", name(tree, 0));
        tap(tree, 0);
        await(() -> "一中队巡查组".equals(name(tree, 0)));
    }

    @Test
    public void confirmReturnsTheCheckedNodeAndNothingWhenNoneIsChecked() throws Exception {
        TreeListActivity tree = open("areaSelect");
        // Confirming with no row checked leaves the result code at 0, the default when no result
        // was set.
        tree.confirm(null);
        assertEquals(0, shadowOf(tree).getResultCode());

        tree = open("orgSelect");
        RadioButton rb = rows(tree).getAdapter().getView(0, null, rows(tree)).findViewById(R.id.rb);
        rb.setChecked(true);
        // The check is read back through a second, newly built row view, so the checked state must
        // be held outside the view, or confirm would find nothing checked.
        assertTrue(((RadioButton) rows(tree).getAdapter().getView(0, null, rows(tree)).findViewById(R.id.rb)).isChecked());
        tree.confirm(null);
        assertEquals(1, shadowOf(tree).getResultCode());
        assertEquals("o1", shadowOf(tree).getResultIntent().getStringExtra("nodeid"));
    }

    @Test
    public void aFailedRequestKeepsTheLevelShownAndTheScreenOpen() throws Exception {
        TreeListActivity tree = open("areaSelect");
        // With the backend stopped, the child request made by the tap fails.
        backend.stop();
        tap(tree, 0);
        await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // The failed request leaves the earlier level in place: still one row, the same name, and
        // the screen is not finishing.
        assertEquals(1, rows(tree).getCount());
        assertEquals("福州市", name(tree, 0));
        assertFalse(tree.isFinishing());
    }
}
