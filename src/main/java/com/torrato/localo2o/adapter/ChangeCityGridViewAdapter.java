/*
 * Shows each area of the list as one grid cell holding its area_name.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;

import java.util.ArrayList;

/**
 * Districts of the selected city in the home popup, one cell per area.
 */
public class ChangeCityGridViewAdapter extends ListViewAdapter<AreaModel> {

	public ChangeCityGridViewAdapter(ArrayList<AreaModel> mlist, Activity mContext) {
		super(mlist, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item layout's root is a TextView, so the inflated view is cast and returned as the
		// cell itself, with no holder.
		TextView mArea = (TextView) View.inflate(mContext, R.layout.tht_item_city, null);
		mArea.setText(mlist.get(position).area_name);
		return mArea;
	}
}
