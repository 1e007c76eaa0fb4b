/*
 * Keeps the running Application in a static field and, at start-up, creates the ThtHuanXin that
 * sets up the chat SDK.
 */
package com.torrato.localo2o;

import android.app.Application;

import com.torrato.localo2o.common.ThtHuanXin;

public class MyApp extends Application {
    private static MyApp instance;
    private ThtHuanXin thtHuanXin;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        thtHuanXin = new ThtHuanXin(this);
    }

    public ThtHuanXin getThtHuanXin() {
        return thtHuanXin;
    }
}
