/*
 * Renders the goods of one store in the order preview, one freshly inflated row per cart item.
 * Each row shows the image, name, joined spec text, price to two decimals and quantity. Image
 * loading goes through a new xUtils BitmapUtils for each row.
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
import com.torrato.localo2o.model.CartModel;

import java.util.ArrayList;

public class PreOrderGoodsAdapter extends ListViewAdapter<CartModel> {
    public PreOrderGoodsAdapter(ArrayList<CartModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.tht_item_cart_order_goods, null);
        MyViewHolder holder = new MyViewHolder(view);
        CartModel cartModel = mlist.get(position);
        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(holder.goodsImg, cartModel.goods_image_url);
        holder.goodsName.setText(cartModel.goods_name);
        // A null spec list hides the spec line. An empty list leaves it visible with empty text.
        if (cartModel.spec_name != null) {
            StringBuilder sb = new StringBuilder();
            // Joins specs as name:value separated by semicolons, e.g. color/red then size/L gives
            // color:red;size:L.
            for (CartModel.GoodsSpec spec : cartModel.spec_name) {
                if (sb.length() > 0)
                    sb.append(";" + spec.spec_name + ":" + spec.spec_value_name);
                else
                    sb.append(spec.spec_name + ":" + spec.spec_value_name);
            }
            holder.goodsSpec.setText(sb.toString());
            holder.goodsSpec.setVisibility(View.VISIBLE);
        } else
            holder.goodsSpec.setVisibility(View.GONE);
        // Formats to two decimals; a price of 12.5 shows as ¥12.50.
        holder.goodsPrice.setText(String.format("¥%.2f", cartModel.goods_price));
        holder.goodsNum.setText("×" + cartModel.goods_num);
        return view;
    }

    public class MyViewHolder {
        @ViewInject(R.id.iv_goods)
        ImageView goodsImg;
        @ViewInject(R.id.tv_goods_name)
        TextView goodsName;
        @ViewInject(R.id.tv_goods_spec)
        TextView goodsSpec;
        @ViewInject(R.id.tv_goods_price)
        TextView goodsPrice;
        @ViewInject(R.id.tv_goods_num)
        TextView goodsNum;

        public MyViewHolder(View v) {
            ViewUtils.inject(this, v);
        }
    }
}
