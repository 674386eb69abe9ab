/*
 * Stand-in for xUtils 2's DbException (com.lidroid.xutils), a library no registry serves: the
 * checked error of the DbUtils stand-in, wrapping the SQLite or reflection error behind it.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
