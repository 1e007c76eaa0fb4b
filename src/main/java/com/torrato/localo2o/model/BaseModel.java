/*
 * Gives model subclasses the shared steps of a server call: building the act/op GET URL against
 * HOSTIP, creating an HTTP client, and forwarding start, result, failure and progress to a
 * callback that may be null. JSON conversion uses each object's runtime class.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of every model: builds the API URLs, gives the HTTP client and hands results to the
 * caller's BaseModelIB. It declares no instance field, since every subclass is a Gson target.
 */
public class BaseModel {
    /**
     * host[:port] of the shop server.
     */
    public static String HOSTIP = "127.0.0.1:8080";

    public interface BaseModelIB {
        void StartOp();

        void successful(Object o);

        void failed(ResultsModel resultsModel);
    }

    /**
     * Adds upload or download progress for requests that report it.
     */
    public interface BaseModelIB2 extends BaseModelIB {
        void onLoading(long total, long current, boolean isUploading);
    }

    public static String buildGetUrl(String act, String op) {
        return "http://" + HOSTIP + "/TTShop/mobile/index.php?act=" + act + "&op=" + op;
    }

    /**
     * Adds the query-string parameters of params to the URL, UTF-8 encoded.
     */
    public static String buildGetUrl(String act, String op, RequestParams params) {
        StringBuilder url = new StringBuilder(buildGetUrl(act, op));
        try {
            for (String[] p : params.getQueryStringParams()) {
                // Names and values are both encoded, so a value of "a b" becomes a+b, and a null
                // value becomes the text null.
                url.append('&').append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    public HttpUtils_2 genHttpUtils() {
        HttpUtils_2 httpUtils = new HttpUtils_2();
        httpUtils.configCurrentHttpCacheExpiry(0);
        return httpUtils;
    }

    public void BIBStart(BaseModelIB bib) {
        if (bib != null) {
            bib.StartOp();
        }
    }

    public void BIBSucessful(BaseModelIB bib, Object o) {
        if (bib != null) {
            bib.successful(o);
        }
    }

    /**
     * Without a callback, a failure is logged under the TTError tag.
     */
    public void BIBFailed(BaseModelIB bib, ResultsModel rm) {
        if (bib != null) {
            bib.failed(rm);
        } else {
            Log.e("TTError", rm.getErrorMsg());
        }
    }

    public void BIBOnLoading(BaseModelIB2 bib, long total, long current, boolean isUploading) {
        if (bib != null) {
            bib.onLoading(total, current, isUploading);
        }
    }

    public String toJson() {
        // getClass makes Gson write the subclass's fields rather than only those of BaseModel.
        return new Gson().toJson(this, getClass());
    }

    public Object fromJson(String json) {
        // Returns a new object of the runtime class; this object is left unchanged.
        return new Gson().fromJson(json, getClass());
    }
}
