/*
 * Shows law-enforcement documents in a WebView that loads pages from the document server at
 * HttpUtil.getPCURL(). onCreate first builds requestCode, a query fragment holding the stored
 * code, the device IMEI and the login name, and only then calls initWebView. initWebView appends
 * that fragment to the URL it loads, and the JavaScript bridge later passes it to DownloadTask.
 * Which page loads depends on the intent extras. Links on the server stay in the WebView, and any
 * other link is handed to another app.
 */
package net.quamebex.androidscnh.activity.punish;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.norbenix.util.DownloadTask;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.PhoneUtil;
import net.norbenix.util.ShareUtil;

/**
 * 执法文书
 */
public class DocumentActivity extends BaseActivity {
    /**
     * Built once in onCreate and read later by initWebView and by the bridge's download, so it
     * must be filled before initWebView runs.
     */
    private StringBuilder requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        setTitle("执法文书");
        requestCode = new StringBuilder();
        requestCode.append("sys_code=");
        try {
            requestCode.append(URLEncoder.encode(ShareUtil.getString(instance, "PASSNAME", "code", ""), "UTF-8"));
            requestCode.append("&sys_imei=");
            requestCode.append(URLEncoder.encode(PhoneUtil.getInstance().getImei(instance), "UTF-8"));
            requestCode.append("&sys_loginName=");
            // The login name is URL-encoded twice, unlike the code and the IMEI; a space, for
            // instance, becomes "+" and then "%2B".
            String loginName = URLEncoder.encode(URLEncoder.encode(ShareUtil.getString(instance, "PASSNAME", "username", ""), "UTF-8"), "UTF-8");
            requestCode.append(loginName);
        } catch (UnsupportedEncodingException e) {
            // On this failure the builder keeps only the parts appended before the exception, and
            // the page is still loaded with it.
            Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
        }
        initWebView();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isServerUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                }
                return true;
            }

        });
        // Pages reach setDocTitle and download through the name "Android"; this works only because
        // JavaScript was enabled above.
        webView.addJavascriptInterface(new JavaSrcipInterface(), "Android");

        StringBuilder builder = new StringBuilder();
        if (getIntent() != null) {
            String checkid = getIntent().getStringExtra("ckid");
            String doctmplid = getIntent().getStringExtra("doctmplid");
            String taskid  = getIntent().getStringExtra("taskid");
            // The extras are tried in order. A doctmplid opens that template's document, otherwise
            // a taskid opens the form with a fixed doctplId, otherwise the template picker opens.
            // When both doctmplid and taskid are given, the doctmplid branch wins.
            if(!ifEmpty(doctmplid)) {
                // 根据模板打开文书
                builder.append(HttpUtil.getPCURL() + "jfs/ecssp/mobile/checkCtr/getDocInfo?");
                builder.append(requestCode);
                builder.append("&orgId=" + ShareUtil.getString(this, "PASSNAME", "orgid", ""));
                builder.append("&checkId=" + checkid);
                builder.append("&doctplId=" + doctmplid);
            }else if(!ifEmpty(taskid)){
                // 直接打开生成文书页面
                builder.append(HttpUtil.getPCURL() + "mobile/doc/forms/xcjcfa_form.jsp?");
                builder.append(requestCode);
                builder.append("&doctplId=cf5f1726038344c4a499fa37191eef48");
                builder.append("&taskId=" + taskid);
                builder.append("&orgId=" + ShareUtil.getString(this, "PASSNAME", "orgid", ""));
            }else {
                // 打开选择模板页面
                builder.append(HttpUtil.getPCURL() + "mobile/doc/select_doc.jsp?");
                builder.append(requestCode);
                builder.append("&orgId=" + ShareUtil.getString(this, "PASSNAME", "orgid", ""));
                builder.append("&checkId=" + checkid);
            }
            webView.loadUrl(builder.toString());
        }
    }

    /**
     * 判断地址是否属于文书服务器
     */
    private boolean isServerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(HttpUtil.getPCURL());
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        // Matches only when the host equals the server's host ignoring case, the ports are equal
        // and the link's scheme is http or https. Uri.getPort gives -1 when no port is written, so
        // with a server port of 8080 a link on the same host with 8080 matches, but one that omits
        // the port does not. The server's own scheme is not compared.
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort()
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    class JavaSrcipInterface {
        public JavaSrcipInterface() {

        }

        // The page calls the bridge on a WebView thread, so the title is set on the UI thread.
        @JavascriptInterface
        public void setDocTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(title);
                }
            });
        }

        @JavascriptInterface
        public void download(String urlPrefix, String path) {
            // Passes the session fragment built in onCreate, the fixed endpoint, the bare path,
            // and urlPrefix joined to path.
            new DownloadTask(instance, requestCode.toString()).execute("jfs/ecssp/mobile/pubCtr/getFileByPath", path, urlPrefix + path);
        }
    }
}
