// Stands in for xUtils 2 BitmapUtils (com.lidroid.xutils), which no registry serves: hands the
// image loading on to Picasso.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Shows an image, from an http URL or a local file path, in an ImageView.
 */
public class BitmapUtils {
    private final Context context;
    private int maxWidth;
    private int maxHeight;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /**
     * Images larger than this are scaled down to fit inside it.
     */
    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    /**
     * A null or empty uri clears the view.
     */
    public void display(ImageView container, String uri) {
        Picasso picasso = Picasso.with(context);
        RequestCreator request;
        if (uri == null || uri.length() == 0) {
            request = picasso.load((String) null);
        } else if (uri.startsWith("/")) {
            request = picasso.load(new File(uri));
        } else {
            request = picasso.load(uri);
        }
        if (maxWidth > 0 && maxHeight > 0) {
            request.resize(maxWidth, maxHeight).centerInside().onlyScaleDown();
        }
        request.into(container);
    }
}
