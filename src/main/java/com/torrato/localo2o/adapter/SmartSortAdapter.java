package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torrato.localo2o.R;

/**
 * Sort options of SmartSortFrm. Row 0 starts marked with the blue background, as the fragment
 * counts it selected at first; later marks are set by the fragment on tap.
 */
public class SmartSortAdapter extends ArrayAdapter<String> {

    public SmartSortAdapter(Activity context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (convertView == null && position == 0) {
            view.setBackgroundResource(R.color.blue_bg);
        }
        return view;
    }
}
