// Stand-in for the Tencent X5 SDK's WebResourceError (the SDK is on no registry here); its
// callers read nothing from it.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
}
