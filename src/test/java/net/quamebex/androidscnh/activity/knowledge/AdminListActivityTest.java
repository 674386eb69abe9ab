/*
 * Tests the administrative-matters list and detail screens for two values of the type extra
 * against the test backend. Ten extra type-1 rows are inserted so the list needs a second page,
 * which pullUp fetches by calling the list's refresh listener directly. The tests check titles
 * chosen by type, text search, paging, the detail's fields and inline images, and that a detail
 * whose image address answers with JSON still shows its name.
 */
package net.quamebex.androidscnh.activity.knowledge;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.norbenix.util.BaseModel;
import net.quamebex.android.app.BackendTest;
import net.quamebex.androidscnh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminListActivityTest extends BackendTest {

    /**
     * Names of data rows only, skipping the header and footer positions.
     */
    private static List<String> names(AdminListActivity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.chemical_listview)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getCount() - 1; i++) names.add(((BaseModel) list.getItemAtPosition(i)).getStr("name"));
        return names;
    }

    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView ptr) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("onRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
    }

    @Test
    public void listsSearchesAndPagesPenaltiesAndOpensOneWithItsTextImagesAndItems() throws Exception {
        // Ten type-1 rows join the existing ones, so the type-1 list runs past one page.
        for (int i = 1; i <= 10; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("type", "1");
            row.put("name", "处罚事项" + i);
            backend.state.insert("admins", row);
        }
        AdminListActivity list = Robolectric.buildActivity(AdminListActivity.class,
                new Intent(context, AdminListActivity.class).putExtra("type", "1")).setup().get();
        assertEquals("行政处罚事项", ((TextView) list.findViewById(R.id.tvTopTitle)).getText().toString());
        // The first page holds ten names, starting with an existing row. A pull-up brings the
        // total to 12 and includes inserted rows, while the type-2 row never appears.
        await(() -> names(list).size() == 10);
        assertEquals("对擅自占用城市道路经营的处罚", names(list).get(0));
        pullUp(list.findViewById(R.id.chemical_listview));
        await(() -> names(list).size() == 12);
        assertTrue(names(list).contains("处罚事项10"));
        assertFalse(names(list).contains("暂扣占道经营物品"));

        ((EditText) list.findViewById(R.id.et_search)).setText("张贴");
        // Searching replaces the list with the one match, and an empty search brings back the
        // first ten.
        list.findViewById(R.id.btn_common_search).performClick();
        await(() -> names(list).size() == 1);
        assertEquals("对乱张贴、乱涂写的处罚", names(list).get(0));

        ((EditText) list.findViewById(R.id.et_search)).setText("");
        list.findViewById(R.id.btn_common_search).performClick();
        await(() -> names(list).size() == 10);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.chemical_listview)).getRefreshableView();
        // Position 1 is the first data row, ad1, and its detail is built from the started intent.
        rows.getAdapter().getView(1, null, rows).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals("ad1", started.getStringExtra("id"));

        AdminInfoActivity info = Robolectric.buildActivity(AdminInfoActivity.class, started).setup().get();
        TextView name = info.findViewById(R.id.tv_name);
        await(() -> name.getText().length() > 0);
        assertEquals("行政处罚事项详情", ((TextView) info.findViewById(R.id.tvTopTitle)).getText().toString());
        assertEquals("对擅自占用城市道路经营的处罚", name.getText().toString());
        // Child items are listed one per line, each followed by a newline.
        assertEquals("占道摆摊设点\n店外经营\n", ((TextView) info.findViewById(R.id.tv_child)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.tv_case)).getText().toString().contains("责令限期改正"));
        // The legal basis is HTML with one inline image, decoded to a bitmap 40 pixels wide.
        Spanned basis = (Spanned) ((TextView) info.findViewById(R.id.tv_depend)).getText();
        assertTrue(basis.toString().contains("《城市道路管理条例》第四十二条"));
        ImageSpan[] images = basis.getSpans(0, basis.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(40, ((BitmapDrawable) images[0].getDrawable()).getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes only real images
    public void enforcementMattersHaveTheirOwnTitles() throws Exception {
        // an image address that answers with a JSON error, not an image
        backend.state.find("admins", "id", "ad3").put("basis", "<img src=\"/jfs/ecssp/mobile/pubCtr/getImageFlowById\"/>");
        // Type 2 changes both the list and detail titles, and the list shows only the type-2 row.
        AdminListActivity list = Robolectric.buildActivity(AdminListActivity.class,
                new Intent(context, AdminListActivity.class).putExtra("type", "2")).setup().get();
        assertEquals("行政强制事项", ((TextView) list.findViewById(R.id.tvTopTitle)).getText().toString());
        await(() -> !names(list).isEmpty());
        assertEquals(Arrays.asList("暂扣占道经营物品"), names(list));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.chemical_listview)).getRefreshableView();
        rows.getAdapter().getView(1, null, rows).performClick();

        AdminInfoActivity info = Robolectric.buildActivity(AdminInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("行政强制事项详情", ((TextView) info.findViewById(R.id.tvTopTitle)).getText().toString());
        TextView name = info.findViewById(R.id.tv_name);
        // The detail must fill in its name even though its basis image cannot be decoded.
        await(() -> "暂扣占道经营物品".equals(name.getText().toString()));
    }
}
