/*
 * Adapter base that keeps the row list, the activity and its LayoutInflater. Count, item and id
 * are taken from the list, and getView passes each row to the subclass's initView, so a subclass
 * only builds views.
 */
package com.torrato.localo2o.uimain.tabcart.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the cart's list adapters: holds the rows, the activity and its inflater; subclasses
 * build each row in initView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Activity ctx;
    /**
     * May be null; getCount then reports 0, so getItem is never called.
     */
    protected ArrayList<T> list;
    protected LayoutInflater layoutInflater;

    public MyBaseAdapter(Activity ctx, ArrayList<T> list) {
        this.ctx = ctx;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is not passed on; initView gets only the position and the recycled view.
        return initView(position, convertView);
    }

    public abstract View initView(int position, View convertView);
}
