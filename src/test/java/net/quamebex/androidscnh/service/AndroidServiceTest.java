/*
 * Exercises AndroidService against the backend that BackendTest runs, reading the results through
 * the service's own methods and the "PASSNAME" preferences. The first test passes only if the
 * seeded user's session is already in those preferences before any service call. Most other tests
 * build a fresh AndroidService on the inherited context, call one method and check both its answer
 * and, where shown, the backend's recorded state. The last two tests check that refused or failed
 * calls come back as empty models, empty lists or an empty string rather than exceptions, except
 * for the raw post.
 */
package net.quamebex.androidscnh.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.norbenix.util.BaseModel;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.JsonUtil;
import net.norbenix.util.RequestCodeUtil;
import net.norbenix.util.ShareUtil;
import net.quamebex.android.app.BackendTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class AndroidServiceTest extends BackendTest {

    /**
     * Reads a session value with a null default, so a key that was never written makes the
     * equality assertions fail instead of throwing.
     */
    private String pref(String key) {
        return ShareUtil.getString(context, "PASSNAME", key, null);
    }

    @Test
    public void loginDataFillsTheSessionOfTheSeededUser() {
        assertEquals("u1", pref("userid"));
        assertEquals("张三", pref("usernameCN"));
        assertEquals("001001", pref("orgIsn"));
        assertEquals("350102", pref("areaisn"));
        assertEquals("0", pref("startPatrol"));
    }

    @Test
    public void signInThenSignOut() {
        AndroidService service = new AndroidService(context);
        ShareUtil.setString(context, "GPS", "longitude", "119.3");
        assertEquals(Boolean.TRUE, service.signIn(new HashMap<String, String>()).getBoolean("success"));
        // The server's login data reflects the sign-in: "start" goes from "1" after signIn to "0"
        // after signOut.
        assertEquals("1", service.loginData().getStr("start"));
        assertEquals(Boolean.TRUE, service.signOut(new HashMap<String, String>()).getBoolean("success"));
        assertEquals("0", service.loginData().getStr("start"));
        // A second sign-out is refused by the server: the caller gets an empty model.
        assertNull(service.signOut(new HashMap<String, String>()).get("success"));
    }

    @Test
    public void offlineEndsTheOpenSignIn() {
        AndroidService service = new AndroidService(context);
        service.signIn(new HashMap<String, String>());
        // No signOut happens here, so the "0" can only come from offline closing the open sign-in.
        assertEquals(Boolean.TRUE, service.offline(new HashMap<String, String>()).getBoolean("success"));
        assertEquals("0", service.loginData().getStr("start"));
    }

    @Test
    public void sendPosAnswersTheUsersInterval() {
        HashMap<String, String> map = new HashMap<>();
        map.put("personGPS.gisx", "119.3");
        // The answer is the user's interval as a string, and the "personGPS.gisx" parameter is
        // stored in the first positions row under the plain column "gisx".
        assertEquals("60", new AndroidService(context).sendPos(map));
        assertEquals("119.3", backend.state.table("positions").get(0).get("gisx"));
    }

    @Test
    public void uploadedFileIsListedAndServedBackById() throws Exception {
        // Arbitrary bytes after a PNG-like first byte; the download below must return exactly
        // these bytes, so any re-encoding on the server would fail the test.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Uploads with a raw OkHttp multipart post carrying the request code as the query, and
        // keeps the response body as the id string that getFileTypes takes.
        String ids = new OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(HttpUtil.getPCURL() + "jfs/ecssp/mobile/attachmentCtr/uploadFiles?" + RequestCodeUtil.getRequestCode(context))
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file0", "a.png", RequestBody.create(MediaType.parse("image/png"), png))
                        .addFormDataPart("file1", "b.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[]{9}))
                        .build()).build()).execute().body().string();
        List<BaseModel> files = new AndroidService(context).getFileTypes(ids);
        assertEquals(2, files.size());
        // The second part, "b.mp4", comes back second with type ".mp4", so the list keeps upload
        // order and the type includes the dot.
        assertEquals(".mp4", files.get(1).getStr("type"));
        // The picture URL the screens build (BaseActivity.makeSelectList).
        InputStream in = new URL(HttpUtil.getPCURL() + "jfs/ecssp/mobile/pubCtr/getImageFlowById?fileid="
                + files.get(0).getStr("id") + "&" + RequestCodeUtil.getRequestCode(context)).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the stream one byte at a time until read returns -1.
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        assertArrayEquals(png, out.toByteArray());
    }

    @Test
    public void dictionaryLookupAsBaseActivityGetDict() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("dictkey", "CAC_CASE_LEVEL");
        List<BaseModel> result = JsonUtil.getObjsInfo(new AndroidService(context)
                .connServerForResultPost("jfs/ecssp/mobile/pubCtr/getDictByKey", params));
        assertEquals(3, result.size());
        assertEquals("紧急", result.get(1).getStr("name"));
        assertEquals("2", result.get(1).getStr("dictvalue"));
    }

    @Test
    public void treeLevelWithNullFieldsAsTreeListActivitySends() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("currentid", "a1");
        // Null values are sent as-is, and the post must still get the two tree nodes back.
        params.put("firstid", null);
        params.put("orgcode", null);
        List<BaseModel> nodes = JsonUtil.getObjsInfo(new AndroidService(context)
                .connServerForResultPost("jfs/ecssp/mobile/pubCtr/getAsyAreaTree", params));
        assertEquals(2, nodes.size());
        assertEquals("鼓楼区", nodes.get(0).getStr("name"));
    }

    @Test
    public void errorAnswersReachTheCallerEmpty() {
        // A wrong request code makes the server refuse the calls below; the refusal reaches the
        // caller as a model without "userdata" or "sys_err" and as an empty list.
        ShareUtil.setString(context, "PASSNAME", "code", "wrong");
        AndroidService service = new AndroidService(context);
        BaseModel refused = service.loginData();
        assertNull(refused.get("userdata"));
        assertNull(refused.get("sys_err"));
        assertTrue(service.getPunishPage(new HashMap<String, String>()).isEmpty());
    }

    @Test
    public void unreachableServerGivesEmptyResults() throws Exception {
        backend.stop();
        AndroidService service = new AndroidService(context);
        assertNull(service.mainCount().get("success"));
        assertTrue(service.getFileTypes("1").isEmpty());
        assertEquals("", service.sendPos(new HashMap<String, String>()));
        // fail() throws AssertionError, which is not an Exception, so the catch cannot hide a
        // missing throw; with the server stopped and null params, the raw post must throw, unlike
        // the wrapped calls above.
        try {
            service.connServerForResultPost("jfs/ecssp/mobile/pubCtr/getDictByKey", null);
            fail();
        } catch (Exception expected) {
        }
    }
}
