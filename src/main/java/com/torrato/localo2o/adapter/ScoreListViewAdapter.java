/*
 * Shows a member's points log, one row per entry with its time, points and description.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.MemberPointsLogModel;

import java.util.ArrayList;

public class ScoreListViewAdapter extends ListViewAdapter<MemberPointsLogModel> {

    public ScoreListViewAdapter(ArrayList<MemberPointsLogModel> list, Activity context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // The three TextViews are looked up once per inflated row and cached in its tag for reuse.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_score_list, null);
            mHolder.mGotTime = (TextView) convertView.findViewById(R.id.tv_got_time);
            mHolder.mGotAmount = (TextView) convertView.findViewById(R.id.tv_got_amount);
            mHolder.mGotWay = (TextView) convertView.findViewById(R.id.tv_got_way);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.mGotTime.setText(mlist.get(position).pl_addtime);
        // The empty-string prefix turns the value into a String, so a numeric field is never taken
        // by setText as a resource id.
        mHolder.mGotAmount.setText("" + mlist.get(position).pl_points);
        mHolder.mGotWay.setText(mlist.get(position).pl_desc);
        return convertView;
    }

}
