package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: holds the rows and the activity; a null list shows no rows.
 */
public abstract class ListViewAdapter<T> extends BaseAdapter {
    public ArrayList<T> mlist;
    public Activity mContext;

    public ListViewAdapter(ArrayList<T> mlist, Activity mContext) {
        this.mlist = mlist;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
