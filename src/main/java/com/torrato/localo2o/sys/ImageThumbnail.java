/*
 * Image helpers: dp to pixels, loading a bitmap from a URL, scaling, and cutting to an oval. Each
 * method works on its own.
 */
package com.torrato.localo2o.sys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageThumbnail {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The picture at an http URL (such as the member's avatar), read on the calling thread.
     */
    public static Bitmap getBitmap(String url) throws IOException {
        // The stream is closed in finally, so it is closed even when decoding throws; decodeStream
        // returns null for data it cannot decode.
        InputStream in = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static Bitmap PicZoom(Bitmap bitmap, int width, int height) {
        // Width and height are set separately, so the aspect ratio is not kept; true turns on
        // filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap cut to the oval that fits it.
     */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, so the corners outside the oval stay transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The oval is drawn first as a mask.
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        // SRC_IN keeps the bitmap's pixels only where the oval was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
