// Stands in for the project's copy of xUtils 2 HttpUtils (com.lidroid.xutils), which no registry
// serves: sends requests and downloads files through HttpHandler.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * Each request runs on a thread of its own; the callback hears onStart, then onLoading,
 * then onSuccess or onFailure, all on the main thread. A GET goes to the URL as given (query
 * string parameters are the caller's to put in it); a POST sends the body parameters, as a form,
 * or as multipart/form-data when a file is among them.
 */
public class HttpUtils_2 {
    private final int timeoutMs;
    private long currentHttpCacheExpiry;

    public HttpUtils_2() {
        this(15 * 1000);
    }

    /**
     * connTimeoutMs is both the connect and the read timeout.
     */
    public HttpUtils_2(int connTimeoutMs) {
        this.timeoutMs = connTimeoutMs;
    }

    /**
     * Only kept: nothing is cached.
     */
    public HttpUtils_2 configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentHttpCacheExpiry = currRequestExpiry;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
                                   RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, timeoutMs, callBack);
        handler.start();
        return handler;
    }

    /**
     * GETs url into the file target; onSuccess gets that file.
     */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null,
                target, timeoutMs, callBack);
        handler.start();
        return handler;
    }
}
