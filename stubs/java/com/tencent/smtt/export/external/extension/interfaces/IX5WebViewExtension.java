// Stand-in for the Tencent X5 browser core's extension interface (the X5 SDK is on no registry
// here). The X5 core is a renderer and is not rebuilt, so WebView.getX5WebViewExtension() answers
// null, as the SDK does when it runs on the system core.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    void setScrollBarFadingEnabled(boolean enabled);
}
