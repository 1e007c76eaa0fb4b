/*
 * Shows recently visited areas as text cells, skipping the list's first entry and removing the
 * city character 市 from each name.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;

import java.util.ArrayList;

public class RecentlyVisitedGridViewAdapter extends ListViewAdapter<AreaModel> {


    public RecentlyVisitedGridViewAdapter(ArrayList<AreaModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public int getCount() {
        // One less than the list size, because the first entry is never shown.
        return mlist.size() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView mView = (TextView) View.inflate(mContext, R.layout.tht_item_city, null);
        // Row position p shows entry p+1. For example, with [X, 广州市, 深圳市] the count is 2 and row 0
        // shows 广州.
        if (mlist.size() > 1)
            mView.setText(mlist.get(position + 1).area_name.replace("市", ""));
        else
            mView = null;
        return mView;
    }
}
