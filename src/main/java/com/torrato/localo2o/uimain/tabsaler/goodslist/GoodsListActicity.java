/*
 * Shows the current member's goods for sale in one pull-to-refresh list, with five tabs, each tied
 * to an orderby code: 1, 3, 4 and 6 go through member_onsell_list and 7 through off_shelves. A tab
 * switch or pull-down asks for page 1, which clears every list and shows the loading bar, and the
 * reply replaces that tab's list and installs a fresh adapter and fresh listeners bound to its
 * orderby. Load-more asks for page curpageMark and appends the result to the same list. mOrderby
 * is shared state that drops replies for a tab no longer shown. On the sales and storage tabs,
 * tapping the checked button again reverses the loaded list in place of a new request.
 */
package com.torrato.localo2o.uimain.tabsaler.goodslist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.SellListAdapter;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.widgets.PullListView.CustomListView;

import java.util.ArrayList;

/**
 * @Description: 出售列表的Activity显示
 */
public class GoodsListActicity extends Activity {
    /**
     * Read only in onActivityResult, as the item that takes the place of the edited row; when it
     * is null nothing is replaced.
     */
    public static GoodsModel mNewGoodsModel;
    private ImageButton mBack;
    private RadioGroup mSellListRadioGroup;
    private CustomListView mSellListView;
    private RadioButton mSales, mStorage;
    private View mIndicator;

    private SellListAdapter mSellingAdapter;

    private ArrayList<GoodsModel> mTimeList;// 按时间排序的list
    private ArrayList<GoodsModel> msalesDownList;// 按销量降序的list
    private ArrayList<GoodsModel> mStorageUpList;// 按库存升序排列的list
    private ArrayList<GoodsModel> mSaleOffList; // orderby为6时的list
    private ArrayList<GoodsModel> mOffGoodsList; // 已下架商品

    /**
     * salesFlag and StorageFlag only pick the arrow icon: true shows selllist2, false shows
     * selllist3. Each tap on the button flips its flag, and page 1 of its list sets it back.
     */
    private boolean salesFlag = false;
    private boolean StorageFlag = true;

