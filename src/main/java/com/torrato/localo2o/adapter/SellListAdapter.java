/*
 * Lists a seller's goods with image, name, id, price, stock and sales, plus a shelf button and an
 * edit button. orderby, fixed at construction, picks the shelf action: 1, 3, 4 and 6 take goods
 * off the shelf, 7 puts them on, and after either succeeds the item is removed from this list.
 * Edit stores the row position and orderby in static fields and starts EditGoodsAcitivity for a
 * result, passing the goods as JSON.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.torrato.localo2o.uimain.tabsaler.goodslist.editgoods.EditGoodsAcitivity;

import java.util.ArrayList;

public class SellListAdapter extends ListViewAdapter<GoodsModel> {

    /**
     * Selects which shelf action the button gets; it never changes after construction, so all rows
     * behave alike.
     */
    private int orderby;
    /**
     * Both fields are static, so they are shared by all instances and hold only the last edit
     * started.
     */
    public static int mPos = -1; //记录修改的位置
    public static int flag = -1; //记录修改时的 orderby

    public SellListAdapter(ArrayList<GoodsModel> list, Activity context, int orderby) {
        super(list, context);
        this.orderby = orderby;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_sell_list, null);
            mHolder.mSellingImg = (ImageView) convertView.findViewById(R.id.iv_order_img);
            mHolder.mSellingTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
            mHolder.mSellingGoodsID = (TextView) convertView.findViewById(R.id.tv_goods_id);
            mHolder.mSellingPrice = (TextView) convertView.findViewById(R.id.tv_price);
            mHolder.mSellingstorage = (TextView) convertView.findViewById(R.id.tv_storage);
            mHolder.mSoldOut = (TextView) convertView.findViewById(R.id.tv_sold_out);
            mHolder.mSaleOff = (Button) convertView.findViewById(R.id.btn_sale_off);
            mHolder.mEdit = (Button) convertView.findViewById(R.id.btn_edit);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Only case 7 changes the button text; the other cases keep the layout's text. Any other
        // orderby binds no listener here.
        switch (orderby) {
            case 1:
            case 3:
            case 4:
            case 6:
                mHolder.mSaleOff.setOnClickListener(new View.OnClickListener() { //下架需要的id goods_id
                    @Override
                    public void onClick(View view) {
                        submitShelfOffGoods(position);
                    }
                });
                break;
            case 7:
                mHolder.mSaleOff.setText("上架");
                mHolder.mSaleOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shelfGoods(position);
                    }
                });
                break;
        }
        // Position and orderby are recorded before launch; the edit screen is started for result
        // with request code 84 and the goods serialized by toJson under "goodsJson".
        mHolder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPos = position;
                flag = orderby;
                Intent mIntent = new Intent(mContext, EditGoodsAcitivity.class);
                mIntent.putExtra("goodsJson",mlist.get(position).toJson());
                mContext.startActivityForResult(mIntent,84);
            }
        });

        // A new BitmapUtils is made on each bind to load goods_image into the row image.
        BitmapUtils bu = new BitmapUtils(mContext);
        bu.display(mHolder.mSellingImg, mlist.get(position).goods_image);
        mHolder.mSellingTitle.setText(mlist.get(position).goods_name);
        // Values are shown after fixed labels with no number formatting; the price also gets a
        // yuan sign.
        mHolder.mSellingGoodsID.setText("货号：" + mlist.get(position).goods_id);
        mHolder.mSellingPrice.setText("价格：" + "¥" + mlist.get(position).goods_price);
        mHolder.mSellingstorage.setText("库存：" + mlist.get(position).goods_storage);
        mHolder.mSoldOut.setText("已售：" + mlist.get(position).goods_salenum);
        return convertView;
    }

    /**
     * Asks for confirmation and only then calls pull_off_shelves with the member key and goods_id;
     * the "off" tag pairs the indicator shown in StartOp with the one hidden in both outcomes.
     */
    private void submitShelfOffGoods(final int position) {
        final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setTitle("商品下架");
        mDialog.setMessage("确定要下架商品?");
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new MemberModel().pull_off_shelves(DatasStore.getCurMember().key, mlist.get(position).goods_id,
                        new BaseModel.BaseModelIB() {
                            @Override
                            public void StartOp() {
                                ThtFunctions.ShowIndicatorWithMsg(mContext, "正在下架。。。", "off");
                            }

                            @Override
                            public void successful(Object result) {
                                ThtFunctions.HideIndicatorAtContext(mContext, "off");
                                // On success the item is dropped by the position captured at bind
                                // time and the list redraws; on failure the list is left as is and
                                // the server message is toasted.
                                mlist.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void failed(ResultsModel resultsModel) {
                                ThtFunctions.HideIndicatorAtContext(mContext, "off");
                                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                            }
                        });
            }
        });
        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only closes the dialog; nothing is sent.
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }


    /**
     * Same flow as submitShelfOffGoods, but it calls pull_on_shelves under the "on" tag.
     */
    private void shelfGoods(final int position) {
        final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setTitle("商品上架");
        mDialog.setMessage("确定要上架商品?");
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new MemberModel().pull_on_shelves(DatasStore.getCurMember().key, mlist.get(position).goods_id,
                        new BaseModel.BaseModelIB() {
                            @Override
                            public void StartOp() {
                                ThtFunctions.ShowIndicatorWithMsg(mContext, "正在上架商品。。。", "on");
                            }

                            @Override
                            public void successful(Object result) {
                                ThtFunctions.HideIndicatorAtContext(mContext, "on");
                                // A success toast is shown here, then the item is removed by its
                                // bind-time position and the list redraws.
                                ThtFunctions.ShowToastAtCenter("商品上架成功");
                                mlist.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void failed(ResultsModel resultsModel) {
                                ThtFunctions.HideIndicatorAtContext(mContext, "on");
                                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                            }
                        });
            }
        });
        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
}
