/*
 * Holds one entry of a member's points history and requests the list of entries from the
 * member_points controller. member_points_log posts the member key and calls BIBStart. On state 1
 * it parses the data part into a list of this class with the ThtGosn Gson instance; other states
 * and network errors go to BIBFailed.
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

public class MemberPointsLogModel extends BaseModel{

    public int pl_id = 0;           //ID
    public int pl_memberid = 0;		//会员ID
    public String pl_membername = "";			//会员名称
    public String pl_adminid = "";			//管理员ID
    public String pl_adminname = "";			//管理员
    public int pl_points = 0;               //积分变更数
    /**
     * Kept as a string, so the timestamp is not converted to a date here.
     */
    public String pl_addtime = "";			//添加时间，时间戳
    public String pl_desc = "";             //积分描述
    public String pl_stage = "";

    public MemberPointsLogModel() {

    }


    /**
     * 会员积分日志
     * @param key   会员登录标识
     * @param bib
     */
    public void member_points_log(String key, final BaseModelIB bib){


        final String uri = buildGetUrl("member_points", "member_points_log");
        if(bib == null) {
            Log.e("TTError","member_points_log 参数bib为null");
        }
        BIBStart(bib);

        RequestParams entityParams = new RequestParams();

        entityParams.addBodyParameter("key", key);
        genHttpUtils().send(HttpRequest.HttpMethod.POST, uri, entityParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {

                ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if(rm.getState() == 1){

                    // There is no try/catch around this parse, so a parse error escapes the
                    // callback and neither BIB method runs.
                    ArrayList<MemberPointsLogModel> mplm = ThtGosn.genGson().fromJson(rm.getJsonDatas(),new TypeToken<ArrayList<MemberPointsLogModel>>(){}.getType());
                    BIBSucessful(bib,mplm);
                } else {
                    BIBFailed(bib,rm);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network errors are reported as code -999 with a fixed timeout message,
                // regardless of what error and msg hold.
                BIBFailed(bib,new ResultsModel(-999,"网络超时"));
            }
        });
   }

}
