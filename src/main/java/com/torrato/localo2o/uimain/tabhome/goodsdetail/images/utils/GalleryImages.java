/*
 * A Gallery that also handles double tap and pinch zoom. Every touch goes first to the detector
 * set by the screen, then to the scale detector. While a pinch is in progress, the Gallery does
 * not see the event, so it does not swipe. onScroll moves the selected MyImageView while it is
 * zoomed above its minimum, and otherwise lets the Gallery scroll to the next image.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.images.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;

/**
 * 大图浏览: swipes from image to image. Touches also go to the detector set by the screen (double
 * tap); two fingers zoom the selected MyImageView, and a zoomed image is moved instead of the
 * gallery.
 */
public class GalleryImages extends Gallery {
    /**
     * Null until setDetector; until then, only pinch and gallery gestures work.
     */
    private GestureDetector mDetector;
    private final ScaleGestureDetector mScaleDetector;

    public GalleryImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                MyImageView image = selectedImage();
                if (image != null) {
                    // No lower than the image's fit-screen zoom, with no upper limit: zoom 2 with
                    // factor 1.1 gives 2.2.
                    image.zoomTo(Math.max(image.getMiniZoom(), image.getScale() * detector.getScaleFactor()));
                }
                return true;
            }
        });
    }

    public void setDetector(GestureDetector detector) {
        mDetector = detector;
    }

    private MyImageView selectedImage() {
        View view = getSelectedView();
        return view instanceof MyImageView ? (MyImageView) view : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector != null) {
            // Gets every event first, whether or not a pinch is running.
            mDetector.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (mScaleDetector.isInProgress()) {
            // During a pinch, the event is kept from the Gallery.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        MyImageView image = selectedImage();
        // Above the minimum zoom, a drag pans the image; distances are negated because onScroll
        // reports the previous position minus the new one.
        if (image != null && image.getScale() > image.getMiniZoom()) {
            image.postTranslate(-distanceX, -distanceY);
            return true;
        }
        // At the minimum zoom, the drag scrolls the Gallery instead.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
