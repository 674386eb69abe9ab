// Stand-in for the Tencent X5 SDK's ValueCallback (the SDK is on no registry here).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
