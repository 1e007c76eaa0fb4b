/*
 * Builds the home tab of the app: a city picker, a hot-category strip, an auto-scrolling banner of
 * recommended goods, a grid of recommended stores and a list of nearby goods, all loaded for the
 * area kept in DatasStore. onCreateView inflates the layout and runs InitWdiget, InitEvent and
 * DomainAffrai in that order, since the listeners need the views and the popup to exist first.
 * DomainAffrai starts the four asynchronous loads when an area is selected, or opens ChooseCity
 * for request code 1 when none is. Each load's callback shows its loading indicator in StartOp and
 * hides it on success or failure. Picking an area in the popup or in ChooseCity writes DatasStore
 * and runs DomainAffrai again. The banner advances every 3000 ms through InternalHandler and
 * InternalRunnable, and touching it pauses that cycle.
 */
package com.torrato.localo2o.uimain.tabhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.ChangeCityGridViewAdapter;
import com.torrato.localo2o.adapter.RecStoresAdapter;
import com.torrato.localo2o.adapter.SearchListViewAdapter;
import com.torrato.localo2o.adapter.ViewPagerAdapter;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.DisplayUtil;
import com.torrato.localo2o.sys.SystemHelper;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.choosecity.ChooseCity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.search.SearchHome;
import com.torrato.localo2o.uimain.tabhome.searchmap.SearchMap;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;
import com.torrato.localo2o.uimain.tabhome.storelist.StoreListActivity;
import com.torrato.localo2o.uimain.tabhome.typefrm.TypeFragment;
import com.torrato.localo2o.uimain.tabhome.typefrm.moretype.MoreTypeActivity;

import java.util.ArrayList;

public class TabHomeFm extends Fragment {
	
	/**
	 * Shows the selected area's name and opens the city popup; the popup's dismiss listener
	 * unchecks it, so its checked state follows whether the popup is open.
	 */
	private CheckBox txt_city_id  ;
	
	/**
	 * Child fragment declared in the layout; it receives the hot classes through bindDatas and
	 * reports taps back through the listener set in InitEvent.
	 */
	private TypeFragment typeFragment ;

	private RelativeLayout loadingIndcator1 ; // 加载指示器
	/**
	 * Indicator 1 covers the category strip, indicator 2 the nearby-goods list, and indicator 3
	 * (inside the popup) the area grid.
	 */
	private RelativeLayout loadingIndcator2 ;
	private RelativeLayout loadingIndcator3 ;

	
	/**
	 * Set in onAttach and used as the context for intents, adapters and Picasso; the cast throws
	 * if the host is not a FragmentActivity.
	 */
	private FragmentActivity mActivity ;
	private ListView mGoodsListView ;
	private ArrayList<GoodsClassModel> mGc1 ; // 商品分类
	private ArrayList<GoodsModel> mGoodsList ; // 附近商品
	/**
	 * Child areas currently shown in the popup grid; grid clicks index into this field, so it must
	 * match the adapter set alongside it.
	 */
	private ArrayList<AreaModel> mAreaList ;
	private AreaModel mAreaModel ;
	
	
	private PopupWindow popup ;
	private GridView mChangeCityGridView ;
	private View cityPopupView ;
	private LinearLayout mPop ;
	private TextView tv_city ;
	private Button moreBTN ;
	
	private View rootView ;
	private ViewPager recGoods ;
	/**
	 * Banner items; InternalHandler wraps pages by its size and each banner touch listener indexes
	 * into it by position.
	 */
	private ArrayList<GoodsModel> mRecGoodsList ;
	private GridView recStores ;
	
	/**
	 * Created lazily by startCirculation on the first successful banner load and reused after
	 * that.
	 */
	private InternalHandler mHandler ;
	private int screenWidth ;
    private PullToRefreshScrollView pullRefreshScrollview;
	private TextView changeCityBtn;

