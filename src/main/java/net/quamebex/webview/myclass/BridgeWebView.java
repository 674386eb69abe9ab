/*
 * A WebView that exchanges JSON messages with its page. Outgoing calls go through doSend, which
 * may store a callback under a new java_cb_ id, and then push the message by loading a javascript:
 * URL. Incoming messages reach handleMessage from the client. A responseId completes and removes a
 * stored callback; otherwise the registered handler for handlerName runs, and its answer is sent
 * back under the page's callbackId. Handlers and pending callbacks live in two maps on the view.
 */
package net.quamebex.webview.myclass;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import net.quamebex.webview.myinterface.BridgeHandler;
import net.quamebex.webview.myinterface.CallBackFunction;
import net.quamebex.webview.myinterface.LoadFinishListener;
import net.quamebex.webview.myinterface.LoadProgressListener;
import net.quamebex.webview.myinterface.WebViewJavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 JS 桥的 WebView：页面经 BridgeWebViewClient 截获的 {@link BridgeWebViewClient#MESSAGE} 地址发来消息
 * {handlerName, data, callbackId} 或对本地调用的应答 {responseId, responseData}；本地以
 * javascript:WebViewJavascriptBridge._handleMessageFromNative(消息) 发往页面（桥脚本见 assets）
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {
    //页面加载完成的回调，由 BridgeWebViewClient 调用
    public LoadFinishListener listener;
    /**
     * Receives load progress from the chrome client set in the constructor; may be null.
     */
    private LoadProgressListener progressListener;
    private Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Pending native-to-page calls keyed by callbackId; an entry leaves the map only when the page
     * answers with that id.
     */
    private Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Incremented before use, so ids start at java_cb_1.
     */
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bridge script and page code run as JavaScript, so no message flows with it off.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) {
                    progressListener.onProgress(newProgress);
                }
            }
        });
    }

    public void loadUrl(String url, LoadFinishListener listener) {
        this.listener = listener;
        loadUrl(url);
    }

    public void setOnLoadProgressListener(LoadProgressListener listener) {
        this.progressListener = listener;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A second registration under the same name replaces the first.
        handlers.put(handlerName, handler);
    }

    /**
     * 调用页面用 registerHandler 注册的 handlerName，页面的应答交给 callBack
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    /**
     * 发往页面用 WebViewJavascriptBridge.init 设置的默认处理函数
     */
    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            // A null handlerName leaves the key out of the message, which is how send reaches the
            // page's default handler.
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                // Only calls with a callback get an id; without one, the page's answer has nowhere
                // to go.
                String callbackId = "java_cb_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatch(message);
    }

    private void dispatch(JSONObject message) {
        //'%'写作\u0025（只出现在字符串中），javascript:地址是否被解码都不改变消息
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + message.toString().replace("%", "\\u0025") + ");");
    }

    /**
     * 页面发来的一条消息（json）
     */
    void handleMessage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        String responseId = message.optString("responseId");
        // An answer to a native call is never passed to a handler, even if it also names one.
        if (responseId.length() > 0) {
            // remove makes each callback fire at most once; an unknown or repeated responseId is
            // dropped.
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(message.optString("responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId");
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        // A message for an unregistered name gets no answer, so a page waiting on its callback
        // hears nothing.
        if (handler == null) {
            return;
        }
        handler.handler(message.optString("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String result) {
                // The page sent no callbackId, so it wants no answer.
                if (callbackId.length() == 0) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dispatch(response);
            }
        });
    }
}
