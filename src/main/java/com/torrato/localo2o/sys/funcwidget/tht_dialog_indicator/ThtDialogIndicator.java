/*
 * Keeps a single shared map from a context and tag to its LoadingProgressDialog. showMsg replaces
 * any dialog under the same key, and didmissAtContext closes it and drops it from the map, so each
 * context and tag has at most one dialog.
 */
package com.torrato.localo2o.sys.funcwidget.tht_dialog_indicator;

import android.app.Activity;
import android.content.Context;

import com.torrato.localo2o.sys.LoadingProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and hides wait indicators, one per context and tag.
 */
public class ThtDialogIndicator {
    private static ThtDialogIndicator instance;
    /**
     * Keyed by key(context, tag); an entry stays until didmissAtContext or the next showMsg for
     * the same key.
     */
    private final Map<String, LoadingProgressDialog> dialogs = new HashMap<String, LoadingProgressDialog>();

    public static ThtDialogIndicator getInstance() {
        if (instance == null) {
            instance = new ThtDialogIndicator();
        }
        return instance;
    }

    public void showMsg(String msg, Context context, String tag) {
        // The old dialog is closed even when no new one will be shown, so a finishing activity
        // keeps no dialog in the map.
        didmissAtContext(context, tag);
        // Showing a dialog on a finishing activity can fail because its window is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        LoadingProgressDialog dialog = new LoadingProgressDialog(context, msg, false);
        dialogs.put(key(context, tag), dialog);
        dialog.show();
    }

    public void didmissAtContext(Context context, String tag) {
        // The entry is removed even if the dialog is no longer showing.
        LoadingProgressDialog dialog = dialogs.remove(key(context, tag));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static String key(Context context, String tag) {
        // Contexts are told apart by identity, not equals, so the same tag under two activities
        // gives two separate dialogs.
        return System.identityHashCode(context) + "/" + tag;
    }
}
