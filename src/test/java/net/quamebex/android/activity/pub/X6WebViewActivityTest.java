/*
 * Tests X6WebViewActivity under Robolectric by opening it with the extras a scan result carries,
 * then driving its embedded page through the shadow's chrome and view clients. A scanned link is
 * loaded, and progress reported through onProgressChanged moves the bar; at 100 the bar hides and
 * either the page or the error panel is shown. Text that is not a link goes to a result panel, and
 * nothing is loaded. The toolbar back button and the back key either step the page back or finish
 * the screen, depending on whether the page has history; close always finishes.
 */
package net.quamebex.android.activity.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import net.quamebex.androidscnh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class X6WebViewActivityTest {

    /** X6 as X5WebViewActivity opens it after a scan. */
    private static X6WebViewActivity open(String scanned) {
        // The same scanned string goes in as both url and result. The title extra is the one the
        // card-link test expects to be kept, while a plain link shows the generic scan-result
        // title instead.
        Intent intent = new Intent().putExtra("webview_url", scanned).putExtra("webview_title", "明白卡")
                .putExtra("result", scanned);
        // setup() runs the create, start and resume steps, so the page has already been asked to
        // load when the activity is returned.
        return Robolectric.buildActivity(X6WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(X6WebViewActivity x6) {
        // The library WebView holds a platform android.webkit.WebView as its first child. Its
        // Robolectric shadow records loaded URLs and back calls, and holds the clients the
        // activity installed.
        return shadowOf((android.webkit.WebView) ((WebView) x6.findViewById(R.id.webView)).getChildAt(0));
    }

    private static String text(X6WebViewActivity x6, int id) {
        return ((TextView) x6.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAScannedLinkWithBackAndClose() {
        X6WebViewActivity x6 = open("http://127.0.0.1/notice.html");
        ShadowWebView page = page(x6);
        assertEquals("http://127.0.0.1/notice.html", page.getLastLoadedUrl());
        assertEquals("扫描结果", text(x6, com.luck.picture.lib.R.id.toolbar_title));
        // A null view is passed to the client, so it must react to the progress value alone; 40
        // lands on the bar unchanged.
        page.getWebChromeClient().onProgressChanged(null, 40);
        assertEquals(40, ((ProgressBar) x6.findViewById(R.id.progress)).getProgress());
        // Reaching 100 with no error reported hides the bar, keeps the page visible and leaves the
        // error panel hidden.
        page.getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.GONE, x6.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, x6.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, x6.findViewById(R.id.rlError).getVisibility());

        // With history, toolbar_left steps back exactly once and leaves the screen open.
        page.setCanGoBack(true);
        x6.findViewById(R.id.toolbar_left).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(x6.isFinishing());
        // Without history, the back key finishes the activity instead of stepping back.
        page.setCanGoBack(false);
        x6.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(x6.isFinishing());

        // A fresh activity is needed because the first one is already finishing.
        X6WebViewActivity other = open("http://127.0.0.1/notice.html");
        other.findViewById(R.id.toolbar_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void aCardLinkKeepsItsTitleAndShowsItsErrorWhenThePageFails() {
        X6WebViewActivity x6 = open("http://127.0.0.1/povertyHousehold_qrcode.jsp?id=7");
        assertEquals("明白卡", text(x6, com.luck.picture.lib.R.id.toolbar_title));
        // A hand-built main-frame GET request for the page's own URL, passed with a null view and
        // a null error, marks the load as failed.
        page(x6).getWebViewClient().onReceivedError(null, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1/povertyHousehold_qrcode.jsp?id=7");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        }, null);
        // The recorded failure takes effect when loading completes. The page is swapped for the
        // error panel, whose text starts with the kept card title.
        page(x6).getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.VISIBLE, x6.findViewById(R.id.rlError).getVisibility());
        assertEquals(View.GONE, x6.findViewById(R.id.webView).getVisibility());
        assertEquals("明白卡扫描失败", text(x6, R.id.tvError));
    }

    @Test
    public void scannedTextIsShownAsText() {
        // The scanned text has no URL scheme, so it is shown in the result panel and
        // getLastLoadedUrl stays null.
        X6WebViewActivity x6 = open("ID 350102");
        assertEquals(View.VISIBLE, x6.findViewById(R.id.rlResult).getVisibility());
        assertEquals("ID 350102", text(x6, R.id.tvResult));
        assertEquals("扫描结果", text(x6, com.luck.picture.lib.R.id.toolbar_title));
        assertEquals(null, page(x6).getLastLoadedUrl());
    }
}
