// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: the request error.
package com.lidroid.xutils.exception;

/**
 * A request that failed: an HTTP status of 300 or more, or an I/O error (then the cause).
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
