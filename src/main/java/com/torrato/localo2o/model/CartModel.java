/*
 * Sends shopping cart and checkout requests to the server and reports each outcome to a caller
 * callback. Each method calls BIBStart and sends its parameters as a POST or GET. When the state
 * is 1, BIBSucessful receives either the raw data string (add, delete, quantity change) or a
 * CartModel parsed with ThtGosn's Gson (spec list, checkout step); other states go to BIBFailed.
 * The fields therefore serve both as a cart line and as the parsed response holding store lists,
 * prices and promotion details. The inner classes describe nested promotion and spec entries.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torrato.localo2o.model.GsonAdapter.ThtGosn;
import com.torrato.localo2o.sys.ToastUtil;

import java.util.ArrayList;

/**
 * Instances come back from getGoodsSpecList and checkOrder, filled from the response data rather
 * than by these methods.
 */
public class CartModel extends BaseModel{
    public int buyer_id;
    /**
     * Nested per-store lists, parsed with StoreModel as the element type.
     */
    public ArrayList<StoreModel> store_cart_list;

    public int cart_id; //购物车id
    public int goods_num;//购物车商品数量
    public int bl_id; //套餐id
    public int goods_id; //商品id
    public int store_id; //店铺id
    public String goods_commonname;  //商品名称
    public String goods_image_url;//商品图片地址

    public int goods_storage; //商品库存
    public double goods_sum; //购物车该商品总价
    /**
     * These promotion objects are filled only from the response; none of the methods here set
     * them.
     */
    public RushBuy groupbuy_info;
    public TimeLimitDiscount xianshi_info;
    public double goods_price;//价格
    public String store_name;//店铺名称
    public ArrayList<GoodsModel> bl_goods_list;  //套餐商品列表
    /**
     * Parsed with GoodsModel elements, like the bundle list above it.
     */
    public ArrayList<GoodsModel> gift_list; //赠品列表
    public String goods_name; //商品详情名称
    public String goods_commonid; //商品公共id
    /**
     * Each entry pairs a spec category with its value for this cart line.
     */
    public ArrayList<GoodsSpec> spec_name;  //商品规格列表
    public String goods_jingle;
    public double down_price;//商品改变金额

    public void addToCart(String key, int goods_id, int quantity, final BaseModelIB bib) {
        String getReqConfigPath = buildGetUrl("member_cart", "cart_add");
        // A null bib is logged, but the request still goes out.
        if (null == bib) Log.e("TTError", "cart_add 参数bib为null");

        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("goods_id", String.valueOf(goods_id));
        // Numbers are sent as text, e.g. goods_id 42 and quantity 3 become "42" and "3".
        params.addBodyParameter("quantity", String.valueOf(quantity));
        genHttpUtils().send(HttpRequest.HttpMethod.POST, getReqConfigPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rm.getState() == 1) {
                    // The success value is the data as an unparsed string, so the caller must
                    // interpret it.
                    BIBSucessful(bib, rm.getStringDatas());
                } else {
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }

    public void deleteGoods(String key, String cart_id, final BaseModelIB bib) {
        String getReqConfigPath = buildGetUrl("member_cart", "cart_del");
        if (null == bib) Log.e("TTError", "cart_del 参数bib为null");

        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        // cart_id is passed on as a string unchanged, whereas updateCartNum converts an int.
        params.addBodyParameter("cart_id", cart_id);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, getReqConfigPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rm.getState() == 1) {
                    BIBSucessful(bib, rm.getStringDatas());
                } else {
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }

    public void updateCartNum(String key, int cart_id,int goods_id, int quantity, final BaseModelIB bib) {
        String getReqConfigPath = buildGetUrl("member_cart", "cart_edit_quantity");
        if (null == bib) Log.e("TTError", "cart_edit_quantity 参数bib为null");

        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("cart_id", String.valueOf(cart_id));
        params.addBodyParameter("goods_id", String.valueOf(goods_id));
        params.addBodyParameter("quantity", String.valueOf(quantity));
        genHttpUtils().send(HttpRequest.HttpMethod.POST, getReqConfigPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rm.getState() == 1) {
                    BIBSucessful(bib, rm.getStringDatas());
                } else {
                    // Unlike the other requests, this one shows a toast itself before calling
                    // BIBFailed, so a caller that also shows one would show the message twice.
                    ToastUtil.showToast(rm.getErrorMsg());
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // Here the timeout toast appears before the callback hears of the failure.
                ToastUtil.showToast("网络超时");
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }


    //获取商品规格
    public void getGoodsSpecList(int goods_commonid, final BaseModelIB bib) {
        RequestParams parms = new RequestParams();
        // Sent in the URL built by buildGetUrl; the request is a GET with no body.
        parms.addQueryStringParameter("goods_commonid", String.valueOf(goods_commonid));

        String getReqConfigPath = buildGetUrl("goods", "cart_goodslist", parms);
        if (null == bib) Log.e("TTError", "cart_goodslist 参数为null");

        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, getReqConfigPath, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rm.getState() == 1) {
                    // Parsed with the Gson from ThtGosn.genGson rather than a plain Gson, so spec
                    // and promotion fields go through whatever that builder sets up.
                    CartModel cm = ThtGosn.genGson().fromJson(rm.getJsonDatas(), CartModel.class);
                    BIBSucessful(bib, cm);
                } else {
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }


    //订单mode
    public void checkOrder(String key, String cartId,int ifcard,final BaseModelIB bib) {
        String getReqConfigPath = buildGetUrl("member_buy", "buy_step1");
        if (null == bib) Log.e("TTError", "buy_step1 参数bib为null");

        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("cart_id", cartId);
        // The ifcard argument is sent under the field name ifcart.
        params.addBodyParameter("ifcart", String.valueOf(ifcard));
        genHttpUtils().send(HttpRequest.HttpMethod.POST, getReqConfigPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rm.getState() == 1) {
                    // The checkout preview comes back as a new CartModel; the instance that made
                    // the call is not changed.
                    CartModel cm = ThtGosn.genGson().fromJson(rm.getJsonDatas(), CartModel.class);
                    BIBSucessful(bib, cm);
                } else {
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // Transport errors of any kind become code -999 with the timeout message.
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }



    //抢购活动信息类
    public class  RushBuy{
        /**
         * Prices here are doubles parsed from the response, while the times stay as the server's
         * text.
         */
        public double goods_price;//原价
        public double groupbuy_price;//抢购价格;
        public String start_time_text;//开始时间
        public String end_time_text;//结束时间
    }

    //商品规格类
    public class GoodsSpec{
        public String spec_name;//规格品类 如:颜色
        public String spec_value_name;//规格名称 如:绿色
    }


    public class TimeLimitDiscount {

        public double down_price;//商品改变金额
        public String start_time;//抢购开始时间
        public String end_time;//抢购结束时间
        /**
         * Kept as a string, unlike the double prices beside it.
         */
        public String lower_limit;//最低限额
        public double xianshi_price;//抢购价格

    }
}
