/*
 * Tests the web shell activity by driving it as its page script would, through the JavaScript
 * bridge. open() builds the shell, takes the platform WebView inside the X5 view so Robolectric's
 * shadow can record loaded URLs, sends a connectivity broadcast and finishes the page load by
 * hand. fire() and post() hand URL-encoded bridge messages to the shell's WebViewClient; sent()
 * and answer() read the shell's replies back from the last javascript: URL it loaded. Activities
 * the shell starts for result are answered through answerNextForResult. The test backend's state
 * tables confirm uploads, positions, logins and sign-outs. Each open() call replaces x5, view and
 * page, and calls numbers callback ids within one test.
 */
package net.quamebex.android.activity.pub;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.tencent.smtt.sdk.WebView;

import net.norbenix.util.HttpInfo;
import net.norbenix.util.PhoneUtil;
import net.norbenix.util.ShareUtil;
import net.quamebex.android.app.BackendTest;
import net.quamebex.android.gps.BdLocationActivity;
import net.quamebex.android.gps.BdLocationService;
import net.quamebex.android.gps.TraceingService;
import net.quamebex.android.gps.bean.GpsPoint;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.HomeActivity;
import net.quamebex.androidscnh.activity.SigninActivity;
import net.quamebex.phone.CallOutgoingActivity;
import net.quamebex.phone.LinphoneService;
import net.quamebex.scan.activity.ZxingCodeActivity;
import net.quamebex.webview.myclass.BridgeWebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web shell driven as the page's script drives it: each call is a bridge message that the
 * shell's BridgeWebViewClient gets, each answer is read from the javascript: URL the shell loads back.
 */
public class X5WebViewActivityTest extends BackendTest {
    /**
     * Prefix of each URL the shell loads to deliver a message to the page; sent() removes it and
     * the last two characters, which leaves the JSON message.
     */
    private static final String TO_PAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
    private X5WebViewActivity x5;
    /**
     * The platform WebView held inside the X5 view; shadowOf accepts this type, not the X5
     * wrapper.
     */
    private android.webkit.WebView view;
    private ShadowWebView page;
    /**
     * Incremented by fire(), so each call in a test gets its own id (cb_1, cb_2, ...) and
     * answered() can pick out the response to one particular call.
     */
    private int calls;
    private ServiceController<LinphoneService> video;

