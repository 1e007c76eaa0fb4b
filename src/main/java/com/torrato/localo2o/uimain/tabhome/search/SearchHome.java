/*
 * Activity showing a paged goods search list, filtered by area, goods class, keyword and sort
 * order. Each filter change, and each load-more or refresh, updates its field and calls
 * requestGoodsDatas with the current state: page 1 replaces the list and later pages append to it.
 * Three filter panels open from header bars, and lastClick tracks which bar was tapped last. The
 * class and area lists are fetched only when their panel opens and they are not yet loaded, and
 * the class list is fetched again after the area changes. onCreate runs InitWidget before
 * InintDatas because InintDatas may already read the search box and set the class label.
 */
package com.torrato.localo2o.uimain.tabhome.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.SearchListViewAdapter;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.searchmap.SearchMap;
import com.torrato.localo2o.widgets.PullListView.CustomListView;
import com.torrato.localo2o.widgets.classeschoosefrm.ClassesChooseFrm;
import com.torrato.localo2o.widgets.classeschoosefrm.SmartSortFrm;
import com.torrato.localo2o.widgets.classeschoosefrm.WholeCityFrm;

import java.util.ArrayList;

public class SearchHome extends FragmentActivity
{
	private CustomListView mSearchListView;
	private GoodsClassModel selectedClassModel;
	private ArrayList<GoodsModel> mModelList;
	private RelativeLayout mLoadingBar;
	private SearchListViewAdapter searchListViewAdapter;
	private EditText mSearch;
	private ImageButton SearchMapBtn;
	private Button mSearchBtn;
	/**
	 * Starts at 0 and is sent as is until a goods class is picked.
	 */
	private int selectedGcId = 0;
	private int area_id;
	private LatLng mLatLng;
	/**
	 * Values 0 to 5 match the labels set in setSortWay.
	 */
	private int mSortWay = 0;
	/**
	 * One-based page of results. It goes up on load-more and is rolled back by one when a later
	 * page comes back empty or fails.
	 */
	private int page=1;
	private String keyWordString = "";
	/**
	 * Reset when the area changes, so that the next opening of the class panel fetches classes for
	 * the new area.
	 */
	private boolean gotClasses = false;
	private boolean gotAreas = false;
	private int lastAreaId;
	private RelativeLayout mClass;
	private RelativeLayout mWholeCity;
	private RelativeLayout mSort;
	private ClassesChooseFrm mClassFragment;
	private WholeCityFrm mWholeCityFm;
	private SmartSortFrm mSmartSortFm;
	private TextView mGoodsClassTV;
	private TextView mWholeCityTV;
	private TextView mSmartSortTV;
	private ImageButton backBtnButton;
	/**
	 * Id of the last tapped filter bar. It starts at 0, so the first tap on any bar takes the
	 * "different bar" path.
	 */
	private int lastClick;
	// 最近一次商品请求的序号，旧请求的结果丢弃
	private int requestCount = 0;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_tab_a_searchhome);
		InitWidget();
		InintDatas();
		InitEvent();
	}

	/**
	 * Reads the keyword from the box so typed text is kept, and resets to page 1 so the new
	 * results replace the list.
	 */
	private void setSelectedGcId(GoodsClassModel gcm)
	{
		mGoodsClassTV.setText(gcm.gc_name);
		selectedGcId = gcm.gc_id;
		page = 1;
		keyWordString = mSearch.getText().toString().trim();
		requestGoodsDatas(area_id, mLatLng, selectedGcId, keyWordString, 0, mSortWay, page);
	}

	private void setSelectedAreaModel(AreaModel am)
	{
		mWholeCityTV.setText(am.area_name);
		// The old area is saved before it is overwritten. For example, going from area 10 to 12
		// sets lastAreaId to 10, the ids differ, and the class list is marked stale.
		lastAreaId = area_id;
		area_id = am.area_id;
		if (area_id != lastAreaId)
		{
			gotClasses = false;
		}
		page = 1;
		keyWordString = mSearch.getText().toString().trim();
		requestGoodsDatas(area_id, mLatLng, selectedGcId, keyWordString, 0, mSortWay, page);
	}

	private void setSortWay(int way)
	{
		// A value outside 0 to 5 leaves the label unchanged but is still stored and sent as the
		// sort order.
		switch (way)
		{
		case 0:
			mSmartSortTV.setText("智能排序");
			break;
		case 1:
			mSmartSortTV.setText("距离最近");
			break;
		case 2:
			mSmartSortTV.setText("好评优先");
			break;
		case 3:
			mSmartSortTV.setText("最新发布");
			break;
		case 4:
			mSmartSortTV.setText("价格最低");
			break;
		case 5:
			mSmartSortTV.setText("价格最高");
			break;

		default:
			break;
		}
		keyWordString = mSearch.getText().toString().trim();

		mSortWay = way;
		page = 1;
		requestGoodsDatas(area_id, mLatLng, selectedGcId, keyWordString, 0, mSortWay, page);
	}

	/**
	 * Keeps every filter and only moves the page. Load-more passes page + 1 and pull-to-refresh
	 * passes 1.
	 */
	private void setPage(int mPage)
	{
		page = mPage;
		keyWordString = mSearch.getText().toString().trim();
		requestGoodsDatas(area_id, mLatLng, selectedGcId, keyWordString, 0, mSortWay, page);
	}

	/**
	 * Uses the keyword passed in rather than reading the box, and starts again from page 1.
	 */
	private void setKeyWordString(String keyWord)
	{
		keyWordString = keyWord;
		page = 1;
		requestGoodsDatas(area_id, mLatLng, selectedGcId, keyWordString, 0, mSortWay, page);
	}

	private void InintDatas()
	{
		area_id = DatasStore.getSelectedState().area_id;
		mLatLng = DatasStore.getCurLatLng();
		// The adapter wraps this same list object, so results must be changed in place with clear
		// and addAll and never by reassigning the field.
		mModelList = new ArrayList<GoodsModel>();
		searchListViewAdapter = new SearchListViewAdapter(mModelList, this);
		String gcmStr = getIntent().getStringExtra("GcmJson");
		// With a class passed in as JSON, setSelectedGcId sets its label and makes the first
		// request; otherwise the first request uses the defaults. Either branch issues one initial
		// request.
		if (gcmStr != null)
		{
			selectedClassModel = (GoodsClassModel) new GoodsClassModel().fromJson(gcmStr);
			setSelectedGcId(selectedClassModel);
		} else
		{
			requestGoodsDatas(area_id, mLatLng, selectedGcId, keyWordString, 0, mSortWay, page);
		}
	}

	private void InitWidget()
	{
	    mSearch = (EditText) findViewById(R.id.et_search);
		mSearchBtn = (Button) findViewById(R.id.searchBtn);
		backBtnButton = (ImageButton) findViewById(R.id.backBtnId);
		SearchMapBtn = (ImageButton) findViewById(R.id.SearchMapBtn);
		mSearchListView = (CustomListView) findViewById(R.id.lv_search);
		mLoadingBar = (RelativeLayout) findViewById(R.id.LocatingIndicator);
		mClass = (RelativeLayout) findViewById(R.id.rl_search);
		mGoodsClassTV = (TextView) findViewById(R.id.tv_goods_class);
		mWholeCityTV = (TextView) findViewById(R.id.tv_whole_city);
		mSmartSortTV = (TextView) findViewById(R.id.tv_smart_sort);
		mWholeCity = (RelativeLayout) findViewById(R.id.rl_whole_city);
		mSort = (RelativeLayout) findViewById(R.id.rl_sort);
		mClassFragment = (ClassesChooseFrm) getFragmentManager().findFragmentById(R.id.ft_search);
		mWholeCityFm = (WholeCityFrm) getFragmentManager().findFragmentById(R.id.ft_whole_city);
		mSmartSortFm = (SmartSortFrm) getFragmentManager().findFragmentById(R.id.ft_smart_sort);
	}

	private void InitEvent()
	{
		mSearchListView.setAdapter(searchListViewAdapter);
		backBtnButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
							
			}
		});
        SearchMapBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jump2MapSearchPage();
				
			}
		});
		mSearchListView.setOnLoadListener(new CustomListView.OnLoadMoreListener()
		{

			@Override
			public void onLoadMore()
			{
				setPage(page + 1);
			}
		});
		mSearchListView.setOnRefreshListener(new CustomListView.OnRefreshListener()
		{
			public void onRefresh()
			{

				// 执行下拉刷新的操作

				setPage(1);
			}
		});
		mClass.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onMClsssBTNClick(v);
			}
		});
		mWholeCity.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onMWholeCityBTNClick(v);
			}
		});
		mSort.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onMSortCityBTNClick(v);
			}
		});
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions are offset by one against mModelList, so the list view's first row
				// maps to no goods item.
				jump2DetailPageWithGoods(mModelList.get(position - 1));
			}
		});
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				String mSearchStr = mSearch.getText().toString().trim();
				return EnterActionListener(v, actionId, event, mSearchStr);
			}
		});
		mSearchBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String mSearchStr = mSearch.getText().toString().trim();
				searchGoodsByKeyWords(mSearchStr);
			}
		});
		mClassFragment.setOnSelectNodeListener(new ClassesChooseFrm.SelectTypeNodeListener()
		{

			@Override
			public void onSelectTypeNode(GoodsClassModel tm)
			{
				setSelectedGcId(tm);
			}
		});
		mWholeCityFm.setOnSelectNodeListener(new WholeCityFrm.SelectTypeNodeListener()
		{

			@Override
			public void onSelectTypeNode(AreaModel am)
			{
				setSelectedAreaModel(am);
			}
		});
		mSmartSortFm.setOnSelectNodeListener(new SmartSortFrm.SelectTypeNodeListener()
		{

			@Override
			public void onSelectTypeNode(int position)
			{
				setSortWay(position);
			}
		});
	}

	protected boolean EnterActionListener(TextView v, int actionId, KeyEvent event, String mSearchStr)
	{
		// Returning true consumes the search action and Enter key events. Any other action returns
		// false and keeps its default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		{
			// A hardware Enter comes here on key down and again on key up: it searches once.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
			{
				setKeyWordString(mSearchStr);
			}
			return true;
		}
		return false;
	}

	private void searchGoodsByKeyWords(String mSearchStr)
	{
		setKeyWordString(mSearchStr);
	}

	

	private void onMClsssBTNClick(View v)
	{
		// Tapping a different bar closes the other two panels and opens this one, while tapping
		// the same bar again toggles it. Classes are fetched only when the panel is being opened
		// and is not yet loaded.
		if (lastClick != v.getId())
		{
			mSmartSortFm.setVisible(false);
			mWholeCityFm.setVisible(false);
			mClassFragment.setVisible(true);
			if (!gotClasses)
			{
				getAllClasses();
			}

		} else
		{
			if (mClassFragment.getVisible())
			{
				mClassFragment.setVisible(false);
			} else
			{
				mClassFragment.setVisible(true);
				if (!gotClasses)
				{
					getAllClasses();
				}
			}
		}
		lastClick = v.getId();
	}

	private void onMWholeCityBTNClick(View v)
	{

		// Same toggle rules as the class bar, applied to the area panel and its lazily loaded area
		// list.
		if (lastClick != v.getId())
		{
			mSmartSortFm.setVisible(false);
			mClassFragment.setVisible(false);
			mWholeCityFm.setVisible(true);
			if (!gotAreas)
			{
				getWholeAreas();
			}
		} else
		{
			if (mWholeCityFm.getVisible())
			{
				mWholeCityFm.setVisible(false);
			} else
			{
				mWholeCityFm.setVisible(true);
				if (!gotAreas)
				{
					getWholeAreas();
				}
			}
		}
		lastClick = v.getId();

	}

	private void onMSortCityBTNClick(View v)
	{

		// Same toggle rules, but the sort panel needs no data to be fetched.
		if (lastClick != v.getId())
		{
			mClassFragment.setVisible(false);
			mWholeCityFm.setVisible(false);
			mSmartSortFm.setVisible(true);

		} else
		{
			if (mSmartSortFm.getVisible())
			{
				mSmartSortFm.setVisible(false);
			} else
			{
				mSmartSortFm.setVisible(true);
			}
		}
		lastClick = v.getId();
	}

	private void requestGoodsDatas(int area_id, LatLng mLatLng, int selectedGcId, String keyWordString, double selectedDistance, int selectedOrderBy, final int mPage)
	{
		GoodsModel mGoodsModel = new GoodsModel();
		// An answer to a request that a newer one has replaced is dropped, so two searches never mix.
		final int mRequest = ++requestCount;
		// The distance argument is always passed as 0 by every caller here.
		mGoodsModel.getSearchGoodsList(area_id, mLatLng.longitude, mLatLng.latitude, selectedGcId, keyWordString, selectedDistance, selectedOrderBy, mPage, new BaseModel.BaseModelIB()
		{
			@Override
			public void StartOp()
			{
				// Only a first-page request clears the rows and shows the full loading bar. Later
				// pages keep the existing rows while they load.
				if (mPage == 1)
				{
					mModelList.clear();
					searchListViewAdapter.notifyDataSetChanged();
					onLoading();
				}

			}

			@Override
			public void successful(Object object)
			{
				// The guard comes before any UI update, so a superseded answer neither hides
				// indicators nor touches the list.
				if (mRequest != requestCount)
				{
					return;
				}
				onLoaded();
				onLoadMoreDid();
				onLPullRefreshed();
				ArrayList<GoodsModel> newList = (ArrayList<GoodsModel>) object;

				if (newList.size() > 0)
				{

					mModelList.addAll(newList);
					searchListViewAdapter.notifyDataSetChanged();
				} else
				{
					ThtFunctions.ShowToastAtCenter("没有数据！");
					// Rolling back the page makes the next load-more ask for the same page again.
					// For example, if page 3 is empty, page drops back to 2 and the next load-more
					// requests 3.
					if (page > 1)
					{
						page--;
					}
				}
			}

			@Override
			public void failed(ResultsModel resultsModel)
			{
				if (mRequest != requestCount)
				{
					return;
				}
				onLoaded();
				onLoadMoreDid();
				onLPullRefreshed();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
				if (page > 1)
				{
					page--;
				}
			}
		});
	}

	private void getAllClasses()
	{
		GoodsClassModel mGoodsClassModel = new GoodsClassModel();
		// Classes are fetched for the current area and the current keyword.
		mGoodsClassModel.getAllClasses(area_id,keyWordString, new BaseModel.BaseModelIB()
		{

			@Override
			public void successful(Object object)
			{
				ArrayList<GoodsClassModel> mGc1 = (ArrayList<GoodsClassModel>) object;
				mClassFragment.bindDatas(mGc1);
				// Re-applies the class passed in at start so the panel shows it as selected.
				mClassFragment.bindModel(selectedClassModel);
				// The flag is set only on success, so after a failure the next opening of the
				// panel tries again.
				gotClasses = true;
			}

			@Override
			public void failed(ResultsModel resultsModel)
			{
				mClassFragment.hideLoadingIndcator();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}

			@Override
			public void StartOp()
			{
				mClassFragment.showLoadingIndcator();
			}
		});
	}

	private void getWholeAreas()
	{
		// The request uses the stored state's area from DatasStore, not area_id, so the panel
		// lists the same child areas whatever district is chosen.
		int mArea_id = DatasStore.getSelectedState().area_id;
		AreaModel mAreaModel = new AreaModel();
		mAreaModel.getChildAreas(mArea_id, new BaseModel.BaseModelIB()
		{

			@Override
			public void StartOp()
			{

			}

			@Override
			public void successful(Object object)
			{
				ArrayList<AreaModel> mAreaList = (ArrayList<AreaModel>) object;
				mWholeCityFm.bindDatas(mAreaList);
				// Set only on success, so a failed load is retried when the panel next opens.
				gotAreas = true;
			}

			@Override
			public void failed(ResultsModel resultsModel)
			{
				ThtFunctions.ShowToastAtCenter("区域加载失败！");
			}
		});
	}

	// 数据回调
	private void onLoading()
	{
		mLoadingBar.setVisibility(View.VISIBLE);
	}

	private void onLoaded()
	{
		mLoadingBar.setVisibility(View.GONE);
	}

	private void onLPullRefreshed()
	{
		mSearchListView.onRefreshComplete();
	}

	private void onLoadMoreDid()
	{
		mSearchListView.onLoadMoreComplete();
	}

	// 跳转

	private void jump2DetailPageWithGoods(GoodsModel gm)
	{
		Intent intent = new Intent(this, GoodsDetailsActivity.class);
		// The goods is passed as JSON under "goodsJson". A null goods opens the detail page
		// without that extra.
		if (gm != null)
		{
			intent.putExtra("goodsJson", gm.toJson());
		}
		startActivity(intent);
	}
	
	private void jump2MapSearchPage()
	{
		Intent intent = new Intent(this, SearchMap.class);	
		startActivity(intent);
	}


}
