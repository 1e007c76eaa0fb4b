/*
 * Renders each of a buyer's orders as a list row and wires the row's buttons to actions chosen by
 * the tab flag given at construction. getView uses mSelected to decide which buttons show and what
 * they do. Cancel, refund, confirm-receipt and delete each open a confirmation dialog and then
 * call a MemberOrderModel request with the member key captured in the constructor. Each request
 * callback shows the shared loading dialog in StartOp and hides it on success or failure; on
 * success it also removes the row from mlist and refreshes. Paying is handed to an outside
 * PayBtnClickedListener, evaluation, detail and store pages are started as activities, and
 * contacting the seller looks up the seller's chat name before entering chat.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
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
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;
import com.torrato.localo2o.uimain.tabmine.myorder.MyOrderActivity;
import com.torrato.localo2o.uimain.tabmine.myorder.evaluation.GoodsEvaluation;
import com.torrato.localo2o.uimain.tabmine.myorder.orderdetail.MyOrderDetailActivity;
import com.torrato.localo2o.widgets.view.MyListView;

import java.util.ArrayList;

/**
 * 我的订单Adapter
 * 
 */
public class OrderAdapter extends ListViewAdapter<MemberOrderModel> {

    /**
     * Loading dialog shared by every request in this adapter; showDialog replaces it and
     * hideDialog closes it.
     */
    private Dialog mLoading;
    /**
     * Member key, read once from the current member at construction and sent with every order
     * request; a later change of member is not picked up by this instance.
     */
    private String key;

    /**
     * 标识当前类型
     * 0：待付款；1：待发货；2：待收货；4：交易完成；
     */
    private int mSelected;

    /**
     * Row position whose evaluation screen was last launched from tab 4. It is static, so one
     * value is shared by every adapter instance, and it stays -1 until such a launch sets it.
     */
    public static int mEditPosition = -1;
    /**
     * 环信登录进度框是否显示
     */
    private boolean progressShow;

    /**
     * flag becomes mSelected and sets the button layout of every row. DatasStore.getCurMember()
     * must return a member here, or reading key throws NullPointerException.
     */
    public OrderAdapter(ArrayList<MemberOrderModel> mlist, Activity mContext, int flag) {
        super(mlist, mContext);
        this.mSelected = flag;
        this.key = DatasStore.getCurMember().key;
    }

