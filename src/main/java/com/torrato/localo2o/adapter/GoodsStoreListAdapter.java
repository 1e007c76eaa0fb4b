/*
 * Shows the user's saved goods as list rows, each with image, name, tagline, price, distance, a
 * purchase button and a delete control. getView binds a row from mlist and sets fresh click
 * listeners on each call. The purchase button opens PurchaseStep1 for that single item. The delete
 * control opens a confirm dialog, and confirming calls onDeleteStore. That method sends the
 * removal to the server and, only on success, drops the row from mlist, refreshes the list and
 * closes the dialog. isEdit is set once in the constructor and decides whether the delete area is
 * shown on every row.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase.PurchaseStep1;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GoodsStoreListAdapter extends ListViewAdapter<GoodsModel> {
    /**
     * Fixed at construction; getView reads it on each bind to show or hide the delete area, so
     * switching mode needs a new adapter.
     */
    private boolean isEdit;

    public GoodsStoreListAdapter(ArrayList<GoodsModel> mlist, Activity mContext, boolean isEdit) {
        super(mlist, mContext);
        this.isEdit = isEdit;
    }

    /**
     * Deletes the favourite for the row at position using the current member's key. The indicator
     * is shown and hidden under the same "del" tag so the two calls pair up. On failure the error
     * is toasted while the dialog stays open and mlist is unchanged, so the user can retry or
     * cancel.
     */
    private void onDeleteStore(final int position, final AlertDialog mDialog) {
        new MemberModel().favorites_del(DatasStore.getCurMember().key, mlist.get(position).goods_id, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                ThtFunctions.ShowIndicatorWithMsg(mContext, "正在提交删除信息。。。", "del");
            }

            @Override
            public void successful(Object o) {
                ThtFunctions.HideIndicatorAtContext(mContext, "del");
                ThtFunctions.ShowToastAtCenter("删除收藏成功");
                // The row is removed from mlist before notifyDataSetChanged so the refreshed list
                // no longer contains it.
                mlist.remove(position);
                notifyDataSetChanged();
                mDialog.dismiss();
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                ThtFunctions.HideIndicatorAtContext(mContext, "del");
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_goods_store, null);
            mHolder.mGoodsImage = (ImageView) convertView.findViewById(R.id.iv_img);
            mHolder.mDeleteStore = (ImageView) convertView.findViewById(R.id.iv_delete);
            mHolder.mGoodsTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            mHolder.mGoodsContent = (TextView) convertView.findViewById(R.id.tv_goods_content);
            mHolder.mNowPrice = (TextView) convertView.findViewById(R.id.tv_price);
            mHolder.mDeleteView = convertView.findViewById(R.id.rl_delete);
            mHolder.mDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            mHolder.mPurchase = (Button) convertView.findViewById(R.id.btn_purchase);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind, because a recycled convertView would otherwise
        // still act on the position it was first bound to.
        mHolder.mPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, PurchaseStep1.class);
                // Builds the goods id, a "|" and the literal 1, so goods_id 42 gives "42|1"; it is
                // sent under "goodsJson" with ifCart 0.
                String cart_id = mlist.get(position).goods_id + "|" + 1;
                mIntent.putExtra("goodsJson", cart_id);
                mIntent.putExtra("ifCart", 0);
                mContext.startActivity(mIntent);
            }
        });
        if (isEdit) {
            mHolder.mDeleteView.setVisibility(View.VISIBLE);
        } else {
            mHolder.mDeleteView.setVisibility(View.GONE);
        }

        // Held in a final local so the nested dialog listeners can reset this row's icon state.
        final ImageView delView = mHolder.mDeleteStore;
        mHolder.mDeleteStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon stays selected while the confirm dialog is open, and both dialog
                // buttons clear it again.
                delView.setSelected(true);
                final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
                View mDialogView = View.inflate(mContext, R.layout.tht_dialog, null);
                mDialogView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming only starts the request; the dialog is dismissed by
                        // onDeleteStore's success path, not here.
                        onDeleteStore(position, mDialog);
                        delView.setSelected(false);
                    }
                });
                mDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        delView.setSelected(false);
                    }
                });
                mDialog.setView(mDialogView);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        });
        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(mHolder.mGoodsImage, mlist.get(position).goods_image_url);
        // Removes every space from the goods name, not just leading or trailing ones.
        mHolder.mGoodsTitle.setText((mlist.get(position).goods_name).replace(" ", ""));
        mHolder.mGoodsContent.setText(mlist.get(position).goods_jingle);
        // The pattern keeps exactly one decimal place, so a price of "5" is shown as "5.0".
        DecimalFormat df = new DecimalFormat("######0.0");
        // Double.parseDouble throws NumberFormatException if goods_price is not numeric text, so
        // the price must come from the server as a plain number.
        mHolder.mNowPrice.setText(df.format(Double.parseDouble(mlist.get(position).goods_price)));
        String goods_distance = mlist.get(position).goods_distance;
        // Distance is in metres and shown in kilometres, so 1500 becomes "1.5". When the value is
        // empty the layout's "--" is shown.
        if (!TextUtils.isEmpty(goods_distance)) {
            String distance = df.format(Double.parseDouble(goods_distance) / 1000.00);
            mHolder.mDistance.setText(distance);
        } else {
            mHolder.mDistance.setText("--");
        }

        return convertView;
    }
}
