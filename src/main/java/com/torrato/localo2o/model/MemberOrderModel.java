/*
 * Holds one shop order as a flat record filled by Gson, and also sends the buyer-side and
 * seller-side order requests to the server. Every request method takes the same path: build the
 * URL from a controller and action name with buildGetUrl, log when bib is null, call
 * BIBStart(bib), POST form fields through genHttpUtils, and in the callback parse the body with
 * ResultsModel.getInstanseFromStr. Only state 1 sends a payload to BIBSucessful; any other state
 * sends the parsed ResultsModel to BIBFailed, and transport errors become a ResultsModel with code
 * -999. No request method reads this instance's fields, so one model object can send any number of
 * requests, and nothing here enforces an order between them.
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
 * Field names are the JSON keys Gson matches, because no field carries a SerializedName, so
 * renaming a field quietly stops it being filled. Gson builds instances through the public no-arg
 * constructor, so the initial values below remain for any key a response leaves out. Fields with
 * no initializer stay null, or 0 for the primitive int.
 */
public class MemberOrderModel extends BaseModel {


    public Integer order_id = 0;

    public String order_sn = "";

    public String pay_sn = "";

    public Integer store_id = 0;

    public String store_name = "";

    public Integer buyer_id = 0;


    public String buyer_name = "";


    public String buyer_email = "";


    public String add_time = "";


    public String payment_code = "";


    public String payment_time = "";


    public String finnshed_time = "";


    /**
     * Money values are boxed Double; those sent to the server go through String.valueOf, which
     * always keeps a decimal part, for example 0.0 is sent as "0.0" and never as "0".
     */
    public Double goods_amount = 0.0;


    public Double order_amount = 0.0;


    /**
     * SubmitOrder unboxes this into "1" or "0", so it must not be null when that call reads it.
     */
    public Boolean pd_pay = false;


    /**
     * Sent by SubmitOrder as text, so the default 0.0 goes out as the field pd_amount=0.0.
     */
    public Double pd_amount = 0.0;


    public Double shipping_fee = 0.0;


    public Boolean evaluation_state = false;


    /**
     * The default 10 survives deserialization when a response omits order_state. It is separate
     * from the order_state filter that the list requests take as an argument.
     */
    public Integer order_state = 10;


    public Integer refund_state = 0;


    public Integer lock_state = 0;


    public Integer delete_state = 0;


    public Double refund_amount = 0.0;


    public Integer delay_time = 0;


    /**
     * Like order_state, the default 2 stays only when the response has no order_from key.
     */
    public Integer order_from = 2;


    public String shipping_code = "";


    /**
     * Unboxed by SubmitOrder into "1" or "0", so null here throws before the request is sent.
     */
    public Boolean points_pay = false;


    /**
     * Sent by SubmitOrder as decimal text, for example 150 becomes points_amount=150.
     */
    public Integer points_amount = 0;


    /**
     * SubmitOrder sends this as the address_id field, for example 37 becomes "37".
     */
    public Integer address_id = 0;

    /**
     * Unboxed by SubmitOrder, where true is sent as ifcart=1 and false as ifcart=0.
     */
    public Boolean ifcart = false;


    public Double api_pay_amount = 0.0;


    public String goods_name = "";


    public int goods_num = 0;


    /**
     * Has no initializer, so it is 0 on a fresh object and on any response without this key.
     */
    public int order_goods_num;


    public String goods_image = "";


    public String payment_name = "";


    public String state_desc = "";

    /**
     * Nested objects and lists stay null unless the reply contains them. When it does, Gson builds
     * MemberAddressModel, StoreModel and GoodsModel values from the nested JSON under these exact
     * key names.
     */
    public MemberAddressModel address_info;
    public String freight_hash;
    public MemberAddressModel reciver_info;
    public ArrayList<StoreModel> store_cart_list;

    public ArrayList<GoodsModel> extend_order_goods;
    public String store_avatar;


    /**
     * Gson calls this constructor when it creates instances from responses, which is why the field
     * initializers act as defaults for missing keys.
     */
    public MemberOrderModel() {
        super();
    }


