/*
 * Stand-in for xUtils 2's HttpException (com.lidroid.xutils), a library no registry serves: why a
 * request of the HttpUtils stand-in failed, an I/O error or the server's error status.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
