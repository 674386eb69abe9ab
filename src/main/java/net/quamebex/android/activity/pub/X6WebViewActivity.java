/*
 * Shows the outcome of a scan. The result text from the intent always fills tvResult; when that
 * text starts with "http", the page named by the webview_url extra is loaded in a Tencent SDK web
 * view, and otherwise the result panel is shown. Both error callbacks set loadError, and the
 * progress listener decides at 100% whether the page or the error panel stays visible. The toolbar
 * back button and the back key both step through web history before closing.
 */
package net.quamebex.android.activity.pub;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.quamebex.androidscnh.R;
import net.quamebex.webview.myclass.BridgeWebView;
import net.quamebex.webview.myinterface.LoadProgressListener;

public class X6WebViewActivity extends AppCompatActivity {

    private ImageView back;
    private ImageView close;
    private TextView tvTitle;

    private ProgressBar progress;//加载进度栏
    private BridgeWebView webView;
    /**
     * Intent extra keys; a missing or empty extra keeps the empty-string default set in initData.
     */
    public static final String WEBVIEW_URL = "webview_url";

    public static final String WEBVIEW_TITLE = "webview_title";

    private String url = "";


    private String title = "";

    private RelativeLayout rlError;
    private RelativeLayout rlResult;
    private TextView tvError;
    private TextView tvResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_x6webview);
        this.initData();
        this.initToolbar();
        this.initView();
    }


    private void initData() {
        String url = getIntent().getStringExtra(WEBVIEW_URL);
        this.url = TextUtils.isEmpty(url) ? this.url : url;
        String title = getIntent().getStringExtra(WEBVIEW_TITLE);
        this.title = TextUtils.isEmpty(title) ? this.title : title;
    }

    /**
     * The toolbar's left button goes back in the page history when it can and otherwise closes;
     * the close button always closes.
     */
    private void initToolbar() {
        back = findViewById(R.id.toolbar_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }

            }
        });
        close = findViewById(R.id.toolbar_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(com.luck.picture.lib.R.id.toolbar_title);
        tvTitle.setText(this.title);
    }

    private void initView() {
        rlError = findViewById(R.id.rlError);
        tvError = findViewById(R.id.tvError);
        rlResult = findViewById(R.id.rlResult);
        tvResult = findViewById(R.id.tvResult);
        progress = this.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webView);
        // The page loaded is url, not result: result only picks the mode and fills tvResult. A
        // result containing povertyHousehold_qrcode.jsp keeps the intent's title and gets its own
        // error text, while other links get the generic scan-result title.
        String result = getIntent().getStringExtra("result");
        tvResult.setText(result);
        if(result.startsWith("http")){
            if (!result.contains("povertyHousehold_qrcode.jsp")) {
                tvTitle.setText("扫描结果");
                tvError.setText("链接打开失败");
            } else {
                tvError.setText("明白卡扫描失败");
            }
            initWebView();
        }else{
            tvTitle.setText("扫描结果");
                rlResult.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Set by either error callback and read when progress reaches 100, so a failure reported
     * before loading finishes still ends on the error panel.
     */
    boolean loadError = false;
    /**
     * setInitialScale(150) starts the page at 150% zoom, with zooming enabled and an overview
     * layout.
     */
    private void initWebView(){
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setInitialScale(150);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 6.0及以上由另一个重载处理,以下仅6.0以下执行
                    return ;
                }

                // Only devices below 6.0 get past the early return, where the page and spinner are
                // hidden and the error panel is shown.
                rlError.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                loadError = true;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);

                // Failures of sub-resources such as images are ignored; only a main-frame failure
                // switches to the error panel.
                if (request.isForMainFrame()){
                    rlError.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    loadError = true;
                }
            }
        });
        webView.setOnLoadProgressListener(new LoadProgressListener() {
            @Override
            public void onProgress(int progress) {
                // At 100 the final view is chosen from loadError; below that only the bar
                // advances, so 40 sets the bar to 40. The parameter shadows the progress field,
                // hence the qualified X6WebViewActivity.this.progress.
                if (progress == 100) {
                    if (loadError){
                        rlError.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }else{
                        webView.setVisibility(View.VISIBLE);
                        rlError.setVisibility(View.GONE);
                    }
                    X6WebViewActivity.this.progress.setVisibility(View.GONE);
                }else {
                    X6WebViewActivity.this.progress.setProgress(progress);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history first and closes the activity only when there is none.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(webView.canGoBack()){
                webView.goBack();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
