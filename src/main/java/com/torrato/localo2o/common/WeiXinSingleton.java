/*
 * Starts a WeChat app payment in two steps. The shop server, called with the member's key, makes
 * the prepay data; the reply is then copied into a PayReq and sent through a freshly registered
 * WeChat API. A loading indicator shows during the server call and is hidden on either answer.
 */
package com.torrato.localo2o.common;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.MemberPayModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

/**
 * 微信支付
 * The server places the WeChat unified order (MemberPayModel.getWXPayInfo) and signs the app's
 * payment request; WeChat is then asked to pay it. WeChat answers in wxapi.WXPayEntryActivity.
 */
public class WeiXinSingleton {

    /** The shop's WeChat app id (a placeholder; the stand-in WeChat SDK does not check it). */
    public static final String APP_ID = "wx0000000000000000";

    /**
     * This tag pairs the indicator shown in StartOp with its hiding in successful and failed.
     */
    private static final String INDICATOR_TAG = "onWXPaying";

    private static WeiXinSingleton instance;

    public static synchronized WeiXinSingleton getInstance() {
        if (instance == null) {
            instance = new WeiXinSingleton();
        }
        return instance;
    }

    private WeiXinSingleton() {
    }

    /**
     * Each call makes and registers a new API object with APP_ID.
     */
    public IWXAPI getWXAPI() {
        IWXAPI api = WXAPIFactory.createWXAPI(MyApp.getInstance(), APP_ID);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * 调起微信支付
     *
     * @param body      商品描述
     * @param pay_sn    支付单号
     * @param order_sn  订单号
     * @param totalFen  支付金额（分）
     */
    public void startWXPay(final Activity activity, String body, String pay_sn, String order_sn, int totalFen) {
        // Without a logged-in member, no server call is made; only a toast is shown.
        MemberModel member = DatasStore.getCurMember();
        if (member == null) {
            ThtFunctions.ShowToastAtCenter("请先登录");
            return;
        }
        // totalFen is in fen, so an amount of 12.50 is passed as 1250.
        new MemberPayModel().getWXPayInfo(member.key, body, pay_sn, order_sn, totalFen, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                ThtFunctions.ShowIndicatorWithMsg(activity, "支付请求中", INDICATOR_TAG);
            }

            @Override
            public void successful(Object o) {
                ThtFunctions.HideIndicatorAtContext(activity, INDICATOR_TAG);
                MemberPayModel prepay = (MemberPayModel) o;
                PayReq req = new PayReq();
                req.appId = APP_ID;
                req.partnerId = prepay.partnerid;
                req.prepayId = prepay.prepayid;
                req.nonceStr = prepay.noncestr;
                // PayReq takes the timestamp as a string.
                req.timeStamp = String.valueOf(prepay.timestamp);
                // This is the fixed package value that WeChat app payment expects; it does not
                // come from the server.
                req.packageValue = "Sign=WXPay";
                req.sign = prepay.sign;
                getWXAPI().sendReq(req);
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                // The indicator is hidden before the server's error message is toasted.
                ThtFunctions.HideIndicatorAtContext(activity, INDICATOR_TAG);
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }
        });
    }
}
