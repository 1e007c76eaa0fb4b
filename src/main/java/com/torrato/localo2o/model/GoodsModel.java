/*
 * Wraps the goods-related GET calls of the server API, and also serves as the Gson target for the
 * goods records those calls return. Apart from the early exit in the keyword search, each request
 * method follows the same path. It builds a URL through buildGetUrl from the "goods" controller,
 * an action name and, for all but the recommendation call, query values in RequestParams. It then
 * calls BIBStart on the listener and sends the request through genHttpUtils. On a reply the body
 * becomes a ResultsModel: state 1 leads to parsing getJsonDatas into the expected type and calling
 * BIBSucessful, any other state goes to BIBFailed, and a transport failure sends a ResultsModel
 * with code -999. The request methods never touch the public fields; Gson fills them when it
 * builds GoodsModel objects from a reply.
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

import java.util.ArrayList;

/**
 * Field names match the JSON keys of the server records, because Gson maps keys to fields by name;
 * renaming a field means Gson no longer fills it from the reply.
 */
public class GoodsModel extends BaseModel {
    /**
     * These boxed Double fields stay null when a reply lacks the key, unlike the primitive double
     * fields below, which stay 0.
     */
    public Double goods_longitude, goods_latitude, goods_pay_price;
    /**
     * Primitive ints stay 0 when the key is absent, so 0 here can mean either a real zero or a
     * missing value.
     */
    public int goods_type, evaluation_count, bl_id, buyer_id, order_id, rec_id, gc_id_1, gc_id_2, gc_id_3, cart_sum, promotions_id, store_id, gc_id;
    public double goods_freight, bl_goods_price, commis_rate, goods_sum, down_price;
    public String store_name, goods_address, goods_salenum, address_info, goods_distance;
    public String goods_cityName, goods_provinceName, goods_districtName, goods_click;
    /**
     * goods_id is boxed, so a record without the key leaves it null rather than 0.
     */
    public Integer goods_id;
    public String goods_name, goods_image, goods_promotion_price, goods_spec, evaluation_good_star, goods_state;
    public String goods_storage, goods_jingle, goods_commonid, goods_price;
    public String goods_commonname, goods_image_url, rec_image;
    public int goods_num;
    /**
     * Nested goods records of the same shape, which Gson fills recursively when the key is
     * present.
     */
    public ArrayList<GoodsModel> recommend_goods;
    /**
     * spec_name and goods_attr both hold GoodsSpec records, so both lists use the same four string
     * fields.
     */
    public ArrayList<GoodsSpec> spec_name;
    public ArrayList<GoodsSpec> goods_attr;
    public Boolean isMFavorite;
    /**
     * Same element type that goods_evaluation delivers to its listener.
     */
    public ArrayList<evaluation> evaluation;
    public ArrayList<String> images;

