/*
 * Static helpers: a network-availability check, a long centred toast, and pass-throughs that show
 * or hide the ThtDialogIndicator singleton's waiting indicator for a given context and tag.
 */
package com.torrato.localo2o.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.sys.funcwidget.tht_dialog_indicator.ThtDialogIndicator;

public class ThtFunctions {
    /**
     * 是否联网
     *
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        // Stays false when there is no ConnectivityManager, no active network, or the network is
        // not available, and also when any exception is thrown.
        boolean flag = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conn != null) {
                NetworkInfo info = conn.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            Log.e("NetworkInfo", "Exception", e);
        }
        return flag;
    }

    /**
     * 吐司(居中)
     *
     * @param msg
     */
    public static void ShowToastAtCenter(String msg) {
        // Uses the application instance as context, so no activity is needed, but like any Toast
        // it must be called on a thread with a Looper.
        Toast toast = Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 在指定容器上加载等待指示器
     *
     * @param context 要加上等待指示框的容器的上下文
     * @param msg     加载提示消息
     * @param tag     加载框的标识
     */
    public static void ShowIndicatorWithMsg(Context context, String msg, String tag) {
        // HideIndicatorAtContext takes the same context and tag pair to remove it.
        ThtDialogIndicator.getInstance().showMsg(msg, context, tag);
    }

    /**
     * 删除指定容器上的等待指示器
     *
     * @param context
     * @param tag
     */
    public static void HideIndicatorAtContext(Context context, String tag) {
        ThtDialogIndicator.getInstance().didmissAtContext(context, tag);
    }
}
