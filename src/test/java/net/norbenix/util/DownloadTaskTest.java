/*
 * Runs DownloadTask against the BackendTest server and checks where each file lands and how it is
 * opened. Setup stores one file row and its bytes in the backend state. Each test starts the task
 * with an endpoint, a target name and, optionally, an id or an address. It then waits until a
 * toast appears, which every outcome tested here shows. Results are read from
 * DownloadTask.FILE_DIR and from the next activity the shadowed Activity started.
 */
package net.norbenix.util;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.quamebex.android.app.BackendTest;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** File downloads as the web shell (downloadFilebyId) and DocumentActivity (download by path) start them. */
public class DownloadTaskTest extends BackendTest {
    /**
     * Expected bytes, compared byte for byte with the saved file. The Chinese text makes the
     * payload non-ASCII.
     */
    private static final byte[] PDF = "%PDF-1.4 处罚决定书".getBytes(StandardCharsets.UTF_8);
    // the credentials query the page hands over
    private static final String QUERY = "sys_code=zs2026&sys_imei=&sys_loginName=zhangsan";
    private Activity activity;
    private String id;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> row = new HashMap<>();
        row.put("name", "决定书.pdf");
        row.put("path", "upload/2026/决定书.pdf");
        // The backend assigns the id on insert. The blob is stored under that same id, so
        // downloading by it returns PDF.
        id = (String) backend.state.insert("files", row).get("id");
        backend.state.blobs.put(id, PDF);
    }

    private void download(Object... params) throws Exception {
        new DownloadTask(activity, QUERY).execute(params);
        // The task finishes asynchronously, so the helper polls until the first toast is shown.
        await(() -> ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void downloadsAFileByIdAndOpensItWithTheViewerForItsType() throws Exception {
        download("jfs/ecssp/mobile/pubCtr/getImageFlowById", "decision.pdf", id);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer intent carries the PDF type and a file-provider content URI under filecaches,
        // ending in the target name decision.pdf.
        assertEquals("content://net.quamebex.androidscnh.fileprovider/external/com.example.app/filecaches/decision.pdf",
                view.getData().toString());
        // The read grant lets the receiving app open the provider URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(PDF, Files.readAllBytes(new File(DownloadTask.FILE_DIR, "decision.pdf").toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件已下载至"));
    }

    @Test
    public void aMissingFileIsReportedAndNotOpened() throws Exception {
        // Id 999 has neither a row nor a blob, so the task only reports the missing file and
        // starts no viewer.
        download("jfs/ecssp/mobile/pubCtr/getImageFlowById", "gone.pdf", "999");
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFileByPathIsSavedUnderItsFolders() throws Exception {
        // For the path endpoint the target name is a relative path. Its folders are recreated
        // under FILE_DIR.
        download("jfs/ecssp/mobile/pubCtr/getFileByPath", "upload/2026/决定书.pdf", "http://files/upload/2026/决定书.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(new File(DownloadTask.FILE_DIR, "upload/2026/决定书.pdf").toPath()));
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void aFileServedInlineIsSavedAndOpened() throws Exception {
        // Port 0 lets the system pick a free port. The server answers every path with the PDF and
        // an inline Content-Disposition that carries no filename.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Disposition", "inline");
            ex.sendResponseHeaders(200, PDF.length);
            ex.getResponseBody().write(PDF);
            ex.close();
        });
        server.start();
        // Setting the shared HttpInfo port makes the task's request go to this local server.
        HttpInfo.getInstance().setPort(server.getAddress().getPort());
        try {
            // Neither an id nor an address is passed, and the header names no file, so the bytes
            // are saved under the target name inline.pdf.
            download("jfs/ecssp/mobile/pubCtr/getFileByPath", "inline.pdf");
        } finally {
            // Stopping the server in finally frees the port even if the download or the wait
            // throws.
            server.stop(0);
        }
        assertArrayEquals(PDF, Files.readAllBytes(new File(DownloadTask.FILE_DIR, "inline.pdf").toPath()));
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
    }
}
