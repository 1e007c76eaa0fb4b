/*
 * Wraps the store-related server calls, and Gson also fills this class as the record type for
 * stores those calls return. Each request method builds a URL with buildGetUrl, logs when the
 * callback bib is null, signals BIBStart, then sends the request through genHttpUtils. The
 * response string becomes a ResultsModel: a state of 1 hands parsed data to BIBSucessful, any
 * other state hands the ResultsModel to BIBFailed, and a transport failure hands BIBFailed a
 * ResultsModel with code -999 and a network-timeout message. Results arrive only through these
 * callbacks, never as return values.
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
import com.torrato.localo2o.model.GsonAdapter.ThtGosn;
import com.torrato.localo2o.sys.ImageUtil;
import com.torrato.localo2o.sys.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class StoreModel extends BaseModel {

    /**
     * Gson fills these public fields from the server's JSON by field name, so renaming one stops
     * that key from being read.
     */
    public int store_id;
    public String store_name;
    public String store_address;
    public String store_avatar;
    public double goods_sum;
    public double goods_distance;
    public int store_salenum;
    public String free_freight_list;
    public int store_goods_sum;
    public String store_freight;
    public double store_goods_total;

    /**
     * Fetches the recommended store list with a plain GET and no parameters; the callback receives
     * an ArrayList of StoreModel parsed with the project's ThtGosn Gson.
     */
    public void getRecommendStores(final BaseModelIB bib) {
        String url = buildGetUrl("goods", "stores_recommend");
        // A null bib is only logged; the call still goes ahead with BIBStart and the request.
        if (bib == null) {
            Log.e("TTError", "stores_recommend bib参数为null");
        }
        BIBStart(bib);

        genHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rm.getState() == 1) {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // so Gson builds StoreModel objects instead of untyped maps.
                    ArrayList<StoreModel> sm = ThtGosn.genGson().fromJson(rm.getJsonDatas(), new TypeToken<ArrayList<StoreModel>>() {
                    }.getType());
                    BIBSucessful(bib, sm);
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
     * Searches stores with a GET query; area_id, longitude and latitude are always sent, and the
     * other filters only when they carry a value.
     */
    public void getStoreList(int area_id, String key_words, double longitude, double latitude, double distance, int sort_id, int page, final BaseModelIB bib) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("area_id", String.valueOf(area_id));
        params.addQueryStringParameter("longitude", String.valueOf(longitude));
        params.addQueryStringParameter("latitude", String.valueOf(latitude));
        // Null or empty keywords are left out instead of being sent as an empty value.
        if (key_words != null && !key_words.isEmpty()) {
            params.addQueryStringParameter("key_words", key_words);
        }
        // Zero or negative distance, sort_id and page count as "not set": for example, distance 0,
        // sort_id 2 and page 1 add sort_id and page but no distance parameter.
        if (distance > 0) {
            params.addQueryStringParameter("distance", String.valueOf(distance));
        }
        if (sort_id > 0) {
            params.addQueryStringParameter("sort_id", String.valueOf(sort_id));
        }
        if (page > 0) {
            params.addQueryStringParameter("page", String.valueOf(page));
        }
        // The query parameters reach the server only through buildGetUrl, since the send below
        // takes no params object.
        String url = buildGetUrl("goods", "Searchstoreslist", params);
        if (bib == null) {
            Log.e("TTError", "Searchstoreslist bib参数为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rm.getState() == 1) {
                    ArrayList<StoreModel> sm = ThtGosn.genGson().fromJson(rm.getJsonDatas(), new TypeToken<ArrayList<StoreModel>>() {
                    }.getType());
                    BIBSucessful(bib, sm);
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
     * 编辑店铺信息
     *
     * @param key
     * @param imgPath    店铺头像
     * @param store_name 店铺名
     * @param glm        定位信息
     * @param bib
     */
    public void editStore(String key, String imgPath, String store_name, GoodsLocationModel glm, final BaseModelIB2 bib) {
        // The session key, the store name and every location field are read straight from glm, so
        // glm must be non-null.
        String url = buildGetUrl("member_index", "store_edit");
        if (bib == null)
            Log.e("TTError", "store_edit 参数bib为null");
        BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("store_name", store_name);
        params.addBodyParameter("store_longitude", String.valueOf(glm.Longitude));
        params.addBodyParameter("store_latitude", String.valueOf(glm.Latitude));
        params.addBodyParameter("area1_name", glm.province_name);
        params.addBodyParameter("area2_name", glm.city_name);
        params.addBodyParameter("area3_name", glm.district_name);
        params.addBodyParameter("store_address", glm.address_name);
        // The avatar is optional: with a null or empty path no store_avatar part is added.
        // Otherwise the image first goes through ImageUtil.compressImage with 720 and 1280, and
        // the returned File is what gets uploaded.
        if (imgPath != null && !imgPath.isEmpty()) {
            File imgFile = ImageUtil.compressImage(imgPath, 720, 1280);
            params.addBodyParameter("store_avatar", imgFile);
        }

        genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            // Upload progress (total, current and the isUploading flag) is forwarded unchanged to
            // BIBOnLoading.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                BIBOnLoading(bib, total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rm.getState() == 1) {
                    // On success the callback gets the response's string payload, not a
                    // StoreModel.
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
     * Posts the session key and parses the payload into a single StoreModel using a plain Gson
     * instance rather than ThtGosn.
     */
    public void getStoreInfo(String key, final BaseModelIB bib) {
        String url = buildGetUrl("member_index", "store_info");
        if (bib == null) {
            Log.e("TTError", "store_info 参数bib为null");
        }
        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rm.getState() == 1) {
                    StoreModel sm = new Gson().fromJson(rm.getJsonDatas(), StoreModel.class);
                    BIBSucessful(bib, sm);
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
     * 获得购物车列表
     */
    public ArrayList<CartModel> cart_list;

    /**
     * The payload is parsed as a list of StoreModel, so each element can carry the cart_list and
     * mansong_rule_list fields declared on this class.
     */
    public void getCartList(String key, final BaseModelIB bib) {
        String url = buildGetUrl("member_cart", "cart_list");
        if (bib == null) {
            Log.e("TTError", "cart_list 参数bib为null");
        }
        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(responseInfo.result);
                if (rm.getState() == 1) {
                    ArrayList<StoreModel> cmList = ThtGosn.genGson().fromJson(rm.getJsonDatas(), new TypeToken<ArrayList<StoreModel>>() {
                    }.getType());
                    BIBSucessful(bib, cmList);
                } else {
                    // Unlike the other calls here, failures of this request also show a toast
                    // before BIBFailed runs: the server's error message, or the timeout text for
                    // transport failures.
                    ToastUtil.showToast(rm.getErrorMsg());
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToast("网络超时");
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }

    /**
     * Filled by Gson in the same way as cart_list; each StoreDiscount holds one mansong string.
     */
    public ArrayList<StoreDiscount> mansong_rule_list;

    public class StoreDiscount {
        public String mansong;
    }
}
