/*
 * Binds each goods evaluation to a comment row through its getters, reusing row views through a
 * holder kept in the view tag.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsModel;

import java.util.ArrayList;

/**
 * 商品评价: one evaluation per row, the member's name, the time, the content and the score.
 */
public class CommentListViewAdapter extends ListViewAdapter<GoodsModel.evaluation> {

    public CommentListViewAdapter(ArrayList<GoodsModel.evaluation> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // Views are looked up once per new row; recycled rows take the holder back from their
            // tag.
            convertView = View.inflate(mContext, R.layout.tht_item_goods_comment, null);
            mHolder.mCustomerName = (TextView) convertView.findViewById(R.id.tv_customer_name);
            mHolder.mTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
            mHolder.mContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
            mHolder.mScore = (RatingBar) convertView.findViewById(R.id.rb_comment_score);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        GoodsModel.evaluation eva = mlist.get(position);
        mHolder.mCustomerName.setText(eva.getGeval_frommembername());
        // geval_addtime is shown exactly as the getter returns it, with no formatting here.
        mHolder.mTime.setText(eva.getGeval_addtime());
        mHolder.mContent.setText(eva.getGeval_content());
        // setRating takes a float, so the score is cast: a score of 4 sets the rating to 4.0,
        // which the bar shows against its own star count and step.
        mHolder.mScore.setRating((float) eva.getGeval_scores());
        return convertView;
    }
}
