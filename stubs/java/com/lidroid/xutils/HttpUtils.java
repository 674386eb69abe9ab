/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), a library no registry serves: sends the
 * request through okhttp on okhttp's own threads and reports upload progress, the answer's text
 * (2xx) or the failure (I/O error, other status) to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Each instance's client comes from the shared static client's builder, so it shares that client's
 * connection pool and only sets its own timeouts.
 */
public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param connTimeout connect, read and write timeout in milliseconds
     */
    public HttpUtils(int connTimeout) {
        client = CLIENT.newBuilder()
                .connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Unlike xUtils, whose send is generic and returns an HttpHandler that can cancel the request,
     * this stub takes only a String callback and returns nothing.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .method(method.name(), progressBody(params.toRequestBody(), callBack)).build();
        } catch (IllegalArgumentException e) {
            fail(callBack, new HttpException(e), e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, new HttpException(e), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>(text)));
                } else {
                    String message = response.code() + " " + response.message();
                    fail(callBack, new HttpException(message), message);
                }
            }
        });
    }

    private void fail(RequestCallBack<String> callBack, HttpException error, String msg) {
        mainHandler.post(() -> callBack.onFailure(error, msg));
    }

    /**
     * The body, counting the bytes written: about every hundredth of it (and the last) goes to
     * onLoading.
     */
    private RequestBody progressBody(final RequestBody body, final RequestCallBack<String> callBack) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long current;
                    long reported;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        current += byteCount;
                        if (current - reported >= total / 100 || current == total) {
                            reported = current;
                            final long sent = current;
                            mainHandler.post(() -> callBack.onLoading(total, sent, true));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
