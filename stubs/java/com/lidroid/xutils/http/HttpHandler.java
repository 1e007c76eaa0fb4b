// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: one running request.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs one request on its own thread (HttpURLConnection) and hands each step to the callback
 * on the main thread. A send reads the answer as UTF-8 text; a download (target not null)
 * streams it into the target file. Nothing is cached.
 */
public class HttpHandler<T> implements Runnable {
    private static final String BOUNDARY = "----xutilsFormBoundary7MA4YWxkTrZu0gW";
    private static final long LOADING_INTERVAL_MS = 100;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final int timeoutMs;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile HttpURLConnection connection;
    private long lastLoadingTime;

    /**
     * params may be null; target is the file to download into, or null to read the body as text.
     */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
                       String target, int timeoutMs, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.timeoutMs = timeoutMs;
        this.callBack = callBack;
    }

    public void start() {
        // Each request gets a new thread of its own, whereas xUtils 2 runs its requests on a
        // shared thread pool.
        Thread thread = new Thread(this, "xutils-http");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops the request; the callback hears nothing more. False when it had already ended.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled || finished) {
            return false;
        }
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        return true;
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            // A failed request is reported at once and never retried, whereas xUtils 2 retries
            // failed requests by default.
            final T result = execute();
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            });
        } catch (final HttpException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(e, e.getMessage());
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException(e.toString(), e), e.toString());
                }
            });
        } finally {
            finished = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T execute() throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        // No response is ever read from or stored in a cache here, whereas xUtils 2 can answer a
        // GET for text from its HttpCache.
        conn.setUseCaches(false);
        conn.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            if (params != null && !params.fileParams.isEmpty()) {
                writeMultipart(conn);
            } else {
                writeForm(conn);
            }
        }
        int status = conn.getResponseCode();
        if (status >= 300) {
            String msg = status + " " + conn.getResponseMessage();
            throw new HttpException(msg, null);
        }
        InputStream in = conn.getInputStream();
        try {
            if (target == null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body, -1, null, 0);
                return (T) new String(body.toByteArray(), "UTF-8");
            }
            File file = new File(target);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out, conn.getContentLength(), Boolean.FALSE, 0);
            } finally {
                out.close();
            }
            return (T) file;
        } finally {
            in.close();
        }
    }

    private void writeForm(HttpURLConnection conn) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (String[] p : params.bodyParams) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        }
        byte[] body = form.toString().getBytes("UTF-8");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private void writeMultipart(HttpURLConnection conn) throws IOException {
        byte[][] textParts = new byte[params.bodyParams.size()][];
        long total = 0;
        for (int i = 0; i < textParts.length; i++) {
            String[] p = params.bodyParams.get(i);
            textParts[i] = (partHeader(p[0], null) + (p[1] == null ? "" : p[1]) + "\r\n")
                    .getBytes("UTF-8");
            total += textParts[i].length;
        }
        byte[][] fileHeaders = new byte[params.fileParams.size()][];
        for (int i = 0; i < fileHeaders.length; i++) {
            Object[] p = params.fileParams.get(i);
            File file = (File) p[1];
            fileHeaders[i] = partHeader((String) p[0], file.getName()).getBytes("UTF-8");
            total += fileHeaders[i].length + file.length() + 2;
        }
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
        total += end.length;

        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        conn.setFixedLengthStreamingMode((int) total);
        OutputStream out = conn.getOutputStream();
        try {
            long sent = 0;
            for (byte[] part : textParts) {
                out.write(part);
                sent += part.length;
            }
            for (int i = 0; i < fileHeaders.length; i++) {
                out.write(fileHeaders[i]);
                sent += fileHeaders[i].length;
                InputStream in = new FileInputStream((File) params.fileParams.get(i)[1]);
                try {
                    sent += copy(in, out, total, Boolean.TRUE, sent);
                } finally {
                    in.close();
                }
                out.write('\r');
                out.write('\n');
                sent += 2;
            }
            out.write(end);
            loading(total, total, true, true);
        } finally {
            out.close();
        }
    }

    private static String partHeader(String name, String fileName) {
        StringBuilder h = new StringBuilder("--").append(BOUNDARY).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            h.append("; filename=\"").append(fileName).append("\"\r\n")
                    .append("Content-Type: application/octet-stream\r\n");
        } else {
            h.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n");
        }
        return h.append("\r\n").toString();
    }

    /**
     * Copies in to out and returns the bytes copied; when uploading is not null, reports
     * progress (done + copied of total) at most every LOADING_INTERVAL_MS, and at the end of a
     * download.
     */
    private long copy(InputStream in, OutputStream out, long total, Boolean uploading, long done)
            throws IOException {
        byte[] buf = new byte[8192];
        long copied = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            out.write(buf, 0, n);
            copied += n;
            if (uploading != null) {
                loading(total, done + copied, uploading, false);
            }
        }
        if (Boolean.FALSE.equals(uploading)) {
            loading(total, copied, false, true);
        }
        return copied;
    }

    private void loading(final long total, final long current, final boolean uploading,
                         boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastLoadingTime < LOADING_INTERVAL_MS) {
            return;
        }
        lastLoadingTime = now;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private void post(final Runnable step) {
        if (cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    step.run();
                }
            }
        });
    }
}
