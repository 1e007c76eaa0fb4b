/*
 * Lists the goods of a single order inside an order row, one line per goods item with its image,
 * name, spec text, price and quantity. getView inflates a fresh row on every call and fills it
 * through a holder whose fields xUtils' ViewUtils.inject binds from their @ViewInject ids.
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

/**
 * 订单——商品列表Adapter
 * 
 */
public class OrderCartListAdapter extends ListViewAdapter<GoodsModel> {

    public OrderCartListAdapter(ArrayList<GoodsModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; each call inflates and injects a new row.
        View view = View.inflate(mContext, R.layout.tht_item_order_goods, null);
        MyViewHolder holder = new MyViewHolder(view);
        GoodsModel goodsModel = mlist.get(position);

        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(holder.mGoodsImg, goodsModel.goods_image_url);
        holder.mGoodsName.setText(goodsModel.goods_name);
        // Spec pairs are joined as name:value with ; between them, so 颜色/红 and 尺码/L give
        // 颜色:红;尺码:L. A null spec list hides the line, while an empty list shows it blank.
        if (goodsModel.spec_name != null) {
            StringBuilder sb = new StringBuilder();
            for (GoodsModel.GoodsSpec spec : goodsModel.spec_name) {
                if (sb.length() > 0) {
                    sb.append(";" + spec.spec_name + ":" + spec.spec_value_name);
                } else {
                    sb.append(spec.spec_name + ":" + spec.spec_value_name);
                }
            }
            holder.mGoodsSpec.setText(sb.toString());
            holder.mGoodsSpec.setVisibility(View.VISIBLE);
        } else {
            holder.mGoodsSpec.setVisibility(View.GONE);
        }
        // goods_price is a string parsed to double and shown with two decimals, so "12.5" becomes
        // ¥12.50; a null or non-numeric value throws.
        holder.mGoodsPrice.setText(String.format("¥%.2f", Double.parseDouble(goodsModel.goods_price)));
        holder.mGoodsNum.setText("x" + goodsModel.goods_num);
        return view;
    }

    private class MyViewHolder {
        public MyViewHolder(View v) {
            // Fills the annotated fields below from v by their ids.
            ViewUtils.inject(this, v);
        }

        /**
         * 商品图片
         */
        @ViewInject(R.id.iv_goods)
        private ImageView mGoodsImg;

        /**
         * 商品名
         */
        @ViewInject(R.id.tv_goods_name)
        private TextView mGoodsName;

        /**
         * 商品规格
         */
        @ViewInject(R.id.tv_goods_spec)
        private TextView mGoodsSpec;

        /**
         * 商品价格
         */
        @ViewInject(R.id.tv_goods_price)
        private TextView mGoodsPrice;

        /**
         * 商品数量
         */
        @ViewInject(R.id.tv_goods_num)
        private TextView mGoodsNum;
    }
}
