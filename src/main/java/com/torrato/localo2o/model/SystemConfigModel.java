/*
 * Handles app-level calls: the version check, the APK download, the android_score_url lookup and
 * sending a member cid. The request methods log a null bib, call BIBStart and send; then state 1
 * goes to BIBSucessful and anything else to BIBFailed, with transport failures reported as code
 * -999 and a timeout message. The download instead uses its own HttpUtils_2 and reports progress
 * through BIBOnLoading. It also stores its handle in a static field.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torrato.localo2o.model.GsonAdapter.ThtGosn;
import com.torrato.localo2o.widgets.imagespicker.tools.FileCache;

import java.io.File;

public class SystemConfigModel extends BaseModel {

    /**
     * The initial values of 0 and empty strings give these fields non-null defaults before any
     * JSON is applied.
     */
    public double version_code = 0;
    public String version_url = "";
    public String android_share_url = "";

    /**
     * Sends the version request as a POST with no body and returns a new SystemConfigModel parsed
     * from the payload; this instance's own fields are left untouched.
     */
    public void mb_version(final BaseModelIB bib) {
        String url = buildGetUrl("user_help", "mb_version");
        if (bib == null) {
            Log.e("TTError", "mb_version 参数bib为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rm.getState() == 1) {
                    SystemConfigModel scm = ThtGosn.genGson().fromJson(rm.getJsonDatas(), SystemConfigModel.class);
                    BIBSucessful(bib, scm);
                } else {
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }

    /**
     * Static, so the handle of the most recent download is shared across instances; each update
     * call overwrites it.
     */
    public static HttpHandler<File> download;

    public void update(String url, final BaseModelIB2 bib) {
        // Every download targets the same fixed file name under FileCache.getPath().
        final String target = FileCache.getPath() + "/meiCheng.apk";
        if (bib == null) {
            Log.e("TTError", "update 参数bib为null");
        }
        BIBStart(bib);
        HttpUtils_2 httpUtils = new HttpUtils_2();
        download = httpUtils.download(url, target, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The callback receives the local path string, not the File carried by
                // responseInfo.
                BIBSucessful(bib, target);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                BIBOnLoading(bib, total, current, isUploading);
            }
        });
    }

    /**
     * version_code goes out as a query parameter through String.valueOf, so a value of 3 is sent
     * as "3.0"; on success the callback gets the payload string.
     */
    public void android_score_urlOP(double version_code, final BaseModelIB bib) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("version_code", String.valueOf(version_code));
        String url = buildGetUrl("user_help", "android_score_url", params);

        if (bib == null) {
            Log.e("TTError", "android_score_urlOP 参数为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rm.getState() == 1) {
                    BIBSucessful(bib, rm.getStringDatas());
                } else {
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }

    /**
     * Posts the session key with the given cid as member_cid; on success the callback gets the raw
     * payload from getJsonDatas without any parsing.
     */
    public void updateCid(String key, String cid, final BaseModelIB bib) {
        String url = buildGetUrl("member_index", "update_cid");
        if (bib == null) {
            Log.e("TTError", "update_cid 参数bib为null");
        }
        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("member_cid", cid);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rm.getState() == 1) {
                    BIBSucessful(bib, rm.getJsonDatas());
                } else {
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }

}
