/*
 * Wraps the member-related server endpoints and also serves as the Gson target for the member data
 * those endpoints return. Each request method builds a URL from a controller and op pair with
 * buildGetUrl, calls BIBStart, posts form fields through xUtils, and parses the reply with
 * ResultsModel. State 1 leads to BIBSucessful with a payload, which may be a parsed model, a list,
 * a string or a flag. Any other state leads to BIBFailed with the server's result, and a transport
 * error leads to BIBFailed with a local -999 result. DoLogin also validates the member with
 * verifySelf, stores it in DatasStore and then reports the stored client id through upLoadCid.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torrato.localo2o.Constants;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.FileUtils;
import com.torrato.localo2o.sys.ImageUtil;
import com.torrato.localo2o.sys.ThtFunctions;

import java.io.File;
import java.util.ArrayList;

/**
 * Instances play two roles: the client whose methods send requests, and the object Gson fills from
 * member JSON, so the public field names must match the response keys exactly. Every request
 * method returns void and is asynchronous; results reach the caller only through the BaseModelIB
 * or BaseModelIB2 passed in.
 */
public class MemberModel extends BaseModel {

    /**
     * Starts at 0, which verifySelf rejects, so a parsed member whose JSON has no positive id
     * fails validation in member_info and DoLogin.
     */
    public Integer member_id = 0;
    public String member_mobile = "";// 手机号
    public String key = "";// 存储身份验证
    public String member_nick = "";// 用户昵称
    public String HX_userName = "";// 用户环信ID
    public String HX_userPwd = "";// 用户环信密码
    public Double available_predeposit = 0.0;// 可用预存款（金额）

    public Integer member_points = 0;// 您的积分

    public String member_paypwd = "";// 支付密码

    public String member_avatar = "";// 用户头像

    public String pdc_bank_name = "";// 银行名称

    public String pdc_bank_no = "";// 银行账号

    public String pdc_bank_user = "";// 银行账户

    // 待支付订单数量
    public int member_wait_pay = 0;
    // 关注商品数量
    public int member_favorites = 0;
    // 出售中商品数量
    public int member_onsell_count = 0;
    // 出售记录商品数量
    public int member_sellout_count = 0;
    // 待发货商品数量
    public int member_nodelivery_count = 0;

    /**
     * Returns the literal "access" when the member looks usable, otherwise a message naming the
     * first check that failed. Checks run in the order id, key, mobile, messaging account. For
     * example, a member with id 0 and an empty key yields only " member_id非法", because the id
     * check returns first. Callers test the result with equals("access").
     */
    public String verifySelf() {
        if (member_id <= 0) {
            return " member_id非法";
        }
        // The key is posted as the "key" field by most request methods, so an empty one leaves
        // nothing to identify the member with.
        if (key.length() < 1) {
            return " key非法";
        }
        if (member_mobile.length() < 1) {
            return " member_mobile非法";
        }
        if (HX_userName.length() < 0 || HX_userPwd.length() < 1) {
            return " 通信帐号缺失";
        }
        return "access";
    }

