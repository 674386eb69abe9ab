/*
 * Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils), a library no registry serves: only the
 * request method that HttpUtils.send is given.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
