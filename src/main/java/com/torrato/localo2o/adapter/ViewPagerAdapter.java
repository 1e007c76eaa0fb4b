/*
 * Pages through a fixed list of ready views: a page's view is added to the pager when needed and
 * removed when dropped.
 */
package com.torrato.localo2o.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One page per given view.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> mViews;

    public ViewPagerAdapter(ArrayList<View> mViews) {
        this.mViews = mViews;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is its own page key, which isViewFromObject checks by identity; addView fails
        // if the view already has another parent.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
