/*
 * Fills each recommended-goods cell with the goods picture, loaded from goods_image by xUtils
 * BitmapUtils, and with the goods name.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsModel;

import java.util.ArrayList;

/**
 * 推荐商品: one cell per recommended goods, its picture and name.
 */
public class RecGoodsAdapter extends ListViewAdapter<GoodsModel> {

    public RecGoodsAdapter(ArrayList<GoodsModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A new cell gets a holder stored in its tag; a recycled cell reuses that holder.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_rec_goods, null);
            mHolder.mRecGoodsImg = (ImageView) convertView.findViewById(R.id.iv_rec_goods);
            mHolder.mRecGoodsName = (TextView) convertView.findViewById(R.id.tv_rec_goods_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The row's goods is read once and used for both fields.
        GoodsModel gm = mlist.get(position);
        // A new BitmapUtils is made on each bind and given the image address and the cell's
        // ImageView to display it in.
        new BitmapUtils(mContext).display(mHolder.mRecGoodsImg, gm.goods_image);
        mHolder.mRecGoodsName.setText(gm.goods_name);
        return convertView;
    }
}
