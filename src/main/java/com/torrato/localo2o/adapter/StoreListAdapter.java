/*
 * Lists stores from tht_item_store_list, showing avatar, name, address, distance and sales count,
 * with a button that opens StoreActivity for that store. MyViewHolder injects its views through
 * xUtils and stores itself as the row tag, so recycled rows reuse the bindings.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;

import java.util.ArrayList;

public class StoreListAdapter extends ListViewAdapter<StoreModel> {

    public StoreListAdapter(ArrayList<StoreModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    private class MyViewHolder {
        @ViewInject(R.id.iv_img)
        ImageView mStoreIcon;
        @ViewInject(R.id.tv_store_title)
        TextView mStoreName;
        @ViewInject(R.id.tv_store_desc)
        TextView mStoreDesc;
        @ViewInject(R.id.tv_sold_out)
        TextView mSoldOut;
        @ViewInject(R.id.btn_enter_store)
        Button mEnterStore;
        @ViewInject(R.id.tv_distance)
        TextView mStoreDistance;

        public MyViewHolder(View v) {
            ViewUtils.inject(this, v);
            v.setTag(this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.tht_item_store_list, null);
            holder = new MyViewHolder(convertView);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        final StoreModel storeModel = mlist.get(position);
        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(holder.mStoreIcon, storeModel.store_avatar);
        holder.mStoreName.setText(storeModel.store_name);
        holder.mStoreDesc.setText(storeModel.store_address);
        // goods_distance is divided by 1000 and printed with one decimal, so 1500 shows as 1.5.
        // String.format uses the default locale, so the separator may be a comma.
        holder.mStoreDistance.setText(String.format("%.1f", storeModel.goods_distance / 1000.0));
        holder.mSoldOut.setText("已售:  " + storeModel.store_salenum);
        // The listener is replaced on every bind and captures the final storeModel, so a recycled
        // button opens the store now in this row rather than the one it was first built for.
        holder.mEnterStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StoreActivity.class);
                // The store travels as JSON under the key store, for StoreActivity to read back.
                intent.putExtra("store", storeModel.toJson());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

}
