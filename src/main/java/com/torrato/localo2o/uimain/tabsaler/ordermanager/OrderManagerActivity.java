/*
 * Shows the seller's orders in one pull-to-refresh list, with a radio tab for each order state.
 * States 10 to 40 come from Seller_order_listWithKey into one of four lists, and state 50 comes
 * from member_refund_list into the refund list. A tab switch or a refresh asks for page 1: its
 * StartOp clears every list and shows the loading overlay, and its reply replaces the list, builds
 * a new adapter and rebinds the refresh and load-more listeners to that state. A load-more asks
 * for page curpageMark and appends the rows. All callbacks share mOrderState and curpageMark,
 * which decide which replies apply and which page comes next.
 */
package com.torrato.localo2o.uimain.tabsaler.ordermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.OrderManageAdapter;
import com.torrato.localo2o.adapter.SalerRefundAdapter;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.RefundModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.widgets.PullListView.CustomListView;

import java.util.ArrayList;

public class OrderManagerActivity extends Activity {
    private CustomListView mOrderListView;
    private ImageButton mBack;
    private RadioGroup mOrderRadioGroup;

    private ArrayList<MemberOrderModel> mPaidOrderList;
    private ArrayList<MemberOrderModel> mUnpaidOrderList;
    private ArrayList<MemberOrderModel> mDeliverGoodsList;
    private ArrayList<MemberOrderModel> mFinshedList;
    /**
     * Rebuilt on every page-1 reply for states 10 to 40, with a mode argument of 0, 1, 2 or 4
     * chosen by the state.
     */
    private OrderManageAdapter mOrderAdapter;
    /**
     * Full-screen loading overlay, shown only while a page-1 request is in flight.
     */
    private RelativeLayout mIndicator;
    /**
     * Next page for load-more. Page 1 is always fetched directly, so this starts at 2 and goes
     * back to 2 on each tab switch or refresh.
     */
    private int curpageMark = 2;
    /** The state of the tab last chosen; a reply for any other tab is dropped. */
    private int mOrderState = 10;
    private SalerRefundAdapter mRefundAdapter;
    private ArrayList<RefundModel> mRefundOrderModels;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_saler_ordermanage_activity);
        initData();
        InitWidget();
        InitEvent();
        // The screen opens on state 10, which matches the initial mOrderState, so the first reply
        // is accepted.
        DoMainAffair(10,1);
    }

    private void initData() {
        mUnpaidOrderList = new ArrayList<>();
        mPaidOrderList = new ArrayList<>();
        mDeliverGoodsList = new ArrayList<>();
        mFinshedList = new ArrayList<>();
        mRefundOrderModels = new ArrayList<>();
        // Empty adapters exist from the start so onSwitchOrRefresh can notify them before any data
        // has arrived.
        mOrderAdapter = new OrderManageAdapter(mUnpaidOrderList,this,0);
        mRefundAdapter = new SalerRefundAdapter(mRefundOrderModels,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 489 with the "editJson" extra is what EditPriceActivity returns after a
        // successful price change.
        if (requestCode == 159 && resultCode == 489) {
            if (data.getStringExtra("editJson") != null) {
                MemberOrderModel mOrderModel = (MemberOrderModel) new MemberOrderModel().fromJson(data.getStringExtra("editJson"));
                // Only the amount is copied into the row at OrderManageAdapter.editPosition in the
                // unpaid list, and the row's other fields stay as they were. A new adapter is then
                // set so the list redraws.
                mUnpaidOrderList.get(OrderManageAdapter.editPosition).order_amount = mOrderModel.order_amount;
                mOrderAdapter = new OrderManageAdapter(mUnpaidOrderList, this, 0);
                mOrderListView.setAdapter(mOrderAdapter);
                // Cleared so the stored row index is not kept after it has been used.
                OrderManageAdapter.editPosition = -1;
            }

        }
    }

    private void InitWidget() {
        mOrderListView = (CustomListView) this.findViewById(R.id.lv_order_manage);
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mOrderRadioGroup = (RadioGroup) findViewById(R.id.rg_order);
        mIndicator = (RelativeLayout) findViewById(R.id.indicator_loading);

    }

    private void InitEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Each tab starts a page-1 fetch for its state, then records that state and resets paging.
     * Radio ids not listed here do nothing.
     */
    private void switchOrderList(int checkedId) {
        switch (checkedId) {
            case R.id.radio0:
                DoMainAffair(10,1);
                mOrderState = 10;
                curpageMark = 2;
                break;
            case R.id.radio1:
                DoMainAffair(20,1);
                mOrderState = 20;
                curpageMark = 2;
                break;
            case R.id.radio2:
                DoMainAffair(30,1);
                mOrderState = 30;
                curpageMark = 2;
                break;
            case R.id.radio3:
                DoMainAffair(40,1);
                mOrderState = 40;
                curpageMark = 2;
                break;
            case R.id.radio4:
                DoMainAffair(50,1);
                mOrderState = 50;
                curpageMark = 2;
                break;
        }
    }

    /**
     * order_state is captured when the listener is set, but curpageMark is read each time
     * load-more fires. The page therefore advances while the state stays the one the list was
     * loaded for.
     */
    private void setLoadMoreListener(final int order_state) {
        mOrderListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                DoMainAffair(order_state, curpageMark);
            }
        });
    }

    private void setRefreshListener(final int order_state) {
        mOrderListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoMainAffair(order_state, 1);
                // Example: after pages 1 to 3 have loaded, curpageMark is 4. A refresh fetches
                // page 1 and sets curpageMark back to 2, so the next load-more asks for page 2.
                curpageMark = 2;
            }
        });
    }

    /**
     * Appends a page to the list on screen and advances curpageMark only when the page had rows.
     * Example: with curpageMark at 2, a reply of 10 rows is appended and curpageMark becomes 3. An
     * empty reply shows the no-more-data toast and leaves curpageMark at 2, so the next load-more
     * asks for page 2 again.
     */
    private void onLoadingMore(ArrayList<MemberOrderModel> mOrderList, ArrayList<MemberOrderModel> mList) {
        if (mOrderList.size() > 0) {
            mList.addAll(mOrderList);
            mOrderAdapter.notifyDataSetChanged();
            curpageMark ++;
        } else {
            ThtFunctions.ShowToastAtCenter("没有数据了");
        }
    }

    /**
     * Runs from StartOp of every page-1 request, so the old rows of all tabs disappear while the
     * new page loads.
     */
    private void onSwitchOrRefresh() {
        mUnpaidOrderList.clear();
        mPaidOrderList.clear();
        mDeliverGoodsList.clear();
        mFinshedList.clear();
        mOrderAdapter.notifyDataSetChanged();
        mRefundOrderModels.clear();
        mRefundAdapter.notifyDataSetChanged();
    }

    /**
     * State 50 is the only one routed to the refund list call, which takes no state argument.
     */
    private void DoMainAffair(int order_state,int curpage) {
        if (order_state == 50) {
            getRefundOrder(DatasStore.getCurMember().key,order_state,curpage);
        } else {
            getOrderList(DatasStore.getCurMember().key,order_state,curpage);
        }
    }

    private void getOrderList(String key,final int order_state,final int curpage) {
        MemberOrderModel memberOrderModel = new MemberOrderModel();
        memberOrderModel.Seller_order_listWithKey(key, order_state, curpage, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                // A reply for a tab left meanwhile only ends the load-more it was for.
                if (order_state != mOrderState) {
                    if (curpage > 1) {
                        onLoadMoreDid();
                    }
                    return;
                }
                // The overlay is hidden on every accepted reply, although only page-1 requests
                // showed it.
                onOrderListLoaded();
                ArrayList<MemberOrderModel> mOrderList = (ArrayList<MemberOrderModel>) o;
                switch (order_state) {
                    case 10:
                        if (curpage > 1) {
                          onLoadMoreDid();
                            onLoadingMore(mOrderList, mUnpaidOrderList);
                        } else {
                            onLPullRefreshed();
                            // A page-1 reply replaces the list object instead of filling the old
                            // one, so a fresh adapter must be built and set. The listeners are
                            // then rebound so that later pulls and load-mores use this state.
                            mUnpaidOrderList = mOrderList;
                            mOrderAdapter = new OrderManageAdapter(mUnpaidOrderList, OrderManagerActivity.this, 0);
                            mOrderListView.setAdapter(mOrderAdapter);
                            setRefreshListener(order_state);
                            setLoadMoreListener(order_state);
                        }
                        break;
                    case 20:
                        if (curpage > 1) {
                            onLoadMoreDid();
                            onLoadingMore(mOrderList, mPaidOrderList);
                        } else {
                            onLPullRefreshed();
                            mPaidOrderList = mOrderList;
                            mOrderAdapter = new OrderManageAdapter(mPaidOrderList, OrderManagerActivity.this, 1);
                            mOrderListView.setAdapter(mOrderAdapter);
                            setRefreshListener(order_state);
                            setLoadMoreListener(order_state);
                        }
                        break;
                    case 30:
                        if (curpage > 1) {
                            onLoadMoreDid();
                            onLoadingMore(mOrderList, mDeliverGoodsList);
                        } else {
                            onLPullRefreshed();
                            mDeliverGoodsList = mOrderList;
                            mOrderAdapter = new OrderManageAdapter(mDeliverGoodsList, OrderManagerActivity.this, 2);
                            mOrderListView.setAdapter(mOrderAdapter);
                            setRefreshListener(order_state);
                            setLoadMoreListener(order_state);
                        }

                        break;
                    case 40:
                        if (curpage > 1) {
                            onLoadMoreDid();
                            onLoadingMore(mOrderList, mFinshedList);
                        } else {
                            onLPullRefreshed();
                            mFinshedList = mOrderList;
                            mOrderAdapter = new OrderManageAdapter(mFinshedList, OrderManagerActivity.this, 4);
                            mOrderListView.setAdapter(mOrderAdapter);
                            setRefreshListener(order_state);
                            setLoadMoreListener(order_state);
                        }
                        break;
                }
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                // A failure ends the overlay, the pull-refresh state and the load-more state
                // together, whichever of them this request had started.
                onOrderListLoaded();
                onLPullRefreshed();
                onLoadMoreDid();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                // Only page-1 requests clear the lists and show the overlay. A load-more keeps the
                // current rows on screen and relies on the list's own load-more state.
                if (curpage == 1) {
                    onSwitchOrRefresh();
                    onOrderListLoading();
                }
            }
        });
    }

    private void getRefundOrder(String key,final int order_state,final int curpage) {
        MemberOrderModel memberOrderModel = new MemberOrderModel();
        memberOrderModel.member_refund_list(key, curpage, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                // Same tab check as in getOrderList: a reply for a state other than mOrderState
                // only ends a pending load-more.
                if (order_state != mOrderState) {
                    if (curpage > 1) {
                        onLoadMoreDid();
                    }
                    return;
                }
                onOrderListLoaded();
                if (curpage > 1) {
                    onLoadMoreDid();
                    // Same paging rule as onLoadingMore, applied to the refund list and its
                    // adapter.
                    if (((ArrayList<RefundModel>) o).size() > 0) {
                        mRefundOrderModels.addAll((ArrayList<RefundModel>) o);
                        mRefundAdapter.notifyDataSetChanged();
                        curpageMark++;
                    } else {
                        ThtFunctions.ShowToastAtCenter("没有数据了");
                    }

                } else {
                    onLPullRefreshed();
                    mRefundOrderModels = (ArrayList<RefundModel>) o;
                    mRefundAdapter = new SalerRefundAdapter(mRefundOrderModels,OrderManagerActivity.this);
                    mOrderListView.setAdapter(mRefundAdapter);
                    setRefreshListener(order_state);
                    setLoadMoreListener(order_state);
                    // Refund rows get no item click handling, and this clears any item click
                    // listener the list still holds.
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
     * The overlay is part of this activity's layout, so showing and hiding it is only a visibility
     * change.
     */
    protected void onOrderListLoading() {
        mIndicator.setVisibility(View.VISIBLE);
    }

    protected void onOrderListLoaded() {
        mIndicator.setVisibility(View.GONE);
    }

    /**
     * Ends the list's pull-to-refresh state; the failure callbacks call this and onLoadMoreDid
     * together.
     */
    private void onLPullRefreshed() {
        mOrderListView.onRefreshComplete();
    }

    private void onLoadMoreDid() {
        mOrderListView.onLoadMoreComplete();
    }
}
