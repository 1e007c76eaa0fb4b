package com.torrato.localo2o.widgets.imagespicker.tools;

import android.os.Environment;

import com.torrato.localo2o.MyApp;

import java.io.File;

public class FileCache {
    /**
     * The app's folder on the external storage, or null when no storage is mounted.
     */
    public static String getPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = MyApp.getInstance().getExternalCacheDir();
        if (dir == null) {
            return null;
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
