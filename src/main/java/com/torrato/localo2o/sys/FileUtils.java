package com.torrato.localo2o.sys;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * Deletes a folder below the external storage root, e.g. "/thtCache/", with all it holds.
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(Environment.getExternalStorageDirectory(), path));
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }
}
