/*
 * Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils), a library no registry serves: the
 * body of a successful answer.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
