/*
 * Renders the library's custom views in a real Activity with native graphics, so text measurement
 * and layout give real pixel sizes. show() sets a view as content at 480 by 800 and idles the main
 * looper so that layout runs. click() performs a click, then steps the started height animation
 * from time 0 to 200 so its end state applies before the checks. The tests cover expandable text
 * and rows, a pager text view's height, two scrolling tab bars, and the auto-scrolling notice view
 * with its background thread.
 */
package net.norbenix.view;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norbenix.R;
import net.norbenix.util.BaseModel;
import net.norbenix.view.autoscoll.AutoScollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void show(View view) {
        activity.setContentView(view, new FrameLayout.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the click's height animation to its end, as the frames would. */
    private void click(View view) {
        view.performClick();
        // The call at time 0 sets the animation's start. The call at 200 reaches its end, provided
        // the duration is at most 200.
        view.getAnimation().getTransformation(0, new Transformation());
        view.getAnimation().getTransformation(200, new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longTextExpandsAndCollapses() {
        // textLine 2 sets the collapsed height to two lines.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.textLine, "2").build();
        MoreTextView more = new MoreTextView(activity, attrs);
        show(more);
        StringBuilder text = new StringBuilder();
        // Forty copies of an eight-character phrase wrap to far more than two lines at 480 pixels
        // wide.
        for (int i = 0; i < 40; i++) text.append("占道经营整治通知");
        more.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = (TextView) more.getChildAt(0);
        TextView label = (TextView) more.findViewById(R.id.tv_moreHide);
        int line = content.getLineHeight();
        assertTrue(content.getLineCount() > 2);
        // Collapsed, the content is exactly two line heights tall.
        assertEquals(2 * line, content.getHeight());

        click(more);
        assertEquals("收起", label.getText().toString());
        // Expanded, the height is the line count times the line height, so every line fits.
        assertEquals(content.getLineCount() * line, content.getHeight());
        click(more);
        assertEquals("查看更多", label.getText().toString());
        assertEquals(2 * line, content.getHeight());
    }

    @Test
    public void longTextSetBeforeTheFirstLayoutIsCollapsedToo() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.textLine, "2").build();
        MoreTextView more = new MoreTextView(activity, attrs);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) text.append("占道经营整治通知");
        // The text is set before the view is attached, which checks that the first layout still
        // collapses it and shows the more label.
        more.setText(text);
        show(more);
        TextView content = (TextView) more.getChildAt(0);
        assertEquals(2 * content.getLineHeight(), content.getHeight());
        assertEquals("查看更多", ((TextView) more.findViewById(R.id.tv_moreHide)).getText().toString());
    }

    @Test
    public void rowsExpandAndCollapse() {
        // layoutLine 2 limits the child to two of its 40-pixel rows: 80 collapsed, and 160 with
        // all four rows shown.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.layoutLine, "2").build();
        MoreTextLayout more = new MoreTextLayout(activity, attrs);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 4; i++) {
            TextView row = new TextView(activity);
            row.setText("第" + i + "条");
            rows.addView(row, new LinearLayout.LayoutParams(-1, 40));
        }
        more.addView(rows);
        show(more);
        more.initHeight();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, rows.getHeight());

        click(more);
        assertEquals(160, rows.getHeight());
        click(more);
        assertEquals(80, rows.getHeight());
    }

    @Test
    public void pagerTextIsAsHighAsItsLinesAndEmptyLines() {
        ViewPagerTextView text = new ViewPagerTextView(activity);
        // Three lines, the middle one empty.
        text.setText("第一段\n\n第三段");
        show(text);
        Paint.FontMetrics font = text.getPaint().getFontMetrics();
        int lines = text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
        // Dividing the text area's height by one line's font height (descent minus ascent) gives
        // 3, so the empty line counts as a full line.
        assertEquals(3, Math.round(lines / (font.descent - font.ascent)));
    }

    @Test
    public void selectingTabsCallsTheListener() {
        MyScrollTab tab = new MyScrollTab(activity, Robolectric.buildAttributeSet().build());
        // The bar fills its first child with tabs, so an empty LinearLayout is added before
        // setNums.
        tab.addView(new LinearLayout(activity));
        show(tab);
        final List<Integer> selected = new ArrayList<>();
        tab.setItemSelectListener(new MyScrollTab.ItemSelectListener() {
            @Override
            public void itemSelect(int index) {
                selected.add(index);
            }
        });
        // The first list gives the counts and the second the labels, making three tabs at indexes
        // 0 to 2.
        tab.setNums(true, Arrays.asList("3", "5", "0"), Arrays.asList("待办", "已办", "超期"));
        LinearLayout items = (LinearLayout) tab.getChildAt(0);
        assertEquals("已办", ((TextView) items.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // setSelection(1) reports tab 1. A click on the already current tab reports nothing, so
        // the list ends as 1, 2.
        tab.setSelection(1);
        items.getChildAt(1).performClick(); // a repeat click is ignored
        items.getChildAt(2).performClick();
        assertEquals(Arrays.asList(1, 2), selected);
        assertEquals(2, tab.getIndex());
        // The current tab gets a light grey background and the others turn white.
        assertEquals(Color.parseColor("#eeeeee"), ((ColorDrawable) items.getChildAt(2).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) items.getChildAt(1).getBackground()).getColor());

        // A second fill appends tabs that show their own labels and answer clicks.
        tab.setNums(true, Arrays.asList("1", "2"), Arrays.asList("派遣", "结案"));
        // Appended tabs continue the indexes: the new tabs are 3 and 4, and the earlier labels
        // stay.
        assertEquals("派遣", ((TextView) items.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("待办", ((TextView) items.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        items.getChildAt(4).performClick();
        assertEquals(Arrays.asList(1, 2, 4), selected);
    }

    @Test
    public void numberTabsShowModelsAndCallTheListener() {
        MyScrollNumTab tab = new MyScrollNumTab(activity, Robolectric.buildAttributeSet().build());
        tab.addView(new LinearLayout(activity));
        show(tab);
        final List<Integer> selected = new ArrayList<>();
        tab.setItemSelectListener(new MyScrollNumTab.ItemSelectListener() {
            @Override
            public void itemSelect(int index) {
                selected.add(index);
            }
        });
        List<BaseModel> models = new ArrayList<>();
        for (String[] kv : new String[][]{{"违章", "12"}, {"占道", "7"}}) {
            BaseModel model = new BaseModel();
            model.set("name", kv[0]);
            model.set("cnt", kv[1]);
            models.add(model);
        }
        // Each model gives one tab, in order, with its name as the label and its cnt as the
        // number.
        tab.setTextByModels(models);
        View second = ((LinearLayout) tab.getChildAt(0)).getChildAt(1);
        assertEquals("7", ((TextView) second.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("占道", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());

        second.performClick();
        assertEquals(Arrays.asList(1), selected);

        // Sixteen more tabs go behind the first two, their numbers coloured from the palette again.
        List<String> nums = new ArrayList<>();
        for (int i = 0; i < 16; i++) nums.add(String.valueOf(i));
        tab.setNums(true, nums, nums);
        // Two model tabs plus sixteen number tabs make eighteen, so the last is child 17 and shows
        // 15.
        View last = ((LinearLayout) tab.getChildAt(0)).getChildAt(17);
        TextView lastNum = (TextView) last.findViewById(R.id.tv_num);
        assertEquals("15", lastNum.getText().toString());
        assertEquals("7", ((TextView) second.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(Color.parseColor("#f86c8d"), lastNum.getCurrentTextColor());
        last.performClick();
        // A click reports the tab's position in the whole bar, 17, not its index in the second
        // list.
        assertEquals(Arrays.asList(1, 17), selected);
    }

    @Test
    public void linesScrollUpInsideTheView() throws Exception {
        FrameLayout frame = new FrameLayout(activity);
        AutoScollView scroll = new AutoScollView(activity);
        // The view is 300 by 200, set 20 from the left and 100 from the top of the frame. The
        // positions checked below are relative to the view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 200);
        params.setMargins(20, 100, 0, 0);
        frame.addView(scroll, params);
        show(frame);
        // 15 characters count as three lines, so the second notice starts three lines lower.
        scroll.settexts(Arrays.asList("市容环境卫生责任区检查通知全文", "停车整治"));
        shadowOf(Looper.getMainLooper()).idle();
        View first = scroll.getChildAt(0);
        View second = scroll.getChildAt(1);
        assertEquals("停车整治", ((TextView) second).getText().toString());
        int top = first.getTop();
        // Lines start at the view's left edge, despite the 20-pixel margin.
        assertEquals(0, first.getLeft());
        // A gap of 150 for three counted lines puts each line at 50 pixels.
        assertEquals(150, second.getTop() - first.getTop());

        // The background thread moves the lines up. The wait ends once the first line has risen,
        // and the gap between lines stays the same.
        await(() -> first.getTop() < top);
        assertEquals(150, second.getTop() - first.getTop());

        // A new list replaces the shown one; scrolling ends when the view leaves the screen.
        scroll.settexts(Arrays.asList("夜间巡查"));
        assertEquals(1, scroll.getChildCount());
        assertEquals("夜间巡查", ((TextView) scroll.getChildAt(0)).getText().toString());
        // The private field mthread is read by reflection, so the test can watch that thread end.
        Field field = AutoScollView.class.getDeclaredField("mthread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(scroll);
        frame.removeView(scroll);
        await(() -> !thread.isAlive());
    }
}
