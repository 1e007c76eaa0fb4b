package com.torrato.localo2o.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.torrato.localo2o.common.WeiXinSingleton;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabmine.myorder.MyOrderActivity;

/**
 * WeChat sends the payment result to this class name in the wxapi package, so keep both unchanged.
 * It shows the outcome and opens my orders with the extra "paySuccess", then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeiXinSingleton.getInstance().getWXAPI().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!WeiXinSingleton.getInstance().getWXAPI().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            ThtFunctions.ShowToastAtCenter(paid ? "支付成功！" : "支付失败！");
            Intent intent = new Intent(this, MyOrderActivity.class);
            intent.putExtra("paySuccess", paid);
            // An open order list is reopened, so it reloads the unpaid orders.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
