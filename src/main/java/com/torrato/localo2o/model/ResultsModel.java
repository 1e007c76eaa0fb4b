/*
 * Turns a response body into state, datas and error. Any parse failure is reported as a failure
 * result instead of an exception.
 */
package com.torrato.localo2o.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's answer: {"state":1,"datas":...} on success, {"state":0,"error":"..."} on failure.
 */
public class ResultsModel {
    private Integer state;
    private JsonElement datas;
    private String error;

    public ResultsModel(int state, String errorMsg) {
        this.state = state;
        this.error = errorMsg;
    }

    /**
     * A body that is not JSON, is not an object, or has no "state" throws a RuntimeException here,
     * and the result is state -996 with a parse error message.
     */
    public static ResultsModel getInstanseFromStr(String body) {
        try {
            JsonObject o = new JsonParser().parse(body).getAsJsonObject();
            ResultsModel rm = new ResultsModel(o.get("state").getAsInt(),
                    o.has("error") ? o.get("error").getAsString() : null);
            rm.datas = o.get("datas");
            return rm;
        } catch (RuntimeException e) {
            return new ResultsModel(-996, "数据解析失败");
        }
    }

    public Integer getState() {
        return state;
    }

    public String getJsonDatas() {
        // Raw JSON text: a missing datas gives the string "null", and "datas":"ok" gives the
        // quoted text "ok".
        return String.valueOf(datas);
    }

    public String getStringDatas() {
        // Null for a missing or JSON null datas; strings are returned unquoted ("ok" becomes ok);
        // objects and arrays are returned as JSON text.
        return datas == null || datas.isJsonNull() ? null
                : datas.isJsonPrimitive() ? datas.getAsString() : datas.toString();
    }

    public String getErrorMsg() {
        return error;
    }
}
