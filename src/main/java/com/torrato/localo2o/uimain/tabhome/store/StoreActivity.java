/*
 * Shows one store's goods in a pull-to-refresh grid that can be filtered by goods class and
 * keyword, sorted, and paged. The store arrives as JSON in the "store" intent extra, and the
 * current area and location come from DatasStore. Each filter or sort change sets its field,
 * resets page to 1 and calls requestStoreDatas, while pull-up only raises page. A page-1 request
 * empties the grid before it loads, and later pages are appended. requestCount makes sure only the
 * newest request's answer is shown.
 */
package com.torrato.localo2o.uimain.tabhome.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.StoreGridViewAdapter;
import com.torrato.localo2o.model.BaseModel.BaseModelIB;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.searchmap.SearchMap;
import com.torrato.localo2o.widgets.classeschoosefrm.ClassesChooseFrm;
import com.torrato.localo2o.widgets.classeschoosefrm.SmartSortFrm;

import java.util.ArrayList;

public class StoreActivity extends Activity {

	/**
	 * Kept so the anonymous listeners below can pass the activity as a Context.
	 */
	private StoreActivity mAcitivity;
	@ViewInject(R.id.searchBtn)
	private Button searchBtn;
	@ViewInject(R.id.et_search)
	private EditText searchEt;
	@ViewInject(R.id.rl_all_classes)
	private RelativeLayout allClassRl;
	@ViewInject(R.id.rl_sort)
	private RelativeLayout sortRl;
	@ViewInject(R.id.tv_all_classes)
	private TextView allClassesTv;
	@ViewInject(R.id.tv_smart_sort)
	private TextView smartSortTv;

	private GoodsClassModel selectedClassModel;
	@ViewInject(R.id.searchMapBtn)
	private ImageButton searchMapBtn;

	@ViewInject(R.id.LocatingIndicator)
	private RelativeLayout mLoadingBar;

	@ViewInject(R.id.ib_back)
	private ImageButton backBtn;

	@ViewInject(R.id.gv_store_list)
	private PullToRefreshGridView pToRefreshGridView;
	private ArrayList<GoodsModel> storeGoodsList;
	private StoreGridViewAdapter storeGridViewAdapter;

	@ViewInject(R.id.tv_store_name)
	private TextView storeName;

	private SmartSortFrm mSmartSortFm;
	private ClassesChooseFrm mClassFragment;

	private StoreModel storeModel;
	/**
	 * Area of the selected state, read in initDatas and sent only with the goods-class query.
	 */
	private int area_id;
	private LatLng mLatLng;
	private GridView mGridView;

	// 手工获取分类的
	private boolean gotClasses = false;
	/**
	 * View id of the filter header tapped last. It starts at 0, so the first tap on either header
	 * counts as a switch, not a toggle.
	 */
	private int lastClick;

	// 查询需要的变量
	private int selectedGcId = 0;
	/**
	 * Sort position from SmartSortFrm; setSortWay gives labels to positions 0 to 5.
	 */
	private int mSortWay = 0;
	/**
	 * Page to load, starting at 1. It is stepped back when a later page comes back empty or fails.
	 */
	private int page = 1;
	private String keyWordString = "";
	// 最近一次商品请求的序号，旧请求的结果丢弃
	private int requestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAcitivity = this;
		setContentView(R.layout.tht_store_activity);
		ViewUtils.inject(this);

