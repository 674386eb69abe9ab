// Stand-in for the Tencent X5 SDK's WebResourceRequest (the SDK is on no registry here).
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {
    boolean isForMainFrame();
}
