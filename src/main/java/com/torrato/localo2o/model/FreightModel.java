/*
 * Asks the server to recompute freight after a delivery address change and returns the result
 * through a callback. getFreight calls BIBStart and posts the login key, freight hash, city id and
 * area id. On state 1 it parses the data into a new FreightModel and passes it, with its
 * freight_list and offpay_hash, to BIBSucessful. Other states and transport errors go to
 * BIBFailed.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

//运费类
public class FreightModel extends BaseModel {
    public ArrayList<StoreModel> freight_list;  //购物车列表
    /**
     * Read from the response; getFreight never sets it on the calling instance.
     */
    public String offpay_hash; //货到付款运费哈希值

    /**
     * @param freight_hash 运费哈希值
     * @param city_id 城市id
     * @param area_id 区域id
     * @param bib
     */
    public void getFreight(String key,String freight_hash,int city_id,int area_id,final BaseModelIB bib){
        String getReqConfigPath = buildGetUrl("member_buy", "change_address");
        if (null == bib) Log.e("TTError", "change_address 参数bib为null");

        BIBStart(bib);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key",key);
        params.addBodyParameter("freight_hash",freight_hash);
        // Ids go out as text, e.g. city_id 5 becomes "5".
        params.addBodyParameter("city_id",String.valueOf(city_id));
        params.addBodyParameter("area_id",String.valueOf(area_id));
        genHttpUtils().send(HttpRequest.HttpMethod.POST, getReqConfigPath, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rsm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rsm.getState() == 1) {
                    FreightModel fm = new Gson().fromJson(rsm.getJsonDatas(), FreightModel.class);
                    BIBSucessful(bib, fm);
                } else {
                    BIBFailed(bib, rsm);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // Any network failure is reported as code -999 with the timeout message.
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });

    }
}
