/*
 * Shows first-level goods classes, each row holding a title and a GridView of its childs. Every
 * getView call builds a fresh anonymous adapter over the current row's childs, so a recycled row's
 * grid always shows the classes of its new position. Tapping a child cell either returns that
 * class as JSON to the calling activity or opens SearchHome with it, depending on whichActivity,
 * and both paths finish the current activity.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.uimain.tabhome.search.SearchHome;

import java.util.ArrayList;

public class TypeMoreListViewAdapter extends ListViewAdapter<GoodsClassModel> {
    private ArrayList<GoodsClassModel> mSecondClass;
    /**
     * Chosen by the caller, and only the value 88 switches child taps to the return-result path.
     */
    private int whichActivity;

    public TypeMoreListViewAdapter(ArrayList<GoodsClassModel> mlist, int whichActivity, Activity mContext) {
        super(mlist, mContext);
        this.whichActivity = whichActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_type_more,
                    null);
            mHolder.mTypeName = (TextView) convertView.findViewById(R.id.tv_type_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.mTypeName.setText(mlist.get(position).gc_name);

        // Overwritten on every bind, so it only holds the most recent row's children. The inner
        // adapter takes the list when it is constructed.
        mSecondClass = mlist.get(position).childs;

        GridView mGridView = (GridView) convertView.findViewById(R.id.gv_type);//二级分类的gridview
        ListViewAdapter<GoodsClassModel> adapter = new ListViewAdapter<GoodsClassModel>(mSecondClass, mContext) {

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.tht_item_type_more_gridview, null);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position bound last, so a recycled cell opens its own class.
                            int position = (Integer) v.getTag();
                            if (whichActivity == 88) {
                                // Inside the anonymous adapter, mlist is the child list passed to
                                // it, not the outer first-level list.
                                GoodsClassModel mGcm2 = mlist.get(position);
                                Intent mData = new Intent();
                                mData.putExtra("selectedType", mGcm2.toJson());
                                // The selected class goes back under selectedType with result code
                                // 888 before this activity closes.
                                mContext.setResult(888, mData);
                                mContext.finish();
                            } else {
                                Intent intent = new Intent(mContext,
                                        SearchHome.class);
                                intent.putExtra("GcmJson", mlist.get(position).toJson());
                                mContext.startActivity(intent);
                                mContext.finish();
                            }
                        }
                    });
                }
                convertView.setTag(position);

                ((TextView) convertView).setText(mlist.get(position).gc_name);
                return convertView;
            }
        };
        mGridView.setAdapter(adapter);
        return convertView;
    }
}
