/*
 * Requests a payment signature for one order from the server and hands the result to a caller
 * callback. create_sign notifies the callback through BIBStart and posts the login key and order
 * data. When the response state is 1, it parses the response data into a fresh AlipayModel that
 * carries order_info and sign.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

//支付宝model
public class AlipayModel extends BaseModel{
    /**
     * These fields are filled on the parsed response object, not on the instance that made the
     * call.
     */
    public String order_info = "";
    public String sign = "";

    /**
     * 创建签名
     * @param key 用户登录键值
     * @param order_pay_sn  订单信息
     * @param bib 网络请求的回调
     */
    public void create_sign(String key,String order_pay_sn,final BaseModelIB bib){
        String getReqConfigPath = buildGetUrl("member_payment","create_sign");
        if(null == bib) Log.e("TTError", "create_sign 参数bib为null");

        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        // The order_pay_sn argument is sent under the field name order_info.
        params.addBodyParameter("order_info", order_pay_sn);

        genHttpUtils().send(HttpRequest.HttpMethod.POST, getReqConfigPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    AlipayModel resultsMode = new Gson().fromJson(rsm.getJsonDatas(), AlipayModel.class);
                    BIBSucessful(bib, resultsMode);
                } else {
                    BIBFailed(bib, rsm);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // Any transport failure is reported with code -999 and the same timeout message,
                // whatever the exception says.
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });

    }
}