		initView();
		initDatas();
	}

	private void initView() {
		// 设置分类显示器
		mClassFragment = (ClassesChooseFrm) getFragmentManager().findFragmentById(R.id.ft_all_classes);
		// 设置智能排序管理者
		mSmartSortFm = (SmartSortFrm) getFragmentManager().findFragmentById(R.id.ft_smart_sort);

		// The inner GridView holds the adapter and item clicks; the wrapper only handles the pull
		// gestures.
		mGridView = pToRefreshGridView.getRefreshableView();

		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				String mSearchStr = searchEt.getText().toString().trim();
				boolean handled = false;
				// Both the keyboard's search action and a hardware Enter key submit. event is null
				// for IME actions, so it is checked first. Returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					setKeyWordString(mSearchStr);
					handled = true;
				}
				return handled;
			}
		});
		// BOTH allows pull-down to reload page 1 and pull-up to load the next page; the three
		// labels below apply only to the pull-up end (start false, end true).
		pToRefreshGridView.setMode(Mode.BOTH);
		pToRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.upload_pull));
		pToRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.upload_loading));
		pToRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.upload_release));
		pToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				setPage(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				setPage(page + 1);
			}
		});

		mClassFragment.setOnSelectNodeListener(new ClassesChooseFrm.SelectTypeNodeListener() {

			@Override
			public void onSelectTypeNode(GoodsClassModel tm) {
				setSelectedGcId(tm);
			}
		});

		// 智能排序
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

	@OnClick(R.id.searchMapBtn)
	public void onMapClicked(View v) {
		Intent intent = new Intent(this, SearchMap.class);
		startActivity(intent);
	}

	@OnClick(R.id.rl_all_classes)
	private void onAllClassesClicked(View v) {

		// A tap on a different header closes the other panel and opens this one, and a second tap
		// on the same header toggles it. Classes are fetched only while gotClasses is false, so a
		// failed fetch is retried the next time the panel opens.
		if (lastClick != v.getId()) {

			mSmartSortFm.setVisible(false);
			mClassFragment.setVisible(true);
			if (!gotClasses)
				getAllClasses();

		} else {
			if (mClassFragment.getVisible()) {
				mClassFragment.setVisible(false);
			} else {
				mClassFragment.setVisible(true);
				if (!gotClasses)
					getAllClasses();
			}
		}

		lastClick = v.getId();
	}

	@OnClick(R.id.rl_sort)
	public void onSmartSortClicked(View v) {
		// Same switch-or-toggle rule as the class header, with no data to fetch.
		if (lastClick != v.getId()) {
			mClassFragment.setVisible(false);
			mSmartSortFm.setVisible(true);
		} else {
			if (mSmartSortFm.getVisible()) {
				mSmartSortFm.setVisible(false);
			} else {
				mSmartSortFm.setVisible(true);
			}
		}

		lastClick = v.getId();
	}

	private void setSelectedGcId(GoodsClassModel gcm) {
		allClassesTv.setText(gcm.gc_name);
		selectedGcId = gcm.gc_id;

		page = 1;
		// The keyword is read from the box again, so text that was typed but not yet submitted
		// still filters the new class.
		keyWordString = searchEt.getText().toString().trim();
		requestStoreDatas(selectedGcId, storeModel.store_id, mLatLng, keyWordString, 0, mSortWay, page);
	}

	private void setSortWay(int way) {

		// A position outside 0 to 5 leaves the label unchanged but is still sent as the order.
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
		requestStoreDatas(selectedGcId, storeModel.store_id, mLatLng, keyWordString, 0, mSortWay, page);
	}

	/**
	 * page is not reset here, so a pull-up from page 2 requests page 3 with the current class,
	 * sort and box text.
	 */
	private void setPage(int mPage) {
		page = mPage;
		keyWordString = searchEt.getText().toString().trim();
		requestStoreDatas(selectedGcId, storeModel.store_id, mLatLng, keyWordString, 0, mSortWay, page);
	}

	private void setKeyWordString(String keyWord) {
		keyWordString = keyWord;
		page = 1;
		requestStoreDatas(selectedGcId, storeModel.store_id, mLatLng, keyWordString, 0, mSortWay, page);
	}

	// 处理数据
	private void initDatas() {

		Intent intent = getIntent();
		String json = intent.getStringExtra("store");
		StoreModel model = new StoreModel();
		// fromJson's result is cast to StoreModel and replaces the empty model; storeModel is read
		// again on every later request.
		model = (StoreModel) model.fromJson(json);
		storeModel = model;
		storeName.setText(model.store_name);
		final int store_id = model.store_id;
		area_id = DatasStore.getSelectedState().area_id;
		mLatLng = DatasStore.getCurLatLng();

		storeGoodsList = new ArrayList<GoodsModel>();
		storeGridViewAdapter = new StoreGridViewAdapter(storeGoodsList, mAcitivity);
		mGridView.setAdapter(storeGridViewAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mAcitivity, GoodsDetailsActivity.class);
				intent.putExtra("goodsJson", storeGoodsList.get(position).toJson());
				startActivity(intent);
			}
		});

		int gc_id = 0;
		// First load: class 0, empty keyword, default sort 0 and page 1.
		requestStoreDatas(gc_id, store_id, mLatLng, keyWordString, 0, mSortWay, page);
	}

	// 查询
	private void requestStoreDatas(int gc_id, int store_id, LatLng mLatLng, String keyWordString, double selectedDistance, int selectedOrderBy, final int mPage) {
		GoodsModel kmodel = new GoodsModel();
		// An answer to a request that a newer one has replaced is dropped, so two lists never mix.
		final int mRequest = ++requestCount;
		kmodel.getStoreGoodsList(store_id, keyWordString, mLatLng.longitude, mLatLng.latitude, gc_id, selectedDistance, selectedOrderBy, mPage,
				new BaseModelIB() {

					@Override
					public void successful(Object o) {
						// For example, a pull-up sends request 3 and a sort change then sends
						// request 4. When request 3's answer arrives, 3 != 4, so it is ignored and
						// neither the list nor page changes.
						if (mRequest != requestCount) {
							return;
						}

						onLoaded();
						onLPullRefreshed();
						ArrayList<GoodsModel> newList = (ArrayList<GoodsModel>) o;
						// An empty answer keeps the current items. For page > 1, page is stepped
						// back, so if page 4 comes back empty page returns to 3 and the next
						// pull-up asks for 4 again.
						if (newList.size() > 0) {
							storeGoodsList.addAll(newList);
							storeGridViewAdapter.notifyDataSetChanged();
						} else {
							ThtFunctions.ShowToastAtCenter("没有数据！");
							if (page > 1)
								page--;
						}

					}

					@Override
					public void failed(ResultsModel resultsModel) {
						if (mRequest != requestCount) {
							return;
						}
						onLoaded();
						onLPullRefreshed();
						ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
						// Failure rolls back the page in the same way.
						if (page > 1)
							page--;
					}

					@Override
					public void StartOp() {
						// Only a page-1 request clears the list and shows the full-screen loading
						// bar. Later pages keep the items and rely on the pull-up indicator.
						if (mPage == 1) {
							storeGoodsList.clear();
							storeGridViewAdapter.notifyDataSetChanged();
							onLoading();
						}
					}
				});
	}

	// 获得所有分类
	private void getAllClasses() {

		GoodsClassModel mGoodsClassModel = new GoodsClassModel();

		// Classes are queried by area and the current keyword, not by store.
		mGoodsClassModel.getAllClasses(area_id, keyWordString, new BaseModelIB() {

			@Override
			public void successful(Object o) {

				ArrayList<GoodsClassModel> mGc1 = (ArrayList<GoodsClassModel>) o;

				mClassFragment.bindDatas(mGc1);
				mClassFragment.bindModel(selectedClassModel);

				// Set only on success, so later opens of the class panel reuse the bound list.
				gotClasses = true;
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				// On failure the panel's indicator is hidden here and gotClasses stays false.
				mClassFragment.hideLoadingIndcator();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				mClassFragment.showLoadingIndcator();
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
		// Ends the pull indicator at either end. It runs on success and failure alike so the grid
		// never stays in the refreshing state.
		pToRefreshGridView.onRefreshComplete();
	}
}
