/*
 * Drives the inspection list, the inspection edit screen, the unit score card and the zero-report
 * screen in Robolectric against the test backend. It checks both what the screens show and which
 * rows the backend state holds afterwards. Helpers build the list screen and wait for its first
 * load, switch to the done tab, render single rows through the list adapter, and start the
 * activity that the previous screen launched. Screens launched for a result are built by hand from
 * the recorded intent, and their answers are passed back with receiveResult, so each flow steps
 * through both ends explicitly. Several tests override a backend endpoint midway to cover unusual
 * answers.
 */
package net.quamebex.androidscnh.activity.fivejob;

import static net.quamebex.android.base.HostActivity.await;
import static net.quamebex.android.base.HostActivity.awaitTasks;
import static net.quamebex.androidscnh.activity.patrol.SelectActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.norbenix.util.HttpInfo;
import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.patrol.CmSelectActivity;
import net.quamebex.androidscnh.adapter.ExlvAdapter;
import net.quamebex.androidscnh.adapter.JobCaseAdapter;
import net.quamebex.androidscnh.adapter.TabsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FivejobTest extends BackendTest {

    /**
     * Reads the text of the TextView with this id inside a row or any view tree; the cast fails if
     * the id names another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh view for the position through the adapter that rows returns, with no
     * convertView and the inner ListView as parent, so each call reflects the adapter's current
     * data.
     */
    private static View row(PullToRefreshListView lv, int position) {
        return rows(lv).getView(position, null, lv.getRefreshableView());
    }

    /**
     * Builds and sets up the list screen, then waits until the first load has filled one row and
     * the done-tab label shows a count of 1, so every test starts after the asynchronous load.
     */
    private FivejobListActivity list() {
        FivejobListActivity list = Robolectric.buildActivity(FivejobListActivity.class).setup().get();
        PullToRefreshListView lv = list.findViewById(R.id.lv_patrol);
        await(() -> rows(lv).getCount() == 1 && text(list.findViewById(R.id.rg), R.id.rb_done).equals("办结巡查(1)"));
        return list;
    }

    /** The list's done tab, its one row being the seeded inspection j1. */
    private View doneRow(FivejobListActivity list) {
        PullToRefreshListView lv = list.findViewById(R.id.lv_patrol);
        // Switching tabs reloads the list, so the wait below checks the first item's id as well as
        // the count; this keeps a stale row from the previous tab from being returned.
        list.findViewById(R.id.rb_done).performClick();
        await(() -> rows(lv).getCount() == 1 && "j1".equals(((net.norbenix.util.BaseModel) rows(lv).getItem(0)).getStr("id")));
        return row(lv, 0);
    }

    /**
     * Takes the last intent that from started, checks that it targets c, and builds c with that
     * intent so the new screen sees the same extras; if nothing was started, getComponent fails on
     * a null intent.
     */
    private <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void listShowsTabCountsRowsSearchAndTheProblemsWithPhotos() {
        FivejobListActivity list = list();
        PullToRefreshListView lv = list.findViewById(R.id.lv_patrol);
        assertEquals("在办巡查(1)", text(list.findViewById(R.id.rg), R.id.rb_doing));
        assertEquals("发现问题(1)", text(list.findViewById(R.id.rg), R.id.rb_problem));
        // Row 0 of the default tab is the draft, and its focus marker is visible.
        View draft = row(lv, 0);
        assertEquals("鼓楼便利店", text(draft, R.id.tv_subobj));
        assertEquals("10.0分", text(draft, R.id.tv_grade));
        assertEquals("2025-06-02", text(draft, R.id.tv_startDt));
        assertEquals(View.VISIBLE, draft.findViewById(R.id.tv_focus).getVisibility());

        View done = doneRow(list);
        assertEquals("9.0分", text(done, R.id.tv_grade));
        assertEquals("1", text(done, R.id.tv_casenum));

        ((TextView) list.findViewById(R.id.et_search)).setText("饭店");
        // Searching reloads the current tab (done) and its count label, and with this text both
        // drop to 0.
        list.search(list.findViewById(R.id.et_search));
        await(() -> rows(lv).getCount() == 0 && text(list.findViewById(R.id.rg), R.id.rb_done).equals("办结巡查(0)"));
        ((TextView) list.findViewById(R.id.et_search)).setText("");

        // The search box was emptied without a new search, so the problem tab loads with no text
        // filter.
        list.findViewById(R.id.rb_problem).performClick();
        // The problem tab swaps the list's adapter for a JobCaseAdapter, so the wait checks the
        // adapter's type as well as its count.
        await(() -> rows(lv) instanceof JobCaseAdapter && rows(lv).getCount() == 1);
        awaitTasks(); // the tab counts come after the rows
        RecyclerView recycler = list.findViewById(R.id.recycler);
        assertEquals(View.VISIBLE, recycler.getVisibility());
        View problem = row(lv, 0);
        // A problem row's name joins the unit name and the item text with a full-width colon.
        assertEquals("鼓楼便利店：门前无暴露垃圾", text(problem, R.id.tv_name));
        assertEquals("环境卫生", text(problem, R.id.tv_tab));
        assertEquals(1, ((RecyclerView) problem.findViewById(R.id.info_gallery_flow)).getAdapter().getItemCount());

        TabsAdapter tabs = (TabsAdapter) recycler.getAdapter();
        // The category strip has five entries. Holders are created and bound directly to get the
        // views for given positions without scrolling the strip.
        assertEquals(5, tabs.getItemCount());
        TabsAdapter.ViewHolder second = tabs.createViewHolder(recycler, 0);
        tabs.bindViewHolder(second, 1);
        assertEquals("市容秩序", text(second.itemView, R.id.tv_name));
        assertEquals("0", text(second.itemView, R.id.tv_num));
        // Clicking a category reloads the problem list filtered to it: the second category gives
        // no rows and the first gives the one row.
        second.itemView.performClick();
        await(() -> rows(lv).getCount() == 0);
        TabsAdapter.ViewHolder first = tabs.createViewHolder(recycler, 0);
        tabs.bindViewHolder(first, 0);
        assertEquals("1", text(first.itemView, R.id.tv_num));
        first.itemView.performClick();
        await(() -> rows(lv).getCount() == 1);
        // a problem row without a case-type sequence
        backend.on("fivejob/fivejobCtr/getFivejobList", r -> Collections.singletonList(Map.of("name", "无类别问题", "attachids", "")));
        // With the endpoint overridden to return a row that has only a name and empty attachids,
        // clicking the first tab must still render that row; its name then shows without a unit
        // prefix.
        first.itemView.performClick();
        await(() -> "无类别问题".equals(((net.norbenix.util.BaseModel) rows(lv).getItem(0)).getStr("name")));
        assertEquals("无类别问题", text(row(lv, 0), R.id.tv_name));
    }

    @Test
    public void aRowSendsItsUnitAnSmsOnceAndShowsTheAnswer() {
        FivejobListActivity list = list();
        // Sending needs a confirmation. The positive button sends the SMS, and a toast names the
        // receiving number.
        doneRow(list).findViewById(R.id.rl_send).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "短信已发送至13900000001".equals(ShadowToast.getTextOfLatestToast()));
        // The backend records each sent SMS in its sms table, and the content must mention the
        // problem text.
        List<Map<String, Object>> sms = backend.state.table("sms");
        assertEquals(1, sms.size());
        assertTrue(sms.get(0).get("content").toString(), sms.get(0).get("content").toString().contains("门前无暴露垃圾"));
        // A freshly rendered row shows the sent state. Tapping send again only shows a toast, with
        // no dialog and no second sms row.
        View row = row(list.findViewById(R.id.lv_patrol), 0);
        assertEquals("短信已发送", text(row, R.id.tv_sms));
        row.findViewById(R.id.rl_send).performClick();
        assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sms.size());
    }

    @Test
    public void newInspectionPicksTheUnitTicksItemsAddsAPhotoSavesAndSubmits() throws Exception {
        FivejobListActivity list = list();
        // Calling add(null) and then clicking ll_ischeck starts FivejobAddActivity for a result,
        // and the test builds that screen from the recorded intent.
        list.add(null);
        list.findViewById(R.id.ll_ischeck).performClick();
        Intent start = shadowOf(list).getNextStartedActivityForResult().intent;
        FivejobAddActivity add = Robolectric.buildActivity(FivejobAddActivity.class, start).setup().get();
        ExpandableListView exlv = add.findViewById(R.id.exlv);
        ExlvAdapter checklist = (ExlvAdapter) exlv.getExpandableListAdapter();
        // The checklist loads asynchronously, and five groups mean it has arrived; the inspector
        // and org fields are already filled in.
        await(() -> checklist.getGroupCount() == 5);
        assertEquals("张三", text(add.getWindow().getDecorView(), R.id.tv_person));
        assertEquals("执法一中队", text(add.getWindow().getDecorView(), R.id.tv_check_org));

        // Submitting without a responsible unit stops at an alert and writes nothing, so fjchecks
        // keeps its two rows.
        add.submit(add.findViewById(R.id.btn_submit));
        assertEquals("请输入责任单位！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, backend.state.table("fjchecks").size());

        add.findViewById(R.id.btn_entpsel).performClick();
        // The unit picker is built from its intent. Position 1 is its only data row, after the
        // header at position 0. Its result is handed back by hand because separately built
        // activities do not pass results to each other.
        Intent unitPick = shadowOf(add).getNextStartedActivityForResult().intent;
        CmSelectActivity pick = Robolectric.buildActivity(CmSelectActivity.class, unitPick).setup().get();
        PullToRefreshListView units = pick.findViewById(R.id.ptrlv);
        await(() -> rows(units).getCount() == 1);
        units.getRefreshableView().performItemClick(null, 1, 1);
        shadowOf(add).receiveResult(unitPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The picked unit's address fills the address field.
        assertEquals("五一路1号", text(add.getWindow().getDecorView(), R.id.et_address));

        ((CheckBox) checklist.getChildView(0, 0, false, null, exlv).findViewById(R.id.cb)).setChecked(true);
        ((CheckBox) checklist.getChildView(1, 0, false, null, exlv).findViewById(R.id.cb)).setChecked(true);
        // Ticking child 0 of group 0 and child 0 of group 1 gives those groups the scores 1.0 and
        // 0.5.
        assertEquals("1.0", text(checklist.getGroupView(0, false, null, exlv), R.id.tv_score));
        assertEquals("0.5", text(checklist.getGroupView(1, false, null, exlv), R.id.tv_score));

        // The photo goes under key 0_0 (group 0, child 0) in the adapter's select map. Its id is
        // set only once the upload has answered, which is what the wait checks.
        addPhoto(add, checklist.getChildView(0, 0, false, null, exlv).findViewById(R.id.recycler), "litter.png");
        await(() -> checklist.getSelectMap().get("0_0").getSelectList().get(0).getId() != null);
        String photoId = checklist.getSelectMap().get("0_0").getSelectList().get(0).getId();
        assertEquals("litter.png", backend.state.find("files", "id", photoId).get("name"));

        // Save stores a draft: a third fjchecks row with status 0, the picked unit, and per-group
        // and total scores. It also writes seven fjckitems rows under that row's id; the first is
        // ticked and carries the photo id, the second is not ticked.
        add.save(add.findViewById(R.id.btn_submit));
        await(() -> "暂存成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> checks = backend.state.table("fjchecks");
        assertEquals(3, checks.size());
        Map<String, Object> saved = checks.get(2);
        assertEquals("0", saved.get("status"));
        assertEquals("n1", saved.get("unit_id"));
        assertEquals("1.0", saved.get("hjwsfs"));
        assertEquals("0.5", saved.get("srzxfs"));
        assertEquals("2.0", saved.get("wmcdfs"));
        assertEquals("7.5", saved.get("zfs"));
        List<Map<String, Object>> items = backend.state.where("fjckitems", "checkid", saved.get("id").toString());
        assertEquals(7, items.size());
        assertEquals("1", items.get(0).get("chk_result"));
        assertEquals(photoId, items.get(0).get("attachids"));
        assertEquals("0", items.get(1).get("chk_result"));

        // Submitting after a save updates the same record. No new fjchecks row appears, the held
        // map now has status 1, the item rows stay at seven rather than doubling, and the screen
        // finishes with RESULT_OK.
        add.submit(add.findViewById(R.id.btn_submit));
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(3, checks.size());
        assertEquals("1", saved.get("status"));
        assertEquals(7, backend.state.where("fjckitems", "checkid", saved.get("id").toString()).size());
    }

    /** Taps the add cell of a ticked item's photo grid and answers the picker with a new picture. */
    private void addPhoto(FivejobAddActivity add, RecyclerView grid, String name) throws Exception {
        // Measuring and laying out the grid at 600x400 makes it create its child views, and its
        // last child is the add cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 400);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent picked = new Intent();
        // A null name returns an intent with no data, as when the picker gives nothing back;
        // otherwise a 40x30 PNG is written to the cache dir and its file Uri is returned.
        if (name != null) {
            File photo = new File(context.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.setData(Uri.fromFile(photo));
        }
        // The add cell starts the picker for a result, and the answer is delivered with RESULT_OK
        // whether or not it carries data.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    @Test
    public void thePhotoUploadProgressClosesWithNothingNewToSendAndOnFailure() throws Exception {
        // Built with no id extra, the screen opens a new inspection.
        FivejobAddActivity add = Robolectric.buildActivity(FivejobAddActivity.class).setup().get();
        ExpandableListView exlv = add.findViewById(R.id.exlv);
        ExlvAdapter checklist = (ExlvAdapter) exlv.getExpandableListAdapter();
        await(() -> checklist.getGroupCount() == 5);
        ((CheckBox) checklist.getChildView(2, 0, false, null, exlv).findViewById(R.id.cb)).setChecked(true);
        addPhoto(add, checklist.getChildView(2, 0, false, null, exlv).findViewById(R.id.recycler), "litter.png");
        await(() -> checklist.getSelectMap().get("2_0").getSelectList().get(0).getId() != null);
        // A picker answer without data adds nothing to upload. After a wait whose condition holds
        // at once, no progress fragment may remain under its tag.
        addPhoto(add, checklist.getChildView(2, 0, false, null, exlv).findViewById(R.id.recycler), null);
        await(() -> true);
        assertEquals(null, add.getFragmentManager().findFragmentByTag("附件上传中…"));
        // Pointing the shared HttpInfo instance at port 1 makes the next upload fail. The failure
        // toast must appear, and the progress fragment must be gone in this case too.
        HttpInfo.getInstance().setPort(1);
        addPhoto(add, checklist.getChildView(2, 0, false, null, exlv).findViewById(R.id.recycler), "bin.png");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("附件上传失败"));
        assertEquals(null, add.getFragmentManager().findFragmentByTag("附件上传中…"));
    }

    @Test
    public void aSecondInspectionOfAUnitOnOneDayIsRefused() {
        // A check for unit n1 dated today at 08:00 is inserted first, which makes three fjchecks
        // rows.
        Map<String, Object> today = new HashMap<>();
        today.put("unit_id", "n1");
        today.put("check_dt", LocalDate.now() + " 08:00");
        backend.state.insert("fjchecks", today);
        FivejobAddActivity add = Robolectric.buildActivity(FivejobAddActivity.class).setup().get();
        await(() -> add.groups.size() == 5);
        // The picker's answer is faked with the unit extras id, name and addr and result code 1,
        // without building the picker screen.
        Intent unit = new Intent().putExtra("id", "n1").putExtra("name", "鼓楼便利店").putExtra("addr", "五一路1号");
        add.findViewById(R.id.btn_entpsel).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 1, unit);
        // The backend refuses a second check of the unit on the same day. The screen shows the
        // refusal toast, stays open, saves nothing, and makes the submit button clickable again.
        add.submit(add.findViewById(R.id.btn_submit));
        await(() -> "保存失败，当前单位今日已经被检查".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, add.isFinishing());
        assertEquals(3, backend.state.table("fjchecks").size());
        assertTrue(add.findViewById(R.id.btn_submit).isClickable());
        // an answer whose success flag is false is no save either
        backend.on("fivejob/fivejobCtr/saveJob", r -> Collections.singletonMap("success", false));
        // The toast shadow is reset so the wait sees only toasts from this submit; a success flag
        // of false yields the same refusal text.
        ShadowToast.reset();
        add.submit(add.findViewById(R.id.btn_submit));
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("保存失败，当前单位今日已经被检查", ShadowToast.getTextOfLatestToast());
        assertEquals(false, add.isFinishing());
    }

    @Test
    public void aSubmittedInspectionOpensReadOnlyWithItsScores() {
        FivejobListActivity list = list();
        // Clicking the done row opens FivejobAddActivity for that record. The wait also needs the
        // org field filled, because the checklist count alone does not show that the record's
        // fields are in.
        doneRow(list).performClick();
        FivejobAddActivity view = next(list, FivejobAddActivity.class);
        ExpandableListView exlv = view.findViewById(R.id.exlv);
        ExlvAdapter checklist = (ExlvAdapter) exlv.getExpandableListAdapter();
        await(() -> checklist.getGroupCount() == 5 && text(view.getWindow().getDecorView(), R.id.et_org).length() > 0);
        assertEquals("鼓楼便利店", text(view.getWindow().getDecorView(), R.id.et_org));
        assertEquals("2025-05-06 10:20", text(view.getWindow().getDecorView(), R.id.tv_date));
        // A submitted record hides the submit bar. Group scores and ticks come from its stored
        // items: child 0 of group 0 is ticked and child 1 is not.
        assertEquals(View.GONE, view.findViewById(R.id.ll_submit).getVisibility());
        assertEquals("1.0", text(checklist.getGroupView(0, false, null, exlv), R.id.tv_score));
        assertEquals("2.0", text(checklist.getGroupView(1, false, null, exlv), R.id.tv_score));
        assertTrue(((CheckBox) checklist.getChildView(0, 0, false, null, exlv).findViewById(R.id.cb)).isChecked());
        assertEquals(false, ((CheckBox) checklist.getChildView(0, 1, false, null, exlv).findViewById(R.id.cb)).isChecked());

        // a record whose checklist fails to load opens empty
        FivejobAddActivity failed = Robolectric.buildActivity(FivejobAddActivity.class, new Intent().putExtra("id", "j9")).setup().get();
        // awaitTasks lets the failed load finish, and the checklist stays empty.
        awaitTasks();
        assertEquals(0, failed.groups.size());
        // All five text fields get a value so that no empty field stops the save; the backend then
        // answers with the failure toast.
        for (int id : new int[]{R.id.et_org, R.id.et_address, R.id.tv_date, R.id.tv_check_org, R.id.tv_person}) {
            ((TextView) failed.findViewById(id)).setText("x");
        }
        failed.save(failed.findViewById(R.id.btn_submit));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScoreOfARowOpensTheUnitsScoreCard() {
        FivejobListActivity list = list();
        // Tapping the grade on the done row opens UnitScoreActivity. The card lists one past
        // inspection, and its grade has a space before the unit, unlike the list row.
        doneRow(list).findViewById(R.id.tv_grade).performClick();
        UnitScoreActivity card = next(list, UnitScoreActivity.class);
        PullToRefreshListView lv = card.findViewById(R.id.lv);
        await(() -> rows(lv).getCount() == 1);
        View row = row(lv, 0);
        assertEquals("门前五包积分卡", text(card.getWindow().getDecorView(), R.id.tvTopTitle));
        assertEquals("9.0 分", text(row, R.id.tv_grade));
        assertEquals("1.0 分", text(row, R.id.tv_hjws));
        assertEquals("2025-05-06", text(row, R.id.tv_ckdate));
    }

    @Test
    public void zeroReportListsTheAreasUnitsAndMarksTheTickedOnes() {
        FivejobListActivity list = list();
        // Clicking ll_notcheck starts ZeroProAddActivity for a result, and it lists one unit at
        // first.
        list.findViewById(R.id.ll_notcheck).performClick();
        ZeroProAddActivity zero = Robolectric.buildActivity(ZeroProAddActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        ListAdapter units = ((android.widget.ListView) zero.findViewById(R.id.ptrlv)).getAdapter();
        await(() -> units.getCount() == 1);
        // Submitting with no unit ticked only shows a toast.
        zero.submit(zero.findViewById(R.id.tvTopTitle));
        assertEquals("请选择责任单位", ShadowToast.getTextOfLatestToast());

        zero.findViewById(R.id.tv_area).performClick();
        Intent area = shadowOf(zero).getNextStartedActivityForResult().intent;
        // Both area answers are delivered to the same request intent: area 350103 lists no unit,
        // and area 350102 lists the one.
        shadowOf(zero).receiveResult(area, 1, new Intent().putExtra("nodeName", "台江区").putExtra("nodeisn", "350103"));
        await(() -> units.getCount() == 0);
        shadowOf(zero).receiveResult(area, 1, new Intent().putExtra("nodeName", "鼓楼区").putExtra("nodeisn", "350102"));
        await(() -> units.getCount() == 1);
        assertEquals("鼓楼便利店", text(units.getView(0, null, null), R.id.tv_name));

        // Clicking the unit row ticks it and updates the count label.
        units.getView(0, null, null).performClick();
        assertEquals("共1家未检查，已选择1家", text(zero.getWindow().getDecorView(), R.id.tv_count));
        // Submit writes a fjchecks row for the ticked unit n1 with total 10.0, today's date and
        // the checker name, then finishes with RESULT_OK.
        zero.submit(zero.findViewById(R.id.tvTopTitle));
        await(zero::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(zero).getResultCode());
        Map<String, Object> marked = backend.state.table("fjchecks").get(2);
        assertEquals("n1", marked.get("unit_id"));
        assertEquals("张三", marked.get("checkers"));
        assertEquals("10.0", marked.get("zfs"));
        assertTrue(marked.get("check_dt").toString().startsWith(LocalDate.now().toString()));

        // After n2's orgid is set to o2, a fresh screen lists only n2, and n1, marked above, no
        // longer appears.
        backend.state.find("units", "id", "n2").put("orgid", "o2");
        ZeroProAddActivity again = Robolectric.buildActivity(ZeroProAddActivity.class).setup().get();
        ListAdapter left = ((android.widget.ListView) again.findViewById(R.id.ptrlv)).getAdapter();
        await(() -> left.getCount() == 1);
        assertEquals("台江饭店", text(left.getView(0, null, null), R.id.tv_name));
        // an answer whose success flag is false leaves the screen open
        backend.on("fivejob/fivejobCtr/markForCheck", r -> Collections.singletonMap("success", false));
        left.getView(0, null, null).performClick();
        // The report button is the third child of the title bar. A false success flag keeps the
        // screen open and the button clickable.
        View report = ((android.view.ViewGroup) again.findViewById(R.id.tvTopTitle).getParent()).getChildAt(2);
        again.submit(report);
        await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, again.isFinishing());
        assertTrue(report.isClickable());
    }
}
