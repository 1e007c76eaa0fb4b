/*
 * Grid adapter for the list of hot cities: each cell inflates a fresh text view showing the area
 * name with every "市" character removed, so "杭州市" appears as "杭州".
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;

import java.util.ArrayList;

public class HotCityGridViewAdapter extends ListViewAdapter<AreaModel> {

	public HotCityGridViewAdapter(ArrayList<AreaModel> mlist, Activity mContext) {
		super(mlist, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView mView = (TextView) View.inflate(mContext, R.layout.tht_item_city, null);
		mView.setText(mlist.get(position).area_name.replace("市",""));
		return mView;
	}

}
