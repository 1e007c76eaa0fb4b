package com.torrato.localo2o.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.torrato.localo2o.model.AlipayModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付
 * The server builds and signs the Alipay order string for the order's pay_sn
 * (AlipayModel.create_sign); the Alipay SDK then pays it on a background thread, and the listener
 * hears the outcome on the main thread. Only resultStatus 9000 counts as paid.
 */
public class AliPayHelper {

    public interface PayListener {
        void onPaySuccess();

        void onPayFailed();
    }

    private static final String PAID_STATUS = "9000";
    private static final String INDICATOR_TAG = "onAliPaying";

    private final Activity activity;
    private final MemberOrderModel order;
    private final PayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param order        the order to pay: its pay_sn
     * @param isOrderInList true when an order from the order list is paid, false right after the
     *                     order was placed; the payment is the same for both
     */
    public AliPayHelper(Activity activity, MemberOrderModel order, boolean isOrderInList, PayListener listener) {
        this.activity = activity;
        this.order = order;
        this.listener = listener;
    }

    public void pay() {
        MemberModel member = DatasStore.getCurMember();
        if (member == null) {
            listener.onPayFailed();
            return;
        }
        new AlipayModel().create_sign(member.key, order.pay_sn, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                ThtFunctions.ShowIndicatorWithMsg(activity, "支付请求中", INDICATOR_TAG);
            }

            @Override
            public void successful(Object o) {
                ThtFunctions.HideIndicatorAtContext(activity, INDICATOR_TAG);
                AlipayModel signed = (AlipayModel) o;
                payWithAlipay(signed.order_info + "&sign=\"" + urlEncode(signed.sign) + "\"&sign_type=\"RSA\"");
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                ThtFunctions.HideIndicatorAtContext(activity, INDICATOR_TAG);
                listener.onPayFailed();
            }
        });
    }

    // PayTask.pay blocks, so it runs off the main thread.
    private void payWithAlipay(final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                final boolean paid = PAID_STATUS.equals(getResultStatus(result));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            listener.onPaySuccess();
                        } else {
                            listener.onPayFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /** The value of resultStatus={...} in the SDK's result string, or "" if there is none. */
    static String getResultStatus(String result) {
        if (result == null) {
            return "";
        }
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                return part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
        return "";
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
