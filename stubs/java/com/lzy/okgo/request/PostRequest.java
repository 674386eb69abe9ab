/*
 * Stand-in for OkGo 3's PostRequest (com.lzy.okgo), a library no registry serves: POSTs the params
 * as an application/x-www-form-urlencoded body through okhttp, on okhttp's own threads.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostRequest<T> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private HttpParams params;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> params(HttpParams params) {
        // Replaces any params set earlier, whereas OkGo's params(HttpParams) adds them to those
        // the request already holds.
        this.params = params;
        return this;
    }

    public void execute(final StringCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post(params == null ? new FormBody.Builder().build() : params.toFormBody()).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> callback.onError(new Response<>(null)));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is dropped, since this stub's Response carries only a body,
                // whereas OkGo's Response also hands the exception on through getException.
                mainHandler.post(() -> callback.onError(new Response<>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final Response<String> answer;
                try {
                    answer = new Response<>(response.body().string());
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onSuccess(answer));
                } else {
                    mainHandler.post(() -> callback.onError(answer));
                }
            }
        });
    }
}
