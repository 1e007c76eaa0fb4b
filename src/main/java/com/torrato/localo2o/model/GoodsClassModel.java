/*
 * Fetches goods-category data from the "goods_class" endpoint and decodes it with Gson. Each
 * request method builds a GET URL, calls BIBStart with the callback, sends the request
 * asynchronously, and reports the outcome through BIBSucessful or BIBFailed from the xUtils
 * callback. A response counts as a success only when its state is 1. Any other state forwards the
 * parsed ResultsModel, a transport error reports -999, and a JSON error in getAllClasses reports
 * -996. Categories nest: a node's gc1 or childs list holds further GoodsClassModel instances, and
 * AllGoodsClass wraps the top-level list.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * One category node; the same type serves as the Gson target for single categories, for list items
 * and for the whole payload of getAllTypes.
 */
public class GoodsClassModel extends BaseModel {
    public int gc_id;

    public String gc_pic;
    public String gc_name;
    public int gc_count;
    /**
     * Filled when this object is the top-level result of getAllTypes, which decodes the entire
     * payload into one GoodsClassModel.
     */
    public ArrayList<GoodsClassModel> gc1;
    // 二级分类列表
    public ArrayList<GoodsClassModel> childs;

    /**
     * Gson skips transient fields, so this flag is neither read from nor written to JSON and
     * starts false after parsing.
     */
    public transient boolean isSelected = false; // item当前是否为选中状态

    public void getAllTypes(final BaseModelIB ibs) {
        String url = BaseModel.buildGetUrl("goods_class", "good_class");

        // Only logs; execution continues, and the null callback is still handed to BIBStart and to
        // the later result calls.
        if (ibs == null) {
            android.util.Log.e("TTError", "good_class 参数为null");
        }

        BIBStart(ibs);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null rms fails the state check and is passed to BIBFailed as is.
                ResultsModel rms = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rms != null && rms.getState() == 1) {
                    // Unlike the other requests, this hands over the raw wrapper object, so
                    // callers read its gc1 list themselves.
                    GoodsClassModel gcms = new Gson().fromJson(rms.getJsonDatas(), GoodsClassModel.class);
                    BIBSucessful(ibs, gcms);
                } else BIBFailed(ibs, rms);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                BIBFailed(ibs, new ResultsModel(-999, "网络超时"));//网络超时
            }
        });
    }


    /**
     * Requests the "popularclass" action and delivers a bare ArrayList of categories instead of a
     * wrapper.
     */
    public void getHotClasses(final BaseModelIB ibs) {
        String url = BaseModel.buildGetUrl("goods_class", "popularclass");

        if (ibs == null) {
            android.util.Log.e("TTError", "GoodsClassModel.getHotClasses 参数为null");
        }

        BIBStart(ibs);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rms = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rms != null && rms.getState() == 1) {
                    android.util.Log.i("getDatas", rms.getJsonDatas());
                    // The TypeToken keeps the generic element type, so Gson builds GoodsClassModel
                    // items rather than generic maps.
                    ArrayList<GoodsClassModel> gcms = new Gson().fromJson(rms.getJsonDatas(), new TypeToken<ArrayList<GoodsClassModel>>() {
                    }.getType());
                    BIBSucessful(ibs, gcms);
                } else BIBFailed(ibs, rms);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                BIBFailed(ibs, new ResultsModel(-999, "网络超时"));//网络超时
            }
        });
    }

    /**
     * 获取全分类
     */
    public void getAllClasses(final int area_id, String key_words,final BaseModelIB ibs) {
        // area_id is sent as decimal text, so 12 becomes "12"; key_words is added exactly as
        // given.
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("area_id",area_id+"");
        rp.addQueryStringParameter("key_words",key_words);
        // Same action as getAllTypes, narrowed by the area and keyword query parameters.
        String url = BaseModel.buildGetUrl("goods_class", "good_class",rp);

        if (ibs == null) {
            android.util.Log.e("TTError", "GoodsClassModel.getHotClasses 参数为null");
        }

        BIBStart(ibs);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel ams = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (ams.getState() == 1) {

                    // If parsing throws, it is logged and reported as failure -996.
                    try {
                        AllGoodsClass allGoodsClass = new Gson().fromJson(ams.getJsonDatas(), AllGoodsClass.class);
                        // goods_num is parsed but dropped; only the list reaches the callback, and
                        // it is null if the payload has no gc1.
                        ArrayList<GoodsClassModel> gcList = allGoodsClass.gc1;
                        BIBSucessful(ibs, gcList);
                    } catch (Exception e) {
                        android.util.Log.e("全部分类解析error：", e.getMessage());
                        BIBFailed(ibs, new ResultsModel(-996, "数据解析失败"));
                    }

                } else BIBFailed(ibs, ams);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                BIBFailed(ibs, new ResultsModel(-999, "网络超时"));//网络超时
            }
        });
    }
    /**
     * Overload without area or keyword filtering; its response handling matches the filtered
     * version.
     */
    public void getAllClasses(final BaseModelIB ibs) {

        String url = BaseModel.buildGetUrl("goods_class", "good_class");


        if (ibs == null) {
            android.util.Log.e("TTError", "GoodsClassModel.getHotClasses 参数为null");
        }

        BIBStart(ibs);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel ams = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (ams.getState() == 1) {

                    try {
                        AllGoodsClass allGoodsClass = new Gson().fromJson(ams.getJsonDatas(), AllGoodsClass.class);
                        ArrayList<GoodsClassModel> gcList = allGoodsClass.gc1;
                        BIBSucessful(ibs, gcList);
                    } catch (Exception e) {
                        android.util.Log.e("全部分类解析error：", e.getMessage());
                        BIBFailed(ibs, new ResultsModel(-996, "数据解析失败"));
                    }

                } else BIBFailed(ibs, ams);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                BIBFailed(ibs, new ResultsModel(-999, "网络超时"));//网络超时
            }
        });
    }

    /**
     * Wrapper matching the getAllClasses payload: a count plus the top-level category list.
     */
    public class AllGoodsClass {
        public int goods_num;
        public ArrayList<GoodsClassModel> gc1;
    }
}
