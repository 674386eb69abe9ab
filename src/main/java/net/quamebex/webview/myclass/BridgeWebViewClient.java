/*
 * Links the page to BridgeWebView in both directions. Navigations to the message prefix are
 * decoded and passed to handleMessage instead of loading. Every finished page load injects the
 * bridge script from assets and then tells the load listener.
 */
package net.quamebex.webview.myclass;

import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Scanner;

/**
 * BridgeWebView 的 WebViewClient：截获页面发来的桥消息，页面加载完成时注入桥脚本
 * （assets/WebViewJavascriptBridge.js）并调用加载完成回调
 */
public class BridgeWebViewClient extends WebViewClient {
    //页面消息的地址：前缀 + encodeURIComponent(消息json)
    public static final String MESSAGE = "yy://message/";
    private BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(MESSAGE)) {
            // The page URL-encodes the JSON, so it is decoded as UTF-8 before parsing.
            try {
                webView.handleMessage(URLDecoder.decode(url.substring(MESSAGE.length()), "UTF-8"));
            } catch (Exception e) {
                Log.e("BridgeWebViewClient", "bad bridge message: " + url, e);
            }
            // Bad messages are logged and still consumed, so the WebView never tries to open the
            // message URL.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try (InputStream in = view.getContext().getAssets().open("WebViewJavascriptBridge.js")) {
            // The \A delimiter makes next() return the whole file as one string.
            webView.loadUrl("javascript:" + new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e("BridgeWebViewClient", "bridge script not loaded", e);
        }
        if (webView.listener != null) {
            webView.listener.onFinish();
        }
    }
}
