/*
 * Fills a grid of a store's goods from tht_item_store_goods, showing each GoodsModel's image, name
 * and price. MyViewHolder binds its annotated fields through xUtils ViewUtils and attaches itself
 * as the row's tag, which getView reads back when a row is recycled.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsModel;

import java.util.ArrayList;

public class StoreGridViewAdapter extends ListViewAdapter<GoodsModel> {

    public StoreGridViewAdapter(ArrayList<GoodsModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    private class MyViewHolder {
        @ViewInject(R.id.iv_goods_store)
        ImageView mGoodsImg;
        @ViewInject(R.id.tv_goods_desc_store)
        TextView mGoodsName;
        @ViewInject(R.id.tv_goods_price_store)
        TextView mGoodsPrice;

        public MyViewHolder(View v) {
            ViewUtils.inject(this, v);
            v.setTag(this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.tht_item_store_goods, null);
            holder = new MyViewHolder(convertView);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        final GoodsModel goodsModel = mlist.get(position);
        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(holder.mGoodsImg, goodsModel.goods_image);
        holder.mGoodsName.setText(goodsModel.goods_name);
        // The price is shown as stored, without the one-decimal formatting ShopListAdapter
        // applies, and a null goods_price reads as the text null.
        holder.mGoodsPrice.setText(String.valueOf(goodsModel.goods_price));
        return convertView;
    }
}
