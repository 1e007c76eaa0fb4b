/*
 * Displays the details of one order, parsed from the "orderModelJson" intent extra, and lets
 * either side of the order open a chat with the other. The "from" extra selects the role: "buyer"
 * shows a contact-seller label and looks the member up by the first goods id, while "saler" shows
 * contact-buyer and looks the member up by buyer_id. xUtils injects the views and the back and
 * contact click handlers, so injection must come before initData, which writes to the contact
 * label. A found chat user name is passed to the app's ThtHuanXin helper. Two separate dialogs
 * track the lookup request and the chat login.
 */
package com.torrato.localo2o.uimain.tabmine.myorder.orderdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.OrderCartListAdapter;
import com.torrato.localo2o.common.ThtHuanXin;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;
import com.torrato.localo2o.widgets.view.MyListView;

/**
 * 用户订单详情
 */
public class MyOrderDetailActivity extends Activity {
    @ViewInject(R.id.ib_back)
    private ImageButton mBack;
    @ViewInject(R.id.tv_oder_state)
    private TextView orderState;
    @ViewInject(R.id.tv_order_amount)
    private TextView orderAmount;
    @ViewInject(R.id.tv_store_name)
    private TextView storeName;
    @ViewInject(R.id.ll_store)
    private LinearLayout store;
    @ViewInject(R.id.tv_nickname)
    private TextView receiver;
    @ViewInject(R.id.tv_phone)
    private TextView receiverPhone;
    @ViewInject(R.id.tv_address)
    private TextView receiverAddr;
    @ViewInject(R.id.tv_order_freight)
    private TextView orderFreight;
    @ViewInject(R.id.tv_contact_saler)
    private TextView contact;

    @ViewInject(R.id.tv_detail_order_sn)
    private TextView orderSn;

