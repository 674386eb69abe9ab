/*
 * A single no-argument callback, onFinish, that signals loading has completed.
 */
package net.quamebex.webview.myinterface;

public interface LoadFinishListener {

    public void onFinish();

}
