/*
 * Stand-in for OkGo 3's StringCallback (com.lzy.okgo), a library no registry serves: what a
 * request reports, its answer as text, always on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    /**
     * A 2xx answer.
     */
    public abstract void onSuccess(Response<String> response);

    /**
     * No answer (body null) or another status (body its text).
     */
    public void onError(Response<String> response) {
    }
}