    @ViewInject(R.id.tv_detail_finish_time)
    private TextView finishTime;
    @ViewInject(R.id.lv_order_store_list)
    private MyListView storeList;
    @ViewInject(R.id.iv_store_icon)
    private ImageView storeLogo;
    /**
     * Null when the orderModelJson extra is missing; InitWidget and contact then do nothing.
     */
    private MemberOrderModel mOrderModel;
    /**
     * This activity, kept as the context used inside the anonymous listeners.
     */
    private MyOrderDetailActivity mActivity;
    /**
     * Chooses which lookup requestGoodsSeller runs: true for the lookup by buyer_id, false for the
     * lookup by goods id.
     */
    private boolean isSeller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tht_myorder_detail_activity);
        ViewUtils.inject(this);
        mActivity = this;
        this.initData();
        this.InitWidget();
    }

    private void initData() {
        String mModelStr = getIntent().getStringExtra("orderModelJson");
        String from = getIntent().getStringExtra("from");
        // With a missing or unknown from value, the label keeps its layout text and isSeller stays
        // false, so the buyer path is taken.
        if ("buyer".equals(from)) {
            contact.setText("联系卖家");
            isSeller = false;
        } else if ("saler".equals(from)) {
            contact.setText("联系买家");
            isSeller = true;
        }
        if (mModelStr != null) {
            mOrderModel = (MemberOrderModel) new MemberOrderModel().fromJson(mModelStr);
        }
    }

    private void InitWidget() {
        if (mOrderModel != null) {
            orderState.setText(mOrderModel.state_desc);
            // A zero api_pay_amount falls back to order_amount. For example, api_pay_amount 0 with
            // order_amount 25.5 shows ¥25.50, while api_pay_amount 30 shows ¥30.00 whatever
            // order_amount is.
            if (mOrderModel.api_pay_amount.doubleValue() == 0.0) {
                orderAmount.setText(String.format("订单金额（含运费）:  ¥%.2f", mOrderModel.order_amount));
            } else {
                orderAmount.setText(String.format("订单金额（含运费）:  ¥%.2f", mOrderModel.api_pay_amount));
            }

            orderFreight.setText(String.format("运费:  ¥%.2f", mOrderModel.shipping_fee));
            Picasso.with(mActivity).load(mOrderModel.store_avatar).into(storeLogo);
            storeName.setText(mOrderModel.store_name);
            // The adapter and the click handler both use extend_order_goods, so a clicked position
            // maps to the same goods entry that is displayed.
            storeList.setAdapter(new OrderCartListAdapter(mOrderModel.extend_order_goods, mActivity));
            storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity, GoodsDetailsActivity.class);
                    intent.putExtra("goodsJson", mOrderModel.extend_order_goods.get(position).toJson());
                    startActivity(intent);
                }
            });
            store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, StoreActivity.class);
                    // The whole order, not a separate store model, is serialized into the "store"
                    // extra.
                    intent.putExtra("store", mOrderModel.toJson());
                    startActivity(intent);
                }
            });
            receiver.setText(mOrderModel.reciver_info.reciver_name);
            // Concatenation turns the phone value into a String before it reaches setText.
            receiverPhone.setText(mOrderModel.reciver_info.mob_phone + "");
            receiverAddr.setText(mOrderModel.reciver_info.address);
            orderSn.setText("订单号:" + mOrderModel.order_sn);
            finishTime.setText("成交时间:" + mOrderModel.add_time);
        }
    }

    @OnClick(R.id.ib_back)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.tv_contact_saler)
    public void contact(View v) {
        // Without a parsed order there is nothing to look up, so the tap is ignored.
        if (mOrderModel != null) {
            requestGoodsSeller();
        }
    }

    /**
     * Shared by showPdOfHX and hidePdOfHX. Cancelling the chat login dialog clears it, so a later
     * success or error does not dismiss the dialog again.
     */
    private boolean progressShow;

    private void requestGoodsSeller() {
        GoodsModel mGoodsModel = new GoodsModel();
        if (!isSeller) {
            // Uses the first goods of the order, so the order must hold at least one goods entry.
            // StartOp shows the loading dialog, and both successful and failed hide it.
            mGoodsModel.getSellerWithGoodsId(mOrderModel.extend_order_goods.get(0).goods_id, new BaseModel.BaseModelIB() {
                @Override
                public void successful(Object o) {
                    MyOrderDetailActivity.this.hideDialog();
                    MemberModel mmMemberModel = (MemberModel) o;
                    // A blank chat user name produces a toast. A valid name while logged out is
                    // ignored, and no chat opens.
                    if (!mmMemberModel.HX_userName.isEmpty()) {
                        if (DatasStore.IsLogin()) {
                            startChat(mmMemberModel.HX_userName);
                        }
                    } else {
                        ThtFunctions.ShowToastAtCenter("卖家聊天用户名无效！");
                    }
                }

                @Override
                public void failed(ResultsModel resultsModel) {
                    MyOrderDetailActivity.this.hideDialog();
                    ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                }

                @Override
                public void StartOp() {
                    MyOrderDetailActivity.this.showDialog();
                }
            });

        } else {
            //联系买家
            mGoodsModel.getSellerWithBuyer_id(mOrderModel.buyer_id, new BaseModel.BaseModelIB() {
                @Override
                public void successful(Object o) {
                    MyOrderDetailActivity.this.hideDialog();
                    MemberModel mmMemberModel = (MemberModel) o;
                    if (!mmMemberModel.HX_userName.isEmpty()) {
                        if (DatasStore.IsLogin()) {
                            startChat(mmMemberModel.HX_userName);
                        }
                    } else {
                        ThtFunctions.ShowToastAtCenter("卖家聊天用户名无效！");
                    }
                }

                @Override
                public void failed(ResultsModel resultsModel) {
                    MyOrderDetailActivity.this.hideDialog();
                    ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                }

                @Override
                public void StartOp() {
                    MyOrderDetailActivity.this.showDialog();
                }
            });
        }
    }

    private void startChat(String hX_userName) {
        // Each call creates its own ProgressDialog held in the listener. It is shown when the chat
        // view starts and hidden on success or error, and progress updates are ignored.
        MyApp.getInstance().getThtHuanXin().EnterHX(mActivity, hX_userName, false, new ThtHuanXin.ShowHxChatViewListener() {
            private ProgressDialog pd = new ProgressDialog(mActivity);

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
                // The toast carries the helper's error code and message, so different failures can
                // be told apart.
                ThtFunctions.ShowToastAtCenter("我的消息初始化失败，错误代码：" + code + "," + message);
            }
        });
    }

    private void showPdOfHX(ProgressDialog pd) {
        progressShow = true;
        // Touches outside the dialog do not close it, but the back key can still cancel it, which
        // is why the cancel listener resets progressShow.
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

    private void hidePdOfHX(ProgressDialog pd) {
        if (progressShow) {
            pd.dismiss();
            progressShow = false;
        }
    }

    /**
     * Loading dialog for the member lookup; each showDialog call replaces it with a new instance.
     */
    private LoadingProgressDialog mLoading;

    /**
     * Does nothing when no dialog has been created yet or the current one is already dismissed.
     */
    private void hideDialog() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    private void showDialog() {
        // Any dialog still showing is dismissed before the reference is replaced, so an earlier
        // one is not left on screen with no way to close it.
        if (mLoading != null && mLoading.isShowing()) {
            hideDialog();
        }
        mLoading = new LoadingProgressDialog(mActivity, "数据加载中。。。", false);
        mLoading.show();
    }


}
