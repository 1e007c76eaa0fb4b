/*
 * Flattens the caps' city lists into one run of rows. A row position is mapped to a cap and an
 * index inside it by subtracting each cap's city count in turn.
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
 * All cities, one row per city in the order of the caps; the first city of each cap shows the cap
 * above it.
 */
public class ChangeCityListViewAdapter extends ListViewAdapter<AreaModel.AreaCapModel> {

	public ChangeCityListViewAdapter(ArrayList<AreaModel.AreaCapModel> mlist, Activity mContext) {
		super(mlist, mContext);
	}

	@Override
	public int getCount() {
		// The row count is the sum of every cap's city count; a null list gives 0.
		int count = 0;
		if (mlist != null) {
			for (AreaModel.AreaCapModel cap : mlist) {
				count += cap.getCity().size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Subtracts each cap's size until position falls inside one; a position at or past
		// getCount returns null.
		for (AreaModel.AreaCapModel cap : mlist) {
			if (position < cap.getCity().size()) {
				return cap.getCity().get(position);
			}
			position -= cap.getCity().size();
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.tht_item_changecity, null);
			mHolder.mCityCap = (TextView) convertView.findViewById(R.id.tv_city_cap);
			mHolder.mCity = (TextView) convertView.findViewById(R.id.tv_city);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// This uses the same mapping as getItem. With caps of 2 and 3 cities, position 2 is the
		// second cap at index 0, so its cap shows; position 3 is index 1, so the cap is hidden.
		int index = position;
		for (AreaModel.AreaCapModel cap : mlist) {
			if (index < cap.getCity().size()) {
				mHolder.mCityCap.setText(cap.getCap());
				// Visibility is set both ways because a recycled row keeps the state of the row it
				// last showed.
				mHolder.mCityCap.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
				mHolder.mCity.setText(cap.getCity().get(index).area_name);
				break;
			}
			index -= cap.getCity().size();
		}
		return convertView;
	}
}
