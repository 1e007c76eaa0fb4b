/*
 * Renders each goods entry of a discount suit as a read-only row inside a cart line, reusing the
 * single-goods cart layout. initView inflates a row only when no recycled view is passed, keeps
 * the bound widgets in a GoodsViewHolder stored as the row's tag, then fills image, name, joined
 * specs, price and quantity from the GoodsModel at that position. The count, item and id overrides
 * only delegate to MyBaseAdapter, which also supplies ctx, list and layoutInflater.
 */
package com.torrato.localo2o.uimain.tabcart.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsModel;

import java.util.ArrayList;

public class SuitListAdapter extends MyBaseAdapter<GoodsModel>
{
    public SuitListAdapter(Activity ctx, ArrayList<GoodsModel> list)
    {
        super(ctx, list);
    }

    @Override
    public int getCount()
    {
        return super.getCount();
    }

    @Override
    public Object getItem(int i)
    {
        return super.getItem(i);
    }

    @Override
    public long getItemId(int i)
    {
        return super.getItemId(i);
    }

    @Override
    public View initView(int i, View view)
    {
        GoodsViewHolder holder = null;
        // A recycled row already carries its holder as a tag, set in the GoodsViewHolder
        // constructor, so inflation and injection happen only for new rows.
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.tht_cart_single_goods_item, null);
            holder = new GoodsViewHolder(view);
        }
        else
        {
            holder = (GoodsViewHolder) view.getTag();
        }
        GoodsModel model = list.get(i);

        // The layout is shared with editable single cart lines, so its checkbox is hidden here; a
        // suit is selected as a whole through the suit checkbox in CartItemView.
        holder.mGoodsCB.setVisibility(View.GONE);
        Picasso.with(ctx).load(model.goods_image_url).placeholder(R.drawable.tht_ic_pic_normal).error(R.drawable.tht_image_download_failure).into(holder.mGoodsImgIV);
        holder.mGoodsNameTV.setText(model.goods_name);
        StringBuilder sb = new StringBuilder();
        // Joins specs as "name:value" pairs separated by ";", for example "Color:Red;Size:L". An
        // empty or missing list leaves the label blank.
        for (GoodsModel.GoodsSpec spec : model.spec_name != null ? model.spec_name : new ArrayList<GoodsModel.GoodsSpec>())
        {
            if (sb.length() > 0)
            {
                sb.append(";" + spec.spec_name + ":" + spec.spec_value_name);
            }
            else
            {
                sb.append(spec.spec_name + ":" + spec.spec_value_name);
            }
        }
        holder.mGoodsSpecTV.setText(sb.toString());
        // Both values are inserted with %s, so they print through their string form; a goods_num
        // of 2 shows as "×2".
        holder.mGoodsPriceTV.setText(String.format("¥%s", model.bl_goods_price));
        holder.mGoodsNumTV.setText(String.format("×%s", model.goods_num));
        return view;
    }

    private class GoodsViewHolder
    {
        @ViewInject(R.id.cb_goods)
        public CheckBox mGoodsCB;

        @ViewInject(R.id.iv_goods)
        public ImageView mGoodsImgIV;

        @ViewInject(R.id.tv_goods_name)
        public TextView  mGoodsNameTV;

        @ViewInject(R.id.tv_goods_spec)
        public TextView  mGoodsSpecTV;

        @ViewInject(R.id.tv_goods_price)
        public TextView  mGoodsPriceTV;

        @ViewInject(R.id.tv_goods_num)
        public TextView  mGoodsNumTV;

        /**
         * Injects the annotated fields from the row and then tags the row with this holder;
         * initView reads that tag back when the row is reused.
         */
        public GoodsViewHolder(View view)
        {
            ViewUtils.inject(this, view);
            view.setTag(this);
        }
    }
}
