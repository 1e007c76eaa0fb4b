// Stand-in for the Easemob chat SDK: the SDK's entry point, which keeps the application context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    private Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The app is ready for new-message broadcasts (the stand-in sends them in any case). */
    public void setAppInited() {
    }

    Context getAppContext() {
        return appContext;
    }
}
