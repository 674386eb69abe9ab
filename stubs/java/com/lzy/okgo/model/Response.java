/*
 * Stand-in for OkGo 3's Response (com.lzy.okgo), a library no registry serves: the answer's body
 * handed to a callback (null when no answer came).
 */
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
