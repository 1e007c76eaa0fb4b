/*
 * Returns the display metrics of the context's resources: pixel size and density.
 */
package com.torrato.localo2o.sys;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemHelper {
    public static DisplayMetrics getScreenInfo(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
