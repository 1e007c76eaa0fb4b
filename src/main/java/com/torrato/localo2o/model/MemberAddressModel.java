/*
 * Holds one member shipping address and is also the client for the member_address API actions:
 * list, add, edit, delete, fetch one, list areas and set the default. Every request method follows
 * the same sequence. It builds POST body parameters starting with the member key, builds the URL
 * from the controller and action names, and calls BIBStart on the callback. It then sends
 * asynchronously, parses the reply text into a ResultsModel and reports through BIBSucessful or
 * BIBFailed. A state of 1 counts as success; any other state hands the parsed ResultsModel itself
 * to BIBFailed. Replies are parsed by Gson into this same class, so the public field names double
 * as the JSON keys.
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

public class MemberAddressModel extends BaseModel{

    /**
     * Gson fills fields by matching names, so renaming a field stops it from being read from
     * replies; a key absent from the reply leaves the initializer value here, because the no-arg
     * constructor runs first.
     */
    public int address_id = 0;//  地址ID
    public int member_id = 0;//		会员ID
    public String true_name = "";//	联系人
    public int province_id = 0;//	省级ID
    public int city_id = 0;//	市级ID
    public int area_id = 0;//	县级ID

    public String area_info = "";//	地区内容
    public String address = "";//	详细地址
    public String tel_phone = "";//	电话号码
    public String mob_phone = "";//	手机号码
    /**
     * Boxed Boolean, so an explicit JSON null leaves it null rather than false, and unboxing it
     * then would throw; add and edit never send it, and only modify_defaut_address changes the
     * default on the server.
     */
    public Boolean is_default = false;//	是否是默认地址
    /**
     * Not sent by address_add or address_edit; it is only ever filled from replies.
     */
    public int dlyp_id = 0;//		自提点ID

    /**
     * These name fields and post_code are sent alongside the numeric province, city and area IDs
     * by both add and edit.
     */
    public String post_code = "";
    public String province_name = "";
    public String city_name = "";
    public String area_name = "";
    public String reciver_name = "";

    /**
     * The empty constructor lets Gson build instances from replies and lets callers create one
     * just to issue requests.
     */
    public MemberAddressModel() {

    }
    /**
     * 会员地址列表
     * @param key 会员唯一标识
     * @param bib
     */
    public void address_list(String key, final  BaseModelIB bib){
        // Only the member key is sent; on success the data part is read as a JSON array into a
        // list of this class and passed to BIBSucessful.
        RequestParams entityParams = new RequestParams();
        entityParams.addBodyParameter("key", key);

        final String uri = buildGetUrl("member_address", "address_list");
        // The null check only logs; the request is still sent and the BIB helpers receive the null
        // callback.
        if(bib == null) {
            Log.e("TTError","GoodsClassModel.getHotClasses 参数为null");
        }
        // BIBStart runs before the send, so the caller is told a request is under way before any
        // reply can arrive.
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                // The raw reply text becomes a ResultsModel whose state selects the branch and
                // whose data part feeds the parser.
                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if(rsm.getState() == 1){
                    // The TypeToken keeps the element type that a plain List class would lose; a
                    // parse error here is not caught in this callback, so neither BIBSucessful nor
                    // BIBFailed runs in that case.
                    ArrayList<MemberAddressModel> gcms = new Gson().fromJson(rsm.getJsonDatas(),new TypeToken<ArrayList<MemberAddressModel>>(){}.getType());
                    BIBSucessful(bib,gcms);
                } else {
                    BIBFailed(bib,rsm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport errors never reach a server result; a local ResultsModel with code
                // -999 and a fixed timeout message is reported instead, whatever error and msg
                // actually hold.
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });
    }

    /**
     * 新增地址
     * @param key
     * @param mam
     * @param bib
     */
    public void address_add(String key, MemberAddressModel mam, final  BaseModelIB bib){
        // Sends every address field of mam except address_id, is_default and dlyp_id; on success
        // the reply's data is parsed as a single address and passed on.
        RequestParams entityParams = new RequestParams();
        entityParams.addBodyParameter("key",key);
        entityParams.addBodyParameter("true_name",mam.true_name);
        // Numeric IDs go as decimal strings, e.g. area_id 110101 becomes "110101", and an ID left
        // at its default goes as "0".
        entityParams.addBodyParameter("area_id",String.valueOf(mam.area_id));
        entityParams.addBodyParameter("city_id",String.valueOf(mam.city_id));
        entityParams.addBodyParameter("province_id",String.valueOf(mam.province_id));

        entityParams.addBodyParameter("area_name",mam.area_name);
        entityParams.addBodyParameter("city_name",mam.city_name);
        entityParams.addBodyParameter("province_name",mam.province_name);
        entityParams.addBodyParameter("post_code",mam.post_code);

        entityParams.addBodyParameter("area_info",mam.area_info);
        entityParams.addBodyParameter("address",mam.address);
        entityParams.addBodyParameter("tel_phone",mam.tel_phone);
        entityParams.addBodyParameter("mob_phone",mam.mob_phone);

        final String uri = buildGetUrl("member_address", "address_add");
        if(bib == null) {
            Log.e("TTError","member_address.address_add 参数为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);

                if(rsm.getState() == 1){

                    // Parsed as one object, not a list; fields missing from the reply keep their
                    // initializer defaults.
                    MemberAddressModel gm = new Gson().fromJson(rsm.getJsonDatas(),MemberAddressModel.class);
                    BIBSucessful(bib,gm);
                } else {
                    BIBFailed(bib,rsm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });

    }

    /**
     * 删除地址
     * @param key
     * @param address_id
     * @param bib
     */
    public void address_del(String key, int address_id, final  BaseModelIB bib){
        // Only the key and the address ID are sent; on success the caller receives the reply's
        // data as a plain string from getStringDatas, not a parsed model.
        RequestParams entityParams = new RequestParams();
        entityParams.addBodyParameter("key",key);
        entityParams.addBodyParameter("address_id",String.valueOf(address_id));

        final String uri = buildGetUrl("member_address", "address_del");
        if(bib == null) {
            Log.e("TTError","member_address.address_del 参数为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if(rsm.getState() == 1){
                    BIBSucessful(bib,rsm.getStringDatas());
                } else {
                    BIBFailed(bib,rsm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });

    }

    /**
     * 编辑地址
     * @param key
     * @param mam
     * @param bib
     */
    public void address_edit(String key, MemberAddressModel mam, final  BaseModelIB bib){
        // Sends the same fields as address_add plus address_id, the one parameter that separates
        // an edit request from an add.
        RequestParams entityParams = new RequestParams();
        entityParams.addBodyParameter("key",key);
        entityParams.addBodyParameter("true_name",mam.true_name);

        entityParams.addBodyParameter("area_id",String.valueOf(mam.area_id));
        entityParams.addBodyParameter("city_id",String.valueOf(mam.city_id));
        entityParams.addBodyParameter("province_id",String.valueOf(mam.province_id));
        entityParams.addBodyParameter("province_name",mam.province_name);
        entityParams.addBodyParameter("area_name",mam.area_name);
        entityParams.addBodyParameter("city_name",mam.city_name);
        entityParams.addBodyParameter("post_code",mam.post_code);

        entityParams.addBodyParameter("address_id",String.valueOf(mam.address_id));

        entityParams.addBodyParameter("area_info",mam.area_info);   //北京市 北京市 东城区
        entityParams.addBodyParameter("address",mam.address);
        entityParams.addBodyParameter("tel_phone",mam.tel_phone);
        entityParams.addBodyParameter("mob_phone",mam.mob_phone);

        final String uri = buildGetUrl("member_address", "address_edit");
        if(bib == null) {
            Log.e("TTError","member_address.address_edit 参数为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);

                if(rsm.getState() == 1){

                    MemberAddressModel gm = new Gson().fromJson(rsm.getJsonDatas(),MemberAddressModel.class);
                    BIBSucessful(bib,gm);
                } else {
                    BIBFailed(bib,rsm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });

    }

    /**
     * 地址信息
     * @param key
     * @param address_id
     * @param bib
     */
    public void address_info(String key, int address_id, final BaseModelIB bib){
        // Fetches one address by ID; unlike address_list, this callback catches parse errors.
        RequestParams entityParams = new RequestParams();
        entityParams.addBodyParameter("key",key);
        entityParams.addBodyParameter("address_id",String.valueOf(address_id));

        final String uri = buildGetUrl("member_address", "address_info");
        if(bib == null) {
            Log.e("TTError","member_address.address_info 参数为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);

                if(rsm.getState() == 1){
                    try{
                        MemberAddressModel gm = new Gson().fromJson(rsm.getJsonDatas(),MemberAddressModel.class);

                        BIBSucessful(bib,gm);
                    }catch (Exception e){
                        String error = e.getMessage();
                        Log.e("MemberAddressModel 解析 error：",error);
                        BIBFailed(bib,rsm);
                    }

                } else {
                    BIBFailed(bib,rsm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });
    }


    /**
     * 地区列表
     * @param key
     * @param area_id
     * @param bib
     */
    public void area_list(String key, int area_id,final  BaseModelIB bib){
        // Sends an area ID and on success passes a list of AreaModel, not addresses, to
        // BIBSucessful; parse errors are handled as in address_info.
        RequestParams entityParams = new RequestParams();
        entityParams.addBodyParameter("key",key);
        entityParams.addBodyParameter("area_id",String.valueOf(area_id));

        final String uri = buildGetUrl("member_address", "area_list");
        if(bib == null) {
            Log.e("TTError","member_address.address_info 参数为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);

                if(rsm.getState() == 1){
                    try{
                        ArrayList<AreaModel> resultsModeList =  new Gson().fromJson(rsm.getJsonDatas(),new TypeToken<ArrayList<AreaModel>>(){}.getType());


                        BIBSucessful(bib,resultsModeList);
                    }catch (Exception e){
                        String error = e.getMessage();
                        Log.e("MemberAddressModel 解析 error：",error);
                        BIBFailed(bib,rsm);
                    }

                } else {
                    BIBFailed(bib,rsm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });
    }

    /**
     * 设置默认收货地址
     * @param key
     * @param address_id
     * @param bib
     */
    public void modify_defaut_address(String key, int address_id,final  BaseModelIB bib){
        // Sends the key and address ID; on success the data is parsed as a single
        // MemberAddressModel, and a parse error falls back to BIBFailed with the server's result.
        RequestParams entityParams = new RequestParams();
        entityParams.addBodyParameter("key",key);
        entityParams.addBodyParameter("address_id",String.valueOf(address_id));

        // This action string is passed to buildGetUrl to form the request URL, so it must match
        // the server route exactly as written.
        final String uri = buildGetUrl("member_address", "modify_defaut_address");
        if(bib == null) {
            Log.e("TTError","member_address.address_info 参数为null");
        }
        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);

                if(rsm.getState() == 1){
                    try{
                        MemberAddressModel mom =  new Gson().fromJson(rsm.getJsonDatas(),MemberAddressModel.class);

                        BIBSucessful(bib,mom);
                    }catch (Exception e){
                        String error = e.getMessage();
                        Log.e("MemberAddressModel 解析 error：",error);
                        BIBFailed(bib,rsm);
                    }

                } else {
                    BIBFailed(bib,rsm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });
    }
}