    /**
     * Page 1 is always the first load or a refresh, so load-more begins at 2. It is reset to 2 on
     * every tab switch and refresh, and raised only when a load-more reply has items.
     */
    private int curpageMark = 2;// 记录当前加载更多的页数
    /** The orderby of the tab last chosen; a reply for any other tab is dropped. */
    private int mOrderby = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_sell_list_activity);

        // The lists and adapter must exist before any callback clears them, and the widgets must
        // be bound before InitEvent attaches listeners. The first request loads page 1 of orderby
        // 1, which matches mOrderby's starting value.
        initData();
        InitWidget();
        InitEvent();

        DoMainAffair(1, 1);
    }

    private void initData() {
        mTimeList = new ArrayList<GoodsModel>();
        msalesDownList = new ArrayList<GoodsModel>();
        mStorageUpList = new ArrayList<GoodsModel>();
        mSaleOffList = new ArrayList<GoodsModel>();
        mOffGoodsList = new ArrayList<GoodsModel>();
        // A placeholder adapter over the empty time list, so onSwitchOrRefresh has something to
        // notify before the first reply swaps in a new adapter.
        mSellingAdapter = new SellListAdapter(mTimeList, this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pair 84/98 counts. The list to patch and the row in it come from the static
        // SellListAdapter.flag and SellListAdapter.mPos, not from the Intent.
        if (requestCode == 84 && resultCode == 98) {
            if (mNewGoodsModel != null) {
                // The flag values match the orderby codes of the tabs: 1 time, 3 sales, 4 storage,
                // 6 and 7 off-shelf.
                switch (SellListAdapter.flag) {
                    case 1:
                        // Removing and then inserting at the same index keeps the size and order,
                        // for example mPos 2 in [A,B,C,D] gives [A,B,N,D].
                        mTimeList.remove(SellListAdapter.mPos);
                        mTimeList.add(SellListAdapter.mPos, mNewGoodsModel);
                        mSellingAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        msalesDownList.remove(SellListAdapter.mPos);
                        msalesDownList.add(SellListAdapter.mPos, mNewGoodsModel);
                        mSellingAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        mStorageUpList.remove(SellListAdapter.mPos);
                        mStorageUpList.add(SellListAdapter.mPos, mNewGoodsModel);
                        mSellingAdapter.notifyDataSetChanged();
                        break;
                    case 6:
                        mSaleOffList.remove(SellListAdapter.mPos);
                        mSaleOffList.add(SellListAdapter.mPos, mNewGoodsModel);
                        mSellingAdapter.notifyDataSetChanged();
                        break;
                    case 7:
                        mOffGoodsList.remove(SellListAdapter.mPos);
                        mOffGoodsList.add(SellListAdapter.mPos, mNewGoodsModel);
                        mSellingAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    private void InitWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mSellListRadioGroup = (RadioGroup) findViewById(R.id.rg_sell_list);
        mSales = (RadioButton) findViewById(R.id.radio1);
        mStorage = (RadioButton) findViewById(R.id.radio2);
        mSellListView = (CustomListView) findViewById(R.id.lv_sell_list);
        mIndicator = findViewById(R.id.indicator_loading);
    }

    private void InitEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsListActicity.this.finish();
            }
        });

        mSellListRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchOrderList(checkedId);
            }
        });
    }

    private void setOnListViewClicked(final ArrayList<GoodsModel> mlist) {
        mSellListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view position is one ahead of the list index, so view position 1 opens
                // mlist.get(0). mlist is the list captured when the listener was set, so it is
                // rebound whenever the list object changes.
                jump2GoodsDetailActivity(mlist.get(position - 1));
            }
        });
    }

    /**
     * @Title: switchOrderList
     * @Description: 切换列表显示
     */
    private void switchOrderList(int checkedId) {
        switch (checkedId) {
            // Each case starts page 1 for its orderby and then records it in mOrderby and resets
            // paging. The reverse-on-tap listeners of the tabs not chosen are removed so they
            // cannot act on lists they no longer show.
            case R.id.radio0:
                mSales.setOnClickListener(null);
                mStorage.setOnClickListener(null);
                DoMainAffair(1, 1);
                curpageMark = 2;
                mOrderby = 1;
                break;
            // Only the storage listener is dropped. The sales listener is installed again by
            // onSalesClicked once page 1 of orderby 3 arrives.
            case R.id.radio1:
                mStorage.setOnClickListener(null);
                DoMainAffair(3, 1);
                curpageMark = 2;
                mOrderby = 3;
                break;
            case R.id.radio2:
                mSales.setOnClickListener(null);
                DoMainAffair(4, 1);
                curpageMark = 2;
                mOrderby = 4;
                break;
            case R.id.radio3:
                mSales.setOnClickListener(null);
                mStorage.setOnClickListener(null);
                DoMainAffair(6, 1);
                curpageMark = 2;
                mOrderby = 6;
                break;
            case R.id.radio4:
                mSales.setOnClickListener(null);
                mStorage.setOnClickListener(null);
                DoMainAffair(7, 1);
                curpageMark = 2;
                mOrderby = 7;
                break;
            default:
                break;
        }

    }

    /**
     * @Title: onSalesClicked
     * @Description: 销量点击事件
     */
    private void onSalesClicked(final int orderby) {
        mSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the arrow state. The data is not fetched again: the loaded rows
                // are shown in reverse order.
                salesFlag = !salesFlag;
                ArrayList<GoodsModel> mReverseList = new ArrayList<GoodsModel>();
                // Inserting each item at index 0 reverses the order, for example [A,B,C] becomes
                // [C,B,A]. Load-more later appends to this reversed list.
                for (int i = 0; i < msalesDownList.size(); i++) {
                    mReverseList.add(0, msalesDownList.get(i));
                }
                msalesDownList = mReverseList;
                // The field now points to a new list object, so a new adapter and a rebound
                // item-click listener are needed for the view and the clicks to use it.
                mSellingAdapter = new SellListAdapter(msalesDownList, GoodsListActicity.this, orderby);
                mSellListView.setAdapter(mSellingAdapter);
                setOnListViewClicked(msalesDownList);
                setDrawble(mSales, salesFlag);
            }
        });
    }

    /**
     * @Title: onStorageClicked
     * @Description: 库存点击事件
     */
    private void onStorageClicked(final int orderby) {
        // Works like the sales listener, but for mStorageUpList and StorageFlag.
        mStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorageFlag = !StorageFlag;
                ArrayList<GoodsModel> mReverseList = new ArrayList<GoodsModel>();
                for (int i = 0; i < mStorageUpList.size(); i++) {
                    mReverseList.add(0, mStorageUpList.get(i));
                }
                mStorageUpList = mReverseList;
                mSellingAdapter = new SellListAdapter(mStorageUpList, GoodsListActicity.this, orderby);
                mSellListView.setAdapter(mSellingAdapter);
                setOnListViewClicked(mStorageUpList);
                setDrawble(mStorage, StorageFlag);
            }
        });
    }

    /**
     * @Title: setDrawble
     * @Description: 根据flag设置drawableRight
     */
    private void setDrawble(RadioButton rb, boolean flag) {
        if (flag) {
            Drawable drawable = getResources().getDrawable(R.drawable.selllist2);
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // minimum size first or the icon would have no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rb.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.selllist3);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rb.setCompoundDrawables(null, null, drawable, null);
        }

    }

    /**
     * @Title: setLoadMoreListener
     * @Description: 设置load more事件，
     */
    private void setLoadMoreListener(final int orderby) {
        mSellListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // orderby is fixed when the listener is installed, but curpageMark is read at each
                // scroll, so the page advances as load-more replies succeed.
                DoMainAffair(orderby, curpageMark);

            }
        });
    }

    /**
     * @Title: onLoadingMore
     * @Description: 加载更多事件， 加入更多列表
     */
    private void onLoadingMore(ArrayList<GoodsModel> mGoodsModels, ArrayList<GoodsModel> mList) {
        // An empty page leaves curpageMark unchanged, so the next load-more asks for the same page
        // again and only a toast is shown.
        if (mGoodsModels.size() > 0) {
            mList.addAll(mGoodsModels);
            // The adapter holds mList itself, so a notify is enough to show the appended rows.
            mSellingAdapter.notifyDataSetChanged();
            curpageMark++;
        } else {
            ThtFunctions.ShowToastAtCenter("没有数据了");
        }
    }

    /**
     * @Title: setRefreshListener
     * @Description: 设置刷新事件，
     */
    private void setRefreshListener(final int orderby) {
        mSellListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh always goes back to page 1 of the tab this listener was installed for.
                DoMainAffair(orderby, 1);
                curpageMark = 2;
            }
        });
    }

    /**
     * @Title: onSwitchOrRefresh
     * @Description: 切换列表或下拉刷新之前清空列表
     */
    private void onSwitchOrRefresh() {
        // Every list is cleared, not only the visible one. The notify empties the view until the
        // page 1 reply installs its own list.
        mTimeList.clear();
        msalesDownList.clear();
        mStorageUpList.clear();
        mSaleOffList.clear();
        mOffGoodsList.clear();
        mSellingAdapter.notifyDataSetChanged();
    }

    private void DoMainAffair(int orderby, int page) {
        // Off-shelf goods come from a different endpoint that takes no orderby; every other code
        // shares the on-sell request.
        if (orderby == 7) {
            requestShelfOffList(orderby, page);
        } else {
            requestSellingList(orderby, page);
        }

    }

    private void requestSellingList(final int orderby, final int curpage) {
        // The member key comes from DatasStore.getCurMember() and is read at each call. StartOp
        // acts only for page 1, and successful and failed end whichever of refresh or load-more
        // was running.
        new MemberOrderModel().member_onsell_list(DatasStore.getCurMember().key, orderby, curpage,
                new BaseModel.BaseModelIB() {
                    @Override
                    public void successful(Object o) {
                        // A reply for a tab left meanwhile only ends the load-more it was for.
                        if (orderby != mOrderby) {
                            if (curpage > 1)
                                onLoadMoreDid();
                            return;
                        }
                        // The loading bar is hidden only for the tab still shown.
                        hideIndicator();
                        ArrayList<GoodsModel> mGoodsModels = (ArrayList<GoodsModel>) o;
                        switch (orderby) {
                            case 1:
                                // Load-more path: the spinner is stopped and the items appended.
                                // The else path replaces the whole list for a first load or
                                // refresh.
                                if (curpage > 1) {
                                    onLoadMoreDid();
                                    onLoadingMore(mGoodsModels, mTimeList);
                                } else {
                                    onLPullRefreshed();
                                    // The reply list itself becomes the field, so later clears,
                                    // appends and onActivityResult changes all act on the list the
                                    // new adapter holds.
                                    mTimeList = mGoodsModels;
                                    mSellingAdapter = new SellListAdapter(mTimeList, GoodsListActicity.this,
                                            orderby);
                                    mSellListView.setAdapter(mSellingAdapter);
                                    // The refresh, load-more and item-click listeners are
                                    // installed again so they carry this orderby and this list
                                    // object.
                                    setRefreshListener(orderby);
                                    setLoadMoreListener(orderby);
                                    setOnListViewClicked(mTimeList);
                                }
                                break;
                            case 3:
                                if (curpage > 1) {
                                    onLoadMoreDid();
                                    onLoadingMore(mGoodsModels, msalesDownList);
                                } else {
                                    onLPullRefreshed();
                                    msalesDownList = mGoodsModels;
                                    mSellingAdapter = new SellListAdapter(msalesDownList, GoodsListActicity.this,
                                            orderby);
                                    mSellListView.setAdapter(mSellingAdapter);
                                    // Each new page 1 of the sales tab starts with the selllist3
                                    // arrow, and the reverse-on-tap listener is bound to this
                                    // orderby.
                                    salesFlag = false;
                                    setDrawble(mSales, salesFlag);
                                    onSalesClicked(orderby);
                                    setRefreshListener(orderby);
                                    setLoadMoreListener(orderby);
                                    setOnListViewClicked(msalesDownList);
                                }
                                break;
                            case 4:
                                if (curpage > 1) {
                                    onLoadMoreDid();
                                    onLoadingMore(mGoodsModels, mStorageUpList);
                                } else {
                                    onLPullRefreshed();
                                    mStorageUpList = mGoodsModels;
                                    mSellingAdapter = new SellListAdapter(mStorageUpList, GoodsListActicity.this,
                                            orderby);
                                    mSellListView.setAdapter(mSellingAdapter);
                                    // The storage tab starts in the opposite arrow state from
                                    // sales: selllist2.
                                    StorageFlag = true;
                                    setDrawble(mStorage, StorageFlag);
                                    onStorageClicked(orderby);
                                    setRefreshListener(orderby);
                                    setLoadMoreListener(orderby);
                                    setOnListViewClicked(mStorageUpList);
                                }
                                break;
                            case 6:
                                if (curpage > 1) {
                                    onLoadMoreDid();
                                    onLoadingMore(mGoodsModels, mSaleOffList);
                                } else {
                                    onLPullRefreshed();
                                    mSaleOffList = mGoodsModels;
                                    mSellingAdapter = new SellListAdapter(mSaleOffList, GoodsListActicity.this,
                                            orderby);
                                    mSellListView.setAdapter(mSellingAdapter);
                                    setRefreshListener(orderby);
                                    setLoadMoreListener(orderby);
                                    setOnListViewClicked(mSaleOffList);
                                }
                                break;

                            // An orderby outside 1, 3, 4 and 6 only hides the bar and leaves the
                            // list as it is.
                            default:
                                break;
                        }
                    }

                    @Override
                    public void failed(ResultsModel resultsModel) {
                        // This path does not check mOrderby. It stops both the refresh and the
                        // load-more spinners, whichever was running, and shows the server's error
                        // message.
                        hideIndicator();
                        onLPullRefreshed();
                        onLoadMoreDid();
                        ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                    }

                    @Override
                    public void StartOp() {
                        // Load-more pages keep the current rows. Only page 1 empties the lists and
                        // shows the full-screen loading bar.
                        if (curpage == 1) {
                            onSwitchOrRefresh();
                            showIndicator();
                        }

                    }
                });
    }

    private void requestShelfOffList(final int orderby, final int curpage) {
        new MemberOrderModel().off_shelves(DatasStore.getCurMember().key, curpage, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                // The same stale-tab check as for on-sell replies: a late reply only ends its
                // load-more spinner and changes no data.
                if (orderby != mOrderby) {
                    if (curpage > 1)
                        onLoadMoreDid();
                    return;
                }
                hideIndicator();
                if (curpage > 1) {
                    onLoadMoreDid();
                    onLoadingMore((ArrayList<GoodsModel>) o, mOffGoodsList);
                } else {
                    onLPullRefreshed();
                    // The reply list becomes mOffGoodsList and is bound to a new adapter, just as
                    // on the other tabs.
                    mOffGoodsList = (ArrayList<GoodsModel>) o;
                    mSellingAdapter = new SellListAdapter(mOffGoodsList, GoodsListActicity.this,
                            orderby);
                    mSellListView.setAdapter(mSellingAdapter);
                    setRefreshListener(orderby);
                    setLoadMoreListener(orderby);
                    // Off-shelf rows do not open the detail page; the listener from the previous
                    // tab is removed.
                    mSellListView.setOnItemClickListener(null);
                }
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                hideIndicator();
                onLPullRefreshed();
                onLoadMoreDid();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                if (curpage == 1) {
                    onSwitchOrRefresh();
                    showIndicator();
                }

            }
        });
    }

    /**
     * @Title: showIndicator
     * @Description: 显示加载提示条
     */
    private void showIndicator() {
        mIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * @Title: hideIndicator
     * @Description: 关闭加载提示条
     */
    private void hideIndicator() {
        mIndicator.setVisibility(View.GONE);
    }

    /**
     * @Title: onLoadMoreDid
     * @Description: 加载更多完成
     */
    private void onLoadMoreDid() {
        mSellListView.onLoadMoreComplete();
    }

    /**
     * @Title: onLPullRefreshed
     * @Description: 下拉刷新完成
     */
    private void onLPullRefreshed() {
        mSellListView.onRefreshComplete();
    }

    protected void jump2GoodsDetailActivity(GoodsModel goodsModel) {
        // The goods item is passed to GoodsDetailsActivity as JSON under the "goodsJson" extra,
        // not as an object reference.
        Intent mIntent = new Intent(this, GoodsDetailsActivity.class);
        mIntent.putExtra("goodsJson", goodsModel.toJson());
        startActivity(mIntent);
    }
}
