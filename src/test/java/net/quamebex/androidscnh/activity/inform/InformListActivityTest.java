/*
 * Checks the notice list screen's filters and the notice detail screen against the test backend.
 * The list's rows are read through its inner ListView, and created() moves a notice's creation
 * time so the date filter includes or excludes it. One test walks the date, text and area filters
 * in turn, then opens a notice to check its text fields, inline images and attachment gallery; the
 * other opens a notice with no content.
 */
package net.quamebex.androidscnh.activity.inform;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.norbenix.util.BaseModel;
import net.norbenix.util.HttpUtil;
import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InformListActivityTest extends BackendTest {

    /**
     * Returns the inner ListView of the pull-to-refresh list, whose positions include the header
     * and footer views.
     */
    private static ListView rows(InformListActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.ptr_inform)).getRefreshableView();
    }

    /**
     * Collects the ids of data rows only, skipping the first and last positions, which hold the
     * header and footer; with no data rows the result is empty.
     */
    private static List<String> ids(InformListActivity screen) {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < rows(screen).getCount() - 1; i++) ids.add(((BaseModel) rows(screen).getItemAtPosition(i)).getStr("id"));
        return ids;
    }

    /**
     * Sets the createtime of the notice with this id in the informs table to the given day at
     * 09:30:00.
     */
    private void created(String id, LocalDate day) {
        backend.state.find("informs", "id", id).put("createtime", day + " 09:30:00");
    }

    @Test
    public void listsByAreaDateAndTextAndOpensANoticeWithItsContentImagesAndAttachments() throws Exception {
        // n1 and n3 are dated today and n2 on the last day of the previous year. By default only
        // n1 shows, and n3 stays out until its area is chosen.
        LocalDate today = LocalDate.now();
        created("n1", today);
        created("n2", LocalDate.of(today.getYear() - 1, 12, 31));
        created("n3", today);
        Map<String, Object> n1 = backend.state.find("informs", "id", "n1");
        // An image tag pointing at the backend's image flow for file k3 is appended to n1's
        // content, so the detail has two inline images.
        n1.put("content", n1.get("content") + "<img src=\"" + HttpUtil.getPCURL()
                + "jfs/ecssp/mobile/attachmentCtr/getImageFlowById?fileid=k3\"/>");
        InformListActivity list = Robolectric.buildActivity(InformListActivity.class,
                new Intent(context, InformListActivity.class)).setup().get();
        await(() -> !ids(list).isEmpty());
        assertEquals(Arrays.asList("n1"), ids(list));

        list.findViewById(R.id.event_start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        await(() -> picker.getDatePicker().isShown());
        // DatePicker months are zero-based, so 11 is December. The start date becomes December 1
        // of last year, shown without padding as YYYY-12-1, and n2 joins the list.
        picker.updateDate(today.getYear() - 1, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ids(list).size() == 2);
        assertEquals((today.getYear() - 1) + "-12-1", ((TextView) list.findViewById(R.id.event_start_date)).getText().toString());
        assertEquals(Arrays.asList("n1", "n2"), ids(list));

        ((EditText) list.findViewById(R.id.et_search)).setText("整治");
        ((ViewGroup) list.findViewById(R.id.ll_detail_search)).getChildAt(3).performClick();
        // The fourth child of the detail search bar runs the text search, and only n2 matches.
        await(() -> ids(list).equals(Arrays.asList("n2")));

        ((EditText) list.findViewById(R.id.et_search)).setText("");
        // The area picker is started with the async area-tree URL. Choosing 350103 shows only n3;
        // choosing 350102 then shows n1 and n2, with the date range kept.
        list.findViewById(R.id.tv_area).performClick();
        Intent tree = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("jfs/ecssp/mobile/pubCtr/getAsyAreaTree", tree.getStringExtra("url"));
        shadowOf(list).receiveResult(tree, 1, new Intent().putExtra("nodeName", "台江区").putExtra("nodeisn", "350103"));
        assertEquals("台江区", ((TextView) list.findViewById(R.id.tv_area)).getText().toString());
        await(() -> ids(list).equals(Arrays.asList("n3")));

        shadowOf(list).receiveResult(tree, 1, new Intent().putExtra("nodeName", "鼓楼区").putExtra("nodeisn", "350102"));
        await(() -> ids(list).size() == 2);
        // Position 1 is the first data row, n1, and clicking it starts the detail screen with that
        // id.
        rows(list).getAdapter().getView(1, null, rows(list)).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals("n1", started.getStringExtra("id"));

        InformInfoActivity info = Robolectric.buildActivity(InformInfoActivity.class, started).setup().get();
        TextView title = info.findViewById(R.id.inform_title);
        await(() -> title.getText().length() > 0);
        assertEquals("关于开展夜间巡查的通知", title.getText().toString());
        assertEquals("发布单位：执法一中队", ((TextView) info.findViewById(R.id.inform_org)).getText().toString());
        assertEquals("发布人：张三", ((TextView) info.findViewById(R.id.inform_author)).getText().toString());
        assertEquals("信息类型：工作通知", ((TextView) info.findViewById(R.id.inform_level)).getText().toString());
        // The content is HTML rendered to a Spanned, and both inline images are loaded as bitmaps,
        // 60 and 80 pixels wide.
        Spanned content = (Spanned) ((TextView) info.findViewById(R.id.inform_content)).getText();
        assertTrue(content.toString().contains("各中队于本周起开展夜间巡查。"));
        ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
        assertEquals(60, ((BitmapDrawable) images[0].getDrawable()).getBitmap().getWidth());
        assertEquals(80, ((BitmapDrawable) images[1].getDrawable()).getBitmap().getWidth());
        // The attachment gallery fills after its own request, so the wait is for its adapter.
        RecyclerView gallery = info.findViewById(R.id.info_gallery_flow);
        await(() -> gallery.getAdapter() != null);
        assertEquals(1, gallery.getAdapter().getItemCount());
    }

    @Test
    public void aNoticeWithoutContentShowsItsDetailWithAnEmptyBody() {
        // With content removed from n1, the detail still loads and shows an empty body.
        backend.state.find("informs", "id", "n1").remove("content");
        InformInfoActivity info = Robolectric.buildActivity(InformInfoActivity.class,
                new Intent(context, InformInfoActivity.class).putExtra("id", "n1")).setup().get();
        TextView title = info.findViewById(R.id.inform_title);
        await(() -> title.getText().length() > 0);
        assertEquals("关于开展夜间巡查的通知", title.getText().toString());
        assertEquals("", ((TextView) info.findViewById(R.id.inform_content)).getText().toString());
    }
}
