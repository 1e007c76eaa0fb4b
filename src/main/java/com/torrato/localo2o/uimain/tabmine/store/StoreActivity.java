/*
 * Shows the current member's favourited goods in a list that supports pull-to-refresh and
 * load-more. onCreate builds an empty backing list and its adapter, finds the views, wires the
 * listeners, and then requests page 1 using the member key and the current location from
 * DatasStore. A refresh reloads page 1 and replaces the list contents in place. Load-more requests
 * page curpageMark and appends the results. The edit text switches between two listeners, each of
 * which rebuilds the adapter over the same shared list with the opposite edit flag.
 */
package com.torrato.localo2o.uimain.tabmine.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.GoodsStoreListAdapter;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.widgets.PullListView.CustomListView;

import java.util.ArrayList;

/**
 * 我收藏的商品
 */
public class StoreActivity extends Activity {
    ImageButton mBack;
    GoodsStoreListAdapter goodsStoreListAdapter;
    CustomListView mStoreList;
    RelativeLayout indicator_loading;
    /**
     * Next page to request on load-more. Page 1 comes from requestGoodsDatas, which resets this to
     * 2; a load-more page raises it by one only when it returns items. Example: after a refresh it
     * is 2, and a non-empty page 2 makes it 3. An empty page leaves it at 2, so the next pull asks
     * for page 2 again.
     */
    int curpageMark = 2;
    private TextView mEditStore;
    private TextView mNoStore;
    /**
     * One backing list shared by every adapter created here. Refresh and load-more change it in
     * place, so an adapter rebuilt by the edit toggle still sees the current items.
     */
    private ArrayList<GoodsModel> mGoodsList;
    /**
     * Only reaches the adapter through its constructor, so switching modes means building a new
     * adapter.
     */
    private boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_my_store_activity);
        // Order matters: the adapter must exist before InitWidget attaches it, and the views must
        // be found before InitEvent sets listeners on them.
        InintDatas();
        InitWidget();
        InitEvent();
        DoMainAffair();
    }

    private void InintDatas() {
        mGoodsList = new ArrayList<>();
        goodsStoreListAdapter = new GoodsStoreListAdapter(mGoodsList, this,isEdit);
    }

    private void InitWidget() {
        mEditStore = (TextView) findViewById(R.id.tv_edit);
        mNoStore = (TextView) findViewById(R.id.tv_no_store);
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mStoreList = (CustomListView) findViewById(R.id.lv_store_list);
        mStoreList.setAdapter(goodsStoreListAdapter);
        indicator_loading = (RelativeLayout) findViewById(R.id.LocatingIndicator);
    }

    private void InitEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStoreList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestMoreGoodsDatas(DatasStore.getCurMember().key, curpageMark);
            }
        });
        mStoreList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoMainAffair();
            }
        });
        // Installs the first of two alternating click listeners on the edit text.
        onEditStorage();
        mStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jump2GoodsDetailActivity(position);
            }
        });
    }

    /**
     * Each listener switches the mode, removes itself and installs the other (this one installs
     * onEditFinish's, which installs this one again). As a result, each tap flips edit mode
     * exactly once.
     */
    private void onEditStorage() {
        mEditStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditStore.setText("完成");
                isEdit = true;
                // The assignment keeps goodsStoreListAdapter pointing at the adapter now on
                // screen, so later notifyDataSetChanged calls reach it.
                mStoreList.setAdapter(goodsStoreListAdapter = new GoodsStoreListAdapter(mGoodsList, StoreActivity.this, isEdit));
                mEditStore.setOnClickListener(null);
                onEditFinish();

            }
        });

    }
    private void onEditFinish() {
        mEditStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditStore.setText("编辑");
                isEdit = false;
                mStoreList.setAdapter(goodsStoreListAdapter = new GoodsStoreListAdapter(mGoodsList, StoreActivity.this, isEdit));
                mEditStore.setOnClickListener(null);
                onEditStorage();

            }
        });

    }


    /**
     * Reads the location and the member key at call time, so a pull-to-refresh uses current
     * values.
     */
    private void DoMainAffair() {
        LatLng curLatLng = DatasStore.getCurLatLng();
        requestGoodsDatas(DatasStore.getCurMember().key, curLatLng);

    }

    /**
     * Both callbacks hide the loading indicator and end the pull-refresh state, so the list never
     * stays stuck refreshing after success or failure.
     */
    private void requestGoodsDatas(String key, LatLng curLatLng) {
        new MemberModel().favorites_list(key, 1, curLatLng.longitude, curLatLng.latitude, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
            }

            @Override
            public void successful(Object resultsModeObj) {
                onLoaded();
                onLPullRefreshed();

                // Assumes the model delivers an ArrayList of GoodsModel for this request.
                ArrayList<GoodsModel> resultsModeList = (ArrayList<GoodsModel>) resultsModeObj;
                // Cleared and refilled in place rather than reassigned, because the adapters hold
                // this same list object.
                mGoodsList.clear();
                mGoodsList.addAll(resultsModeList);
                goodsStoreListAdapter.notifyDataSetChanged();
                curpageMark = 2;

                if (mGoodsList.size() > 0) {
                    mNoStore.setVisibility(View.GONE);
                }

            }

            @Override
            public void failed(ResultsModel resultsModel) {
                onLoaded();
                onLPullRefreshed();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

        });

    }

    /**
     * Reads the location at call time. Only the load-more footer is completed here; the
     * pull-refresh header is left alone.
     */
    private void requestMoreGoodsDatas(String key, int curpage) {
        new MemberModel().favorites_list(key, curpage, DatasStore.getCurLatLng().longitude, DatasStore.getCurLatLng().latitude, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {

            }

            @Override
            public void successful(Object resultsModeObj) {
                onLoadMoreDid();
                ArrayList<GoodsModel> resultsModeList = (ArrayList<GoodsModel>) resultsModeObj;
                // An empty page is taken as the end of the favourites: a toast appears and
                // curpageMark stays unchanged.
                if (resultsModeList.size() > 0) {
                    mGoodsList.addAll(resultsModeList);
                    goodsStoreListAdapter.notifyDataSetChanged();
                    curpageMark++;
                } else {
                    ThtFunctions.ShowToastAtCenter("没有数据了");
                }
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                onLoadMoreDid();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

        });

    }


    private void onLoading() {
        indicator_loading.setVisibility(View.VISIBLE);
    }

    private void onLoaded() {
        indicator_loading.setVisibility(View.GONE);
    }

    private void onLPullRefreshed() {
        mStoreList.onRefreshComplete();
    }

    private void onLoadMoreDid() {
        mStoreList.onLoadMoreComplete();
    }

    // The list has a header row, so list positions are offset by one.
    protected void jump2GoodsDetailActivity(int position) {
        Intent mIntent = new Intent(this, GoodsDetailsActivity.class);
        // The detail screen receives the goods as a JSON string under the goodsJson extra.
        mIntent.putExtra("goodsJson", mGoodsList.get(position - 1).toJson());
        startActivity(mIntent);
    }
}
