/*
 * Binds a seller's order list to rows whose controls depend on the tab value given at
 * construction: a price-edit button, a ship button, an in-delivery label or a review status. Every
 * row also gets a contact-buyer button and a nested goods list. The contact button looks up the
 * buyer's chat account through GoodsModel and then opens a ThtHuanXin chat. The ship button asks
 * for confirmation, calls MemberOrderModel.SendOut and drops the order from the list on success.
 * The loading dialog and the chat progress flag are held on the adapter and shared by all rows.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.R;
import com.torrato.localo2o.common.ThtHuanXin;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabmine.myorder.orderdetail.MyOrderDetailActivity;
import com.torrato.localo2o.uimain.tabsaler.ordermanager.EditPriceActivity;
import com.torrato.localo2o.uimain.tabsaler.ordermanager.OrderManagerActivity;
import com.torrato.localo2o.widgets.view.MyListView;

import java.util.ArrayList;

public class OrderManageAdapter extends ListViewAdapter<MemberOrderModel> {

    /**
     * Tab value that picks the row layout in getView. It is read as 0 for price editing, 1 for
     * shipping, 2 for in delivery and 4 for the review status. Any other value skips the switch,
     * so the buttons and state text stay as the layout or a recycled row left them.
     */
    private int mSelected;
    /**
     * Set while the chat login ProgressDialog is showing. It is cleared by dismissal or by the
     * user cancelling, so hidePdOfHX only dismisses a dialog that is still up.
     */
    private boolean progressShow;
    /**
     * Public and static, so any class can read which row was last sent to price editing. It stays
     * -1 until an edit button is pressed.
     */
    public static int editPosition = -1;
    /**
     * Holds the single loading dialog for the buyer lookup; showDialog replaces it and hideDialog
     * dismisses it only if it is showing.
     */
    private Dialog mLoading;

    public OrderManageAdapter(ArrayList<MemberOrderModel> mlist, Activity mContext, int mSelected) {
        super(mlist, mContext);
        this.mSelected = mSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Rows are recycled. Views are looked up only when a row is first inflated, and later
        // binds reuse the holder stored as the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_order_manage, null);
            mHolder.mOrderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
            mHolder.mContactBuyer = (Button) convertView.findViewById(R.id.tv_contact_buyer);
            mHolder.mMoneyEdit = (Button) convertView.findViewById(R.id.et_edit_money);
            mHolder.mDeliverGoods = (Button) convertView.findViewById(R.id.btn_deliver);
            mHolder.mOrderMoney = (TextView) convertView.findViewById(R.id.tv_money);
            mHolder.mOrderState = (TextView) convertView.findViewById(R.id.tv_order_state);
            mHolder.mStoreNum = (TextView) convertView.findViewById(R.id.tv_order_store_num);
            mHolder.mCartList = (MyListView) convertView.findViewById(R.id.lv_order_store_list);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners below are reattached on every bind, because a recycled row would otherwise
        // keep the position and model of the order it showed before.
        final MemberOrderModel manaModel = mlist.get(position);

        switch (mSelected) {

            case 0:
                mHolder.mDeliverGoods.setVisibility(View.GONE);
                mHolder.mMoneyEdit.setVisibility(View.VISIBLE);
                mHolder.mOrderState.setText(manaModel.state_desc);
                mHolder.mOrderMoney.setText("¥" + manaModel.order_amount);
                // Stores the row index in editPosition before launching the editor with request
                // code 159. The cast requires the adapter's activity to be an
                // OrderManagerActivity.
                mHolder.mMoneyEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editPosition = position;
                        Intent mIntent = new Intent(mContext, EditPriceActivity.class);
                        mIntent.putExtra("orderJson", manaModel.toJson());
                        ((OrderManagerActivity) mContext).startActivityForResult(mIntent, 159);
                    }
                });
                break;
            case 1:
                mHolder.mDeliverGoods.setVisibility(View.VISIBLE);
                mHolder.mMoneyEdit.setVisibility(View.GONE);
                mHolder.mOrderState.setText(manaModel.state_desc);
                // Passes the position captured at bind time; sendGoods reads the order at that
                // index when the user confirms.
                mHolder.mDeliverGoods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendGoods(position);
                    }
                });
                break;
            case 2:
                mHolder.mDeliverGoods.setVisibility(View.GONE);
                mHolder.mMoneyEdit.setVisibility(View.GONE);
                // Fixed label meaning in delivery, shown in red instead of the order's state_desc.
                mHolder.mOrderState.setText("派送中");
                mHolder.mOrderState.setTextColor(mContext.getResources().getColor(R.color.my_red));
                mHolder.mOrderState.setOnClickListener(null);
                break;
            case 4:
                mHolder.mDeliverGoods.setVisibility(View.GONE);
                mHolder.mMoneyEdit.setVisibility(View.GONE);
                // Shows reviewed in green or not reviewed in red. Neither state is clickable.
                if (manaModel.evaluation_state) {
                    mHolder.mOrderState.setText("已评价");
                    mHolder.mOrderState.setTextColor(mContext.getResources().getColor(R.color.my_green));
                    mHolder.mOrderState.setOnClickListener(null);
                } else {
                    mHolder.mOrderState.setText("未评价");
                    mHolder.mOrderState.setTextColor(mContext.getResources().getColor(R.color.my_red));
                    mHolder.mOrderState.setOnClickListener(null);
                }
                break;
        }

        mHolder.mContactBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGoodsBuyer(position);
            }
        });
        mHolder.mOrderNumber.setText("" + manaModel.order_sn);
        // Shows the goods count in the form N items in total, for example 3 gives 共3件商品.
        mHolder.mStoreNum.setText(String.format("共%d件商品", manaModel.order_goods_num));
        mHolder.mOrderMoney.setText("¥" + manaModel.order_amount);
        // Each bind gives the nested list a new adapter over this order's goods.
        mHolder.mCartList.setAdapter(new OrderCartListAdapter(manaModel.extend_order_goods, mContext));
        // Any tap inside the nested list opens the same order detail. The inner position parameter
        // is unused, and the whole order is passed as JSON with from set to saler.
        mHolder.mCartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
                intent.putExtra("orderModelJson", manaModel.toJson());
                intent.putExtra("from", "saler");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        Button mContactBuyer;
        MyListView mCartList;
        private Button mMoneyEdit;
        private Button mDeliverGoods;
        TextView mOrderMoney;
        TextView mOrderNumber;
        TextView mOrderState;
        TextView mStoreNum;
    }

    /**
     * Fetches the buyer's member record by buyer_id. StartOp shows the loading dialog and both
     * outcomes hide it. A chat opens only when the returned chat user name is non-empty and
     * someone is logged in; when nobody is logged in, nothing happens.
     */
    private void requestGoodsBuyer(int position) {
        GoodsModel mGoodsModel = new GoodsModel();
        mGoodsModel.getSellerWithBuyer_id(mlist.get(position).buyer_id, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                hideDialog();
                MemberModel mmMemberModel = (MemberModel) o;
                if (!mmMemberModel.HX_userName.isEmpty()) {
                    if (DatasStore.IsLogin()) {
                        startChat(mmMemberModel.HX_userName);
                    }
                } else
                    ThtFunctions.ShowToastAtCenter("买家聊天用户名无效！");
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                hideDialog();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                showDialog();
            }
        });
    }


    /**
     * Logs into the chat service and opens the chat view for the given user. The listener makes
     * its own ProgressDialog, which is shown on start and hidden on success or error. An error
     * also shows its code and message in a toast.
     */
    private void startChat(String hX_userName) {
        MyApp.getInstance().getThtHuanXin().EnterHX(mContext, hX_userName, false, new ThtHuanXin.ShowHxChatViewListener() {
            private ProgressDialog pd = new ProgressDialog(mContext);

            @Override
            public void onShowHxChatViewSuccessful() {
                hidePdOfHX(pd);
            }

            @Override
            public void onShowHxChatViewStart() {
                showPdOfHX(pd);
            }

            @Override
            public void onShowHxChatViewProgress(int i, String s) {

            }

            @Override
            public void onShowHxChatViewError(int code, String message) {
                hidePdOfHX(pd);
                ThtFunctions.ShowToastAtCenter("我的消息初始化失败，错误代码：" + code + "," + message);
            }
        });
    }

    private void showPdOfHX(ProgressDialog pd) {
        progressShow = true;
        pd.setCanceledOnTouchOutside(false);
        // Cancelling with back clears the flag, so a later success or error callback does not
        // dismiss the dialog again.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                progressShow = false;
            }
        });
        pd.setMessage("正在登陆...");
        pd.show();
    }


    private void hidePdOfHX(ProgressDialog pd) {
        if (progressShow) {
            pd.dismiss();
            progressShow = false;
        }
    }

    /**
     * Shows a confirm dialog; cancel does nothing. On confirm, the order at the position is read
     * at that moment and shipped using the current member's key and the order_id. A progress
     * indicator tagged send is shown on StartOp and hidden on both outcomes.
     */
    private void sendGoods(final int position) {

        AlertDialog mDialog = new AlertDialog.Builder(mContext).setTitle("发货").setMessage("确认发货？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final MemberOrderModel order = mlist.get(position);
                        new MemberOrderModel().SendOut(DatasStore.getCurMember().key, order.order_id, new BaseModel.BaseModelIB() {
                            @Override
                            public void successful(Object o) {
                                ThtFunctions.HideIndicatorAtContext(mContext, "send");
                                ThtFunctions.ShowToastAtCenter("发货成功");
                                // The shipped order itself is removed, not the row now at its
                                // position, and refreshing drops it from this list.
                                mlist.remove(order);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void failed(ResultsModel resultsModel) {
                                ThtFunctions.HideIndicatorAtContext(mContext, "send");
                                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                            }

                            @Override
                            public void StartOp() {
                                ThtFunctions.ShowIndicatorWithMsg(mContext, "正在提交发货信息。。。", "send");
                            }
                        });
                    }
                }).create();
        mDialog.show();


    }

    private void hideDialog() {
        if ((mLoading != null) && (mLoading.isShowing()))
            mLoading.dismiss();
    }

    private void showDialog() {
        // Dismisses any earlier loading dialog first, so repeated lookups do not stack dialogs.
        hideDialog();
        mLoading = new LoadingProgressDialog(mContext, "数据加载中。。。", false);
        mLoading.show();
    }

}
