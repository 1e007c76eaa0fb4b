/*
 * Lists areas by name for a city search, one plain TextView per row.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.sys.ImageThumbnail;

import java.util.ArrayList;

public class SearchCityListViewAdapter extends ListViewAdapter<AreaModel> {

    public SearchCityListViewAdapter(ArrayList<AreaModel> list, Activity context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no recycling: each call ignores convertView and builds a new TextView with 18sp
        // text and 15dp top and bottom padding, converted to pixels by dip2px.
        TextView mView = new TextView(mContext);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mView.setPadding(0, ImageThumbnail.dip2px(mContext, 15), 0, ImageThumbnail.dip2px(mContext, 15));
        mView.setText(mlist.get(position).area_name);
        return mView;
    }
}
