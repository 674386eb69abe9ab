/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal), a library no registry serves: downloads a URL
 * to a file on a thread of its own (see HttpHandler).
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

    private int timeout = 30 * 1000;

    /**
     * @param timeout connect and read timeout in milliseconds
     */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * @param isResume continue a partial target file instead of starting it anew
     */
    public HttpHandler download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        HttpHandler handler = new HttpHandler(url, new File(target), isResume, timeout, callBack);
        new Thread(handler, "FinalHttp download").start();
        return handler;
    }
}
