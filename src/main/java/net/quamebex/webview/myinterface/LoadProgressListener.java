/*
 * A single callback, onProgress, that receives the loading progress as an int.
 */
package net.quamebex.webview.myinterface;

public interface LoadProgressListener {

    public void onProgress(int progress);

}
