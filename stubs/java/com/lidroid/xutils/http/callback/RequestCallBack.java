/*
 * Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils), a library no registry serves: what
 * HttpUtils.send reports, always on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /**
     * Bytes of the request body sent so far (isUploading true).
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
