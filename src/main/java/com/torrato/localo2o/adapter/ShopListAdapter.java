/*
 * Binds each GoodsModel in mlist to a row inflated from tht_item_shoplist, showing image, name,
 * price and storage. A ViewHolder is built once per inflated row and kept as the view's tag, so
 * recycled rows skip the findViewById lookups.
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

public class ShopListAdapter extends ListViewAdapter<GoodsModel> {


    public ShopListAdapter(ArrayList<GoodsModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_shoplist,
                    null);
            mHolder.mShopListImg = (ImageView) convertView
                    .findViewById(R.id.iv_img);
            mHolder.mShopListTitle = (TextView) convertView
                    .findViewById(R.id.tv_goods_title);
            mHolder.mShopListPrice = (TextView) convertView
                    .findViewById(R.id.tv_now_price);
            mHolder.mShopListStore = (TextView) convertView
                    .findViewById(R.id.tv_stock);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(mHolder.mShopListImg, mlist.get(position).goods_image);
        mHolder.mShopListTitle.setText(mlist.get(position).goods_name);
        // The pattern always keeps one decimal and at least one integer digit, so 5 shows as 5.0
        // and 12.34 as 12.3. goods_price must parse as a decimal, since Double.parseDouble throws
        // NumberFormatException otherwise.
        DecimalFormat df = new DecimalFormat("######0.0");
        mHolder.mShopListPrice.setText(df.format(Double.parseDouble(mlist.get(
                position).goods_price)));
        // Concatenating with an empty string hands setText a String, so the value is shown as
        // text.
        mHolder.mShopListStore.setText(mlist.get(position).goods_storage + "");
        return convertView;
    }
}