    /**
     * 会员信息
     *
     * @param bib
     */
    public void member_info(String key, final BaseModelIB bib) {
        // Fetches the profile for the given key from member_index/member_info. The parameter key
        // shadows the field of the same name, so the posted value is the argument, not this
        // object's own key.
        String url = this.buildGetUrl("member_index", "member_info");

        // A null callback is only logged; execution continues, and BIBStart and the later BIB
        // calls receive null. Every request method below handles a null callback the same way.
        if (bib == null) {
            Log.e("TTError", "member_info 参数bib为null");
        }
        // Called before the request is built and sent, so for each call it comes ahead of the
        // BIBSucessful or BIBFailed that the asynchronous reply triggers.
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        // ResultsModel splits the raw response into a state code and data; state 1
                        // is the success branch here and in every other callback of this class.
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            Gson gson = new Gson();
                            // Parses the data into a fresh MemberModel; this object is not
                            // updated, so callers must use the instance handed to successful.
                            MemberModel mm = gson.fromJson(rm.getJsonDatas(),
                                    MemberModel.class);

                            // A member that fails verifySelf is reported as a failure carrying the
                            // server's own result, whose state is 1, and a centered toast shows
                            // the verifySelf message. A null parse skips the check and reaches
                            // BIBSucessful as null.
                            if (mm != null
                                    && (!(mm.verifySelf()).equals("access"))) {
                                BIBFailed(bib, rm);
                                ThtFunctions
                                        .ShowToastAtCenter("模型消息：member_info "
                                                + mm.verifySelf());
                            } else {
                                BIBSucessful(bib, mm);
                            }
                        } else {
                            // A state other than 1 passes the server's ResultsModel through
                            // unchanged, so its error message reaches the caller.
                            BIBFailed(bib, rm);
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Every HttpException, whatever its cause, becomes the same local result
                        // with code -999 and a timeout message, so callers cannot tell a timeout
                        // from any other transport error.
                        BIBFailed(bib,
                                new ResultsModel(-999, "网络超时"));
                    }
                });
    }


    /**
     * 获取验证码
     *
     * @param phone_num
     * @param bib
     */
    public void GetCaptcha(String phone_num, final BaseModelIB bib) {
        // Asks login/identifycode to issue a verification code for phone_num. On state 1 the
        // callback receives the server's string data, which this method does not inspect.
        String url = this
                .buildGetUrl("login", "identifycode");

        if (bib == null) {
            Log.e("TTError", "GetCaptcha 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("phone_num", phone_num);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                       BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rsm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);

                        if (rsm.getState() == 1) {
                            BIBSucessful(bib,rsm.getStringDatas());
                        } else {
                            BIBFailed(bib, rsm);
                        }

                    }
                });
    }
    /**
     * 获取注册验证码
     *
     * @param phone_num
     * @param bib
     */
    public void registidentifycode(String phone_num, final BaseModelIB bib) {
        // Same flow as GetCaptcha but targets the registidentifycode op; the string data is passed
        // on unchanged.
        String url = this
                .buildGetUrl("login", "registidentifycode");

        if (bib == null) {
            Log.e("TTError", "registidentifycode 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("phone_num", phone_num);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rsm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);

                        if (rsm.getState() == 1) {
                            BIBSucessful(bib,rsm.getStringDatas());
                        } else {
                            BIBFailed(bib, rsm);
                        }

                    }
                });
    }
    /**
     * 获取忘记密码验证码
     *
     * @param phone_num
     * @param bib
     */
    public void forgetidentifycode(String phone_num, final BaseModelIB bib) {
        // Same flow as GetCaptcha but targets the forgetidentifycode op; only the op name differs.
        String url = this
                .buildGetUrl("login", "forgetidentifycode");

        if (bib == null) {
            Log.e("TTError", "forgetidentifycode 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("phone_num", phone_num);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rsm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);

                        if (rsm.getState() == 1) {
                            BIBSucessful(bib,rsm.getStringDatas());
                        } else {
                            BIBFailed(bib, rsm);
                        }

                    }
                });
    }

    /**
     * 检查验证码
     * @param phone_num
     * @param Captcha
     * @param bib
     */
    public void CheckCaptcha(String phone_num,String Captcha, final BaseModelIB bib) {
        // Posts the phone number together with the code, which is sent under the field name
        // identify_code.
        String url = this
                .buildGetUrl("login", "checkIdentifyCode");

        if (bib == null) {
            Log.e("TTError", "CheckCaptcha 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("phone_num", phone_num);
        params.addBodyParameter("identify_code", Captcha);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                     BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        // Logs the raw reply under the tag captcha1 before parsing, so every
                        // verification reply reaches the device log, rejected ones included.
                        Log.i("captcha1",resultInfo.result);
                        ResultsModel rsm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);

                        if (rsm.getState() == 1) {
                            // Success delivers Boolean true instead of server data, so callers
                            // learn only that the server accepted the pair.
                            BIBSucessful(bib,true);
                        } else {
                            BIBFailed(bib, rsm);
                        }

                    }
                });
    }

    /**
     * 注册
     * @param phone_num
     * @param member_nick
     * @param password
     * @param password_confirm
     * @param bib
     */
    public void DoRegister(String phone_num,String member_nick,String password,String password_confirm, final BaseModelIB bib) {
        // Creates an account at login/member_adds with client set to android. Both password fields
        // are sent as given; this method does not compare them.
        String url = this
                .buildGetUrl("login", "member_adds");

        if (bib == null) {
            Log.e("TTError", "CheckCaptcha 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("phone_num", phone_num);
        params.addBodyParameter("member_nick", member_nick);
        params.addBodyParameter("password", password);
        params.addBodyParameter("password_confirm", password_confirm);
        params.addBodyParameter("client", "android");


        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rsm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);

                        if (rsm.getState() == 1) {
                            Gson gson = new Gson();
                            MemberModel mm = gson.fromJson(rsm.getJsonDatas(),
                                    MemberModel.class);
                           // Unlike DoLogin, the parsed member is handed over without verifySelf
                           // and is not stored in DatasStore or followed by a client id upload.
                           BIBSucessful(bib, mm);
                        } else {
                            BIBFailed(bib, rsm);
                        }

                    }
                });
    }

    /**
     * 登陆
     *
     * @param username
     * @param password
     * @param bib
     */
    public void DoLogin(String username, String password, final BaseModelIB bib) {

        String op = "index";

        // Posts username and password to login/index with client set to android.
        String url = this.buildGetUrl("login", op);

        if (bib == null) {
            Log.e("TTError", "DoLogin 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        params.addBodyParameter("client", "android");

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            Gson gson = new Gson();
                            MemberModel mm = gson.fromJson(rm.getJsonDatas(),
                                    MemberModel.class);

                            // Only a member that passes verifySelf is stored. On a failed check
                            // the server result goes to BIBFailed and the verifySelf message is
                            // shown as a toast, and setCurMember is not called.
                            if (mm != null
                                    && (!(mm.verifySelf()).equals("access"))) {
                                BIBFailed(bib, rm);
                                ThtFunctions
                                        .ShowToastAtCenter("模型消息：DoLogin "
                                                + mm.verifySelf());
                            } else {
                                // Stores the member before upLoadCid runs, because upLoadCid reads
                                // the key from DatasStore.getCurMember(). A null parse also
                                // reaches this line, so setCurMember can receive null.
                                // Constants.isRefresh is set to true here for other code to read.
                                DatasStore.setCurMember(mm);
                                Constants.isRefresh = true;

                                // The stored client id is sent right after login; a null id skips
                                // the upload. BIBSucessful follows at once, so the success
                                // reported to bib neither waits for nor depends on the upload.
                                String cid = DatasStore.getCid();
                                if (cid != null) {

                                    upLoadCid(cid);
                                }

                                BIBSucessful(bib, mm);
                            }
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }

    /**
     * 添加商品
     *
     * @param key
     * @param gm
     * @param glm
     * @param bib
     */
    public void addGoodsWithGoodsModel(String key, GoodsModel gm,
                                       GoodsLocationModel glm, final BaseModelIB2 bib) {
        // Uploads a new listing to member_add/goods_add as one POST. It carries text fields from
        // gm, location and address fields from glm, and one file per image.
        String url = this.buildGetUrl("member_add",
                "goods_add");

        if (bib == null) {
            Log.e("TTError", "DoLogin 参数bib为null");
        }

        BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("gc_id", String.valueOf(gm.gc_id));
        params.addBodyParameter("goods_name", gm.goods_name);
        params.addBodyParameter("goods_jingle", gm.goods_jingle);
        params.addBodyParameter("goods_price", gm.goods_price);
        params.addBodyParameter("goods_storage", gm.goods_storage);

        // Coordinates are converted to text with String.valueOf before posting.
        params.addBodyParameter("goods_latitude",
                String.valueOf(glm.Latitude));
        params.addBodyParameter("goods_longitude",
                String.valueOf(glm.Longitude));
        params.addBodyParameter("area1_name", glm.province_name);
        params.addBodyParameter("area2_name", glm.city_name);
        params.addBodyParameter("area3_name", glm.district_name);
        params.addBodyParameter("address_info", glm.address_name);

        // Each path in gm.images is compressed through ImageUtil.compressImage with 640 and 1280
        // and attached in list order. Three images yield the parts img0, img1 and img2, while an
        // empty list sends the listing with no file parts. Compression runs on the calling thread
        // before the request starts.
        for (int i = 0; i < gm.images.size(); i++) {
            String fileName = "img" + String.valueOf(i);
            String filePath = gm.images.get(i);
            File file = ImageUtil.compressImage(filePath, 640, 1280);
            params.addBodyParameter(fileName, file);
        }

        // Builds its own HttpUtils_2 with 10 * 1000 = 10000 instead of using genHttpUtils, and
        // sets the cache expiry to 0 for this request only.
        HttpUtils_2 utils = new HttpUtils_2(10 * 1000);
        utils.configCurrentHttpCacheExpiry(0);

        utils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // Forwards xUtils progress (total, current, and whether it is an upload)
                        // to the BaseModelIB2 callback.
                        BIBOnLoading(bib, total, current, isUploading);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            // Deletes the /thtCache/ directory through FileUtils only on state 1;
                            // a failed state or a transport error deletes nothing.
                            FileUtils.deleteDirectory("/thtCache/");

                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 修改商品
     *
     * @param key
     * @param gm
     * @param bib
     */
    public void goods_edit(String key, GoodsModel gm,
                           final BaseModelIB bib) {
        // Updates the text fields of an existing listing identified by gm.goods_id. Unlike
        // addGoodsWithGoodsModel, it sends no images or location and uses the shared genHttpUtils
        // client.
        String url = this.buildGetUrl("member_add",
                "goods_edit");

        if (bib == null) {
            Log.e("TTError", "goods_edit 参数bib为null");
        }

        BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("goods_id", String.valueOf(gm.goods_id));
        params.addBodyParameter("goods_name", gm.goods_name);
        params.addBodyParameter("goods_jingle", gm.goods_jingle);
        params.addBodyParameter("goods_price", gm.goods_price);
        params.addBodyParameter("goods_storage", gm.goods_storage);

        genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            Gson gson = new Gson();
                            // This local gm shadows the parameter: it is the listing parsed from
                            // the reply, not the object the caller edited.
                            GoodsModel gm = gson.fromJson(rm.getJsonDatas(),
                                    GoodsModel.class);
                            BIBSucessful(bib, gm);
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 商品下架
     *
     * @param key
     * @param goods_id
     * @param bib
     */
    public void pull_off_shelves(String key, int goods_id,
                                 final BaseModelIB bib) {
        // Takes a listing off sale by goods_id through member_add/pull_off_shelves; the reply data
        // is parsed into a GoodsModel for the callback.
        String url = this.buildGetUrl("member_add",
                "pull_off_shelves");

        if (bib == null) {
            Log.e("TTError", "pull_off_shelves 参数bib为null");
        }

        BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("goods_id", String.valueOf(goods_id));

        genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            Gson gson = new Gson();
                            GoodsModel gm = gson.fromJson(rm.getJsonDatas(),
                                    GoodsModel.class);
                            BIBSucessful(bib, gm);
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 商品上架
     *
     * @param key
     * @param goods_id
     * @param bib
     */
    public void pull_on_shelves(String key, int goods_id,
                                final BaseModelIB bib) {
        // Mirrors pull_off_shelves through the pull_on_shelves op, with the same parameters and
        // the same GoodsModel result.
        String url = this.buildGetUrl("member_add",
                "pull_on_shelves");

        if (bib == null) {
            Log.e("TTError", "pull_off_shelves 参数bib为null");
        }

        BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("goods_id", String.valueOf(goods_id));

        genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            Gson gson = new Gson();
                            GoodsModel gm = gson.fromJson(rm.getJsonDatas(),
                                    GoodsModel.class);
                            BIBSucessful(bib, gm);
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 收藏商品
     *
     * @param key
     * @param goods_id
     * @param bib
     */
    public void favorites_add(String key, String goods_id, String cart_id,
                              final BaseModelIB bib) {
        // goods_id arrives here as a String, while favorites_del takes an int and converts it.
        String url = this.buildGetUrl("member_favorites",
                "favorites_add");

        if (bib == null) {
            Log.e("TTError", "favorites_add 参数bib为null");
        }

        BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("goods_id", goods_id);
        // cart_id is optional: null leaves the field out of the request entirely rather than
        // sending an empty value.
        if (cart_id != null) {
            params.addBodyParameter("cart_id", cart_id);
        }

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }

                    }
                });
    }

    /**
     * 删除商品收藏
     *
     * @param key
     * @param goods_id
     * @param bib
     */
    public void favorites_del(String key, int goods_id, final BaseModelIB bib) {
        // Removes a followed item by its numeric goods_id, sent as decimal text.
        String url = this.buildGetUrl("member_favorites",
                "favorites_del");

        if (bib == null) {
            Log.e("TTError", "favorites_del 参数bib为null");
        }

        BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("goods_id", String.valueOf(goods_id));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            // Success hands over getJsonDatas() unparsed rather than a string or a
                            // model, so callers must parse it themselves if they need its content.
                            BIBSucessful(bib, rm.getJsonDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }
                });
    }


    /**
     * 商品关注列表
     *
     * @param key
     * @param curpage
     * @param bib
     */
    public void favorites_list(String key, int curpage, double longitude, double latitude,
                               final BaseModelIB bib) {
        // Requests one page of followed goods. curpage picks the page, and longitude and latitude
        // are sent alongside as text.
        String op = "favorites_list";

        String url = this.buildGetUrl("member_favorites", op);

        if (bib == null) {
            Log.e("TTError", "DoLogin 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("curpage", String.valueOf(curpage));
        params.addBodyParameter("longitude", String.valueOf(longitude));
        params.addBodyParameter("latitude", String.valueOf(latitude));

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the full type
                            // ArrayList<GoodsModel> at runtime, which ArrayList.class cannot
                            // express because of erasure. Without it, Gson would fill the list
                            // with maps instead of GoodsModel objects.
                            ArrayList<GoodsModel> resultsModeList = gson.fromJson(
                                    rm.getJsonDatas(),
                                    new TypeToken<ArrayList<GoodsModel>>() {
                                    }.getType());
                            BIBSucessful(bib, resultsModeList);
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 意见反馈
     *
     * @param key
     * @param content
     * @param bib
     */
    public void member_feedback(String key, String content,
                                final BaseModelIB bib) {
        // Sends free-text feedback to member_setcenter/member_feedback; the reply data comes back
        // as a string.
        String op = "member_feedback";

        String url = this.buildGetUrl("member_setcenter", op);

        if (bib == null) {
            Log.e("TTError", "DoLogin 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("content", content);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 检测支付密码设置状态
     *
     * @param key
     * @param bib
     */
    public void CheckPaypwdSetting(String key, final BaseModelIB bib) {

        // Queries member_paypwd/check_paypwd; the answer arrives as the server's string data,
        // which this method passes through without interpreting.
        String op = "check_paypwd";
        String url = this.buildGetUrl("member_paypwd", op);

        if (bib == null) {
            Log.e("TTError", "check_paypwd 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 设置支付密码
     *
     * @param key
     * @param paypwd
     * @param confirm_paypwd
     * @param bib
     */
    public void set_paypwd(String key, String paypwd, String confirm_paypwd,
                           final BaseModelIB bib) {
        // Posts paypwd and confirm_paypwd to member_paypwd/set_paypwd; the two entries are sent as
        // given and not compared here.
        String op = "set_paypwd";
        String url = this.buildGetUrl("member_paypwd", op);
        if (bib == null) {
            Log.e("TTError", "set_paypwd 参数bib为null");
        }
        this.BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("paypwd", paypwd);
        params.addBodyParameter("confirm_paypwd", confirm_paypwd);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 修改支付密码
     *
     * @param key
     * @param userpaypwd
     * @param password
     * @param confirm_password
     * @param bib
     */
    public void modify_paypwd(String key, String userpaypwd, String password,
                              String confirm_password, final BaseModelIB bib) {
        // Posts userpaypwd, password and confirm_password under exactly those field names to
        // member_paypwd/modify_paypwd, along with the key.
        String op = "modify_paypwd";
        String url = this.buildGetUrl("member_paypwd", op);
        if (bib == null) {
            Log.e("TTError", "modify_paypwd 参数bib为null");
        }
        this.BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("userpaypwd", userpaypwd);
        params.addBodyParameter("password", password);
        params.addBodyParameter("confirm_password", confirm_password);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 修改密码
     *
     * @param phone_num
     * @param captcha
     * @param password
     * @param confirm_password
     * @param bib
     */
    public void modify_pwd1(String phone_num, String captcha, String password,
                            String confirm_password, final BaseModelIB bib) {
        // Identifies the member by phone number and captcha instead of a key, so no stored member
        // is needed; it posts to member_pwd/modify_pwd.
        String op = "modify_pwd";
        String url = this.buildGetUrl("member_pwd", op);
        if (bib == null) {
            Log.e("TTError", "modify_pwd 参数bib为null");
        }
        this.BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone_num", phone_num);
        params.addBodyParameter("captcha", captcha);
        params.addBodyParameter("password", password);
        params.addBodyParameter("confirm_password", confirm_password);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 修改密码
     *
     * @param key
     * @param userpwd
     * @param password
     * @param confirm_password
     * @param bib
     */
    public void modify_pwd2(String key, String userpwd, String password,
                            String confirm_password, final BaseModelIB bib) {
        // Key-based variant: it sends key and userpwd in place of phone_num and captcha, to the
        // modify_pwd op under the member_paypwd controller.
        String op = "modify_pwd";
        String url = this.buildGetUrl("member_paypwd", op);
        if (bib == null) {
            Log.e("TTError", "modify_pwd 参数bib为null");
        }
        this.BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("userpwd", userpwd);
        params.addBodyParameter("password", password);
        params.addBodyParameter("confirm_password", confirm_password);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 修改头像
     *
     * @param key
     * @param imgPath
     * @param bib
     */
    public void changePhoto(String key, String imgPath,
                            final BaseModelIB2 bib) {
        // Uploads an avatar to member_index/member_upload as the file field img.
        String url = this.buildGetUrl("member_index",
                "member_upload");
        if (bib == null) {
            Log.e("TTError", "member_upload 参数bib为null");
        }
        this.BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);

        // Compression through ImageUtil.compressImage with 200 and 200 runs on the calling thread
        // before the request is sent.
        File imgFile = ImageUtil.compressImage(imgPath, 200, 200);
        params.addBodyParameter("img", imgFile);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // Progress is forwarded as in addGoodsWithGoodsModel, which is why the
                        // callback here is a BaseModelIB2.
                        BIBOnLoading(bib, total, current, isUploading);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            // As with the goods upload, /thtCache/ is deleted only on state 1. The
                            // reply's string data is passed on, and neither this object nor
                            // DatasStore is updated here.
                            FileUtils.deleteDirectory("/thtCache/");
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 提交提现信息
     *
     * @param key
     * @param pdc_amount
     * @param pdc_bank_name
     * @param pdc_bank_no
     * @param pdc_bank_user
     * @param member_paypwd
     * @param bib
     */
    public void pd_cash_add(String key, double pdc_amount,
                            String pdc_bank_name, String pdc_bank_no, String pdc_bank_user,
                            String member_paypwd, final BaseModelIB bib) {
        // Submits a withdrawal to member_predeposit/pd_cash_add. pdc_amount is a double sent
        // through String.valueOf, so 100 is posted as "100.0" and 0.1 as "0.1".
        String url = this.buildGetUrl("member_predeposit",
                "pd_cash_add");
        if (bib == null) {
            Log.e("TTError", "pd_cash_add 参数bib为null");
        }
        this.BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("pdc_amount", String.valueOf(pdc_amount));
        params.addBodyParameter("pdc_bank_name", pdc_bank_name);
        params.addBodyParameter("pdc_bank_no", pdc_bank_no);
        params.addBodyParameter("pdc_bank_user", pdc_bank_user);
        params.addBodyParameter("member_paypwd", member_paypwd);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            // Success carries an empty string rather than server data, so the
                            // callback learns only that the request was accepted.
                            BIBSucessful(bib, "");
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }

    /**
     * 最新的提现记录
     *
     * @param key
     * @param bib
     */
    public void member_pd_cash_info(String key, final BaseModelIB bib) {
        // Fetches the latest withdrawal record and parses it into a MemberModel. Keys whose names
        // match fields such as pdc_bank_name, pdc_bank_no and pdc_bank_user fill them, Gson
        // ignores unmatched keys, and unfilled fields keep their defaults.
        String url = this.buildGetUrl("member_predeposit",
                "member_pd_cash_info");
        if (bib == null) {
            Log.e("TTError", "member_pd_cash_info 参数bib为null");
        }
        this.BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            Gson gson = new Gson();
                            MemberModel mm = gson.fromJson(rm.getJsonDatas(),
                                    MemberModel.class);
                            // Handed over without verifySelf, since this reply is not expected to
                            // carry login fields and would fail that check.
                            BIBSucessful(bib, mm);

                        } else {
                            BIBFailed(bib, rm);
                        }

                    }
                });
    }


    /**
     * Posts HX_userName to goods/gethxavatar. The parameter shadows the field of the same name, so
     * the argument is what gets sent, and the result is the server's string data.
     */
    public void gethxavatarOP(String HX_userName, final BaseModelIB bib) {
        String url = this
                .buildGetUrl("goods", "gethxavatar");

        if (bib == null) {
            Log.e("TTError", "gethxavatarOP 参数bib为null");
        }
        this.BIBStart(bib);

        RequestParams params = new RequestParams();
        params.addBodyParameter("HX_userName", HX_userName);

        this.genHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        BIBFailed(bib, new ResultsModel(-999, "网络超时"));
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> resultInfo) {
                        ResultsModel rm = ResultsModel
                                .getInstanseFromStr(resultInfo.result);
                        if (rm.getState() == 1) {
                            BIBSucessful(bib, rm.getStringDatas());
                        } else {
                            BIBFailed(bib, rm);
                        }
                    }
                });
    }


    /**
     * 上传cid
     */
    private void upLoadCid(String cid) {
        // Runs only when DatasStore.IsLogin() is true and reads the key from
        // DatasStore.getCurMember() rather than from this object, which is why DoLogin stores the
        // member before calling it.
        if (DatasStore.IsLogin() == true)
            new SystemConfigModel().updateCid(DatasStore.getCurMember().key, cid, new BaseModelIB() {

                // Success needs no action; only a failure is surfaced, as a centered toast showing
                // the server's error message.
                @Override
                public void successful(Object resultsModel) {

                }

                @Override
                public void failed(ResultsModel resultsModel) {
                    ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                }

                // StartOp is left empty, so nothing is shown while the update runs.
                @Override
                public void StartOp() {

                }
            });
    }
}
