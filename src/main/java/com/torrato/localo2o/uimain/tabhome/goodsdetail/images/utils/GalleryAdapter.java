/*
 * Adapter that gives the gallery one full-size MyImageView per URL in the list. It hands each URL
 * to xUtils BitmapUtils for loading.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.images.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * One full-screen MyImageView per image URL.
 */
public class GalleryAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Empty until setData, so the gallery shows nothing before then.
     */
    private ArrayList<String> mImages = new ArrayList<String>();

    public GalleryAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<String> images) {
        // Keeps the caller's list and redraws the gallery.
        mImages = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call; convertView is not reused.
        MyImageView image = new MyImageView(mContext);
        image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A new BitmapUtils is created for each image.
        new BitmapUtils(mContext).display(image, mImages.get(position));
        return image;
    }
}
