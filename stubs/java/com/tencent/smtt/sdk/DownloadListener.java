// Stand-in for the Tencent X5 SDK's DownloadListener (the SDK is on no registry here).
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
