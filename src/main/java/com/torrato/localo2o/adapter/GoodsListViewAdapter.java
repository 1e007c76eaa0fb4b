package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Nearby goods on the home tab: image, name, price and distance (goods_distance is in metres).
 */
public class GoodsListViewAdapter extends ListViewAdapter<GoodsModel> {

    public GoodsListViewAdapter(ArrayList<GoodsModel> list, Activity context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_near_goods, null);
            mHolder.mGoodsImage = (ImageView) convertView.findViewById(R.id.iv_img);
            mHolder.mGoodsTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            mHolder.mNowPrice = (TextView) convertView.findViewById(R.id.tv_now_price);
            mHolder.mDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        GoodsModel gm = mlist.get(position);
        new BitmapUtils(mContext).display(mHolder.mGoodsImage, gm.goods_image);
        mHolder.mGoodsTitle.setText(gm.goods_name);
        mHolder.mNowPrice.setText("¥" + gm.goods_price);
        DecimalFormat df = new DecimalFormat("######0.0");
        mHolder.mDistance.setText(df.format(Double.parseDouble(gm.goods_distance) / 1000) + "km");
        return convertView;
    }
}
