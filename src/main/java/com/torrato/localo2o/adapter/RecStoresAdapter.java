/*
 * Fills each recommended-store cell with the store's avatar, loaded by xUtils BitmapUtils from
 * store_avatar, and its store_name, keeping found views in a holder.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.StoreModel;

import java.util.ArrayList;

/**
 * Recommended stores on the home tab: avatar and name.
 */
public class RecStoresAdapter extends ListViewAdapter<StoreModel> {

    public RecStoresAdapter(ArrayList<StoreModel> list, Activity context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // The holder is made only with a new row and kept in its tag, so recycled rows skip
            // the lookups.
            convertView = View.inflate(mContext, R.layout.tht_item_rec_store, null);
            mHolder.mStoreIcon = (ImageView) convertView.findViewById(R.id.iv_store_icon);
            mHolder.mStroeName = (TextView) convertView.findViewById(R.id.tv_store_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // A BitmapUtils is made per bind, with the activity as context, and displays the avatar
        // address in the row's ImageView.
        new BitmapUtils(mContext).display(mHolder.mStoreIcon, mlist.get(position).store_avatar);
        mHolder.mStroeName.setText(mlist.get(position).store_name);
        return convertView;
    }
}
