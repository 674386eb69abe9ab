/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal), a library no registry serves: what a
 * download reports, always on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /**
     * @param count   whole size in bytes, -1 when the server does not tell
     * @param current bytes in the file so far
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status, 0 when there was none
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
