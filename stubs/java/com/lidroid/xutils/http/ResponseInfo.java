// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: a finished response.
package com.lidroid.xutils.http;

/**
 * result is the body as UTF-8 text for a send, or the written file for a download.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
