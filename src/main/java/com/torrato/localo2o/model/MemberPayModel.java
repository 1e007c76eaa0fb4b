/*
 * Holds either a payment method entry or a WeChat pay signing result, and issues the two
 * member_payment requests that fill them. getPaymentList posts the member key and reports a list
 * of this class. getWXPayInfo posts order details to the wxunifiedorder action and reports a
 * single instance whose timestamp, prepayid, partnerid, noncestr and sign come from the reply.
 * Both call BIBStart, send a POST, treat state 1 as success and report other states or transport
 * errors through BIBFailed. Replies are parsed with the Gson instance from ThtGosn.genGson rather
 * than a plain new Gson.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torrato.localo2o.model.GsonAdapter.ThtGosn;

import java.util.ArrayList;

public class MemberPayModel extends BaseModel{
    /**
     * These fields have no initializers, so any key missing from the reply leaves the String
     * fields null and timestamp at 0.
     */
    public String payment_code;//:'支付代码',
    public String payment_name ;//:'名称'

    //微信支付
    public long timestamp ;
    public String prepayid ;
    public String partnerid ;
    public String noncestr ;
    public String sign ;//:'签名'

    public MemberPayModel() {

    }


    /**
     * 支付方式列表
     * @param key   会员登录标识
     * @param bib
     */
    public void getPaymentList(String key, final BaseModelIB bib){


        final String uri = buildGetUrl("member_payment", "payment_list");
        if(bib == null) {
            Log.e("TTError","payment_list 参数bib为null");
        }
        BIBStart(bib);

        RequestParams entityParams = new RequestParams();

        entityParams.addBodyParameter("key", key);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if(rm.getState() == 1){

                    ArrayList<MemberPayModel> mplm = ThtGosn.genGson().fromJson(rm.getJsonDatas(),new TypeToken<ArrayList<MemberPayModel>>(){}.getType());
                    BIBSucessful(bib,mplm);
                } else {
                    BIBFailed(bib,rm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });
    }


    /**
     * 微信支付统一订单API
     * 获取预支付交易会话标识以及签名
     * @param key
     * @param body
     * @param pay_sn
     * @param order_sn
     * @param api_pay_amount
     * @param bib
     */
    public void getWXPayInfo(String key, String body, String pay_sn, String order_sn, int api_pay_amount, final BaseModelIB bib){


        final String uri = buildGetUrl("member_payment", "wxunifiedorder");
        if(bib == null) {
            Log.e("TTError","wxunifiedorder 参数bib为null");
        }
        BIBStart(bib);

        RequestParams entityParams = new RequestParams();

        entityParams.addBodyParameter("key", key);
        entityParams.addBodyParameter("body", body); //商品描述
        entityParams.addBodyParameter("pay_sn", pay_sn);//支付单号,请求第三方生成的支付单号
        // order_sn is optional: when null the key is left out of the body entirely rather than
        // sent empty.
        if(order_sn != null){
            entityParams.addBodyParameter("order_sn", order_sn);//订单id(多个用,分开),请求第三方生成的订单号
        }

        // The amount is sent as the decimal string of the int, e.g. 1999 becomes "1999", with no
        // scaling done here.
        entityParams.addBodyParameter("api_pay_amount", String.valueOf(api_pay_amount)); //订单总金额
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);

                if(rsm.getState() == 1){

                    // The data part is read as one new object, so the caller must take the WeChat
                    // fields from the instance passed to BIBSucessful, not from the one this
                    // method was called on.
                    MemberPayModel mpm = ThtGosn.genGson().fromJson(rsm.getJsonDatas(),MemberPayModel.class);
                    BIBSucessful(bib,mpm);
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