    /**
     * Posts the final order for the items named by cart_idString. It reads key and member_paypwd
     * from mm, and the payment choices and address from om, not from this. The reply data becomes
     * a new MemberOrderModel for BIBSucessful. For example, om with ifcart true, pd_pay false,
     * pd_amount 0.0 and points_amount 0 sends ifcart=1, pd_pay=0, pd_amount=0.0 and
     * points_amount=0.
     */
    public void SubmitOrder(MemberModel mm, MemberOrderModel om, int city_id, String cart_idString, final BaseModel.BaseModelIB bib) {
        String url = this.buildGetUrl("member_buy", "buy_step2");

        // A null bib is only logged. The method carries on and passes that null to BIBStart and to
        // the result calls, so how null is handled depends on BaseModel.
        if (bib == null) {
            Log.e("TTError", "member_buy 参数bib为null");
        }


        // BIBStart runs before send is even called, so it always reaches bib before either result
        // callback can.
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", mm.key);
        // The ternaries unbox Boolean fields. A null ifcart, pd_pay or points_pay throws at this
        // point, after BIBStart has already run and before any request exists.
        params.addBodyParameter("ifcart", om.ifcart ? "1" : "0");
        params.addBodyParameter("cart_id", cart_idString);
        params.addBodyParameter("address_id", String.valueOf(om.address_id));
        params.addBodyParameter("city_id", String.valueOf(city_id));
        // The payment name is always the literal online; om.payment_code is never sent.
        params.addBodyParameter("pay_name", "online");
        params.addBodyParameter("pd_pay", om.pd_pay ? "1" : "0");
        params.addBodyParameter("pd_amount", String.valueOf(om.pd_amount));
        params.addBodyParameter("points_pay", om.points_pay ? "1" : "0");
        params.addBodyParameter("points_amount", String.valueOf(om.points_amount));
        // The pay password comes from the member object mm, not from the order om.
        params.addBodyParameter("member_paypwd", mm.member_paypwd);

        // HttpUtils.send is asynchronous, so SubmitOrder returns at once and the outcome arrives
        // only through onSuccess or onFailure below.
        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                // Only state 1 counts as success. Every other state passes the parsed ResultsModel
                // to BIBFailed unchanged.
                if (rsm.getState() == 1) {

                    // A fresh Gson parses the data as a single JSON object. Keys it lacks keep
                    // this class's defaults.
                    MemberOrderModel mom = new Gson().fromJson(rsm.getJsonDatas(), MemberOrderModel.class);
                    MemberOrderModel.this.BIBSucessful(bib, mom);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // The HttpException and msg are dropped. Every transport error, not only a
                // timeout, reaches bib as code -999 with the same fixed timeout text.
                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }

    /**
     * Posts key and order_id to member_order/order_cancel. On success the reply data is not
     * parsed; bib gets a fixed confirmation string.
     */
    public void order_cancel(String key, int order_id, final BaseModel.BaseModelIB bib) {
        String url = this.buildGetUrl("member_order", "order_cancel");

        if (bib == null) {
            Log.e("TTError", "member_buy 参数bib为null");
        }


        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_id", String.valueOf(order_id));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {

                    // The payload here is a String, while SubmitOrder delivers a MemberOrderModel,
                    // so a bib shared across calls has to check what type it receives.
                    MemberOrderModel.this.BIBSucessful(bib, "订单已成功取消");

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }

    /**
     * Fetches one page of member_order/order_list filtered by order_state. Both integers are sent
     * as decimal text, for example curpage 2 becomes curpage=2, and the data array is parsed into
     * ArrayList<MemberOrderModel>.
     */
    public void order_listWithKey(String key, int order_state, int curpage, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_order", "order_list");

        if (bib == null) {
            Log.e("TTError", "order_listWithKey 参数bib为null");
        }


        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_state", String.valueOf(order_state));
        params.addBodyParameter("curpage", String.valueOf(curpage));


        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    // The anonymous TypeToken subclass keeps the element type at run time. Parsing
                    // with plain ArrayList.class would give Gson's generic map objects instead of
                    // MemberOrderModel instances.
                    ArrayList<MemberOrderModel> resultsModeList = new Gson().fromJson(rsm.getJsonDatas(), new TypeToken<ArrayList<MemberOrderModel>>() {
                    }.getType());
                    MemberOrderModel.this.BIBSucessful(bib, resultsModeList);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });
    }

    /**
     * Posts order_id to member_order/add_refund_all. The success data is parsed as one
     * MemberOrderModel, in the same way as SubmitOrder.
     */
    public void add_refund_all(String key, int order_id, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_order", "add_refund_all");

        if (bib == null) {
            Log.e("TTError", "add_refund_all 参数bib为null");
        }

        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_id", String.valueOf(order_id));
        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {

                    // The reply data must be a JSON object here; a JSON array would make Gson fail
                    // inside this callback.
                    MemberOrderModel mom = new Gson().fromJson(rsm.getJsonDatas(), MemberOrderModel.class);
                    MemberOrderModel.this.BIBSucessful(bib, mom);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }

    /**
     * Pages through member_order/member_refund_list and yields ArrayList<RefundModel>.
     * member_refund_list further down calls an action of the same name on member_sell_order, so
     * only the controller tells the two lists apart.
     */
    public void refund_order_listWithKey(String key, int curpage, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_order", "member_refund_list");

        if (bib == null) {
            Log.e("TTError", "member_refund_list 参数bib为null");
        }


        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("curpage", String.valueOf(curpage));


        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    ArrayList<RefundModel> resultsModeList = new Gson().fromJson(rsm.getJsonDatas(), new TypeToken<ArrayList<RefundModel>>() {
                    }.getType());
                    MemberOrderModel.this.BIBSucessful(bib, resultsModeList);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }

    /**
     * Posts order_id to member_order/order_receive and parses the reply as one MemberOrderModel.
     * This gives the same payload type as SubmitOrder, add_refund_all, SendOut and showpayOp.
     */
    public void order_receiveWithKey(String key, int order_id, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_order", "order_receive");

        if (bib == null) {
            Log.e("TTError", "order_receiveWithKey 参数bib为null");
        }


        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_id", String.valueOf(order_id));


        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {

                    MemberOrderModel resultsMode = new Gson().fromJson(rsm.getJsonDatas(), MemberOrderModel.class);
                    MemberOrderModel.this.BIBSucessful(bib, resultsMode);
                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }

    /**
     * Sends score and comment as given. On success bib receives an empty string rather than any
     * reply data.
     */
    public void member_evaluation_add(String key, int order_id, int score, String comment, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_evaluate", "member_evaluation_add");

        if (bib == null) {
            Log.e("TTError", "member_evaluation_add 参数bib为null");
        }

        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_id", String.valueOf(order_id));
        params.addBodyParameter("score", String.valueOf(score));
        params.addBodyParameter("comment", comment);
        // The three store credit fields are always 5, whatever score holds. Only score and comment
        // vary from call to call.
        params.addBodyParameter("store_desccredit", "5");
        params.addBodyParameter("store_servicecredit", "5");
        params.addBodyParameter("store_deliverycredit", "5");

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {

                    MemberOrderModel.this.BIBSucessful(bib, "");
                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }
    /**
     * Has the same request shape as order_listWithKey, but uses the member_sell_order controller.
     * The same order_state and curpage fields select the page, and results parse into
     * MemberOrderModel lists.
     */
    public void Seller_order_listWithKey(String key, int order_state, int curpage, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_sell_order", "order_list");

        if (bib == null) {
            Log.e("TTError", "order_listWithKey 参数bib为null");
        }


        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_state", String.valueOf(order_state));
        params.addBodyParameter("curpage", String.valueOf(curpage));


        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    ArrayList<MemberOrderModel> resultsModeList = new Gson().fromJson(rsm.getJsonDatas(), new TypeToken<ArrayList<MemberOrderModel>>() {
                    }.getType());
                    MemberOrderModel.this.BIBSucessful(bib, resultsModeList);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });
    }
    /**
     * Pages through member_sell_order/member_refund_list with key and curpage only, and yields
     * ArrayList<RefundModel> like refund_order_listWithKey.
     */
    public void member_refund_list(String key,int curpage,  final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_sell_order", "member_refund_list");

        if (bib == null) {
            Log.e("TTError", "member_refund_list 参数bib为null");
        }


        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("curpage", String.valueOf(curpage));


        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    ArrayList<RefundModel> resultsModeList = new Gson().fromJson(rsm.getJsonDatas(), new TypeToken<ArrayList<RefundModel>>() {
                    }.getType());
                    MemberOrderModel.this.BIBSucessful(bib, resultsModeList);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });
    }
    /**
     * Posts a new order_amount for order_id. String.valueOf on the Double gives text like 12.5 for
     * 12.5 and 30.0 for 30.0. A null order_amount binds to String.valueOf(Object) and is sent as
     * the text null instead of throwing.
     */
    public void modify_order_amount(String key, int order_id, Double order_amount, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_sell_order", "modify_order_amount");

        if (bib == null) {
            Log.e("TTError", "modify_order_amount 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_id", String.valueOf(order_id));
        params.addBodyParameter("order_amount", String.valueOf(order_amount));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {

                    // The reply is parsed as the updated order, so the caller receives a fresh
                    // MemberOrderModel rather than a changed copy of its own.
                    MemberOrderModel resultsMode = new Gson().fromJson(rsm.getJsonDatas(), MemberOrderModel.class);
                    MemberOrderModel.this.BIBSucessful(bib, resultsMode);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }
    /**
     * Fetches one page of member_onsell/member_onsell_list, sorted by the orderby code the caller
     * sends as decimal text, and yields ArrayList<GoodsModel> rather than orders.
     */
    public void member_onsell_list(String key, int orderby,int curpage,final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_onsell", "member_onsell_list");

        if (bib == null) {
            Log.e("TTError", "member_onsell_list 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("orderby", String.valueOf(orderby));
        params.addBodyParameter("curpage", String.valueOf(curpage));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    ArrayList<GoodsModel> resultsModeList = new Gson().fromJson(rsm.getJsonDatas(), new TypeToken<ArrayList<GoodsModel>>() {
                    }.getType());
                    MemberOrderModel.this.BIBSucessful(bib, resultsModeList);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });
    }
    /**
     * Posts only key and curpage to member_onsell/off_shelves. Like member_onsell_list, its
     * success data is read as a page of GoodsModel entries.
     */
    public void off_shelves(String key,int curpage,final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_onsell", "off_shelves");

        if (bib == null) {
            Log.e("TTError", "off_shelves 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("curpage", String.valueOf(curpage));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    ArrayList<GoodsModel> resultsModeList = new Gson().fromJson(rsm.getJsonDatas(), new TypeToken<ArrayList<GoodsModel>>() {
                    }.getType());
                    MemberOrderModel.this.BIBSucessful(bib, resultsModeList);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });
    }
    /**
     * Posts order_id to member_sell_order/send. The reply is parsed into one MemberOrderModel.
     */
    public void SendOut(String key,int order_id, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_sell_order", "send");

        if (bib == null) {
            Log.e("TTError", "send 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_id", String.valueOf(order_id));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {

                    MemberOrderModel resultsMode = new Gson().fromJson(rsm.getJsonDatas(), MemberOrderModel.class);
                    MemberOrderModel.this.BIBSucessful(bib, resultsMode);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }
    /**
     * Posts refund_id together with the caller's seller_state integer, sent unchanged as decimal
     * text, to member_sell_order/refund_examine. On success bib receives a fixed confirmation
     * string.
     */
    public void refund_examine(String key,int refund_id,int seller_state, final BaseModel.BaseModelIB bib) {

        String url = this.buildGetUrl("member_sell_order", "refund_examine");

        if (bib == null) {
            Log.e("TTError", "refund_examine 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("refund_id", String.valueOf(refund_id));
        params.addBodyParameter("seller_state", String.valueOf(seller_state));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {

                    MemberOrderModel.this.BIBSucessful(bib, "操作成功！");

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });

    }
    /**
     * Passes pay_sn through unchanged to member_payment/showpay. The reply data is parsed into one
     * MemberOrderModel.
     */
    public void showpayOp(String key, String pay_sn, final BaseModel.BaseModelIB bib) {
        String url = this.buildGetUrl("member_payment", "showpay");

        if (bib == null) {
            Log.e("TTError", "showpay 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("pay_sn", pay_sn);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    MemberOrderModel resultsMode = new Gson().fromJson(rsm.getJsonDatas(), MemberOrderModel.class);
                    MemberOrderModel.this.BIBSucessful(bib, resultsMode);

                } else {
                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });
    }
    /**
     * order_id is a boxed Integer here, so null is sent as the text null. On success bib receives
     * an empty string.
     */
    public void member_deleteOP(String key, Integer order_id, final BaseModel.BaseModelIB bib) {
        String url = this.buildGetUrl("member_order", "member_delete");

        if (bib == null) {
            Log.e("TTError", "member_deleteOP 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("order_id", String.valueOf(order_id));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    MemberOrderModel.this.BIBSucessful(bib, "");
                } else {
                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });
    }
    /**
     * Posts pay_sn to member_payment/predeposit. Unlike the other calls, the success payload is
     * rsm.getStringDatas(), a String that Gson never parses.
     */
    public void predepositOP(String key, String pay_sn, final BaseModel.BaseModelIB bib) {
        String url = this.buildGetUrl("member_payment", "predeposit");

        if (bib == null) {
            Log.e("TTError", "predepositOP 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("pay_sn", pay_sn);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    MemberOrderModel.this.BIBSucessful(bib, rsm.getStringDatas());

                } else {
                    MemberOrderModel.this.BIBFailed(bib, rsm);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });
    }
    /**
     * Calls member_buy/buy_step1, the action before SubmitOrder's buy_step2. ifcart is an int sent
     * as given, for example 1 becomes ifcart=1, while SubmitOrder derives it from a Boolean.
     */
    public void purchase(String key, String cart_id, int ifcart,final BaseModel.BaseModelIB bib) {


        String url = this.buildGetUrl("member_buy", "buy_step1");

        if (bib == null) {
            Log.e("TTError", "buy_step1 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("cart_id", cart_id);
        params.addBodyParameter("ifcart", String.valueOf(ifcart));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    // The reply becomes one MemberOrderModel. Its nested fields, such as
                    // address_info, freight_hash and store_cart_list, are filled only if the data
                    // has keys with those names.
                    MemberOrderModel resultsMode = new Gson().fromJson(rsm.getJsonDatas(), MemberOrderModel.class);
                    MemberOrderModel.this.BIBSucessful(bib, resultsMode);

                } else {

                    MemberOrderModel.this.BIBFailed(bib, rsm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                MemberOrderModel.this.BIBFailed(bib, new ResultsModel(-999, "网络超时"));

            }
        });


    }

}
