/*
 * Shows the signed-in member's orders in five radio tabs, loads them a page at a time, and lets
 * unpaid orders be paid. A tab change, a pull-to-refresh or the first load asks for page 1 of one
 * order state (10, 20, 30 or 40) or, for state 50, the refund list; load-more asks for page
 * curpageMark instead. Each page-1 reply replaces that tab's list, builds a new adapter and
 * rebinds the refresh, load-more and row-click listeners for that state, while later pages are
 * appended in place. All callbacks share mOrderState and curpageMark, so replies for a tab no
 * longer shown are dropped. Paying goes out to PaymentActivity and comes back through
 * onActivityResult to Alipay or WeChat Pay.
 */
package com.torrato.localo2o.uimain.tabmine.myorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.MyRefundAdapter;
import com.torrato.localo2o.adapter.OrderAdapter;
import com.torrato.localo2o.common.AliPayHelper;
import com.torrato.localo2o.common.WeiXinSingleton;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.MemberPayModel;
import com.torrato.localo2o.model.RefundModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase.PaymentActivity;
import com.torrato.localo2o.uimain.tabmine.myorder.orderdetail.MyOrderDetailActivity;
import com.torrato.localo2o.widgets.PullListView.CustomListView;

import java.util.ArrayList;

public class MyOrderActivity extends Activity {
    private OrderAdapter mOrderAdapter;
    private MyRefundAdapter mRefundAdapter;
    private CustomListView mOrderListView;
    private RadioGroup mOrderRadioGroup;

    /**
     * One backing list per order state. A page-1 reply swaps the field for the response list
     * itself, so after such a swap the adapter is rebuilt, not just notified.
     */
    private ArrayList<MemberOrderModel> mUnpaidOrderList;
    private ArrayList<MemberOrderModel> mPaidOrderList;
    private ArrayList<MemberOrderModel> mDirected;
    private ArrayList<MemberOrderModel> mReceived;
    private ArrayList<RefundModel> mRefundOrderModels;
    /**
     * The order whose pay button was pressed last. It is set before PaymentActivity starts and
     * read when that screen's result arrives.
     */
    private MemberOrderModel payModel;
    private ImageButton mBack;
    private RelativeLayout mIndicator;
    private boolean paySuccess;

