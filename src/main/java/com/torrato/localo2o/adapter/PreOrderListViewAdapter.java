/*
 * Renders the stores in the order preview, with each store's goods in a nested
 * PreOrderGoodsAdapter list. Freight is shown by looking up the store in a separate freight list
 * by store_id. The goods count and the store total are taken from the store model.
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
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.ToastUtil;
import com.torrato.localo2o.widgets.view.MyListView;

import java.util.ArrayList;

public class PreOrderListViewAdapter extends ListViewAdapter<StoreModel> {
    /**
     * Freight entries are matched to stores by store_id. A null list shows a toast each time a row
     * is drawn.
     */
    private ArrayList<StoreModel> freightList;

    public PreOrderListViewAdapter(ArrayList<StoreModel> mlist, Activity mContext, ArrayList<StoreModel> freightList) {
        super(mlist, mContext);
        this.freightList = freightList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.tht_item_cart_order, null);
        MyViewHolder holder = new MyViewHolder(view);
        StoreModel storeModel = mlist.get(position);
        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(holder.img, storeModel.store_avatar);
        holder.goodsListView.setAdapter(new PreOrderGoodsAdapter(storeModel.cart_list, mContext));
        holder.storeName.setText(storeModel.store_name);
        if (freightList != null) {
            // Takes the first entry with a matching store_id. If none matches, the freight text
            // keeps its layout default.
            for (StoreModel temp : freightList) {
                if (temp.store_id == storeModel.store_id) {
                    holder.freight.setText(String.format("运费:  ¥%s", temp.store_freight));
                    break;
                }
            }
        } else
            ToastUtil.showToast("返回的运费为空！");
        holder.goodsNum.setText(String.format("共%d件商品", storeModel.store_goods_sum));
        // Shows the store total to two decimals, e.g. 30 becomes ¥30.00.
        holder.storeSum.setText(String.format("¥%.2f", storeModel.store_goods_total));
        return view;
    }

    private class MyViewHolder {
        @ViewInject(R.id.iv_store_icon)
        ImageView img;
        @ViewInject(R.id.tv_store_name)
        TextView storeName;
        @ViewInject(R.id.tv_store_sum)
        TextView storeSum;
        @ViewInject(R.id.tv_store_num)
        TextView goodsNum;
        @ViewInject(R.id.tv_store_freight)
        TextView freight;
        @ViewInject(R.id.lv_order_list)
        MyListView goodsListView;

        public MyViewHolder(View v) {
            ViewUtils.inject(this, v);
        }
    }
}
