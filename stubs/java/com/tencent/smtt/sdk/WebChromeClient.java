// Stand-in for the Tencent X5 SDK's WebChromeClient (the SDK is on no registry here): WebView
// relays the platform web view's progress and file chooser callbacks to it. openFileChooser is
// the form older cores call; the platform core calls onShowFileChooser.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {
    public abstract static class FileChooserParams {
        public abstract String[] getAcceptTypes();
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
    }
}
