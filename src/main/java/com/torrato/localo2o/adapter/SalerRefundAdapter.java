/*
 * Binds each refund request to a row showing its order number, reason, amount, apply time and
 * ordered goods, and lets the seller approve, refuse or chat with the buyer. Approve and refuse
 * each go through a confirmation dialog to handleRefundlist, which submits the decision and, on
 * success, writes the new seller_state into the list item and redraws, so the row switches to its
 * finished look. Contact buyer looks up the buyer through requestGoodsBuyer, then startChat opens
 * a chat with the returned user name. mLoading and progressShow hold the dialog state these flows
 * share.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.torrato.localo2o.model.RefundModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.widgets.view.MyListView;

import java.util.ArrayList;

/**
 * 退款列表Adapter
 */

public class SalerRefundAdapter extends ListViewAdapter<RefundModel> {
    /**
     * Loading dialog for the buyer lookup; showDialog replaces it with a new one and hideDialog
     * dismisses it only while it is showing.
     */
    private Dialog mLoading;
    public static int editPosition = -1;
    public SalerRefundAdapter(ArrayList<RefundModel> list, Activity context) {
        super(list, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Rows are recycled: child views are looked up once per inflated row and cached in its
        // tag, so each branch below has to reset visibility, text and listeners left by whatever
        // item the view showed before.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_refund_manage, null);
            mHolder.mOrderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
            mHolder.mAgreeRefund = (Button) convertView.findViewById(R.id.btn_agree);
            mHolder.mRefuseRefund = (Button) convertView.findViewById(R.id.btn_refuse);
            mHolder.mRefundApplyTime = (TextView) convertView.findViewById(R.id.tv_apply_time);
            mHolder.mRefundReason = (TextView) convertView.findViewById(R.id.tv_reason);
            mHolder.mContactBuyer = (Button) convertView.findViewById(R.id.tv_contact_buyer);
            mHolder.mStorePrice = (TextView) convertView.findViewById(R.id.tv_order_store_price);
            mHolder.mCartList = (MyListView) convertView.findViewById(R.id.lv_order_store_list);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final RefundModel refundModel = mlist.get(position);
        // State 1 shows both buttons with live handlers; state 2 shows only the agreed label; any
        // other value, such as 3 after a refusal, shows only the refused label.
        if (refundModel.seller_state == 1) {
            mHolder.mAgreeRefund.setVisibility(View.VISIBLE);
            mHolder.mAgreeRefund.setText("同意");
            mHolder.mRefuseRefund.setVisibility(View.VISIBLE);
            mHolder.mRefuseRefund.setText("拒绝");
            // The handlers capture position, so a recycled row always acts on the item it was last
            // bound to.
            mHolder.mAgreeRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("同意退款")
                            .setMessage("确认同意退款？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 2 is sent as the approval value and is written back to the
                                    // item on success.
                                    handleRefundlist(position, 2);
                                }
                            }).show();
                }
            });
            mHolder.mRefuseRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("拒绝退款")
                            .setMessage("确认拒绝退款？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 3 is sent for refusal; handleRefundlist stores 3 for any
                                    // value other than 2.
                                    handleRefundlist(position, 3);
                                }
                            }).show();
                }
            });
        } else if (refundModel.seller_state == 2) {
            mHolder.mAgreeRefund.setVisibility(View.VISIBLE);
            mHolder.mAgreeRefund.setText("已同意");
            mHolder.mRefuseRefund.setVisibility(View.GONE);
            // Clearing the listener matters because a recycled view may still carry the approve
            // handler from a state-1 item.
            mHolder.mAgreeRefund.setOnClickListener(null);
        } else {
            mHolder.mAgreeRefund.setVisibility(View.GONE);
            mHolder.mRefuseRefund.setVisibility(View.VISIBLE);
            mHolder.mRefuseRefund.setText("已拒绝");
            // Same reason as above: a recycled view may still carry the refuse handler.
            mHolder.mRefuseRefund.setOnClickListener(null);
        }
        // Bound in every state, so the buyer can be contacted whatever the refund outcome.
        mHolder.mContactBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestGoodsBuyer(position);
            }
        });
        mHolder.mOrderNumber.setText("" + refundModel.order_sn);
        mHolder.mRefundReason.setText(refundModel.reason_info);
        // The amount is printed as stored after a yuan sign, with no number formatting.
        mHolder.mStorePrice.setText("" + "¥" + refundModel.refund_amount);
        mHolder.mRefundApplyTime.setText(refundModel.add_time);

        // A new OrderCartListAdapter is built on each bind to list this refund's goods in the
        // nested list.
        OrderCartListAdapter mOrderCartListAdapter = new OrderCartListAdapter(refundModel.extend_order_goods, mContext);
        mHolder.mCartList.setAdapter(mOrderCartListAdapter);
        mHolder.mCartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        return convertView;
    }

    /**
     * Looks up the buyer of the item at position by buyer_id; StartOp shows the loading dialog,
     * and both outcomes hide it before doing anything else.
     */
    private void requestGoodsBuyer(final int position) {
        GoodsModel mGoodsModel = new GoodsModel();
        mGoodsModel.getSellerWithBuyer_id(mlist.get(position).buyer_id,
                new BaseModel.BaseModelIB() {

                    @Override
                    public void successful(Object result) {
                        hideDialog();
                        MemberModel mmMemberModel = (MemberModel) result;
                        // An empty chat name only gets a toast; a non-empty one opens the chat,
                        // but only while someone is logged in, otherwise nothing happens.
                        if (!mmMemberModel.HX_userName.isEmpty()) {
                            if (DatasStore.IsLogin())
                                startChat(mmMemberModel.HX_userName);
                        } else
                            ThtFunctions.ShowToastAtCenter("卖家聊天用户名无效！");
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
     * True while the chat progress dialog is up; cleared by hidePdOfHX or by the user cancelling
     * the dialog, so a later hide call skips the dismiss.
     */
    private boolean progressShow;

    /**
     * Enters a chat with the given user through the app-wide ThtHuanXin helper; its start, success
     * and error callbacks drive one ProgressDialog created for this call.
     */
    private void startChat(String chatHx) {
        MyApp.getInstance().getThtHuanXin().EnterHX(mContext, chatHx, false, new ThtHuanXin.ShowHxChatViewListener() {

            private ProgressDialog pd = new ProgressDialog(mContext);

            @Override
            public void onShowHxChatViewStart() {
                showPdOfHX(pd);
            }

            @Override
            public void onShowHxChatViewSuccessful() {
                hidePdOfHX(pd);
            }

            @Override
            public void onShowHxChatViewProgress(int progress, String status) {

            }

            @Override
            public void onShowHxChatViewError(int code, String message) {
                // The dialog is hidden first, then a toast reports the error code and message.
                hidePdOfHX(pd);
                ThtFunctions.ShowToastAtCenter("我的消息初始化失败，错误代码：" + code + "," + message);
            }
        });
    }

    /**
     * Sets the flag, keeps outside touches from cancelling the dialog, and resets the flag if the
     * dialog is cancelled some other way.
     */
    private void showPdOfHX(ProgressDialog pd) {
        progressShow = true;
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage("正在登陆...");
        pd.show();
    }

    /**
     * Dismisses only when the flag says the dialog is still up.
     */
    private void hidePdOfHX(ProgressDialog pd) {
        if (progressShow) {
            pd.dismiss();
            progressShow = false;
        }
    }

    /**
     * Sends the decision for the item's refund_id with the current member's key; the "sub" tag
     * pairs the indicator shown in StartOp with the one hidden in both outcomes.
     */
    private void handleRefundlist(final int position, final int seller_state) {
        MemberOrderModel mMemberOrderModel = new MemberOrderModel();
        mMemberOrderModel.refund_examine(DatasStore.getCurMember().key, mlist.get(position).refund_id, seller_state,
                new BaseModel.BaseModelIB() {

                    @Override
                    public void StartOp() {
                        ThtFunctions.ShowIndicatorWithMsg(mContext, "正在提交处理意见。。。", "sub");
                    }

                    @Override
                    public void successful(Object result) {
                        ThtFunctions.HideIndicatorAtContext(mContext, "sub");
                        // Local state changes only on success: 2 stays 2 and anything else becomes
                        // 3, then notifyDataSetChanged rebinds the row with its final buttons. On
                        // failure the item keeps state 1 and its action buttons.
                        if (seller_state == 2)
                            mlist.get(position).seller_state = 2;
                        else
                            mlist.get(position).seller_state = 3;
                        notifyDataSetChanged();

                    }

                    @Override
                    public void failed(ResultsModel resultsModel) {
                        ThtFunctions.HideIndicatorAtContext(mContext, "sub");
                        ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                    }
                });
    }

    private void hideDialog() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    private void showDialog() {
        // Dismisses any earlier dialog first, so repeated lookups do not stack loading dialogs.
        hideDialog();
        mLoading = new LoadingProgressDialog(mContext, "数据加载中。。。", false);
        mLoading.show();
    }
}
