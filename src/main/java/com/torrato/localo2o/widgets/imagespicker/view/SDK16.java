/*
 * Wraps View.postOnAnimation, which needs API level 16, behind a TargetApi annotation.
 */
package com.torrato.localo2o.widgets.imagespicker.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	
	public static void postOnAnimation(final View view, final Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}
