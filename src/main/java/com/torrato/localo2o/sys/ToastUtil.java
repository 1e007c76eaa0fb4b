/*
 * Shows a long, centred toast from any thread by posting its creation to a handler on the main
 * looper. The static toast field holds the last toast shown, and it is cancelled first so each new
 * message replaces it at once.
 */
package com.torrato.localo2o.sys;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torrato.localo2o.MyApp;

/**
 * 主线程吐司单例(多线程下同一Toast显示不更新问题)
 */
public class ToastUtil {
    static Handler handler = new Handler(Looper.getMainLooper());
    static Toast toast = null;
    static Object synObj = new Object();

    public static void showToast(final String msg) {
        // The extra thread only posts to the handler; the toast is built and shown on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = Toast.makeText(MyApp.getInstance(),
                                    msg, Toast.LENGTH_LONG);
                            toast.setGravity(android.view.Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                    }
                });
            }
        }).start();
    }
}
