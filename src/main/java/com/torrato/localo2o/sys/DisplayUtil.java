/*
 * Converts dp to pixels and reads the screen width in pixels.
 */
package com.torrato.localo2o.sys;

import android.content.Context;

public class DisplayUtil {
    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the cast rounds: 3 dp at density 1.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
