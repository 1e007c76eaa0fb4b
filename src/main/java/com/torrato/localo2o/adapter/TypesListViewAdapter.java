/*
 * Drives a column of first-level classes paired with a TypesGridViewAdapter. Whenever the selected
 * row is drawn, its childs become the grid adapter's list and the grid is notified, so the grid
 * follows the selected class.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.sys.DisplayUtil;

import java.util.ArrayList;

public class TypesListViewAdapter extends ListViewAdapter<GoodsClassModel>{
	private TypesGridViewAdapter typesAdapter;

	public TypesListViewAdapter(ArrayList<GoodsClassModel> mlist, Activity mContext,TypesGridViewAdapter typesAdapter){
		super(mlist, mContext);
		this.typesAdapter = typesAdapter;
		initList();
	}

	/**
	 * The list must be non-empty, since get(0) throws on an empty one. The first class starts
	 * selected so the grid has content on first draw.
	 */
	private void initList() {
		mlist.get(0).isSelected = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			TextView tv = new TextView(mContext);
			tv.setText(mlist.get(position).gc_name);
			// Rows are built in code with full width and a height of 60dp converted to pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 60));
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER);
			convertView = tv;
		}else {
			((TextView)convertView).setText(mlist.get(position).gc_name);
		}

		if (mlist.get(position).isSelected){
			((TextView)convertView).setTextColor(mContext.getResources().getColor(R.color.orange));
			convertView.setBackgroundColor(Color.WHITE);
			typesAdapter.mlist = mlist.get(position).childs;
			typesAdapter.notifyDataSetChanged();
		}else{
			((TextView)convertView).setTextColor(Color.BLACK);
			convertView.setBackgroundResource(R.color.backgroundColor_f0);
		}
		return convertView;
	}
}