    /**
     * @param area_id   区域ID
     * @param latitude
     * @param longitude
     * @param bib
     * @Title: getNearGoodsList
     * @Description: 获取附近商品列表
     */
    @SuppressWarnings("unchecked")
    public void getNearGoodsList(int area_id, Double longitude, Double latitude, final BaseModelIB bib) {
        // area_id and both coordinates are always sent; a null longitude or latitude goes out as
        // the text "null", because String.valueOf picks its Object overload for a Double.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("area_id", String.valueOf(area_id));
        params.addQueryStringParameter("longitude", String.valueOf(longitude));
        params.addQueryStringParameter("latitude", String.valueOf(latitude));
        // Uses the same SearchGoodslist action as getSearchGoodsList, which adds optional filters
        // on top of these three values.
        String url = this.buildGetUrl("goods", "SearchGoodslist", params);
        // A null listener is only logged; the request is still sent, and null is passed on to
        // BIBStart and to the callbacks.
        if (bib == null) {
            Log.e("TTError", "GoodsClassModel.getHotClasses 参数为null");
        }
        // Called before send, so the listener's start notice always comes ahead of the reply
        // callbacks.
        super.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        // State 1 is the only value treated as success; a reply with any other
                        // state goes unchanged to BIBFailed, so the listener sees the server's own
                        // code and message.
                        ResultsModel rms = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rms.getState() == 1) {
                            // This parse has no try block, so if the data does not match the list
                            // type, the exception leaves onSuccess and neither BIBSucessful nor
                            // BIBFailed is called.
                            ArrayList<GoodsModel> gcms = (ArrayList<GoodsModel>) ThtGosn.genGson().fromJson(rms.getJsonDatas(),
                                    new TypeToken<ArrayList<GoodsModel>>() {
                                    }.getType());
                            GoodsModel.this.BIBSucessful(bib, gcms);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rms);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Any transport error, not just a timeout, is reported as code -999; the
                        // HttpException and its message are not passed on.
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * @param area_id     区域ID，必须大于0
     * @param gc_id
     * @param key_words
     * @param distance
     * @param sort_id
     * @param page
     * @param bib
     * @Title: getSearchGoodsList
     * @Description: 商品搜索列表(搜索结果)
     */
    @SuppressWarnings("unchecked")
    public void getSearchGoodsList(int area_id, final Double longitude, final Double latitude, int gc_id, String key_words, Double distance, int sort_id, int page, final BaseModelIB bib) {
        RequestParams params = new RequestParams();
        // With area_id 0 or less nothing is sent and the listener gets no call at all, not even
        // BIBStart; for example, area_id = 0 ends the method right after this log.
        if (area_id <= 0) {
            Log.e("getSearchGoodsList ", "参数area_id 必须大于0");
        } else {
            // Past the check, area_id and both coordinates are always sent. Each filter below is
            // added only when it is positive or non-empty, so 0 or "" means the filter is left
            // off.
            params.addQueryStringParameter("area_id", String.valueOf(area_id));
            params.addQueryStringParameter("longitude", String.valueOf(longitude));
            params.addQueryStringParameter("latitude", String.valueOf(latitude));
            // For example, gc_id 5, key_words "tea", distance 0, sort_id 2 and page 1 send
            // area_id, longitude, latitude, gc_id=5, key_words=tea, sort_id=2 and page=1, while
            // distance is left out.
            if (gc_id > 0) {
                params.addQueryStringParameter("gc_id", String.valueOf(gc_id));
            }
            if (key_words != null && !key_words.equals("")) {
                params.addQueryStringParameter("key_words", key_words);
            }
            // distance is a Double compared with >, which unboxes it, so a null distance throws
            // NullPointerException here before any request is made.
            if (distance > 0) {
                params.addQueryStringParameter("distance", String.valueOf(distance));
            }
            if (sort_id > 0) {
                params.addQueryStringParameter("sort_id", String.valueOf(sort_id));
            }
            // page 0 or less sends no page value at all.
            if (page > 0) {
                params.addQueryStringParameter("page", String.valueOf(page));
            }
            String url = this.buildGetUrl("goods", "SearchGoodslist", params);
            if (bib == null) {
                Log.e("TTError", "GoodsClassModel.getHotClasses 参数为null");
            }
            this.BIBStart(bib);
            this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                    url,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> resultInfo) {
                            ResultsModel rms = ResultsModel.getInstanseFromStr(resultInfo.result);
                            if (rms.getState() == 1) {
                                // Parse errors are caught and reported as code -996. An exception
                                // thrown inside BIBSucessful is caught here too, so the listener
                                // then also receives BIBFailed with -996.
                                try {
                                    ArrayList<GoodsModel> gcms = (ArrayList<GoodsModel>) ThtGosn.genGson().fromJson(rms.getJsonDatas(),
                                            new TypeToken<ArrayList<GoodsModel>>() {
                                            }.getType());
                                    GoodsModel.this.BIBSucessful(bib, gcms);
                                } catch (Exception e) {
                                    GoodsModel.this.BIBFailed(bib, new ResultsModel(-996, "数据解析失败"));
                                }
                            } else {
                                GoodsModel.this.BIBFailed(bib, rms);
                            }
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                        }
                    });
        }
    }

    /**
     * @param minLat    纬度最小值
     * @param maxLat    纬度最大值
     * @param minLong   经度最小值
     * @param maxLong   经度最大值
     * @param gc_id
     * @param key_words
     * @param bib
     * @Title: getNearGoodsList
     * @Description: 根据经纬度确定区域，获取附近商品列表(地图找货)
     */
    @SuppressWarnings("unchecked")
    public void getNearGoodsList(double minLong, double maxLong, double minLat, double maxLat, int gc_id, String key_words, final BaseModelIB bib) {
        // The four bounds are sent exactly as given; nothing here checks that each minimum is
        // below its maximum.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("minLong", String.valueOf(minLong));
        params.addQueryStringParameter("maxLong", String.valueOf(maxLong));
        params.addQueryStringParameter("minLat", String.valueOf(minLat));
        params.addQueryStringParameter("maxLat", String.valueOf(maxLat));
        // gc_id and key_words follow the same rule as in the keyword search: they are sent only
        // when positive or non-empty.
        if (gc_id > 0) {
            params.addQueryStringParameter("gc_id", String.valueOf(gc_id));
        }
        if (key_words != null && !key_words.equals("")) {
            params.addQueryStringParameter("key_words", key_words);
        }
        // Map search uses its own goods_map action, and no area_id or coordinates of the user are
        // sent.
        String url = this.buildGetUrl("goods", "goods_map", params);
        if (bib == null) {
            Log.e("TTError", "GoodsClassModel.getHotClasses 参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rms = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rms.getState() == 1) {
                            // Parsed with a fresh Gson instead of ThtGosn.genGson(), so any
                            // adapters the latter registers do not apply to this reply.
                            ArrayList<GoodsModel> gcms = (ArrayList<GoodsModel>) new Gson().fromJson(rms.getJsonDatas(),
                                    new TypeToken<ArrayList<GoodsModel>>() {
                                    }.getType());
                            GoodsModel.this.BIBSucessful(bib, gcms);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rms);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * @param goods_id
     * @param member_id
     * @param latitude
     * @param longitude
     * @param bib
     * @Title: getGoodsDetail
     * @Description: 获取商品详情
     */
    public void getGoodsDetail(int goods_id, int member_id, double latitude, double longitude, final BaseModelIB bib) {
        // goods_id is always sent, even when 0.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("goods_id", String.valueOf(goods_id));
        // member_id is added only when positive; 0 requests the details without a member.
        if (member_id > 0) {
            params.addQueryStringParameter("member_id", String.valueOf(member_id));
        }
        // Coordinates go out only when both are non-zero. For example, longitude 0 with latitude
        // 30.5 sends neither, so a point on the equator or prime meridian is treated as no
        // location.
        if (longitude != 0
                && latitude != 0) {
            params.addQueryStringParameter("longitude", String.valueOf(longitude));
            params.addQueryStringParameter("latitude", String.valueOf(latitude));
        }
        String url = this.buildGetUrl("goods", "goods_details", params);
        if (bib == null) {
            Log.e("TTError", "GoodsClassModel.getHotClasses 参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            // The reply becomes a new GoodsModel; this instance is not filled, and
                            // the record reaches the caller only through BIBSucessful.
                            GoodsModel gm = new Gson().fromJson(rm.getJsonDatas(), GoodsModel.class);
                            GoodsModel.this.BIBSucessful(bib, gm);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rm);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * @param goods_id
     * @param bib
     * @Title: getSellerWithGoodsId
     * @Description: 获取商品卖家详情
     */
    public void getSellerWithGoodsId(int goods_id, final BaseModelIB bib) {
        // The three getSellerWith methods call the same getSellerInfo action and differ only in
        // the key they send: goods_id, buyer_id or store_id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("goods_id", String.valueOf(goods_id));
        String url = this.buildGetUrl("goods", "getSellerInfo", params);
        if (bib == null) {
            Log.e("TTError", "GoodsClassModel.getSellerWithGoodsId 参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        // The full raw reply is logged at info level before parsing.
                        Log.i("123", resultInfo.result);
                        ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            // The result handed to the listener is a MemberModel, not a
                            // GoodsModel.
                            MemberModel mm = new Gson().fromJson(rm.getJsonDatas(), MemberModel.class);
                            GoodsModel.this.BIBSucessful(bib, mm);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rm);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * @param buyer_id
     * @param bib
     * @Title: getSellerWithBuyer_id
     * @Description: 获取卖家详情
     */
    public void getSellerWithBuyer_id(int buyer_id, final BaseModelIB bib) {
        RequestParams params = new RequestParams();
        // Only buyer_id is sent; the reply is handled as in getSellerWithGoodsId.
        params.addQueryStringParameter("buyer_id", String.valueOf(buyer_id));
        String url = this.buildGetUrl("goods", "getSellerInfo", params);
        if (bib == null) {
            Log.e("TTError", "GoodsClassModel.getSellerWithGoodsId 参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        Log.i("123", resultInfo.result);
                        ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            MemberModel mm = new Gson().fromJson(rm.getJsonDatas(), MemberModel.class);
                            GoodsModel.this.BIBSucessful(bib, mm);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rm);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * @param store_id
     * @param bib
     * @Title: getSellerWithStore_id
     * @Description: 获取店铺卖家详情
     */
    public void getSellerWithStore_id(int store_id, final BaseModelIB bib) {
        RequestParams params = new RequestParams();
        // Only store_id is sent; the reply is handled as in getSellerWithGoodsId.
        params.addQueryStringParameter("store_id", String.valueOf(store_id));
        String url = this.buildGetUrl("goods", "getSellerInfo", params);
        if (bib == null) {
            Log.e("TTError", "GoodsClassModel.getSellerWithGoodsId 参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        Log.i("123", resultInfo.result);
                        ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            MemberModel mm = new Gson().fromJson(rm.getJsonDatas(), MemberModel.class);
                            GoodsModel.this.BIBSucessful(bib, mm);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rm);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }


    /**
     * @param goods_id
     * @param curpage
     * @param bib
     */
    public void goods_evaluation(int goods_id, int curpage, final BaseModelIB bib) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("goods_id", String.valueOf(goods_id));
        // curpage is always sent, even when 0 or negative, unlike page in the search calls, which
        // is dropped when not positive.
        params.addQueryStringParameter("curpage", String.valueOf(curpage));
        String url = this.buildGetUrl("goods", "goods_evaluation", params);
        if (bib == null) {
            Log.e("TTError", "goods_evaluation bib参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            // The listener receives a list of the inner evaluation class, the same
                            // type as the evaluation field.
                            ArrayList<evaluation> eva = (ArrayList<evaluation>) ThtGosn.genGson().fromJson(rm.getJsonDatas(),
                                    new TypeToken<ArrayList<evaluation>>() {
                                    }.getType());
                            GoodsModel.this.BIBSucessful(bib, eva);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rm);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * @param goods_id
     * @param bib
     * @Title: getMaxThumb
     * @Description: 获取商品详情图列表
     */
    public void getMaxThumb(int goods_id, final BaseModelIB bib) {
        RequestParams params = new RequestParams();
        // Only goods_id is sent to the maxthumb action.
        params.addQueryStringParameter("goods_id", String.valueOf(goods_id));
        String url = this.buildGetUrl("goods", "maxthumb", params);
        if (bib == null) {
            Log.e("TTError", "maxthumb 参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            // The reply data is a plain JSON array of strings and is passed on as
                            // ArrayList<String>.
                            ArrayList<String> imgList = (ArrayList<String>) ThtGosn.genGson().fromJson(rm.getJsonDatas(),
                                    new TypeToken<ArrayList<String>>() {
                                    }.getType());
                            GoodsModel.this.BIBSucessful(bib, imgList);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rm);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * @param bib
     * @Desc: 推荐商品
     */
    @SuppressWarnings("unchecked")
    public void getRecommendGoodsList(final BaseModel.BaseModelIB bib) {
        // Uses the buildGetUrl overload without params, since goods_recommend is called with no
        // query values.
        String url = this.buildGetUrl("goods", "goods_recommend");
        if (bib == null) {
            Log.e("TTError", "GoodsClassModel.goods_recommend 参数为null");
        }
        super.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rms = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rms.getState() == 1) {
                            // Each recommended item is parsed into its own GoodsModel, with the
                            // same field mapping as the search results.
                            ArrayList<GoodsModel> gcms = (ArrayList<GoodsModel>) ThtGosn.genGson().fromJson(rms.getJsonDatas(),
                                    new com.google.gson.reflect.TypeToken<ArrayList<GoodsModel>>() {
                                    }.getType());
                            GoodsModel.this.BIBSucessful(bib, gcms);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rms);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }


    /**
     * @param store_id
     * @param key_words
     * @param longitude
     * @param latitude
     * @param gc_id     分类ID
     * @param distance
     * @param sort_id
     * @param page
     * @param bib
     * @Desc: 店铺内分类搜索列表
     */
    @SuppressWarnings("unchecked")
    public void getStoreGoodsList(int store_id, String key_words, Double longitude, Double latitude, int gc_id, Double distance, int sort_id, int page, final BaseModelIB bib) {
        RequestParams params = new RequestParams();
        // store_id and both coordinates are always sent; unlike area_id in the keyword search, a
        // store_id of 0 or less still sends the request.
        params.addQueryStringParameter("store_id", String.valueOf(store_id));
        params.addQueryStringParameter("longitude", String.valueOf(longitude));
        params.addQueryStringParameter("latitude", String.valueOf(latitude));
        if (gc_id > 0) {
            params.addQueryStringParameter("gc_id", String.valueOf(gc_id));
        }
        if (key_words != null && !key_words.equals("")) {
            params.addQueryStringParameter("key_words", key_words);
        }
        // As in the keyword search, distance is unboxed here, so it must not be null.
        if (distance > 0) {
            params.addQueryStringParameter("distance", String.valueOf(distance));
        }
        if (sort_id > 0) {
            params.addQueryStringParameter("sort_id", String.valueOf(sort_id));
        }
        if (page > 0) {
            params.addQueryStringParameter("page", String.valueOf(page));
        }
        // The optional filters use the same rules as getSearchGoodsList, but go to the
        // storeGoodslist action.
        String url = this.buildGetUrl("goods", "storeGoodslist", params);
        if (bib == null) {
            Log.e("TTError", "storeGoodslist 参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rms = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rms.getState() == 1) {
                            // Parse errors are reported as code -996, the same as in
                            // getSearchGoodsList.
                            try {
                                ArrayList<GoodsModel> gms = (ArrayList<GoodsModel>) ThtGosn.genGson().fromJson(rms.getJsonDatas(),
                                        new com.google.gson.reflect.TypeToken<ArrayList<GoodsModel>>() {
                                        }.getType());
                                GoodsModel.this.BIBSucessful(bib, gms);
                            } catch (Exception e) {
                                GoodsModel.this.BIBFailed(bib, new ResultsModel(-996, "数据解析失败"));
                            }
                        } else {
                            GoodsModel.this.BIBFailed(bib, rms);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * @param goods_commonid
     * @param bib
     * @Desc: 同一商品规格列表
     */
    @SuppressWarnings("unchecked")
    public void getGoodsSpecList(String goods_commonid, BaseModelIB bib) {
        RequestParams params = new RequestParams();
        // goods_commonid is a String and is added as given, with no empty check.
        params.addQueryStringParameter("goods_commonid", goods_commonid);
        String url = this.buildGetUrl("goods", "cart_goodslist", params);
        if (bib == null) {
            Log.e("TTError", "cart_goodslist 参数为null");
        }
        this.BIBStart(bib);
        this.genHttpUtils().send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rms = ResultsModel.getInstanseFromStr(resultInfo.result);
                        if (rms.getState() == 1) {
                            // The cart_goodslist reply is parsed as a list of GoodsModel records.
                            ArrayList<GoodsModel> gms = (ArrayList<GoodsModel>) ThtGosn.genGson().fromJson(rms.getJsonDatas(),
                                    new com.google.gson.reflect.TypeToken<ArrayList<GoodsModel>>() {
                                    }.getType());
                            GoodsModel.this.BIBSucessful(bib, gms);
                        } else {
                            GoodsModel.this.BIBFailed(bib, rms);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        GoodsModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * One review record, filled by Gson from the goods_evaluation reply or the evaluation field.
     * As a non-static inner class, creating one directly in code needs an enclosing GoodsModel
     * instance.
     */
    public class evaluation {
        /**
         * The fields are package-private, so code outside this package reaches them only through
         * the getters and setters below.
         */
        String geval_content, geval_addtime, geval_frommembername;
        int geval_id, geval_frommemberid;
        /**
         * The score is a double, so fractional ratings keep their decimals; a record without it
         * reads 0.
         */
        double geval_scores;

        public int getGeval_id() {
            return geval_id;
        }

        public void setGeval_id(int geval_id) {
            this.geval_id = geval_id;
        }

        public double getGeval_scores() {
            return geval_scores;
        }

        public void setGeval_scores(double geval_scores) {
            this.geval_scores = geval_scores;
        }

        public String getGeval_content() {
            return geval_content;
        }

        public void setGeval_content(String geval_content) {
            this.geval_content = geval_content;
        }

        public String getGeval_addtime() {
            return geval_addtime;
        }

        public void setGeval_addtime(String geval_addtime) {
            this.geval_addtime = geval_addtime;
        }

        public int getGeval_frommemberid() {
            return geval_frommemberid;
        }

        public void setGeval_frommemberid(int geval_frommemberid) {
            this.geval_frommemberid = geval_frommemberid;
        }

        public String getGeval_frommembername() {
            return geval_frommembername;
        }

        public void setGeval_frommembername(String geval_frommembername) {
            this.geval_frommembername = geval_frommembername;
        }
    }

    // 商品规格
    public class GoodsSpec {
        /**
         * Holds both the attribute and the spec name/value pairs; any key missing from a record
         * stays null.
         */
        public String attr_name, attr_value;
        public String spec_value_name, spec_name;
    }

}
