/*
 * ImageView drawn through its own matrix. zoomTo rebuilds the matrix from a scale and centres the
 * image on the screen size held in MoreImagesActivity. postTranslate moves the image from there.
 * Setting a drawable computes the fit-screen zoom, miniZoom, and applies it. GalleryImages reads
 * getScale and getMiniZoom to decide between panning and swiping.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.images.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torrato.localo2o.uimain.tabhome.goodsdetail.images.MoreImagesActivity;

/**
 * 可缩放的图片: the image is drawn through a matrix. Its minimum zoom fits the whole image on the
 * screen (MoreImagesActivity.screenWidth/screenHeight); a larger zoom can be moved about.
 */
public class MyImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    /**
     * Stays 1 until a drawable with a positive size is set.
     */
    private float miniZoom = 1f;
    /**
     * The last scale passed to zoomTo; postTranslate does not change it.
     */
    private float zoom = 1f;

    public MyImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        Drawable d = getDrawable();
        // Drawables without a size report a width or height of -1 or 0 and are skipped; the zoom
        // then stays as it was.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // The smaller of the width and height ratios, so the whole image fits on the screen.
            miniZoom = Math.min(MoreImagesActivity.screenWidth / d.getIntrinsicWidth(),
                    MoreImagesActivity.screenHeight / d.getIntrinsicHeight());
            zoomTo(miniZoom);
        }
    }

    public float getMiniZoom() {
        return miniZoom;
    }

    public float getScale() {
        return zoom;
    }

    /**
     * 缩放到 scale, the image centred on the screen.
     */
    public void zoomTo(float scale) {
        Drawable d = getDrawable();
        // With no drawable set, nothing changes, not even the recorded zoom.
        if (d == null) {
            return;
        }
        zoom = scale;
        // setScale resets the matrix, so any earlier panning is lost.
        mMatrix.setScale(scale, scale);
        // Shifts by half the space left over: a 540 px wide image at scale 1 on a 1080 px screen
        // starts at x 270.
        mMatrix.postTranslate((MoreImagesActivity.screenWidth - d.getIntrinsicWidth() * scale) / 2,
                (MoreImagesActivity.screenHeight - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(mMatrix);
    }

    /**
     * 移动图片
     */
    public void postTranslate(float dx, float dy) {
        // Moves on from the current matrix; the offsets add up until the next zoomTo.
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
