/*
 * Lists first-level goods classes with their name and goods count, and tints each row from the
 * selection map the caller passes in.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsClassModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * First-level classes of ClassesChooseFrm: name and goods count; rows marked true in mSelected
 * get the blue background.
 */
public class ClassesChooseAdapter extends ListViewAdapter<GoodsClassModel> {
    /**
     * The caller's map, kept by reference, from row position to selected. Later changes show once
     * the rows are redrawn, and each shown position needs an entry.
     */
    private Map<Integer, Boolean> mSelected;

    public ClassesChooseAdapter(ArrayList<GoodsClassModel> mlist, Map<Integer, Boolean> mSelected, Activity mContext) {
        super(mlist, mContext);
        this.mSelected = mSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_classes_choose, null);
            mHolder.mClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            mHolder.mClassCount = (TextView) convertView.findViewById(R.id.tv_class_count);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background, since a recycled row keeps the colour of the row it
        // last showed.
        if (mSelected.get(position)) {
            convertView.setBackgroundResource(R.color.blue_bg);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        mHolder.mClassName.setText(mlist.get(position).gc_name);
        // gc_count goes through String.valueOf because setText with an int would be read as a
        // string resource id.
        mHolder.mClassCount.setText(String.valueOf(mlist.get(position).gc_count));
        return convertView;
    }
}
