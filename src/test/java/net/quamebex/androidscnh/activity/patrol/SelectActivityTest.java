/*
 * Robolectric tests of the CmSelectActivity and PersonSelectActivity pickers, plus the static
 * helpers rows and pull that other list tests share. open builds a picker from key/value extras;
 * each test waits for the first page, then searches, pages, resets or picks, and reads the result
 * code and intent the picker set. CmSelect returns one row's fields, while PersonSelect joins the
 * ticked people into comma-separated id and name lists.
 */
package net.quamebex.androidscnh.activity.patrol;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.norbenix.util.BaseModel;
import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class SelectActivityTest extends BackendTest {

    /** The rows a pull-to-refresh list shows (without its header and footer). */
    public static ListAdapter rows(PullToRefreshListView ptr) {
        // The cast holds only while the ListView has a header or footer, which is when it wraps
        // its adapter in a HeaderViewListAdapter; the pull-to-refresh list adds these.
        return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Pulls the list down (refresh) or, scrolled to its end, up (next page) past the threshold. */
    public static void pull(PullToRefreshListView ptr, boolean down) {
        ListView list = ptr.getRefreshableView();
        if (down) {
            // Scrolls up half a height at a time while possible, at most 100 steps, so the list is
            // at its top, where a downward pull starts a refresh.
            for (int i = 0; i < 100 && list.canScrollList(-1); i++) list.scrollListBy(-list.getHeight() / 2);
        } else {
            // The count includes header and footer, so count - 2 is the last data row; with 10
            // rows, positions 1 to 10 are data and 10 is selected.
            list.setSelection(list.getCount() - 2);
        }
        await(() -> true);
        // A 400 pixel drag, down from 600 to 1000 or up from 600 to 200, far enough to pass the
        // pull threshold.
        float from = 600, to = down ? 1000 : 200;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t; the move carries the drag, and the up releases
        // it, which fires the refresh or next-page load.
        ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, from, 0));
        ptr.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, to, 0));
        ptr.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, to, 0));
    }

    private static String text(ListAdapter rows, int position, int id) {
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> c, String... extras) {
        Intent intent = new Intent(context, c);
        // Extras come as name and value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void cmSelectSearchesPagesAndReturnsTheChosenRow() {
        // Twelve targets of type 1 are added; the first page still shows 10, and the second page
        // brings the total to 15, the three seeded targets plus these twelve.
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> t = new HashMap<>();
            t.put("tgtname", "巡查路段" + i);
            t.put("dictvalue", "1");
            backend.state.insert("targets", t);
        }
        CmSelectActivity pick = open(CmSelectActivity.class, "attrName", "tgtname", "title", "巡查对象",
                "url", "jfs/ecssp/mobile/patrol/patrolCtr/getTarget");
        PullToRefreshListView ptr = pick.findViewById(R.id.ptrlv);
        await(() -> rows(ptr).getCount() == 10);
        assertEquals("巡查对象", ((TextView) pick.findViewById(R.id.tree_title)).getText().toString());
        // The seeded target comes before the inserted ones on the first page.
        assertEquals("五一路", text(rows(ptr), 0, R.id.tv_name));
        pull(ptr, false);
        await(() -> rows(ptr).getCount() == 15);
        assertEquals("巡查路段12", text(rows(ptr), 14, R.id.tv_name));

        ((TextView) pick.findViewById(R.id.et_search)).setText("东街");
        pick.findViewById(R.id.ll_search).performClick();
        await(() -> rows(ptr).getCount() == 1);
        // Reset clears the search box and reloads the unfiltered first page.
        pick.findViewById(R.id.ll_reset).performClick();
        await(() -> rows(ptr).getCount() == 10);
        assertEquals("", ((TextView) pick.findViewById(R.id.et_search)).getText().toString());

        ListView list = ptr.getRefreshableView();
        // Position 2 is the second data row after the header, target g2, and the click sets the
        // result at once.
        list.performItemClick(null, 2, 2);
        assertEquals(1, shadowOf(pick).getResultCode());
        Intent r = shadowOf(pick).getResultIntent();
        assertEquals("g2", r.getStringExtra("id"));
        assertEquals("东街口", r.getStringExtra("name"));
        assertEquals("350102001", r.getStringExtra("areacode"));
        assertEquals("东街街道", r.getStringExtra("areaname"));
        // Along with id and name, the result carries the target's area code and name and its type.
        assertEquals("1", r.getStringExtra("typeid"));
    }

    @Test
    public void cmSelectCopiesTheAskedExtraFields() {
        // The extras value names the row fields to copy into the result, here addr.
        CmSelectActivity pick = open(CmSelectActivity.class, "attrName", "name", "extras", "addr",
                "url", "jfs/ecssp/mobile/fivejob/fivejobCtr/getUnits");
        PullToRefreshListView ptr = pick.findViewById(R.id.ptrlv);
        await(() -> rows(ptr).getCount() == 1);
        ptr.getRefreshableView().performItemClick(null, 1, 1);
        Intent r = shadowOf(pick).getResultIntent();
        assertEquals("鼓楼便利店", r.getStringExtra("name"));
        assertEquals("五一路1号", r.getStringExtra("addr"));
    }

    @Test
    public void personSelectSearchesTicksAndConfirmsThePeople() {
        PersonSelectActivity pick = open(PersonSelectActivity.class, "isPatrol", "1");
        PullToRefreshListView ptr = pick.findViewById(R.id.ptrlv);
        await(() -> rows(ptr).getCount() == 3);
        assertEquals("巡查人员选择", ((TextView) pick.findViewById(R.id.tree_title)).getText().toString());
        // One person is ticked by a row click and another by its checkbox; the rebuilt view of row
        // 0 is still ticked, so ticks live with the data, not the view.
        rows(ptr).getView(0, null, null).performClick();
        ((CheckBox) rows(ptr).getView(1, null, null).findViewById(R.id.cb)).setChecked(true);
        assertEquals(true, ((CheckBox) rows(ptr).getView(0, null, null).findViewById(R.id.cb)).isChecked());
        pick.confirm(null);
        assertEquals(1, shadowOf(pick).getResultCode());
        Intent r = shadowOf(pick).getResultIntent();
        assertEquals("c1,c3", r.getStringExtra("id"));
        assertEquals("张三,王五", r.getStringExtra("name"));
        // card holds a single value, Z0003, not a joined list like id and name.
        assertEquals("Z0003", r.getStringExtra("card"));
    }

    @Test
    public void ticksDoNotPassToTheRowsOfANewSearch() {
        PersonSelectActivity pick = open(PersonSelectActivity.class, "isPatrol", "1");
        PullToRefreshListView ptr = pick.findViewById(R.id.ptrlv);
        await(() -> rows(ptr).getCount() == 3);
        // A tick made before a search does not survive it: the new rows come unticked and
        // confirming returns an empty id.
        rows(ptr).getView(0, null, null).performClick();
        ((TextView) pick.findViewById(R.id.et_search)).setText("赵");
        pick.findViewById(R.id.ll_search).performClick();
        await(() -> "赵六".equals(((BaseModel) rows(ptr).getItem(0)).getStr("name")));
        assertEquals(false, ((CheckBox) rows(ptr).getView(0, null, null).findViewById(R.id.cb)).isChecked());
        pick.confirm(null);
        assertEquals("", shadowOf(pick).getResultIntent().getStringExtra("id"));
    }
}