    @Before
    public void videoServiceRunning() {
        // The service is created before each test and destroyed in stopVideoService, so its
        // lifetime is limited to one test.
        video = Robolectric.buildService(LinphoneService.class).create();
        // Fine location is granted to the application before each test, so the location commands
        // run with the permission already held.
        shadowOf((Application) context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopVideoService() {
        video.destroy();
    }

    /** Opens the shell, reports the network connected and lets the page finish loading; returns the URL it loaded. */
    private String open(Intent intent) {
        x5 = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
        // The X5 view holds the platform WebView as its first child, and only that child can be
        // passed to shadowOf.
        view = (android.webkit.WebView) ((WebView) x5.findViewById(R.id.webView)).getChildAt(0);
        page = shadowOf(view);
        // Sending the connectivity broadcast and idling the main looper lets any connectivity
        // receiver the shell registered run before the loaded URL is read.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = page.getLastLoadedUrl();
        // Robolectric does not load pages, so the page-finished callback is invoked by hand with
        // the loaded URL; the start test shows that this makes the shell inject the bridge script
        // and hide its loading image.
        page.getWebViewClient().onPageFinished(view, loaded);
        return loaded;
    }

    private String open() {
        return open(new Intent().putExtra("webview_url", "http://127.0.0.1:" + backend.port()));
    }

    /** The page calls WebViewJavascriptBridge.callHandler("fire", {type, option}, callback); returns the callback id. */
    private String fire(String type, String option) throws Exception {
        String id = "cb_" + (++calls);
        // A null option becomes JSON null, so fire("getVersion", null) sends
        // {"type":"getVersion","option":null}; a non-null option must be valid JSON or the
        // JSONObject constructor throws.
        JSONObject data = new JSONObject().put("type", type).put("option", option == null ? JSONObject.NULL : new JSONObject(option));
        post(new JSONObject().put("handlerName", "fire").put("data", data).put("callbackId", id));
        return id;
    }

    private void post(JSONObject message) throws Exception {
        // The message is URL-encoded and put after the bridge's message prefix, which is how the
        // page script hands a message to native code.
        String url = BridgeWebViewClient.MESSAGE + URLEncoder.encode(message.toString(), "UTF-8");
        // The client must take over the URL (return true); false would mean it did not recognise
        // the message as a bridge call.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    /** The message the shell last sent to the page. */
    private JSONObject sent() throws Exception {
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.startsWith(TO_PAGE));
        // The JSON sits between the prefix and the last two characters; a URL that does not start
        // with the prefix fails the assert, and the assert message shows that URL.
        return new JSONObject(url.substring(TO_PAGE.length(), url.length() - 2));
    }

    private boolean answered(String id) {
        String url = page.getLastLoadedUrl();
        // The test matches the raw text instead of parsing the message. The closing quote in the
        // pattern keeps cb_1 from matching a response to cb_12.
        return url.startsWith(TO_PAGE) && url.contains("\"responseId\":\"" + id + "\"");
    }

    /** Waits for the shell's answer to the page's call. */
    private String answer(String id) throws Exception {
        await(() -> answered(id));
        // The response data is returned as a string; callers parse it as a JSON object or array
        // when the command answers with one.
        return sent().getString("responseData");
    }

    private File picture(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 PNG is written, so code that decodes or uploads the pick gets an
            // actual image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** An attachment already on the server; returns its id. */
    private String storedFile(String name, byte[] bytes) {
        Map<String, Object> row = new HashMap<>();
        row.put("name", name);
        // The type keeps the dot, so "old.png" gives ".png"; a name with no dot makes lastIndexOf
        // return -1, and substring(-1) throws.
        row.put("type", name.substring(name.lastIndexOf('.')));
        // Inserting the row gives back the stored row with its generated id; the bytes are stored
        // under that id for the file endpoints to serve.
        String id = (String) backend.state.insert("files", row).get("id");
        backend.state.blobs.put(id, bytes);
        return id;
    }

    private Intent answerNextForResult(int resultCode, Intent data) {
        Intent started = shadowOf(x5).getNextStartedActivityForResult().intent;
        // The result goes back to the shell as the reply to the request it made. The started
        // intent is returned so the test can check what the shell opened; if nothing was started,
        // reading .intent throws.
        shadowOf(x5).receiveResult(started, resultCode, data);
        return started;
    }

    // ---- start

    @Test
    public void startKeepsTheAddressesOpensTheShellAndLoadsThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String webapp = "127.0.0.1:" + backend.port() + "/webapp";
        ((EditText) main.findViewById(R.id.et_ip)).setText(webapp);
        ((EditText) main.findViewById(R.id.et_server_ip)).setText("127.0.0.1");
        // The server port field is left empty, so the click must be refused with a toast and no
        // activity started.
        main.findViewById(R.id.btn_jump).performClick(); // no port yet, as on first launch
        assertEquals("请输入正确的服务器端口", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ((EditText) main.findViewById(R.id.et_server_port)).setText(String.valueOf(backend.port()));
        // Setting a different port first shows that the second click writes the entered port into
        // HttpInfo.
        HttpInfo.getInstance().setPort(1);
        main.findViewById(R.id.btn_jump).performClick();
        assertEquals(backend.port(), HttpInfo.getInstance().getPort());
        Intent shell = shadowOf(main).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), shell.getComponent().getClassName());
        // A second MainActivity shows the entered address and port again, so the first one saved
        // them.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(webapp, ((EditText) again.findViewById(R.id.et_ip)).getText().toString());
        assertEquals(String.valueOf(backend.port()), ((EditText) again.findViewById(R.id.et_server_port)).getText().toString());

        assertEquals("http://" + webapp, open(shell));
        assertTrue(page.getLastLoadedUrl().contains("window.WebViewJavascriptBridge = {"));
        assertEquals(View.GONE, x5.findViewById(R.id.iv_load).getVisibility());
        // Once the page has finished loading, the bridge answers a getVersion call with a fixed
        // version object.
        assertEquals("{\"version\":\"1.0\"}", answer(fire("getVersion", null)));
    }

    @Test
    public void theTraceNotificationOpensTheWebAppThatMainActivityStored() throws Exception {
        String webapp = "127.0.0.1:" + backend.port() + "/webapp";
        // Stores the web app address in the PASSNAME preferences under ip_address, the same key
        // the start screen's fields were read back from.
        ShareUtil.setString(context, "PASSNAME", "ip_address", webapp);
        TraceingService trace = Robolectric.buildService(TraceingService.class).create().get();
        // Starting the service makes it show a foreground notification; its content intent is
        // opened as a shell intent, and the shell must load the stored address.
        trace.onStartCommand(new Intent(context, TraceingService.class), 0, 1);
        Notification shown = shadowOf(trace).getLastForegroundNotification();
        assertEquals("http://" + webapp, open(shadowOf(shown.contentIntent).getSavedIntent()));
    }

    @Test
    public void withoutNetworkTheRetryImageLoadsThePageOnceConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the shell shows its retry image and a toast and loads nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        x5 = Robolectric.buildActivity(X5WebViewActivity.class, new Intent().putExtra("webview_url", "http://127.0.0.1/")).setup().get();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        View retry = x5.findViewById(R.id.iv_net_error);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        // Nothing was loaded while offline, so the shadow's last loaded URL is still null.
        assertNull(shadowOf((android.webkit.WebView) ((WebView) x5.findViewById(R.id.webView)).getChildAt(0)).getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(connected);
        // With the network restored, one click on the retry image hides it and loads the intent's
        // URL.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("http://127.0.0.1/", shadowOf((android.webkit.WebView) ((WebView) x5.findViewById(R.id.webView)).getChildAt(0)).getLastLoadedUrl());
    }

    // ---- session commands

    @Test
    public void loginStoresTheUserOrganisationAndAreaAndLogoutGoesOffline() throws Exception {
        // Clearing the preferences first ensures every value checked below was written by this
        // login.
        context.getSharedPreferences("PASSNAME", Context.MODE_PRIVATE).edit().clear().commit();
        open();
        fire("login", "{\"loginname\":\"lisi\",\"code\":\"ls2026\"}");
        // Login completes asynchronously, and logined becoming "1" marks the point where the other
        // values can be read.
        await(() -> "1".equals(ShareUtil.getString(context, "PASSNAME", "logined", "")));
        Map<String, Object> lisi = backend.state.find("users", "loginname", "lisi");
        assertEquals(lisi.get("id"), ShareUtil.getString(context, "PASSNAME", "userid", ""));
        assertEquals(lisi.get("orgid"), ShareUtil.getString(context, "PASSNAME", "orgid", ""));
        // The stored area isn is taken from the area row that the user's areaid points to, not
        // from the user row.
        assertEquals(backend.state.find("areas", "id", (String) lisi.get("areaid")).get("isn"),
                ShareUtil.getString(context, "PASSNAME", "areaisn", ""));
        assertEquals("ls2026", ShareUtil.getString(context, "PASSNAME", "code", ""));

        ShareUtil.setString(context, "PASSNAME", "startPatrol", "1");
        fire("logout", null);
        // Logout sets logined to "0" before fire() returns, while the reset of startPatrol is only
        // awaited, so it happens in a later step.
        assertEquals("0", ShareUtil.getString(context, "PASSNAME", "logined", ""));
        await(() -> "0".equals(ShareUtil.getString(context, "PASSNAME", "startPatrol", "")));
    }

    @Test
    public void answersTheImeiAndTheSignState() throws Exception {
        open();
        assertEquals("{\"imei\":\"" + PhoneUtil.getInstance().getImei(context) + "\"}", answer(fire("getImei", null)));
        ShareUtil.setString(context, "PASSNAME", "startPatrol", "1");
        // initSign answers the stored startPatrol value as it stands, here "1".
        assertEquals("1", answer(fire("initSign", null)));
    }

    @Test
    public void anOpenedPushNotificationOpensItsPageAtInitOverAndTheBackKeyIsRouted() throws Exception {
        // The notification-opened broadcast carries a page and its params; the receiver starts the
        // shell from the application context, which is why the next activity is read from the
        // Application shadow.
        context.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"flag\":\"1\",\"page\":\"event/detail\",\"params\":{\"id\":\"7\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent deepLink = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), deepLink.getComponent().getClassName());
        open(deepLink);
        // initOver tells the shell the page is ready; it then sends the pending deep link to the
        // page as a functionInJs message, whose data is itself a JSON string and is parsed a
        // second time.
        fire("initOver", null);
        JSONObject goPage = sent();
        assertEquals("functionInJs", goPage.getString("handlerName"));
        JSONObject data = new JSONObject(goPage.getString("data"));
        assertEquals("goPage", data.getString("type"));
        assertEquals("event/detail", data.getJSONObject("option").getString("page"));
        assertEquals("7", data.getJSONObject("option").getJSONObject("params").getString("id"));

        // With this page open, the back key does not finish the shell; it sends the page a back
        // call instead.
        x5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JSONObject back = sent();
        assertEquals("{\"type\":\"back\",\"option\":{\"id\":\"1\"}}", back.getString("data"));
        assertFalse(x5.isFinishing());
        // The page's reply carries the back call's callbackId as responseId, and the shell shows
        // the reply data as a toast.
        post(new JSONObject().put("responseId", back.getString("callbackId")).put("responseData", "已返回"));
        assertEquals("已返回", ShadowToast.getTextOfLatestToast());

        // open() replaces x5 with a plain shell, and on that shell the back key finishes the
        // activity.
        open();
        x5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(x5.isFinishing());
    }

    @Test
    public void exitAppNeedsASecondCallWithinTwoSeconds() throws Exception {
        open();
        // The first exitApp only shows a toast; a second call right after it finishes the shell.
        fire("exitApp", null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(x5.isFinishing());
        fire("exitApp", null);
        assertTrue(x5.isFinishing());
    }

    // ---- pictures

    @Test
    public void selectPictureUploadsThePickAndAnswersTheFieldsFiles() throws Exception {
        open();
        List<Map<String, Object>> stored = backend.state.table("files");
        // Counting the rows before the call places the new upload at index before of the same
        // list.
        int before = stored.size();
        String call = fire("selectPicture", "{\"id\":\"photos\",\"type\":\"0\",\"max\":\"3\"}");
        // The picker's result carries a file URI, and the shell uploads that file before it
        // answers the call.
        answerNextForResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("site.png"))));
        JSONArray files = new JSONArray(answer(call));
        assertEquals(before + 1, stored.size());
        // The answer lists the field's files, and its first entry has the id the backend gave the
        // new upload.
        assertEquals(stored.get(before).get("id"), files.getJSONObject(0).getString("id"));
        assertEquals("site.png", files.getJSONObject(0).getString("name"));
    }

    @Test
    public void aRefusedOrFailedUploadClosesTheProgressAndAnswersTheFilesAlreadyUploaded() throws Exception {
        String id = storedFile("old.png", new byte[]{1, 2, 3});
        open();
        // makeEditPics puts the stored attachment into the photos field, so the field already
        // holds one file before any upload.
        fire("makeEditPics", "{\"id\":\"photos\",\"pic\":{\"id\":\"" + id + "\",\"type\":\".png\"}}");
        // Changing the user's code on the backend means the first upload in the loop is refused.
        backend.state.find("users", "loginname", "zhangsan").put("code", "changed");
        for (String lost : new String[]{"refused.png", "lost.png"}) {
            String call = fire("selectPicture", "{\"id\":\"photos\",\"type\":\"0\",\"max\":\"3\"}");
            // Each pick, the refused one and then the failed one, must still be answered with only
            // the file that was already there, with the progress dialog closed.
            answerNextForResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(lost))));
            JSONArray files = new JSONArray(answer(call));
            assertEquals(1, files.length());
            assertEquals(id, files.getJSONObject(0).getString("id"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Stopping the backend after the first round makes the second upload fail with a
            // network error instead of a refusal.
            backend.stop();
        }
        // The last failure shows a toast that starts with the upload-failed prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("附件上传失败:"));
    }

    @Test
    public void aPictureUploadsWithTheSessionOfThePagesLogin() throws Exception {
        // With the preferences cleared, the upload can only succeed using the session from the
        // page's login call.
        context.getSharedPreferences("PASSNAME", Context.MODE_PRIVATE).edit().clear().commit();
        open();
        fire("login", "{\"loginname\":\"lisi\",\"code\":\"ls2026\"}");
        String call = fire("selectPicture", "{\"id\":\"photos\",\"type\":\"0\",\"max\":\"3\"}");
        answerNextForResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("after-login.png"))));
        assertEquals("after-login.png", new JSONArray(answer(call)).getJSONObject(0).getString("name"));
    }

    @Test
    public void editPicturesAreShownBigDeletedAndCleared() throws Exception {
        String id = storedFile("old.png", new byte[]{1, 2, 3});
        open();
        fire("makeEditPics", "{\"id\":\"photos\",\"pic\":{\"id\":\"" + id + "\",\"type\":\".png\"}}");
        // showBig on index 0 opens an ACTION_VIEW intent whose URL ends with the image endpoint
        // for the stored file's id.
        fire("showBig", "{\"id\":\"photos\",\"index\":\"0\"}");
        Intent preview = shadowOf(x5).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getDataString().endsWith("attachmentCtr/getImageFlowById?fileid=" + id));
        // After deletePic removes index 0, the field is empty, and showBig on that index starts
        // nothing.
        fire("deletePic", "{\"id\":\"photos\",\"index\":\"0\"}");
        fire("showBig", "{\"id\":\"photos\",\"index\":\"0\"}");
        assertNull(shadowOf(x5).getNextStartedActivity());

        fire("makeEditPics", "{\"id\":\"photos\",\"pic\":{\"id\":\"" + id + "\",\"type\":\".png\"}}");
        // initSelector empties the field again after a new makeEditPics, so showBig once more
        // finds nothing to show.
        fire("initSelector", "{\"id\":\"photos\"}");
        fire("showBig", "{\"id\":\"photos\",\"index\":\"0\"}");
        assertNull(shadowOf(x5).getNextStartedActivity());

        // showInfoBig takes file ids directly instead of a field and starts its viewer
        // asynchronously; the one-element array lets the lambda pass the intent out.
        fire("showInfoBig", "{\"ids\":\"" + id + "\",\"index\":\"0\"}");
        Intent[] info = new Intent[1];
        await(() -> (info[0] = shadowOf(x5).getNextStartedActivity()) != null);
        assertTrue(info[0].getDataString().endsWith("getImageFlowById?fileid=" + id));
    }

    @Test
    public void imgClickSendsThePickedImagesToThePage() throws Exception {
        open();
        ((X5WebViewActivity.JavaSrcipInterface) page.getJavascriptInterface("Android")).imgClick(2);
        answerNextForResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("face.png"))));
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:doJs.receiveImg(["));
        // The argument is a JSON array between the prefix and the closing parenthesis; its first
        // item has the picked file's name and non-empty image data.
        JSONObject image = new JSONArray(url.substring("javascript:doJs.receiveImg(".length(), url.length() - 1)).getJSONObject(0);
        assertTrue(image.getString("name").endsWith(".png"));
        assertTrue(image.getString("data").length() > 0);
    }

    // ---- location

    @Test
    public void getMyLocationAnswersTheFix() throws Exception {
        open();
        String call = fire("getMyLocation", null);
        // The answer carries the latitude and longitude given to fix, compared within 1e-4.
        fix(26.0745, 119.2965);
        JSONObject location = new JSONObject(answer(call));
        assertEquals(26.0745, location.getDouble("latitude"), 1e-4);
        assertEquals(119.2965, location.getDouble("longitude"), 1e-4);
    }

    @Test
    public void startBdServiceStartsThePositionServiceWhosePositionsReachTheBackend() throws Exception {
        open();
        fire("startBdService", null);
        Intent started;
        do {
            // The shell may start other services first; the loop skips them until
            // BdLocationService, and it throws if none is left.
            started = shadowOf((Application) context).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BdLocationService.class.getName()));
        // The started service is built with that same intent and started by hand, so the next fix
        // is posted to the backend as a position of user u1.
        Robolectric.buildService(BdLocationService.class, started).create().startCommand(0, 1);
        fix(26.0745, 119.2965);
        await(() -> !backend.state.table("positions").isEmpty());
        assertEquals("u1", backend.state.table("positions").get(0).get("personid"));
    }

    @Test
    public void locateOpensThePickerAtThePointAndAnswersThePickedPlace() throws Exception {
        open();
        String call = fire("locate", "{\"gisx\":\"119.2965\",\"gisy\":\"26.0745\"}");
        // The picker is answered with a GpsPoint whose name and coordinates come back to the page
        // as the answer.
        Intent picker = answerNextForResult(Activity.RESULT_OK,
                new Intent().putExtra("address", new GpsPoint("三坊七巷", 119.2913, 26.0865)));
        assertEquals(BdLocationActivity.class.getName(), picker.getComponent().getClassName());
        // The page's gisx is passed to the picker as a double extra, so 119.2965 arrives
        // unchanged.
        assertEquals(119.2965, picker.getDoubleExtra("gisx", 0), 1e-9);
        JSONObject point = new JSONObject(answer(call));
        assertEquals("三坊七巷", point.getString("name"));
        assertEquals(26.0865, point.getDouble("gisy"), 1e-9);
    }

    @Test
    public void traceServicePostsPositionsUntilStopped() throws Exception {
        TraceingService trace = Robolectric.buildService(TraceingService.class).create().get();
        Intent bind = new Intent(context, TraceingService.class);
        // Binding the service intent to this instance's binder means the shell's bindService
        // reaches the service created above.
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), trace.onBind(bind));
        open();
        fire("startTrace", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ShareUtil.getString(context, "PASSNAME", "startTrace", ""));
        Intent start = shadowOf((Application) context).getNextStartedService();
        assertEquals(TraceingService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the recorded start intent is
        // delivered to the service by hand.
        trace.onStartCommand(start, 0, 1);
        fix(26.0745, 119.2965);
        // One fix while tracing produces exactly one position row on the backend, for user u1.
        await(() -> backend.state.table("positions").size() == 1);
        assertEquals("u1", backend.state.table("positions").get(0).get("personid"));

        // the screen goes off while tracking: the power receiver keeps the CPU awake
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        fire("stopTrace", null);
        // stopTrace clears startTrace to an empty string and sets sShouldStopService to true.
        assertEquals("", ShareUtil.getString(context, "PASSNAME", "startTrace", ""));
        assertTrue(ShareUtil.getBoolean(context, "PASSNAME", "sShouldStopService", false));
        fix(26.0800, 119.3000);
        // The sleep and the looper idle give any pending posting time to run, so the count staying
        // at 1 shows the fix after stopTrace is not posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.state.table("positions").size());
    }

    // ---- devices and screens

    @Test
    public void scanQROpensALinkInX6AndAnswersOtherText() throws Exception {
        open();
        fire("scanQR", null);
        Intent scanner = answerNextForResult(Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"resultStr\":\"http://127.0.0.1/card.jsp\"}"));
        assertEquals(ZxingCodeActivity.class.getName(), scanner.getComponent().getClassName());
        Intent x6 = shadowOf(x5).getNextStartedActivity();
        assertEquals(X6WebViewActivity.class.getName(), x6.getComponent().getClassName());
        assertEquals("http://127.0.0.1/card.jsp", x6.getStringExtra("result"));

        String call = fire("scanQR", null);
        answerNextForResult(Activity.RESULT_OK, new Intent().putExtra("result", "{\"resultStr\":\"350102\"}"));
        // Text that is not a link is answered to the page as the scanner's raw result string.
        assertEquals("{\"resultStr\":\"350102\"}", answer(call));
    }

    @Test
    public void identityRecognitionSendsTheCardToThePage() throws Exception {
        open();
        ((X5WebViewActivity.JavaSrcipInterface) page.getJavascriptInterface("Android")).identityRecognition();
        // The recognition screen is answered with result code 1, and its four extras are passed to
        // doJs.scanResult as quoted arguments in the order img0, img1, idcard0, idcard1.
        Intent scan = answerNextForResult(1, new Intent().putExtra("img0", "A").putExtra("img1", "B")
                .putExtra("idcard0", "{front}").putExtra("idcard1", "{back}"));
        assertEquals(IdentityRecognitionActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("javascript:doJs.scanResult('A','B','{front}','{back}')", page.getLastLoadedUrl());
    }

    @Test
    public void callsAPhoneAndAVideoPhone() throws Exception {
        open();
        fire("callphone", "{\"phone\":\"0591123\"}");
        Intent dial = shadowOf(x5).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // callphone opens the dialer with the number as a tel: URI, while callVideoPhone starts
        // the outgoing call screen for result.
        assertEquals("tel:0591123", dial.getDataString());
        fire("callVideoPhone", "{\"videophone\":\"8002\",\"name\":\"李四\"}");
        assertEquals(CallOutgoingActivity.class.getName(),
                shadowOf(x5).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void downloadsAFileByIdAndByUrl() throws Exception {
        String id = storedFile("plan.txt", "巡查计划".getBytes("UTF-8"));
        open();
        // The download commands carry the login name, code and IMEI in their options, next to the
        // file name and id or URL.
        String credentials = "\"sys_code\":\"zs2026\",\"sys_imei\":\"1\",\"sys_loginName\":\"zhangsan\"";
        fire("downloadFilebyId", "{" + credentials + ",\"filename\":\"plan.txt\",\"id\":\"" + id + "\"}");
        // The expected path is relative to the test's working directory, where Robolectric's
        // external storage lies under target/sdcard.
        File saved = new File("target/sdcard/com.example.app/filecaches/plan.txt").getAbsoluteFile();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件已下载至"));
        assertEquals("巡查计划", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        fire("downloadFilebyUrl", "{" + credentials + ",\"url\":\"jfs/ecssp/mobile/pubCtr/getImageFlowById\",\"filename\":\"gone.txt\"}");
        // A URL for a file the backend does not have ends with a toast instead of a saved file.
        await(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkVersionSaysTheAppIsCurrent() throws Exception {
        open();
        fire("checkVersion", null);
        await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensTheNativeHomeAndSignInScreensAndSignsOut() throws Exception {
        Map<String, Object> sign = new HashMap<>();
        sign.put("userid", "u1");
        sign.put("starttime", "2026-12-18 08:00:00");
        // An open sign row for u1 gives toSignout something to close; the test later checks that
        // its endtime is set.
        backend.state.insert("signs", sign);
        open();
        fire("goCityMgr", null);
        assertEquals(HomeActivity.class.getName(), shadowOf(x5).getNextStartedActivity().getComponent().getClassName());
        fire("toSigninActivity", null);
        assertEquals(SigninActivity.class.getName(), shadowOf(x5).getNextStartedActivity().getComponent().getClassName());

        ShareUtil.setString(context, "PASSNAME", "startPatrol", "1");
        String call = fire("toSignout", null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // toSignout asks for confirmation first; only the positive button sends the sign-out,
        // after which the page gets "{}" and startPatrol becomes "0".
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("{}", answer(call));
        assertEquals("签退成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ShareUtil.getString(context, "PASSNAME", "startPatrol", ""));
        assertTrue(backend.state.find("signs", "userid", "u1").get("endtime") != null);

        // Overriding the sign-out route to answer success false shows the failure toast and leaves
        // startPatrol at "1".
        backend.on("pos/posCtr/signOut", r -> Collections.singletonMap("success", false));
        ShareUtil.setString(context, "PASSNAME", "startPatrol", "1");
        fire("toSignout", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "签退失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ShareUtil.getString(context, "PASSNAME", "startPatrol", ""));
    }

    @Test
    public void thePagesFileChooserGetsThePickedFile() throws Exception {
        open();
        Uri[][] chosen = new Uri[1][];
        // The callback stores the chosen URIs in a one-element array, so the test can read them
        // after the result arrives.
        page.getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        Uri file = Uri.fromFile(picture("form.png"));
        Intent chooser = answerNextForResult(Activity.RESULT_OK, new Intent().setData(file));
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The file picked in the chooser reaches the page's callback as the first URI.
        assertEquals(file, chosen[0][0]);
    }

    @Test
    public void aPushMessageOpensItsPage() throws Exception {
        open();
        // A received push message, unlike an opened notification, is sent to the page already open
        // as a goPage message without waiting for initOver.
        context.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"flag\":\"1\",\"page\":\"notice/detail\",\"params\":{\"id\":\"3\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject data = new JSONObject(sent().getString("data"));
        assertEquals("goPage", data.getString("type"));
        assertEquals("notice/detail", data.getJSONObject("option").getString("page"));
        assertEquals("3", data.getJSONObject("option").getJSONObject("params").getString("id"));
    }

    /** The broadcast the push client sends the app's receiver. */
    private static Intent push(String action, String extras) {
        // The page, params and flag travel as a JSON string under the push extras key, with the
        // app's package name as the category.
        return new Intent(action).addCategory("net.quamebex.androidscnh").putExtra(JPushInterface.EXTRA_EXTRA, extras);
    }
}
