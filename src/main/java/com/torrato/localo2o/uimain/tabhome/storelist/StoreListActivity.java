/*
 * Shows a paged, searchable list of stores for one area. The search box, the search button,
 * pull-to-refresh, load-more, the area picker and the sort picker all funnel into
 * requestStoreDatas. That method reads the area_id, mLatLng, keyword, mSortWay and page fields
 * shared by these paths. Each request takes a number from requestCount, so only the newest answer
 * changes the shared storeList and its adapter. The two dropdown fragments are toggled through
 * lastClick, and opening one hides the other. The area list for the city picker is fetched the
 * first time it opens, and again on later openings until a fetch succeeds.
 */
package com.torrato.localo2o.uimain.tabhome.storelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.StoreListAdapter;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.searchmap.SearchMap;
import com.torrato.localo2o.widgets.PullListView.CustomListView;
import com.torrato.localo2o.widgets.classeschoosefrm.SmartSortFrm;
import com.torrato.localo2o.widgets.classeschoosefrm.WholeCityFrm;

import java.util.ArrayList;

public class StoreListActivity extends Activity {

    /**
     * Holds this activity and is passed to the list adapter as its context.
     */
    private StoreListActivity mAcitivity;
    // 左上角返回按钮
    @ViewInject(R.id.ib_back)
    private ImageButton backBtn;
    // 搜索框
    @ViewInject(R.id.et_search)
    private EditText searchEt;
    // 搜索按钮
    @ViewInject(R.id.searchBtn)
    private Button searchBtn;
    // 地图按钮，点击后跳转到地图界面
    @ViewInject(R.id.searchMapBtn)
    private ImageButton searchMapBtn;
    // 筛选的选择行
    @ViewInject(R.id.rl_sort)
    private RelativeLayout sortRl;
    // 智能排序TextView
    @ViewInject(R.id.tv_smart_sort)
    private TextView smartSortTv;
    // 店铺列表
    @ViewInject(R.id.lv_store_list)
    private CustomListView storeListView;
    // 顶部选择全城的父布局
    @ViewInject(R.id.rl_whole_city)
    private RelativeLayout wholeCityRl;
    // 顶部选择全城的textview
    @ViewInject(R.id.tv_whole_city)
    private TextView wholeCityTv;
    // 正在加载的提示
    @ViewInject(R.id.LocatingIndicator)
    private RelativeLayout mLoadingBar;

    // 选择全城(城市,商区)控件
    private WholeCityFrm mWholeCityFm;
    // 智能排序控件
    private SmartSortFrm mSmartSortFm;

    // 当前选择的地区ID
    private int area_id;
    // 上次请求店铺列表的地区ID
    private int lastAreaId;
    // 标志上次点击的是哪个控件
    private int lastClick;

    // 是否已经请求了区域信息
    private boolean gotAreas = false;

    // 当前地理位置
    private LatLng mLatLng;
    // 店铺列表数组
    private ArrayList<StoreModel> storeList;
    // listview的adapter
    private StoreListAdapter storeListAdapter;
    // 选中的分类
    private GoodsClassModel selectedClassModel;