    private TextView searchId;
	private ImageButton SearchMapBtn;
	
	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (FragmentActivity) activity ;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.tht_tab_a_2, container, false) ;
		InitWdiget() ;
		InitEvent() ;
		DomainAffrai() ;
		return rootView ;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one jump2AllCities uses for ChooseCity.
		switch (requestCode) {
		case 1:
			// The chosen city arrives as JSON under "FromChooseCityPage".
			// changeSelectedStateWithArea runs second and sets the selected area to the same
			// model, so both the state and the area end equal to it before the reload.
			if (data !=null && resultCode == 1) {
				
				String amjson  = data.getExtras().getString("FromChooseCityPage") ;
				AreaModel amAreaModel = (AreaModel) new AreaModel().fromJson(amjson) ;
				changeSelectedAreaWithArea (amAreaModel) ;
				changeSelectedStateWithArea(amAreaModel) ;
				DomainAffrai() ;
			}else if (resultCode == 2) {
				mActivity.finish() ;
			}
			break;

		default:
			break;
		}
	};
	
	@Override
	public void onDestroyView() {
		// The banner's ticks reschedule themselves; the next load of the view starts them again.
		if (mHandler != null) {
			// A null token removes both posted InternalRunnables and queued messages, so no tick
			// reaches the pager after its view is gone.
			mHandler.removeCallbacksAndMessages(null) ;
		}
		super.onDestroyView();
	}
	
	/**
	 * 初始化
	 */
	private void InitWdiget(){
		screenWidth = DisplayUtil.getScreenWidth(mActivity) ;
		recGoods = (ViewPager) rootView.findViewById(R.id.vp_ad) ;
		recStores = (GridView) rootView.findViewById(R.id.gv_store) ;
		txt_city_id = (CheckBox) rootView.findViewById(R.id.txt_city_id) ;
        searchId = (TextView) rootView.findViewById(R.id.searchId) ;
		SearchMapBtn = (ImageButton) rootView.findViewById(R.id.SearchMapBtn);


		
		// The type fragment is looked up in the child fragment manager; InitEvent dereferences it,
		// so the layout must declare R.id.typeFragment.
		typeFragment = (TypeFragment) getChildFragmentManager().findFragmentById(R.id.typeFragment) ;
		
		
		mGoodsListView = (ListView) rootView.findViewById(R.id.lv_tab_a_goods) ;
		loadingIndcator1 = (RelativeLayout) rootView.findViewById(R.id.LoadingIndicator1) ;
		loadingIndcator2 = (RelativeLayout) rootView.findViewById(R.id.LoadingIndicator2) ;

        pullRefreshScrollview = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview) ;

		/*
		 * initialze popupWindow
		 */
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// The popup content is inflated without a parent because the PopupWindow hosts it rather
		// than the fragment's hierarchy.
		cityPopupView = inflater.inflate(R.layout.tht_tab_a_changecity1,null);
        mPop = (LinearLayout) cityPopupView.findViewById(R.id.ll_pop);
        mChangeCityGridView = (GridView) cityPopupView.findViewById(R.id.gv_changecity);
		changeCityBtn = (TextView) cityPopupView.findViewById(R.id.changeCityBtn);
		tv_city = (TextView) cityPopupView.findViewById(R.id.tv_city);
		loadingIndcator3 = (RelativeLayout) cityPopupView.findViewById(R.id.pb_load_area);
		
		moreBTN = (Button) rootView.findViewById(R.id.moreBTN);

		popup = new PopupWindow(mActivity);
		confPopup() ;
        // The labels are restored from DatasStore; when nothing is stored, the layout's default
        // text stays.
        if(DatasStore.getSelectArea() != null){
        txt_city_id.setText(DatasStore.getSelectArea().area_name);
        }
        if(DatasStore.getSelectedState() != null){
        tv_city.setText(DatasStore.getSelectedState().area_name);
        }

	}
	private void confPopup(){
        // The popup fills the screen over a translucent backdrop, and the visible panel sits
        // inside it.
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);  
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);  
        popup.setBackgroundDrawable(new ColorDrawable(0x55000000));  
        // Focus plus outside-touchable with a background drawable lets the back key and taps
        // outside the window dismiss it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

		popup.setContentView(cityPopupView);
        // mPop is the outer container, so a tap on the dim area around the panel closes the popup.
        mPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
	}
	
	private void InitEvent(){
		txt_city_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onText_city_idClick(v) ;
			}
		});
		
		// The search field and the more button both open SearchHome with no class, so no "GcmJson"
		// extra is sent.
		searchId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jump2SearchHomeWithGoodsClasses(null);
			}
		});
		SearchMapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchMap.class);
				mActivity.startActivity(intent);
			}
		});

		moreBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				jump2SearchHomeWithGoodsClasses(null);
			}
		});

		
		// A normal category opens SearchHome filtered by that class; the last node opens the full
		// category page instead.
		typeFragment.setOnSelectNodeListener(new TypeFragment.SelectTypeNodeListener() {
			

			@Override
			public void onSelectTypeNode(GoodsClassModel tm) {
				jump2SearchHomeWithGoodsClasses(tm) ;
			}

			@Override
			public void onSelectLastTypeNode() {
				jump2AllClassesPage() ;
			}
		});
        // Pull-to-refresh reloads all four sections through reloadDatas, which, unlike
        // DomainAffrai, does not check that an area is selected.
        pullRefreshScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 刷新数据

                reloadDatas() ;
                pullRefreshScrollview.onRefreshComplete();
            }


        });
		// The "change city" link leaves the popup for the full ChooseCity page, whose result
		// returns through onActivityResult.
		changeCityBtn.setOnClickListener(new View.OnClickListener() {
			private ArrayList<AreaModel.AreaCapModel> mAreaCapModel;

			@Override
			public void onClick(View v) {
				jump2AllCities();
				popup.dismiss() ;
			}
		});

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                txt_city_id.setChecked(false);
            }
        });


	}
	
	private void onText_city_idClick(View v) {
		
		// The popup is shown before the request, so the StartOp callback can swap the grid for
		// indicator 3 while the areas load.
		popup.showAsDropDown(txt_city_id);
		// The children of the selected state are requested, so a selected state must already be
		// stored.
		int mArea_id = DatasStore.getSelectedState().area_id;
		
		mAreaModel = new AreaModel() ;
		mAreaModel.getChildAreas(mArea_id, new BaseModel.BaseModelIB() {
			
			@Override
			public void successful(Object datasObject) {
				onCitysLoaded() ;
				mAreaList = (ArrayList<AreaModel>) datasObject;
				mChangeCityGridView.setAdapter(new ChangeCityGridViewAdapter(mAreaList, mActivity));
				
				// Above 21 areas the grid gets a fixed height of 62.5% of the screen and scrolls;
				// for example, on a 1920 px tall screen it gets 1200 px. With 21 or fewer it wraps
				// its content.
				if (mChangeCityGridView.getAdapter().getCount() > 21) {
					int heightPixels = SystemHelper.getScreenInfo(mActivity).heightPixels;
					
					int mHeight = (int) ( heightPixels * 0.625);
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
					mChangeCityGridView.setLayoutParams(mParams);
				} else {
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					mChangeCityGridView.setLayoutParams(mParams);
				}
				
				mChangeCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Reads TabHomeFm's field at click time, which the latest successful load
						// has replaced.
						onChildsAreaClick(TabHomeFm.this.mAreaList.get(position)) ;
					}
				});

			}

            @Override
            public void failed(ResultsModel result) {
                onCitysLoaded() ;
                ThtFunctions.ShowToastAtCenter("区域加载失败！");
            }

            @Override
			public void StartOp() {
                onCitysLoading() ;
			}
		}) ;
		
	}
	
	

	private void onChildsAreaClick(AreaModel am){
		// A child area changes only the selected area, not the state, and then all sections reload
		// for it.
		changeSelectedAreaWithArea(am);
		DomainAffrai() ;
		popup.dismiss() ;
		
	}
	
	private void onClassesLoading(){
		// Hides the category strip while loading; unlike onClssesLoaded, this assumes the child
		// fragment's view already exists.
		typeFragment.getView().setVisibility(View.GONE);
		loadingIndcator1.setVisibility(View.VISIBLE) ;
	}
	private void onClssesLoaded(){
		loadingIndcator1.setVisibility(View.GONE) ;
		if (typeFragment.getView() != null) {
			typeFragment.getView().setVisibility(View.VISIBLE) ;
		}
	}
	private void onGoodsLoading(){
		mGoodsListView.setVisibility(View.GONE);
		loadingIndcator2.setVisibility(View.VISIBLE) ;
	}
	private void onGoodsLoaded(){
		loadingIndcator2.setVisibility(View.GONE) ;
		mGoodsListView.setVisibility(View.VISIBLE) ;
	}
	private void onCitysLoading(){
		mChangeCityGridView.setVisibility(View.GONE);
		loadingIndcator3.setVisibility(View.VISIBLE) ;
	}
	private void onCitysLoaded(){
		loadingIndcator3.setVisibility(View.GONE) ;
		mChangeCityGridView.setVisibility(View.VISIBLE) ;
	}
	/**
	 * 刷新数据源
	 */
	private void reloadDatas(){
		// Reloads the same four sections as DomainAffrai for the current area, in a different
		// order.
		getGoodsNearby() ;
		confTypeFragment() ;
		getRecommendGoodsList();
		getRecommendStores();
	}
	private void DomainAffrai() {
		DatasStore.getSelectArea() ;
		// With no area selected, nothing loads and the city chooser opens; its result brings
		// control back here.
		if (DatasStore.getSelectArea()!=null) {
			confTypeFragment() ;
			getGoodsNearby() ;
			getRecommendGoodsList();
			getRecommendStores();
		}else {
			jump2AllCities() ;
		}
		
	}
	
	private void getGoodsNearby(){
		// Nearby goods are queried by the selected area id and the stored position, with longitude
		// passed before latitude.
		LatLng ll = DatasStore.getCurLatLng() ;
		int area_id = DatasStore.getSelectArea().area_id ;
		GoodsModel mGoodsModel = new GoodsModel() ;
		mGoodsModel.getNearGoodsList(area_id, ll.longitude, ll.latitude, new BaseModel.BaseModelIB() {
			
			@Override
			public void successful(Object datasObject) {
				// The indicator is hidden before the adapter is set; an empty or null result still
				// gets an adapter and then a toast.
				onGoodsLoaded() ;
				mGoodsList = (ArrayList<GoodsModel>) datasObject ;

				mGoodsListView.setAdapter(new SearchListViewAdapter(mGoodsList,mActivity));
				mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Uses mGoodsList at click time, which holds the latest loaded list.
						jump2DetailPageWithGoods(mGoodsList.get(position)) ;
					}
				});
				if (mGoodsList == null || mGoodsList.size() == 0) {
					ThtFunctions.ShowToastAtCenter("此城市没有找到商品") ;
				}
			}

			@Override
			public void failed(ResultsModel result) {
				onGoodsLoaded() ;
				ThtFunctions.ShowToastAtCenter(result.getErrorMsg());
			}

			@Override
			public void StartOp() {
                onGoodsLoading() ;
			}
		}) ;
		
	}
	
	
	private void confTypeFragment(){
		GoodsClassModel mGoodsClassModel = new GoodsClassModel() ;
		mGoodsClassModel.getHotClasses(new BaseModel.BaseModelIB(){

			@Override
			public void successful(Object datasObject) {
				onClssesLoaded() ;
				ArrayList<GoodsClassModel> mGoodsClassList = (ArrayList<GoodsClassModel>) datasObject ;
				// Only a successful load rebinds the strip; a failure only restores its visibility
				// and shows the server message.
				typeFragment.bindDatas(mGoodsClassList) ;
			}

			@Override
			public void failed(ResultsModel result) {
				onClssesLoaded() ;
				ThtFunctions.ShowToastAtCenter(result.getErrorMsg());
			}

			@Override
			public void StartOp() {
				onClassesLoading() ;
			}
			
		}) ;
		
	}
	
	private void getRecommendGoodsList(){
		GoodsModel mGoodsModel = new GoodsModel() ;
		mGoodsModel.getRecommendGoodsList(new BaseModel.BaseModelIB() {


			@Override
			public void successful(Object datasObject) {
				mRecGoodsList = (ArrayList<GoodsModel>) datasObject ;

                // The banner's height follows its width at a ratio of 0.38; for example, a 1080 px
                // wide screen gives a 410 px tall banner.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth* 0.38));
                recGoods.setLayoutParams(params);
				ArrayList<View> views = new ArrayList<View>();
				for (int i = 0; i < mRecGoodsList.size(); i++) {
					ImageView view = new ImageView(mActivity) ;
					final int position = i ;
					// Each page's touch listener keeps its own index, so a tap opens the matching
					// goods item.
					view.setOnTouchListener(new TopNewsItemTouchListener(position));
					views.add(view);
					// Picasso loads each rec_image into its page asynchronously, after the adapter
					// may already be showing.
					Picasso.with(mActivity).load(mRecGoodsList.get(i).rec_image).into(view);
				}

				recGoods.setAdapter(new ViewPagerAdapter(views));
				// Restarting after each new adapter leaves only one tick chain, however many times
				// the banner reloads.
				startCirculation() ;
			}

			// A failed banner load leaves the previous pages and carousel as they were.
			@Override
			public void failed(ResultsModel result) {
				
			}

			@Override
			public void StartOp() {
				
			}
		}) ;
	}
	
	
	/*
	 * 开始轮播
	 */
	private void startCirculation(){
		if (mHandler == null) {
			mHandler = new InternalHandler() ;
		}else {
			// Pending ticks are cleared so repeated loads don't stack parallel chains that would
			// advance the pager several times per interval.
			this.mHandler.removeCallbacksAndMessages(null) ;
		}
		// The first advance comes 3000 ms after the banner is bound; each handled tick schedules
		// the next.
		mHandler.postDelayed(new InternalRunnable(), 3000) ;
	}
	
	
	
	
	private void getRecommendStores(){
		StoreModel mStoreModel = new StoreModel() ;
		mStoreModel.getRecommendStores(new BaseModel.BaseModelIB() {
			
			@Override
			public void successful(Object datasObject) {
				final ArrayList<StoreModel> storeList =  (ArrayList<StoreModel>) datasObject ;
				// When exactly six stores return, the sixth cell is turned into a "more stores"
				// tile whose image is built on BaseModel.HOSTIP; any other count shows the stores
				// unchanged.
				if (storeList.size() == 6) {
					StoreModel lastModel = storeList.get(5) ;
					lastModel.store_avatar = "http://" + BaseModel.HOSTIP + "/shop/data/upload/shop/store/morestore.jpg" ;
					lastModel.store_name = "更多店铺" ;
				}
				recStores.setAdapter(new RecStoresAdapter(storeList,mActivity));
				
				recStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The more-stores tile opens the store list. Every other cell opens that
						// store, passing its JSON under "store".
						if (storeList.size() == 6 && position == 5) {
							Intent intent = new Intent(mActivity,StoreListActivity.class) ;
							startActivity(intent) ;
						}else {
							Intent intent = new Intent(mActivity,StoreActivity.class) ;
							intent.putExtra("store", storeList.get(position).toJson()) ;
							startActivity(intent) ;
						}
					}
				});
				
				
			}
			
			@Override
			public void failed(ResultsModel result) {
				ThtFunctions.ShowToastAtCenter(result.getErrorMsg());
			}
			
			@Override
			public void StartOp() {
				
			}
		}) ;
		
	}
	
	
	
	
	private void changeSelectedAreaWithArea(AreaModel am){
		// The "全城" (whole city) entry stands for the selected state itself, so the state becomes
		// the selected area and its name is shown.
		if (am.area_name.equals("全城")) {
			txt_city_id.setText(DatasStore.getSelectedState().area_name) ;
			DatasStore.setSelectArea(DatasStore.getSelectedState());
		}else {
			txt_city_id.setText(am.area_name) ;
			DatasStore.setSelectArea(am);
		}
	}
	private void changeSelectedStateWithArea(AreaModel am){
        // The state and the area are both set to the chosen city, so the area loads start from the
        // whole city.
        tv_city.setText(am.area_name);
		DatasStore.setSelectedState(am);
		DatasStore.setSelectArea(am);
	}
	
	// 前往全部分类界面
	private void jump2AllClassesPage(){
		Intent intent = new Intent(mActivity, MoreTypeActivity.class) ;
		startActivity(intent) ;
	}
	// 前往所有城市界面
	private void jump2AllCities() {
		Intent intent = new Intent(mActivity, ChooseCity.class) ;
		getActivity() ;
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// under request code 1.
		startActivityForResult(intent, 1) ;
	}
	
	// 搜索Home
	private void jump2SearchHomeWithGoodsClasses(GoodsClassModel gcm){
		Intent intent = new Intent(mActivity, SearchHome.class) ;
		// The class travels as JSON under "GcmJson" only when one was chosen; a null class opens
		// an unfiltered search.
		if (gcm!=null) {
			String jsString = gcm.toJson() ;
			intent.putExtra("GcmJson", jsString) ;
		}
		mActivity.startActivity(intent) ;
	}
	private void jump2DetailPageWithGoods(GoodsModel gm){
		Intent intent = new Intent(mActivity, GoodsDetailsActivity.class);
		// The goods detail page receives the item as JSON under "goodsJson".
		intent.putExtra("goodsJson", gm.toJson());
		startActivity(intent);
	}

	
	private void jump2StoreActivity(GoodsModel gm){
		Intent intent = new Intent(mActivity, StoreActivity.class);
		// The goods JSON is sent under the same "store" key that the store grid uses for store
		// JSON.
		intent.putExtra("store", gm.toJson()) ;
		startActivity(intent) ;
	}
	
	
	
	
	
	
    /**
     * Each message advances the banner one page and then posts the next runnable, so the carousel
     * keeps itself going until its callbacks are removed.
     */
    class  InternalHandler extends Handler{
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);

    		// 没有推荐商品时不轮播
    		if (TabHomeFm.this.mRecGoodsList == null || TabHomeFm.this.mRecGoodsList.size() == 0) {
    			return ;
    		}

    		int currentItem = recGoods.getCurrentItem() ;
    		// Wraps to the first page after the last one; for example, with 5 items, page 4 goes
    		// to 0. This relies on one pager page per item in mRecGoodsList.
    		currentItem = ( currentItem + 1) % TabHomeFm.this.mRecGoodsList.size() ;

    		recGoods.setCurrentItem(currentItem);
    		
    		mHandler.postDelayed(new InternalRunnable(), 3000) ;
    	}
    }
    
    /**
     * The posted runnable only sends message 0; InternalHandler does the paging, so removing
     * callbacks and messages stops both steps.
     */
    class InternalRunnable implements Runnable{

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0) ;
		}

    }
    
    /**
     * Pauses the carousel while a banner page is touched, treats a short horizontal movement as a
     * tap and resumes the carousel when the gesture ends.
     */
    class TopNewsItemTouchListener implements View.OnTouchListener{
        public TopNewsItemTouchListener(int position){
            this.position = position ;
        }
        private int position ;
        private float x;
        private float x2;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	
        	switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.x = event.getX() ;
		        // Removing the pending tick keeps the page from changing under the finger.
		        mHandler.removeCallbacksAndMessages(null);
				break;
			case MotionEvent.ACTION_UP:
	            this.x2 = event.getX();
	            float offsetX = Math.abs(x2 - x);
	            // A movement under 15 px counts as a tap; for example, down at 100 and up at 110
	            // opens the item, while up at 200 is a swipe and does not.
	            if (offsetX < 15) {
	            	jump2DetailPageWithGoods(TabHomeFm.this.mRecGoodsList.get(position)) ;
				}
	            mHandler.postDelayed(new InternalRunnable(), 3000) ;
				break;
			case MotionEvent.ACTION_CANCEL:
	            // A cancelled gesture, as when the pager takes over a drag, still restarts the
	            // 3000 ms cycle.
	            mHandler.postDelayed(new InternalRunnable(), 3000) ;
				break;
			}
        	
        	// Consuming every event keeps the down and up events coming to this listener for the
        	// whole gesture.
        	return true ;
        }
    }
	
}
