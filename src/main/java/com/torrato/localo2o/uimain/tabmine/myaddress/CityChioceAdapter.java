/*
 * Lists area names with a radio icon, marking every row whose name equals the chosen name set
 * through setCityName.
 */
package com.torrato.localo2o.uimain.tabmine.myaddress;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;

import java.util.List;

public class CityChioceAdapter extends ArrayAdapter<AreaModel> {
	/**
	 * Null or empty marks no row. Matching is by area_name, so two areas with the same name would
	 * both be marked.
	 */
	private String chosenName = null;
	private LayoutInflater mInflater;

	public CityChioceAdapter(Context context, List<AreaModel> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Redraws the rows so the mark moves at once.
	 */
	public void setCityName(String city) {
		chosenName = city;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AreaModel area = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.tht_tab_c_address_city_chioce, null);
			Holder holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.pic_icon);
			holder.name = (TextView) convertView.findViewById(R.id.city_name);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		// The icon is set on both branches because recycled rows keep the previous background.
		if (!TextUtils.isEmpty(chosenName) && chosenName.equals(area.area_name)) {
			holder.icon.setBackgroundResource(R.drawable.radio_press);
		} else {
			holder.icon.setBackgroundResource(R.drawable.radio);
		}
		holder.name.setText(area.area_name);
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView name;
	}

}