    // 排序方式：0-智能排序；1-距离最近；2-好评优先；3-最新发布；4-价格最低；5-价格最高
    private int mSortWay = 0;
    // 当前分页的页数
    private int page = 1;
    // 关键词，默认值为空
    private String keyWordString = "";
    // 最近一次店铺请求的序号，旧请求的结果丢弃
    private int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mAcitivity = this;
	setContentView(R.layout.tht_store_list_activity);
	// Injection has to come before initView, because initView sets listeners on the injected
	// views.
	ViewUtils.inject(this);
	initView();
	// Runs last because it attaches the adapter to the injected list and sends the first request.
	initDatas();
    }

    /**
     * 初始化控件
     */
    private void initView() {
	// Both dropdowns are fragments declared in the layout and found by id. They must exist before
	// their select listeners are set below.
	mWholeCityFm = (WholeCityFrm) getFragmentManager().findFragmentById(R.id.ft_whole_city);
	mSmartSortFm = (SmartSortFrm) getFragmentManager().findFragmentById(R.id.ft_smart_sort);
	searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String mSearchStr = searchEt.getText().toString().trim();
		// Handles the keyboard's search action, and also a hardware Enter key, which comes with an
		// event. Any other action returns false, so the default handling still applies.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		    // A hardware Enter comes here on key down and again on key up: it searches once.
		    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			setKeyWordString(mSearchStr);
		    }
		    return true;
		}
		return false;
	    }
	});
	storeListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
	    @Override
	    public void onLoadMore() {
		// Asks for the next page. If that page comes back empty or the request fails, the callback
		// moves page back.
		setPage(page + 1);
	    }
	});
	storeListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

	    @Override
	    public void onRefresh() {
		// Going back to page 1 makes StartOp clear the list, so the refreshed results replace the
		// old ones.
		setPage(1);
	    }
	});
	mWholeCityFm.setOnSelectNodeListener(new WholeCityFrm.SelectTypeNodeListener() {

	    @Override
	    public void onSelectTypeNode(AreaModel am) {
		setSelectedAreaModel(am);
	    }
	});
	mSmartSortFm.setOnSelectNodeListener(new SmartSortFrm.SelectTypeNodeListener() {
	    @Override
	    public void onSelectTypeNode(int position) {
		setSortWay(position);
	    }

	});
    }

    @OnClick(R.id.ib_back)
    public void onBack(View v) {
	finish();
    }

    @OnClick(R.id.searchBtn)
    public void onSearchClicked(View v) {
	setKeyWordString(searchEt.getText().toString().trim());
    }

    // 点击地图按钮，跳转到地图界面
    @OnClick(R.id.searchMapBtn)
    public void onMapClicked(View v) {
	Intent intent = new Intent(this, SearchMap.class);
	startActivity(intent);

    }

    // 选择全城
    @OnClick(R.id.rl_whole_city)
    public void onWholeCityClicked(View v) {
	// A tap on a different header always closes the sort dropdown and opens this one. A second tap
	// on the same header toggles it.
	if (lastClick != v.getId()) {// 如果上次点击的是智能排序，则隐藏掉，显示自己。
	    mSmartSortFm.setVisible(false);
	    mWholeCityFm.setVisible(true);
	    // 尚未获取地区时请求
	    if (!gotAreas) {
		getWholeAreas();
	    }
	} else if (mWholeCityFm.getVisible()) {
	    mWholeCityFm.setVisible(false);
	} else {
	    mWholeCityFm.setVisible(true);
	    if (!gotAreas) {
		// -----网络请求区域信息-----
		getWholeAreas();
	    }
	}
	// Remembering the id lets the next tap on this header toggle it rather than reopen it.
	lastClick = v.getId();
    }

    // 智能排序
    @OnClick(R.id.rl_sort)
    public void onSmartSortClicked(View v) {
	// Works like onWholeCityClicked but with the roles swapped, and it needs no data fetch.
	if (lastClick != v.getId()) {// 如果上次点击的是全城，则隐藏掉 才能显示自己。
	    mWholeCityFm.setVisible(false);
	    mSmartSortFm.setVisible(true);
	} else if (mSmartSortFm.getVisible()) {
	    mSmartSortFm.setVisible(false);
	} else {
	    mSmartSortFm.setVisible(true);
	}
	lastClick = v.getId();
    }

    /**
     * 点击选择全城
     * 
     * @param am
     */
    private void setSelectedAreaModel(AreaModel am) {
	wholeCityTv.setText(am.area_name);
	// Choosing an area resets to page 1 and reads the keyword from the box, so text typed but not
	// yet submitted is also applied.
	lastAreaId = area_id;
	area_id = am.area_id;

	page = 1;
	keyWordString = searchEt.getText().toString().trim();

	requestStoreDatas(area_id, mLatLng, keyWordString, 0, mSortWay, page);
    }

    /**
     * 点击智能排序
     * 
     * @param way
     */
    private void setSortWay(int way) {
	// The position from the sort fragment is used directly as the sort code. A value outside 0–5
	// leaves the label as it was but is still sent as mSortWay.
	switch (way) {
	case 0:
	    smartSortTv.setText("智能排序");
	    break;
	case 1:
	    smartSortTv.setText("距离最近");
	    break;
	case 2:
	    smartSortTv.setText("好评优先");
	    break;
	case 3:
	    smartSortTv.setText("最新发布");
	    break;
	case 4:
	    smartSortTv.setText("价格最低");
	    break;
	case 5:
	    smartSortTv.setText("价格最高");
	    break;
	}
	keyWordString = searchEt.getText().toString().trim();
	mSortWay = way;
	page = 1;

	requestStoreDatas(area_id, mLatLng, keyWordString, 0, mSortWay, page);
    }

    /**
     * 设置页数并加载（下拉刷新或加载下一页）
     * 
     * @param mPage
     */
    private void setPage(int mPage) {
	this.page = mPage;
	// Reads the search box again, so the current text is used even for load-more and refresh.
	keyWordString = searchEt.getText().toString().trim();
	requestStoreDatas(area_id, mLatLng, keyWordString, 0, mSortWay, page);
    }

    /**
     * 搜索
     * 
     * @param keyWord
     */
    private void setKeyWordString(String keyWord) {
	this.keyWordString = keyWord;
	page = 1;
	requestStoreDatas(area_id, mLatLng, keyWordString, 0, mSortWay, page);
    }

    private void initDatas() {
	area_id = DatasStore.getSelectedState().area_id;

	mLatLng = DatasStore.getCurLatLng();
	storeList = new ArrayList<StoreModel>();
	storeListAdapter = new StoreListAdapter(storeList, mAcitivity);
	storeListView.setAdapter(storeListAdapter);
	// First load: page 1, an empty keyword, sort 0, and the area and position from DatasStore.
	requestStoreDatas(area_id, mLatLng, keyWordString, 0, mSortWay, page);

    }

    /**
     * ------加载店铺列表------
     * 
     * @param area_id
     *            地区ID
     * @param mLatLng
     *            经纬度
     * @param keyWordString
     *            关键词，默认值为空
     * @param selectedDistance
     *            距离
     * @param selectedOrderBy
     *            排序方式：0-智能排序；1-距离最近；2-好评优先；3-最新发布；4-价格最低；5-价格最高
     * @param mPage
     *            页数
     */
    private void requestStoreDatas(int area_id, LatLng mLatLng, String keyWordString, double selectedDistance, int selectedOrderBy, final int mPage) {
	StoreModel mStoreListModel = new StoreModel();
	// An answer to a request that a newer one has replaced is dropped, so two lists never mix.
	final int mRequest = ++requestCount;
	// Longitude is passed before latitude. Every caller passes 0 as selectedDistance.
	mStoreListModel.getStoreList(area_id, keyWordString, mLatLng.longitude, mLatLng.latitude, selectedDistance, selectedOrderBy, mPage,
		new BaseModel.BaseModelIB() {

		    @Override
		    public void StartOp() {
			// Only a first-page request clears the list and shows the loading bar. Later pages are
			// added to the end of what is shown.
			if (mPage == 1) {
			    storeList.clear();
			    storeListAdapter.notifyDataSetChanged();
			    onLoading();
			}
		    }

		    @SuppressWarnings("unchecked")
		    @Override
		    public void successful(Object o) {
			// Example: searches sent one after another get numbers 1 and 2. If answer 1 arrives
			// after request 2 was sent, 1 ≠ 2, so it is ignored.
			if (mRequest != requestCount) {
			    return;
			}
			// The loading bar, the load-more footer and the refresh header are all reset,
			// whichever of them started this request.
			onLoaded();
			onLoadMoreDid();
			onLPullRefreshed();
			ArrayList<StoreModel> newList = (ArrayList<StoreModel>) o;
			// An empty page shows a toast and moves page back. Example: load-more sets page to 3
			// and gets nothing, so page returns to 2 and the next load-more asks for 3 again.
			if (newList.size() > 0) {
			    storeList.addAll(newList);
			    storeListAdapter.notifyDataSetChanged();
			} else {
			    ThtFunctions.ShowToastAtCenter("没有数据！");
			    if (page > 1) {
				page--;
			    }
			}
		    }

		    @Override
		    public void failed(ResultsModel resultsModel) {
			if (mRequest != requestCount) {
			    return;
			}
			// A failure resets the same indicators as a success, shows the server's error message
			// and moves page back in the same way.
			onLoaded();
			onLoadMoreDid();
			onLPullRefreshed();
			ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			if (page > 1) {
			    page--;
			}
		    }
		});
    }

    private void getWholeAreas() {
	// Child areas are always those of the state chosen in DatasStore, not of the area_id currently
	// selected in this screen.
	int mArea_id = DatasStore.getSelectedState().area_id;
	AreaModel mAreaModel = new AreaModel();
	mAreaModel.getChildAreas(mArea_id, new BaseModel.BaseModelIB() {

	    @Override
	    public void StartOp() {

	    }

	    @SuppressWarnings("unchecked")
	    @Override
	    public void successful(Object o) {
		ArrayList<AreaModel> mAreaList = (ArrayList<AreaModel>) o;
		mWholeCityFm.bindDatas(mAreaList);
		gotAreas = true;
	    }

	    @Override
	    public void failed(ResultsModel resultsModel) {
		ThtFunctions.ShowToastAtCenter("区域加载失败！");
	    }
	});
    }

    private void onLoading() {
	mLoadingBar.setVisibility(View.VISIBLE);
    }

    private void onLoaded() {
	mLoadingBar.setVisibility(View.GONE);
    }

    private void onLPullRefreshed() {
	storeListView.onRefreshComplete();
    }

    private void onLoadMoreDid() {
	storeListView.onLoadMoreComplete();
    }
}
