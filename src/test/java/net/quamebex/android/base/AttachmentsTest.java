/*
 * Tests BaseActivity's attachment helpers through HostActivity against the backend that
 * BackendTest starts. Each pick is a round trip: addPicClick starts an activity for result, the
 * test answers it through the shadow, then idles the main looper. Uploads finish in the
 * background, so await polls getAttachIds, which reads "null" until an id arrives. The upload
 * progress is a platform fragment tagged UPLOADING, and each case checks that it is gone: after a
 * success, a refusal, a connection failure, an empty pick and an oversized file. The info gallery
 * is checked for a record with files and one without.
 */
package net.quamebex.android.base;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import net.quamebex.android.app.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

public class AttachmentsTest extends BackendTest {
    /**
     * Tag of the upload progress fragment, looked up by uploading().
     */
    private static final String UPLOADING = "附件上传中…";

    private HostActivity host() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // initPicSelector must run after setup and before addPicClick, because it prepares the
        // grid that addPicClick serves.
        host.initPicSelector();
        return host;
    }

    /** Taps "+" on the grid and answers the picker with a new picture. */
    private void pick(HostActivity host, String name) throws Exception {
        host.addPicClick();
        // The picture is written as a real 40x30 PNG in the app cache folder, so the file URI
        // handed back by the picker can be read and uploaded.
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(host, new Intent().setData(Uri.fromFile(file)));
    }

    private static void answer(HostActivity host, Intent data) {
        // Takes the intent addPicClick started and delivers the result with its request code.
        // Idling then runs the work onActivityResult posted to the main looper.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean uploading(HostActivity host) {
        return host.getFragmentManager().findFragmentByTag(UPLOADING) != null;
    }

    @Test
    public void picksUploadsAndKeepsTheIdsBesideTheRecordsOwn() throws Exception {
        // Clearing the table means index 0 and a size of 1 refer only to this upload.
        backend.state.table("files").clear(); // the seeded files aside: only this test's uploads
        HostActivity host = host();
        pick(host, "first.png");
        // getAttachIds is the string "null" until the upload's id comes back.
        await(() -> !host.getAttachIds().equals("null"));
        List<Map<String, Object>> files = backend.state.table("files");
        assertEquals(1, files.size());
        assertEquals("first.png", files.get(0).get("name"));
        String first = (String) files.get(0).get("id");
        assertEquals(first, host.getAttachIds());
        assertTrue(!uploading(host));

        HostActivity edit = host();
        // setEditPic loads a record's existing ids, which arrive asynchronously, hence the await.
        edit.setEditPic(first);
        await(() -> edit.getAttachIds().equals(first));
        pick(edit, "second.png");
        // The await waits until the tail is no longer "null". The result is then the record's id,
        // a comma and the new upload's id.
        await(() -> !edit.getAttachIds().endsWith("null"));
        // files is the same list the backend keeps, so it now also holds the second upload.
        assertEquals(2, files.size());
        assertEquals(first + "," + files.get(1).get("id"), edit.getAttachIds());
    }

    @Test
    public void aRefusedOrFailedUploadIsReportedAndClosesTheProgress() throws Exception {
        HostActivity host = host();
        // Changing the user's code on the backend makes the code stored at login (zs2026) wrong,
        // so the upload is refused. The ids stay "null" and a failure toast appears.
        backend.state.find("users", "loginname", "zhangsan").put("code", "changed");
        pick(host, "refused.png");
        await(() -> "附件上传失败!请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("null", host.getAttachIds());
        assertTrue(!uploading(host));

        // With the backend stopped the connection itself fails, and the toast carries a different
        // prefix followed by the error.
        backend.stop();
        HostActivity offline = host();
        pick(offline, "offline.png");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("附件上传失败:"));
        assertTrue(!uploading(offline));
    }

    @Test
    public void nothingNewOrAnOversizedFileUploadsNothingAndLeavesNoProgress() throws Exception {
        // The first seeded file serves as the record's own attachment.
        String id = (String) backend.state.table("files").get(0).get("id");
        HostActivity edit = host();
        edit.setEditPic(id);
        await(() -> edit.getAttachIds().equals(id));
        edit.addPicClick();
        // An empty result intent brings back nothing new, so no upload and no progress dialog
        // start.
        answer(edit, new Intent()); // only the record's own file comes back
        assertTrue(!uploading(edit));

        HostActivity host = host();
        File big = new File(context.getCacheDir(), "big.mp4");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 50 * 1024 * 1024 + 1 = 52,428,801 bytes, one byte past 50 MiB. It is rejected with a
            // toast naming attachment 1 before any upload begins.
            out.setLength(50 * 1024 * 1024 + 1);
        }
        host.addPicClick();
        answer(host, new Intent().setData(Uri.fromFile(big)));
        assertEquals("附件1过大，无法上传，请重新选择", ShadowToast.getTextOfLatestToast());
        assertTrue(!uploading(host));
    }

    @Test
    public void galleryShowsTheRecordsFilesAndPreviewsOnTap() throws Exception {
        HostActivity host = host();
        pick(host, "shown.png");
        await(() -> !host.getAttachIds().equals("null"));
        String id = host.getAttachIds();

        // A separate screen without initPicSelector, used only to display a record's files.
        HostActivity info = Robolectric.buildActivity(HostActivity.class).setup().get();
        info.initInfoGallery(id, info.recycler);
        await(() -> info.recycler.getAdapter() != null);
        RecyclerView.Adapter adapter = info.recycler.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // Binding and tapping item 0 opens an ACTION_VIEW intent. Its URL carries the file id and
        // the logged-in user's code as sys_code.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(info.recycler, 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();
        Intent preview = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getDataString(), preview.getDataString().contains("getImageFlowById?fileid=" + id + "&sys_code=zs2026"));

        HostActivity none = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Null ids hide the grid and set no adapter.
        none.initInfoGallery(null, none.recycler);
        assertEquals(android.view.View.GONE, none.recycler.getVisibility());
        assertNull(none.recycler.getAdapter());
    }
}
