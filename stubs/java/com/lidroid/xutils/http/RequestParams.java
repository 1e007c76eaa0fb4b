// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: request parameters.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Query-string parameters are only kept (the caller puts them in the URL, see
 * getQueryStringParams); body parameters are the fields of a POST, in the order added.
 */
public class RequestParams {
    private final List<String[]> queryStringParams = new ArrayList<String[]>();
    final List<String[]> bodyParams = new ArrayList<String[]>();
    final List<Object[]> fileParams = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    /**
     * Each entry is {name, value}; the value may be null.
     */
    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }
}
