package com.torrato.localo2o.sys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * Writes a copy of the image, scaled down to fit maxW x maxH, as a JPEG under "/thtCache/"
     * (FileUtils.deleteDirectory empties it after the upload) and returns it.
     */
    public static File compressImage(String srcPath, int maxW, int maxH) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return new File(srcPath);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "/thtCache/");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            return new File(srcPath);
        }
        return out;
    }
}
