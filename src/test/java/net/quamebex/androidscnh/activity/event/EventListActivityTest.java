/*
 * Tests EventListActivity's tab counts, rows, search, date filter and paging, plus the
 * multi-select behaviour of MyTab, against the test backend. open, rows, counts and tab are
 * helpers shared with the other event tests, which open the list, tap rows and compare the counts
 * string before and after an action. Counts are read from each tab child's tv_num view and joined
 * with commas, so a change is checked as one string such as 2,1,2,2.
 */
package net.quamebex.androidscnh.activity.event;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.norbenix.util.BaseModel;
import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.activity.patrol.SelectActivityTest;
import net.quamebex.android.view.MyTab;
import net.quamebex.androidscnh.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventListActivityTest extends BackendTest {

    static EventListActivity open() {
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        // Waits until the counts are not all zero and the current tab has rows, so callers can
        // read and click at once.
        await(() -> !"0,0,0,0".equals(counts(list)) && rows(list).getCount() > 0);
        return list;
    }

    /** The event rows the list shows (without the pull rows). */
    static ListAdapter rows(EventListActivity list) {
        return SelectActivityTest.rows(list.findViewById(R.id.event_list_listView_1));
    }

    static String text(ListAdapter rows, int position, int id) {
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }

    /** The four tab counts, comma separated. */
    static String counts(EventListActivity list) {
        MyTab tab = list.findViewById(R.id.tab);
        StringBuilder s = new StringBuilder();
        // One entry per tab child, so the string has as many parts as the tab has children.
        for (int i = 0; i < tab.getChildCount(); i++) {
            s.append(i > 0 ? "," : "").append(((TextView) tab.getChildAt(i).findViewById(R.id.tv_num)).getText());
        }
        return s.toString();
    }

    static void tab(EventListActivity list, int index) {
        ((MyTab) list.findViewById(R.id.tab)).getChildAt(index).performClick();
    }

    @Test
    public void tabsShowTheCountsListTheirEventsSearchAndPage() {
        EventListActivity list = open();
        // The first tab holds two rows, and the handle tests rely on their order: row 0 shows 处置反馈
        // and row 1 shows 待接收.
        assertEquals("2,1,2,2", counts(list));
        ListAdapter rows = rows(list);
        assertEquals(2, rows.getCount());
        assertEquals("东街口垃圾未清运", text(rows, 0, R.id.tv_cont));
        assertEquals("处置反馈", text(rows, 0, R.id.tv_tab));
        assertEquals("待接收", text(rows, 1, R.id.tv_tab));
        assertEquals("2026-12-01 09:00", text(rows, 1, R.id.tv_time));

        // 全部 holds the user's area (鼓楼区) only: the finished event, shown as archived, and e2
        tab(list, 3);
        await(() -> rows(list).getCount() == 2 && "乱张贴".equals(((BaseModel) rows(list).getItem(0)).getStr("casetitle")));
        assertEquals("办结归档", text(rows(list), 0, R.id.tv_tab));

        list.filter(null);
        ((EditText) list.findViewById(R.id.et_search)).setText("垃圾");
        list.findViewById(R.id.btn_common_search).performClick();
        // The search keeps only events matching 垃圾. It lowers the counts from 2,1,2,2 to 1,0,1,1
        // and closes the search panel.
        await(() -> rows(list).getCount() == 1 && "1,0,1,1".equals(counts(list)));
        assertEquals(View.GONE, list.findViewById(R.id.ll_search).getVisibility());
        ((TextView) list.findViewById(R.id.etDisDt1)).setText("2026-12-06");
        // Setting the start date alone re-runs the query; nothing matches any more, so every count
        // drops to 0.
        await(() -> rows(list).getCount() == 0 && "0,0,0,0".equals(counts(list)));

        // Twelve events in grid a2 dated 2026-12-10 are added; they pass both the search text and
        // the date filter.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> e = new HashMap<>();
            e.put("casetitle", "垃圾满溢" + i);
            e.put("gridid", "a2");
            e.put("incidenttime", "2026-12-10 08:00:00");
            backend.state.insert("events", e);
        }
        // A pull-down reloads the first page of 10, and a pull-up then appends the remaining 2 to
        // make 12. Only the 全部 tab counts them.
        SelectActivityTest.pull(list.findViewById(R.id.event_list_listView_1), true);
        await(() -> rows(list).getCount() == 10);
        SelectActivityTest.pull(list.findViewById(R.id.event_list_listView_1), false);
        await(() -> rows(list).getCount() == 12);
        assertEquals("0,0,0,12", counts(list));
    }

    @Test
    public void aPullUpRightAfterATabSwitchPagesTheNewTab() {
        EventListActivity list = open();
        // Switching tab and pulling up both happen while the test holds backend.state's monitor,
        // so backend code that locks it answers neither before both are made. The rows must still
        // be tab 3's first page.
        synchronized (backend.state) {
            tab(list, 3);
            SelectActivityTest.pull(list.findViewById(R.id.event_list_listView_1), false);
        }
        await(() -> rows(list).getCount() == 2 && "乱张贴".equals(((BaseModel) rows(list).getItem(0)).getStr("casetitle")));
    }

    @Test
    public void multiSelectTabsTellTheTappedItemAndUncheckItOnASecondTap() {
        List<String> checks = new ArrayList<>();
        // The same two taps run with cancel false and then true. Both runs record a check and then
        // an uncheck on item 1, so the second tap unchecks either way.
        for (String cancel : new String[]{"false", "true"}) {
            MyTab tab = new MyTab(context, Robolectric.buildAttributeSet().addAttribute(R.attr.tabNames, "@array/event_tabs")
                    .addAttribute(R.attr.multi, "true").addAttribute(R.attr.cancel, cancel).build());
            tab.setItemCheckListener((index, check) -> checks.add(index + ":" + check));
            tab.setItemClickListener(new MyTab.ItemClickListener() {
                public void itemClick(int id) {
                }

                public void itemCancel(int id) {
                }
            });
            tab.getChildAt(1).performClick();
            tab.getChildAt(1).performClick();
        }
        assertEquals("[1:true, 1:false, 1:true, 1:false]", checks.toString());
    }
}
