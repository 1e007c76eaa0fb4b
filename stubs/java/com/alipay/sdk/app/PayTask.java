// Stand-in for the Alipay SDK's payment task. There is no Alipay: every payment comes back unpaid,
// as if the user had cancelled (resultStatus 6001). Only tests may set testResultStatus (e.g. to
// "9000") to make the next payments answer paid; the app never sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Tests only: the resultStatus every payment answers; null means "6001" (cancelled). */
    public static volatile String testResultStatus = null;

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order string; call it off the main thread. Returns the SDK's result string,
     * "resultStatus={..};memo={..};result={..}".
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus != null ? testResultStatus : "6001";
        String memo = "9000".equals(status) ? "" : "用户取消";
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
