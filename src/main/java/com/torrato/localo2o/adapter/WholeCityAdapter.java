/*
 * Lists areas by area_name in tht_item_whole_city rows, painting a row blue when mSelected marks
 * its position. The map is held by reference, so the caller's changes show on the next redraw.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;

import java.util.ArrayList;
import java.util.Map;

public class WholeCityAdapter extends ListViewAdapter<AreaModel> {
    private Map<Integer, Boolean> mSelected;

    public WholeCityAdapter(ArrayList<AreaModel> mlist, Activity mContext, Map<Integer, Boolean> mSelected) {
        super(mlist, mContext);
        this.mSelected = mSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be a TextView, since the text is set through a cast.
            convertView = View.inflate(mContext, R.layout.tht_item_whole_city, null);
        }
        // Every position needs an entry in mSelected, because a missing key returns null, which
        // throws NullPointerException when unboxed.
        if (mSelected.get(position)) {
            convertView.setBackgroundResource(R.color.blue_bg);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        ((TextView) convertView).setText(mlist.get(position).area_name);
        return convertView;
    }
}
