/*
 * Shows each child goods class as a grid cell with its gc_pic icon, loaded by xUtils BitmapUtils,
 * and its gc_name.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsClassModel;

import java.util.ArrayList;

/**
 * Child classes of the class selected in TypesListViewAdapter: icon and name.
 */
public class TypesGridViewAdapter extends ListViewAdapter<GoodsClassModel> {

	public TypesGridViewAdapter(ArrayList<GoodsClassModel> mlist, Activity mContext) {
		super(mlist, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Cells use the type-fragment view layout; the holder keeps the icon and text views in
			// the tag for recycled cells.
			convertView = View.inflate(mContext, R.layout.tht_tab_a_typefragment_view, null);
			mHolder.mTypesIcon = (ImageView) convertView.findViewById(R.id.iv_typefragment_icon);
			mHolder.mTypesName = (TextView) convertView.findViewById(R.id.tv_typefragment_text);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// A BitmapUtils is made on each bind and shows the class picture address in the cell's
		// icon.
		new BitmapUtils(mContext).display(mHolder.mTypesIcon, mlist.get(position).gc_pic);
		mHolder.mTypesName.setText(mlist.get(position).gc_name);
		return convertView;
	}
}
