/*
 * Stand-in for afinal's HttpHandler (net.tsz.afinal), a library no registry serves: one download
 * through HttpURLConnection. With resume on and part of the target file there, it asks for the
 * rest with a Range header and appends a 206 answer (a 200 answer rewrites the file; a 416 answer
 * means the file is already whole). stop() ends the download, which then fails with isStop() true.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler implements Runnable {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private final boolean isResume;
    private final int timeout;
    private final AjaxCallBack<File> callBack;
    private volatile boolean stopped;

    public HttpHandler(String url, File target, boolean isResume, int timeout, AjaxCallBack<File> callBack) {
        this.url = url;
        this.target = target;
        this.isResume = isResume;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStop() {
        return stopped;
    }

    @Override
    public void run() {
        int code = 0;
        try {
            long start = isResume && target.isFile() ? target.length() : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                code = connection.getResponseCode();
                if (!(code == 416 && start > 0)) {
                    if (code != 200 && code != 206) {
                        throw new IOException(code + " " + connection.getResponseMessage());
                    }
                    read(connection, code == 206 ? start : 0);
                }
            } finally {
                connection.disconnect();
            }
            mainHandler.post(() -> callBack.onSuccess(target));
        } catch (IOException e) {
            final int errorNo = code;
            mainHandler.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
        }
    }

    private void read(HttpURLConnection connection, long start) throws IOException {
        long length = connection.getContentLengthLong();
        final long total = length < 0 ? -1 : start + length;
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(target, start > 0)) {
            byte[] buffer = new byte[8192];
            long current = start;
            long reported = start;
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                // About every hundredth of the file (at least every 64 KB) and its end.
                if (current - reported >= Math.max(total / 100, 64 * 1024) || current == total) {
                    reported = current;
                    final long loaded = current;
                    mainHandler.post(() -> callBack.onLoading(total, loaded));
                }
            }
        }
        if (stopped) {
            throw new IOException("download stopped");
        }
    }
}
