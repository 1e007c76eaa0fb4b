/*
 * Shows goods search results with image, name, tagline, price, distance and sales count. Price and
 * distance arrive as strings and are parsed to numbers, then formatted to one decimal.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SearchListViewAdapter extends ListViewAdapter<GoodsModel> {

    public SearchListViewAdapter(ArrayList<GoodsModel> list, Activity context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext,R.layout.tht_item_goods_message,null);
            mHolder.mGoodsImage = (ImageView) convertView.findViewById(R.id.iv_img);
            mHolder.mGoodsTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            mHolder.mGoodsContent = (TextView) convertView.findViewById(R.id.tv_goods_content);
            mHolder.mNowPrice = (TextView) convertView.findViewById(R.id.tv_now_price);
            mHolder.mDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            mHolder.mSold = (TextView) convertView.findViewById(R.id.tv_sold_out);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // A new BitmapUtils is made on each bind to load goods_image into the row image.
        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(mHolder.mGoodsImage, mlist.get(position).goods_image);
        // Removes every space in the name, not only leading or trailing ones.
        mHolder.mGoodsTitle.setText(mlist.get(position).goods_name.replace(" ", ""));
        mHolder.mGoodsContent.setText(mlist.get(position).goods_jingle);
        // The pattern keeps one decimal and at least one integer digit, e.g. 12.34 becomes 12.3
        // and 0.5 stays 0.5; parseDouble throws on a null or non-numeric price or distance.
        DecimalFormat df = new DecimalFormat("######0.0");
        mHolder.mNowPrice.setText(df.format(Double.parseDouble(mlist.get(position).goods_price)));
        String goods_distance = mlist.get(position).goods_distance;
        // The raw distance is divided by 1000 before formatting, e.g. 1234 gives 1.234, shown as
        // 1.2.
        String distance = df.format(Double.parseDouble(goods_distance) / 1000);
        mHolder.mDistance.setText(distance);
        mHolder.mSold.setText("已售" + mlist.get(position).goods_salenum);
        return convertView;
    }
}
