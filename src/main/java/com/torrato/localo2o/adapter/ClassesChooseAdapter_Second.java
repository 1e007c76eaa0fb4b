/*
 * Lists second-level goods classes with their name and goods count, reusing the first-level row
 * layout with no selection colour.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsClassModel;

import java.util.ArrayList;

/**
 * Second-level classes of ClassesChooseFrm: name and goods count; a null list shows no rows.
 */
public class ClassesChooseAdapter_Second extends ListViewAdapter<GoodsClassModel> {

    public ClassesChooseAdapter_Second(ArrayList<GoodsClassModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built once per inflated row and kept in its tag, so recycled rows skip
        // findViewById.
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_classes_choose, null);
            // These are the same layout ids as the first level, bound to the holder's second-level
            // fields.
            mHolder.mClassName2 = (TextView) convertView.findViewById(R.id.tv_class_name);
            mHolder.mClassCount2 = (TextView) convertView.findViewById(R.id.tv_class_count);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.mClassName2.setText(mlist.get(position).gc_name);
        // String.valueOf keeps setText(int) from taking the count as a string resource id.
        mHolder.mClassCount2.setText(String.valueOf(mlist.get(position).gc_count));
        return convertView;
    }
}
