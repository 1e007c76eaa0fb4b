/*
 * Shows each spec of a GoodsModel as one gray TextView built in code, reused as-is when the grid
 * recycles it.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.model.GoodsModel;

import java.util.ArrayList;

public class SpecGridViewAdapter extends ListViewAdapter<GoodsModel.GoodsSpec> {

    public SpecGridViewAdapter(ArrayList<GoodsModel.GoodsSpec> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly created view is colored here, while the text is set for every position, so
        // a spec with attr_name Color and attr_value Red reads "Color: Red", and a null field
        // prints as null.
        if (convertView == null) {
            TextView tv = new TextView(mContext);
            tv.setTextColor(Color.GRAY);
            convertView = tv;
        }
        ((TextView) convertView).setText(String.format("%s: %s", mlist.get(position).attr_name, mlist.get(position).attr_value));
        return convertView;
    }


}