    // 订单——删除
    private void onBuyerOrderDelete(final int position, final Integer order_id) {
        // The negative button has a null listener, so it only closes the dialog; the delete
        // request is sent only from the positive button.
        new AlertDialog.Builder(mContext).setTitle("删除订单").setMessage("确定要删除该订单？").setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new MemberOrderModel().member_deleteOP(OrderAdapter.this.key, order_id, new BaseModel.BaseModelIB() {
                            @Override
                            public void successful(Object resultObj) {
                                OrderAdapter.this.hideDialog();

                                ThtFunctions.ShowToastAtCenter("删除订单成功");
                                // The row is removed locally rather than reloaded;
                                // notifyDataSetChanged makes the ListView rebind the remaining
                                // rows at their new positions.
                                mlist.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void failed(ResultsModel mResultsModel) {
                                OrderAdapter.this.hideDialog();

                                ThtFunctions.ShowToastAtCenter(mResultsModel.getErrorMsg());
                            }

                            @Override
                            public void StartOp() {
                                OrderAdapter.this.showDialog();
                            }
                        });
                    }
                }).show();

    }

    /**
     * Receiver for the pay button in tab 0; while it is null, that button does nothing.
     */
    private PayBtnClickedListener listener;

    public interface PayBtnClickedListener {
        void onPayBtnClicked(MemberOrderModel order);
    }

    /**
     * Must be set before the user taps pay, since the click handler reads the field at click time.
     */
    public void setOnPayBtnClickedListener(PayBtnClickedListener listener) {
        this.listener = listener;
    }

    // 订单——取消
    private void onBuyerOrderCanceled(final int position, int order_id) {
        // Built with create() so the buttons can be set on this instance and the negative button
        // can dismiss it through the captured reference.
        final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setTitle("取消订单");
        mDialog.setMessage("确定要删除该订单吗？");
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Unlike delete, the success toast shows the text the request returns; resultObj
                // is cast to String, so any other type throws ClassCastException.
                new MemberOrderModel().order_cancel(key, order_id, new BaseModel.BaseModelIB() {
                    @Override
                    public void StartOp() {
                        showDialog();
                    }

                    @Override
                    public void successful(Object resultObj) {
                        hideDialog();
                        ThtFunctions.ShowToastAtCenter((String) resultObj);
                        mlist.remove(position);
                        notifyDataSetChanged();

                    }

                    @Override
                    public void failed(ResultsModel mResultsModel) {
                        hideDialog();
                        ThtFunctions.ShowToastAtCenter(mResultsModel.getErrorMsg());
                    }
                });
            }
        });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    // 个人中心-订单模块-提交申请全部退款
    private void onBuyerApplyRefund(final int position, final Integer order_id) {
        final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setTitle("申请退款");
        mDialog.setMessage("确定要申请退款吗？");
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Asks for a refund of the whole order; on success the row is dropped from this
                // list in the same way as the other actions.
                new MemberOrderModel().add_refund_all(key, order_id, new BaseModel.BaseModelIB() {
                    @Override
                    public void StartOp() {
                        showDialog();
                    }

                    @Override
                    public void successful(Object resultObj) {
                        hideDialog();
                        ThtFunctions.ShowToastAtCenter("提交退款申请成功，等待卖家处理。");
                        mlist.remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void failed(ResultsModel mResultsModel) {
                        hideDialog();
                        ThtFunctions.ShowToastAtCenter(mResultsModel.getErrorMsg());
                    }
                });
            }
        });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    // 个人中心-订单模块-确认收货
    private void onBuyerMakeSure(final int position, final Integer order_id) {
        final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setTitle("确认收货");
        mDialog.setMessage("确定要确认收货吗？");
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reached from the tab 2 pay button, which is relabelled 确认收货; on success the row
                // is removed like the other actions.
                new MemberOrderModel().order_receiveWithKey(key, order_id, new BaseModel.BaseModelIB() {
                    @Override
                    public void successful(Object resultObj) {
                        hideDialog();
                        ThtFunctions.ShowToastAtCenter("商品确认收货成功");
                        mlist.remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void failed(ResultsModel mResultsModel) {
                        hideDialog();
                        ThtFunctions.ShowToastAtCenter(mResultsModel.getErrorMsg());
                    }

                    @Override
                    public void StartOp() {
                        showDialog();
                    }
                });
            }
        });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Holder reuse: a new row is inflated and its views looked up once, then the holder is
        // kept on the view's tag, so a recycled row skips findViewById.
        ViewHolder mHolder;
        final MemberOrderModel orderModel = mlist.get(position);
        final Integer order_id = orderModel.order_id;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tht_item_myorder_list, null);
            mHolder.mStoreImg = (ImageView) convertView.findViewById(R.id.iv_store_icon);
            mHolder.mOrderStore = (LinearLayout) convertView.findViewById(R.id.ll_store);
            mHolder.mStoreTitle = (TextView) convertView.findViewById(R.id.tv_store_name);
            mHolder.mOrderStorePrice = (TextView) convertView.findViewById(R.id.tv_order_store_price);
            mHolder.mCancelOrder = (Button) convertView.findViewById(R.id.tv_cancel);
            mHolder.mPay = (Button) convertView.findViewById(R.id.btn_pay);
            mHolder.mDelete = (ImageButton) convertView.findViewById(R.id.ib_delete);
            mHolder.mOrderState = (TextView) convertView.findViewById(R.id.tv_order_state);
            mHolder.mContactSaler = (Button) convertView.findViewById(R.id.tv_contact_saler);
            mHolder.mStoreNum = (TextView) convertView.findViewById(R.id.tv_order_store_num);
            mHolder.mStorePrice = (TextView) convertView.findViewById(R.id.tv_order_store_price);
            mHolder.mCartList = (MyListView) convertView.findViewById(R.id.lv_order_store_list);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Tab 0 shows cancel and pay. Tab 1 turns cancel into a refund button and hides pay. Tab 2
        // shows refund plus confirm-receipt. Tab 4 shows delete plus either the evaluate button or
        // the state text. Any other value matches no case and leaves the buttons as the row view
        // already has them.
        switch (mSelected) {
            case 0:
                // 待付款
                mHolder.mDelete.setVisibility(View.GONE);
                mHolder.mCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBuyerOrderCanceled(position, order_id);
                    }
                });
                mHolder.mPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPayBtnClicked(orderModel);
                        }
                    }
                });

                break;

            case 1:
                // 待发货
                mHolder.mCancelOrder.setText("退款");
                // Bounds are set from the icon's minimum size because setCompoundDrawables draws
                // nothing for a drawable whose bounds are empty.
                Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.icon_refund);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                mHolder.mCancelOrder.setCompoundDrawables(drawable1, null, null, null);

                mHolder.mPay.setVisibility(View.GONE);
                mHolder.mDelete.setVisibility(View.GONE);
                mHolder.mCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBuyerApplyRefund(position, order_id);
                    }
                });
                break;

            case 2:
                mHolder.mCancelOrder.setText("退款");
                Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.icon_refund);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                mHolder.mCancelOrder.setCompoundDrawables(drawable2, null, null, null);
                mHolder.mPay.setText("确认收货");
                mHolder.mDelete.setVisibility(View.GONE);
                mHolder.mCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBuyerApplyRefund(position, order_id);
                    }
                });
                mHolder.mPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBuyerMakeSure(position, order_id);
                    }
                });

                break;

            case 4:
                // 交易完成
                mHolder.mCancelOrder.setVisibility(View.GONE);
                // When evaluation_state is true, the state text takes the button's place; when
                // false, the button becomes 评价 and opens the evaluation screen.
                if (orderModel.evaluation_state) {
                    // 已评价,则隐藏评价按钮,显示订单状态
                    mHolder.mPay.setVisibility(View.GONE);
                    mHolder.mOrderState.setVisibility(View.VISIBLE);
                } else {
                    mHolder.mOrderState.setVisibility(View.GONE);
                    mHolder.mPay.setVisibility(View.VISIBLE);
                    mHolder.mPay.setText("评价");
                    // 待评价
                    mHolder.mPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderAdapter.mEditPosition = position;
                            Intent mIntent = new Intent(mContext, GoodsEvaluation.class);
                            // Only the first goods item goes to the evaluation screen, so an order
                            // with an empty goods list throws here. mContext must be a
                            // MyOrderActivity or the cast fails, and the result returns to that
                            // activity with request code 456.
                            mIntent.putExtra("evaluationJson", orderModel.extend_order_goods.get(0).toJson());
                            ((MyOrderActivity) mContext).startActivityForResult(mIntent, 456);
                        }
                    });
                }
                mHolder.mDelete.setVisibility(View.VISIBLE);
                mHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBuyerOrderDelete(position, order_id);
                    }
                });
                break;
        }
        // Bound in every tab, unlike the buttons above; requestGoodsSeller looks up the seller of
        // this row's first goods item.
        mHolder.mContactSaler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGoodsSeller(position);
            }
        });

        // A new BitmapUtils is made on each bind; display loads store_avatar into the store icon.
        BitmapUtils bu = new BitmapUtils(mContext);

        bu.display(mHolder.mStoreImg, orderModel.store_avatar);

        mHolder.mOrderState.setText(orderModel.state_desc);
        mHolder.mStoreTitle.setText(orderModel.store_name);
        mHolder.mOrderStorePrice.setText("¥" + orderModel.api_pay_amount);
        // For example, an order_goods_num of 3 gives 共3件商品.
        mHolder.mStoreNum.setText(String.format("共%d件商品", orderModel.order_goods_num));
        // A new child adapter is set on each bind, so a recycled row always shows this order's
        // goods.
        mHolder.mCartList.setAdapter(new OrderCartListAdapter(orderModel.extend_order_goods, mContext));

        // Tapping any goods row opens the detail screen for the whole order; the inner position
        // parameter hides the outer one and is not used.
        mHolder.mCartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 跳转到订单详情
                Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
                intent.putExtra("orderModelJson", orderModel.toJson());
                intent.putExtra("from", "buyer");
                mContext.startActivity(intent);
            }
        });
        mHolder.mOrderStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转店铺页面
                Intent intent = new Intent(mContext, StoreActivity.class);
                // The store page gets the whole order's JSON under the store key.
                intent.putExtra("store", orderModel.toJson());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    // 显示进度条
    private void showPdOfHX(final ProgressDialog pd) {
        // The flag is set before show so that hidePdOfHX will dismiss the dialog. Touches outside
        // cannot cancel it, and a cancel by the back key clears the flag.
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

    // 隐藏进度条
    private void hidePdOfHX(final ProgressDialog pd) {

        // Dismisses only while the flag says the dialog is up, so a second success or error
        // callback, or one after the user cancelled, does nothing.
        if (progressShow) {
            pd.dismiss();
            progressShow = false;
        }
    }

    // 跳转聊天界面
    private void startChat(String hxUserName) {
        // The listener reports start, progress, success and error. The progress dialog is shown on
        // start and hidden on success or error; progress reports are ignored.
        MyApp.getInstance().getThtHuanXin().EnterHX(mContext, hxUserName, false, new ThtHuanXin.ShowHxChatViewListener() {
            // One ProgressDialog per chat attempt, held by this listener, so show and hide always
            // act on the same dialog.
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
            public void onShowHxChatViewProgress(int progress, String status) {

            }

            @Override
            public void onShowHxChatViewError(int code, String message) {

                hidePdOfHX(pd);
                ThtFunctions.ShowToastAtCenter("我的消息初始化失败，错误代码：" + code + "," + message);
            }
        });
    }

    // 获取聊天对象
    private void requestGoodsSeller(int position) {
        GoodsModel mGoodsModel = new GoodsModel();
        // The seller is found from the first goods item of the order at position, so the order
        // must have at least one goods entry.
        mGoodsModel.getSellerWithGoodsId(mlist.get(position).extend_order_goods.get(0).goods_id, new BaseModel.BaseModelIB() {

            @Override
            public void successful(Object resultObj) {

                hideDialog();
                MemberModel mmMemberModel = (MemberModel) resultObj;
                // An empty chat name shows a toast. A non-empty name opens chat only when
                // DatasStore reports a login; otherwise nothing more happens after the loading
                // dialog closes. A null HX_userName throws NullPointerException here.
                if (!mmMemberModel.HX_userName.isEmpty()) {
                    if (DatasStore.IsLogin()) {
                        startChat(mmMemberModel.HX_userName);
                    }
                } else {
                    ThtFunctions.ShowToastAtCenter("卖家聊天用户名无效！");
                }
            }

            @Override
            public void failed(ResultsModel mResultsModel) {
                hideDialog();
                ThtFunctions.ShowToastAtCenter(mResultsModel.getErrorMsg());

            }

            @Override
            public void StartOp() {
                showDialog();

            }
        });
    }

    /**
     * 隐藏进度条
     */
    private void hideDialog() {
        // Does nothing when no dialog has been created yet or the last one is already closed.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * 显示进度条
     */
    private void showDialog() {
        // Any earlier dialog is closed first, so at most one loading dialog is showing and
        // mLoading always refers to it.
        hideDialog();
        mLoading = new LoadingProgressDialog(mContext, "数据加载中。。。", false);
        mLoading.show();
    }
}