    /**
     * The next page number to request on load-more. Every switch or refresh loads page 1 and
     * resets this to 2, and it goes up by one only when a load-more returns rows.
     */
    private int curpageMark = 2;
    /** The state of the tab last chosen; a reply for any other tab is dropped. */
    private int mOrderState = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_my_order_activity);
        initData();
        initWidget();
        initEvent();
        // The first load shows the unpaid tab, which matches the default mOrderState of 10.
        DoMainAffair(10, 1);
    }

    private void initData() {
        paySuccess = getIntent().getBooleanExtra("paySuccess", false);
        mUnpaidOrderList = new ArrayList<MemberOrderModel>();
        mPaidOrderList = new ArrayList<MemberOrderModel>();
        mDirected = new ArrayList<MemberOrderModel>();
        mReceived = new ArrayList<MemberOrderModel>();
        mRefundOrderModels = new ArrayList<RefundModel>();
        // These starting adapters exist so that onSwitchOrRefresh can notify them before any reply
        // has arrived.
        mOrderAdapter = new OrderAdapter(mUnpaidOrderList, this, 0);
        mRefundAdapter = new MyRefundAdapter(mRefundOrderModels, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks the received order at OrderAdapter.mEditPosition as evaluated, rebuilds the
        // adapter in mode 4 over mReceived, then sets that shared position back to -1.
        if (requestCode == 456 && resultCode == 789) {
            mReceived.get(OrderAdapter.mEditPosition).evaluation_state = true;
            mOrderAdapter = new OrderAdapter(mReceived, MyOrderActivity.this, 4);
            mOrderListView.setAdapter(mOrderAdapter);
            OrderAdapter.mEditPosition = -1;
        }
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            // The payment screen returns its choice as JSON under "pay", and its payment_code
            // picks the channel used below.
            MemberPayModel paymentModel = (MemberPayModel) new MemberPayModel().fromJson(data.getStringExtra("pay"));
            StringBuilder sb = new StringBuilder();
            // Joins the goods names into one title with "、", so names A and B give "A、B".
            for (GoodsModel model : payModel.extend_order_goods) {
                // 拼接商品名称
                if (sb.length() == 0) {
                    sb.append(model.goods_name);
                } else {
                    sb.append("、" + model.goods_name);
                }
            }
            payModel.goods_name = sb.toString();
            // On Alipay success the paid order is removed from the unpaid list and the rows are
            // refreshed; on failure only a toast is shown. For WeChat Pay the amount is multiplied
            // by 100 and rounded, so 12.34 becomes 1234, where a plain cast of 1233.9999… would
            // give 1233.
            if (paymentModel.payment_code.equals("alipay")) {
                new AliPayHelper(MyOrderActivity.this, payModel, true, new AliPayHelper.PayListener() {
                    @Override
                    public void onPaySuccess() {
                        mUnpaidOrderList.remove(payModel);
                        mOrderAdapter.notifyDataSetChanged();
                        ThtFunctions.ShowToastAtCenter("支付成功！");
                    }

                    @Override
                    public void onPayFailed() {
                        ThtFunctions.ShowToastAtCenter("支付失败！");
                    }
                }).pay();
            } else if (paymentModel.payment_code.equals("wxpay")) {
                // 调起微信支付
                WeiXinSingleton.getInstance().startWXPay(MyOrderActivity.this, payModel.goods_name, payModel.pay_sn, payModel.order_sn, (int) Math.round(payModel.api_pay_amount * 100));
            }
        }
    }

    private void initWidget() {
        mOrderRadioGroup = (RadioGroup) findViewById(R.id.rg_order);
        mOrderListView = (CustomListView) findViewById(R.id.lv_my_order_list);
        // Pull-to-refresh and load-more are switched on once here. Their listeners are attached
        // later, for each tab, by setLoadMoreListener and setRefreshListener.
        mOrderListView.setCanRefresh(true);
        mOrderListView.setCanLoadMore(true);
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mIndicator = (RelativeLayout) findViewById(R.id.indicator_loading);
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mOrderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchOrderList(checkedId);
            }
        });
    }

    private void switchOrderList(int checkedId) {
        // Each tab asks for page 1 of its state and records that state in mOrderState, so replies
        // for other tabs are dropped. It also resets the next page to 2.
        switch (checkedId) {
            case R.id.radio0:
                DoMainAffair(10, 1);
                mOrderState = 10;
                curpageMark = 2;
                break;
            case R.id.radio1:
                DoMainAffair(20, 1);
                mOrderState = 20;
                curpageMark = 2;
                break;
            case R.id.radio2:
                DoMainAffair(30, 1);
                mOrderState = 30;
                curpageMark = 2;
                break;
            case R.id.radio3:
                DoMainAffair(40, 1);
                mOrderState = 40;
                curpageMark = 2;
                break;
            case R.id.radio4:
                DoMainAffair(50, 1);
                mOrderState = 50;
                curpageMark = 2;
                break;
        }
    }


    /**
     * Binds load-more to one order state and replaces the previous listener; it runs again on each
     * page-1 reply. The page number is read from curpageMark when the user pulls, not captured
     * here.
     */
    private void setLoadMoreListener(final int order_state) {

        // 上拉加载更多数据
        mOrderListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                DoMainAffair(order_state, curpageMark);
            }
        });
    }

    private void setRefreshListener(final int order_state) {
        // 下拉刷新所有订单列表
        mOrderListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 1 and resets paging, so the next load-more asks for page 2.
                DoMainAffair(order_state, 1);
                curpageMark = 2;
            }
        });
    }

    /**
     * Appends a later page to the tab's list and moves curpageMark on. An empty page leaves the
     * counter alone and shows a no-more-data toast, so a later pull asks for the same page again.
     */
    private void onLoadingMore(ArrayList<MemberOrderModel> mOrderList, ArrayList<MemberOrderModel> mList) {
        if (mOrderList.size() > 0) {
            mList.addAll(mOrderList);
            mOrderAdapter.notifyDataSetChanged();
            curpageMark++;
        } else {
            ThtFunctions.ShowToastAtCenter("没有数据了");
        }
    }

    /**
     * A row click opens the detail for that position in mList, which is the list instance captured
     * when the tab was bound.
     */
    private void onOrderListClicked(final ArrayList<MemberOrderModel> mList, final String title) {
        mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jump2OrderDetailActivity(mList, title, position);
            }
        });

    }

    /**
     * Empties every tab's list and refreshes both adapters, so the old rows disappear while page 1
     * loads.
     */
    private void onSwitchOrRefresh() {
        mUnpaidOrderList.clear();
        mPaidOrderList.clear();
        mDirected.clear();
        mReceived.clear();
        mOrderAdapter.notifyDataSetChanged();
        mRefundOrderModels.clear();
        mRefundAdapter.notifyDataSetChanged();
    }

    private void DoMainAffair(final int order_state, final int curpage) {
        // State 50 is the refund tab and uses its own request; every other state goes to the
        // order-list request.
        if (order_state == 50) {
            getRefundOrder(DatasStore.getCurMember().key, order_state, curpage);
        } else {
            getOrderList(DatasStore.getCurMember().key, order_state, curpage);
        }
    }

    private void getOrderList(String key, final int order_state, final int curpage) {
        MemberOrderModel memberOrderModel = new MemberOrderModel();
        memberOrderModel.order_listWithKey(key, order_state, curpage, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object response) {
                // A reply for a tab left meanwhile only ends the load-more it was for.
                if (order_state != mOrderState) {
                    if (curpage > 1) {
                        onLoadMoreDid();
                    }
                    return;
                }
                // Past the stale check, the reply belongs to the tab on screen, so the loading
                // overlay can be hidden.
                onOrderListLoaded();
                // The response is cast to an order list. A state outside 10 to 40 matches no case,
                // so its rows are not shown.
                ArrayList<MemberOrderModel> mOrderList = (ArrayList<MemberOrderModel>)response;
                switch (order_state) {
                    case 10:
                        if (curpage > 1) {
                            onLoadMoreDid();
                            onLoadingMore(mOrderList, mUnpaidOrderList);
                        } else {
                            onLPullRefreshed();
                            // Page 1 replaces the list and the adapter. The mode-0 adapter also
                            // gets the pay-button hook, which stores the order and opens the
                            // payment screen with request code 111, handled in onActivityResult.
                            mUnpaidOrderList = mOrderList;
                            mOrderAdapter = new OrderAdapter(mUnpaidOrderList, MyOrderActivity.this, 0);
                            mOrderAdapter.setOnPayBtnClickedListener(new OrderAdapter.PayBtnClickedListener() {
                                @Override
                                public void onPayBtnClicked(MemberOrderModel memberOrderModel) {
                                    payModel = memberOrderModel;
                                    Intent intent = new Intent(MyOrderActivity.this, PaymentActivity.class);
                                    startActivityForResult(intent, 111);
                                }
                            });
                            // The listeners are rebound after the adapter so that they capture
                            // this state and this list instance.
                            mOrderListView.setAdapter(mOrderAdapter);
                            setLoadMoreListener(order_state);
                            setRefreshListener(order_state);
                            onOrderListClicked(mUnpaidOrderList, "待付款");
                        }
                        break;
                    case 20:
                        if (curpage > 1) {
                            onLoadMoreDid();
                            onLoadingMore(mOrderList, mPaidOrderList);
                        } else {
                            onLPullRefreshed();
                            mPaidOrderList = mOrderList;
                            // Same steps as the unpaid branch but without a pay hook. The adapter
                            // mode is 1 here, 2 for state 30 and 4 for state 40.
                            mOrderAdapter = new OrderAdapter(mPaidOrderList, MyOrderActivity.this, 1);
                            mOrderListView.setAdapter(mOrderAdapter);
                            setLoadMoreListener(order_state);
                            setRefreshListener(order_state);
                            onOrderListClicked(mPaidOrderList, "已付款");
                        }
                        break;
                    case 30:
                        if (curpage > 1) {
                            onLoadMoreDid();
                            onLoadingMore(mOrderList, mDirected);
                        } else {
                            onLPullRefreshed();
                            mDirected = mOrderList;
                            mOrderAdapter = new OrderAdapter(mDirected, MyOrderActivity.this, 2);
                            mOrderListView.setAdapter(mOrderAdapter);
                            setLoadMoreListener(order_state);
                            setRefreshListener(order_state);
                            onOrderListClicked(mDirected, "已发货");
                        }
                        break;
                    case 40:
                        if (curpage > 1) {
                            onLoadMoreDid();
                            onLoadingMore(mOrderList, mReceived);
                        } else {
                            onLPullRefreshed();
                            mReceived = mOrderList;
                            mOrderAdapter = new OrderAdapter(mReceived, MyOrderActivity.this, 4);
                            mOrderListView.setAdapter(mOrderAdapter);
                            setLoadMoreListener(order_state);
                            setRefreshListener(order_state);
                            onOrderListClicked(mReceived, "已收货");
                        }
                        break;
                }
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                // Any failure hides the overlay, ends both pull spinners (whichever was running)
                // and shows the server's message.
                onOrderListLoaded();
                onLoadMoreDid();
                onLPullRefreshed();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                // Only a page-1 request clears the lists and shows the overlay; a load-more keeps
                // the current rows on screen.
                if (curpage == 1) {
                    onSwitchOrRefresh();
                    onOrderListLoading();
                }
            }
        });
    }

    private void getRefundOrder(String key, final int order_state, final int curpage) {
        MemberOrderModel memberOrderModel = new MemberOrderModel();
        memberOrderModel.refund_order_listWithKey(key, curpage, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object response) {
                // A reply for a tab left meanwhile only ends the load-more it was for.
                if (order_state != mOrderState) {
                    if (curpage > 1) {
                        onLoadMoreDid();
                    }
                    return;
                }
                onOrderListLoaded();
                // Refund paging works like onLoadingMore but on mRefundOrderModels and
                // mRefundAdapter, with the same toast and the same counter rule for an empty page.
                if (curpage > 1) {
                    onLoadMoreDid();
                    if (((ArrayList<RefundModel>) response).size() > 0) {
                        mRefundOrderModels.addAll(((ArrayList<RefundModel>) response));
                        mRefundAdapter.notifyDataSetChanged();
                        curpageMark = curpageMark + 1;
                    } else {
                        ThtFunctions.ShowToastAtCenter("没有数据了");
                    }
                } else {
                    onLPullRefreshed();
                    // Page 1 replaces the refund list and its adapter. Row clicks are removed so
                    // that a tap cannot open an order detail from the previous tab's list.
                    mRefundOrderModels = (ArrayList<RefundModel>) response;
                    mRefundAdapter = new MyRefundAdapter(mRefundOrderModels, MyOrderActivity.this);
                    mOrderListView.setAdapter(mRefundAdapter);
                    setRefreshListener(order_state);
                    setLoadMoreListener(order_state);
                    mOrderListView.setOnItemClickListener(null);
                }
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                onOrderListLoaded();
                onLPullRefreshed();
                onLoadMoreDid();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                if (curpage == 1) {
                    onSwitchOrRefresh();
                    onOrderListLoading();
                }
            }
        });

    }

    /**
     * The overlay is shown only for page-1 loads. It is hidden once the current tab gets a reply
     * or any request fails.
     */
    protected void onOrderListLoading() {
        mIndicator.setVisibility(View.VISIBLE);
    }

    protected void onOrderListLoaded() {
        mIndicator.setVisibility(View.GONE);
    }

    private void onLPullRefreshed() {
        mOrderListView.onRefreshComplete();
    }

    private void onLoadMoreDid() {
        mOrderListView.onLoadMoreComplete();
    }

    // 跳转到订单详情
    private void jump2OrderDetailActivity(final ArrayList<MemberOrderModel> mList, String title, int position) {
        Intent mIntent = new Intent(this, MyOrderDetailActivity.class);
        // The position is shifted down by one before indexing mList, so position 1 is the first
        // order. The order goes to the detail screen as JSON, marked as coming from the buyer.
        mIntent.putExtra("orderModelJson", mList.get(position - 1).toJson());
        mIntent.putExtra("from", "buyer");
        startActivity(mIntent);
    }

}
