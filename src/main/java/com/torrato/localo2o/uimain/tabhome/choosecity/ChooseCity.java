/*
 * Lets the user pick a city and returns it as JSON to the calling screen. onCreate starts a
 * location request and a server request for all cities at the same time, and their callbacks fill
 * the header (current location, recent and hot cities) and the grouped city list. Every pick,
 * whether from the list, recent grid, hot grid, search results or the located city, goes through
 * onCityItemClickWithArea, which records it, stores it in DatasStore and finishes with result 1.
 * Leaving without any chosen city is allowed only by pressing system back twice within two
 * seconds, which finishes with result 2.
 */
package com.torrato.localo2o.uimain.tabhome.choosecity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.ChangeCityListViewAdapter;
import com.torrato.localo2o.adapter.HotCityGridViewAdapter;
import com.torrato.localo2o.adapter.RecentlyVisitedGridViewAdapter;
import com.torrato.localo2o.adapter.SearchCityListViewAdapter;
import com.torrato.localo2o.common.BaiduApiSingleton;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.TabHomeFm;

import java.util.ArrayList;

/*
 *1.必须选择一个城市(选择城市后方法能够关闭), 如果没选过城市, 退出时提示"请选择城市"
 *2.用户可以手动选择城市, 选择完成传递城市给主页
 *3.显示当前定位城市, 可点击选择(没有当前位置显示重新定位)
 *4.用户选择了城市, 添加到最近访问(去重, 容量为4)
 *5.进入城市界面后. 自动请求定位和城市列表
 *   定位成功: 显示
 *   定位失败: 显示重新定位
 *6.网络请求所有城市的datas, 并显示在listview上, 显示热门城市
 *7.列表快速索引, 点击快速索引 到相应的cap
 *   并在屏幕中央显示cap
 */
public class ChooseCity extends Activity {
    private TextView mLocationTV, currentIndex;
    private TextView mCurLocation;

    private RelativeLayout mLoadingBar;
    private View mHeaderView, mRecent, mFailedView;

    private GridView mVisitedGridView, mHotCityGridView;
    private ListView mChangeCityListView;

    private EditText mCitySearchET;
    private ListView mSearchCityListView;
    private View mLocationIndicator;
    private QuickIndexBar mQuickIndexBar;
    /**
     * Set only when the city request succeeds; it stays null before that or after a failure, and
     * bringToFront skips the letter search while it is null.
     */
    private ArrayList<AreaModel.AreaCapModel> mAreaCapModel;//所有城市排序后的数据
    /**
     * All cities flattened in cap order. List row r maps to entry r - 1 because the header view
     * takes row 0.
     */
    private ArrayList<AreaModel> mAreaList;
    /**
     * City names at the same indexes as mAreaList, so a name match at index i selects mAreaList
     * entry i.
     */
    private ArrayList<String> mCityList;
    private ArrayList<AreaModel> mHotCityList;
    /**
     * The same list instance backs mSearchAdapter, so it is cleared and refilled in place and the
     * adapter is then notified.
     */
    private ArrayList<AreaModel> mTargetCitys; //关键字输入后查找出来需要显示在ListView上符合条件的数据
    private SearchCityListViewAdapter mSearchAdapter;
    /**
     * Null until a location succeeds with a non-null city. While it is null, tapping the location
     * text retries the location request instead of selecting a city.
     */
    private AreaModel mLocation;
    private AreaModel curAreaModel; //当前选中的城市
    private TextView mTitle;
    private ImageButton backBtnId;
    /**
     * Used only for the delayed hiding of the index letter, so clearing all of its callbacks
     * cancels nothing else.
     */
    private Handler handler = new Handler();
    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window exits.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_tab_a_changecity2);
        // The lists must exist before the event setup, because the search adapter is built on
        // mTargetCitys.
        InintDatas();
        InitWdiget();
        InitEvent();
        doMainAffair();
    }

    /**
     * 自定义的返回键方法 判断是否已经选择过城市
     */
    @Override
    public void onBackPressed() {
        // Exiting is blocked only when nothing was chosen in this screen and DatasStore holds no
        // earlier selection.
        if (curAreaModel == null && DatasStore.getSelectArea() == null) {
            if (doubleBackToExitPressedOnce) {
                // Result 2 tells the caller that the user left without choosing a city, as opposed
                // to result 1 from pop2homeWithAreaModel.
                setResult(2);
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                ThtFunctions.ShowToastAtCenter("请选择城市，或者再次点击返回按钮退出程序");
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            finish();
        }
    }

    /**
     * 最近访问城市库为空时初始化, 并初始化各列表
     */
    private void InintDatas() {
        // The recent list must be non-null here, because addToRecentlyVisited and the recent grid
        // click read it without a null check.
        if (DatasStore.getRecentlyVisitedCity() == null) {
            DatasStore.setRecentlyVisitedCity(new ArrayList<AreaModel>());
        }
        mAreaList = new ArrayList<>();
        mCityList = new ArrayList<>();
        mHotCityList = new ArrayList<>();
        mTargetCitys = new ArrayList<>();
    }

    /**
     * 初始化控件
     */
    private void InitWdiget() {
        backBtnId = (ImageButton) this.findViewById(R.id.ib_back);
        mTitle = (TextView) this.findViewById(R.id.tv_changecity_title);
        currentIndex = (TextView) this.findViewById(R.id.currentIndex);
        mQuickIndexBar = (QuickIndexBar) this.findViewById(R.id.quickIndexBar);
        mChangeCityListView = (ListView) this.findViewById(R.id.lv_changecity);

        mLoadingBar = (RelativeLayout) this.findViewById(R.id.LocatingIndicator);

        mHeaderView = View.inflate(this, R.layout.tht_header_view, null);

        mRecent = mHeaderView.findViewById(R.id.ll_recent);
        mFailedView = mHeaderView.findViewById(R.id.ll_failed);

        mLocationTV = (TextView) mHeaderView.findViewById(R.id.tv_show_location);
        mVisitedGridView = (GridView) mHeaderView.findViewById(R.id.mgv_recently_access);
        mLocationIndicator = mHeaderView.findViewById(R.id.rl_indicator);
        mHotCityGridView = (GridView) mHeaderView.findViewById(R.id.mgv_hot_city);
        mCurLocation = (TextView) mHeaderView.findViewById(R.id.tv_cur_city_in);

        // Adding the header makes it row 0 of the list, which is why the click and index code
        // offset positions by 1.
        mChangeCityListView.addHeaderView(mHeaderView);

        // 搜索结果
        mCitySearchET = (EditText) this.findViewById(R.id.et_search_city);
        mSearchCityListView = (ListView) this.findViewById(R.id.lv_search_list);
    }

    private void InitEvent() {
        // 有已选城市时, 标题显示当前城市
        if (DatasStore.getSelectedState() != null) {
            // The trailing "市" is removed for display, so "北京市" shows as "北京".
            mTitle.setText("当前城市-" + DatasStore.getSelectedState().area_name.replace("市", ""));
        } else {
            mTitle.setText("选择城市");
        }

        backBtnId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackBTNClick();
            }
        });

        // 点击城市列表
        mChangeCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header view, which has no city behind it.
                if (position == 0) return;
                AreaModel areaModel = mAreaList.get(position - 1);
                onCityItemClickWithArea(areaModel);
            }
        });
        // 点击最近城市列表
        mVisitedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position p reads entry p + 1 of the stored recent list.
                AreaModel areaModel = DatasStore.getRecentlyVisitedCity().get(position + 1);
                onCityItemClickWithArea(areaModel);
            }
        });
        // 点击热门城市列表
        mHotCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaModel areaModel = mHotCityList.get(position);
                onCityItemClickWithArea(areaModel);
            }
        });
        // 点击当前定位城市, 未定位时重新定位
        mCurLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocation != null) {
                    onCityItemClickWithArea(mLocation);
                } else {
                    mCurLocation.setVisibility(View.GONE);
                    mLocationIndicator.setVisibility(View.VISIBLE);
                    requestLocationCity();
                }
            }
        });
        // 添加搜索框监听
        mCitySearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the whole search with the trimmed text, so clearing the box
                // brings the full list back.
                String mText = mCitySearchET.getText().toString().trim();
                ChooseCity.this.showSimilarCity(mText);
            }
        });
        // 点击搜索数据列表
        mSearchCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaModel areaModel = mTargetCitys.get(position);
                onCityItemClickWithArea(areaModel);
            }
        });
        mSearchAdapter = new SearchCityListViewAdapter(mTargetCitys, this);
        mSearchCityListView.setAdapter(mSearchAdapter);
        // 快速索引
        mQuickIndexBar.setOnTouchIndexListener(new QuickIndexBar.OnTouchIndexListener() {
            @Override
            public void onTouchIndex(String word) {
                ChooseCity.this.bringToFront(word);
            }
        });
    }

    /**
     * 如果之前都没有选择过城市, 则点击"返回"按钮给出友情提示
     */
    private void onBackBTNClick() {
        // Uses the same condition as onBackPressed, but the toolbar button only shows a toast and
        // never exits when no city is set.
        if (curAreaModel == null && DatasStore.getSelectArea() == null) {
            ThtFunctions.ShowToastAtCenter("请选择城市");
        } else {
            finish();
        }
    }

    /**
     * 用户点击任一城市条目
     */
    private void onCityItemClickWithArea(AreaModel am) {
        curAreaModel = am;
        // Recording and storing happen before finish, so the caller and a later visit both see the
        // new selection.
        addToRecentlyVisited(am);
        DatasStore.setSelectedState(am);
        pop2homeWithAreaModel(am);
    }

    /**
     * 显示输入关键字时的搜索结果
     */
    protected void showSimilarCity(String mText) {
        // Cleared first so that results never build up across keystrokes.
        mTargetCitys.clear();
        if (!TextUtils.isEmpty(mText)) {
            mChangeCityListView.setVisibility(View.GONE);
            mSearchCityListView.setVisibility(View.VISIBLE);
            for (int i = 0; i < mCityList.size(); i++) {
                // Plain substring match on the full name: "京" matches both "北京市" and "南京市". Before
                // the city list loads, mCityList is empty and every search finds nothing.
                if (mCityList.get(i).contains(mText)) {
                    mTargetCitys.add(mAreaList.get(i));
                }
            }
            if (mTargetCitys.size() == 0) {
                ThtFunctions.ShowToastAtCenter("抱歉，暂时没有找到相关城市");
            }
            mSearchAdapter.notifyDataSetChanged();
        } else {
            // Empty text swaps back to the grouped list and leaves the search list hidden.
            mSearchCityListView.setVisibility(View.GONE);
            mChangeCityListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将每个城市对应的cap显示在screen中央
     */
    private void showCurrentIndex(String word) {
        currentIndex.setVisibility(View.VISIBLE);
        currentIndex.setText(word);
        // 移除所有消息和回调
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentIndex.setVisibility(View.GONE);
            }
        }, 2015);
    }

    /**
     * 让对应字母的第一项条目显示在顶部
     */
    private void bringToFront(String word) {
        // 滑动到顶部
        if ("TOP".equals(word)) {
            // "TOP" scrolls to row 0, the header, and no cap is named "TOP", so the loop below
            // finds no match for it.
            showCurrentIndex(word);
            mChangeCityListView.setSelection(0);
        }
        if (mAreaCapModel != null) {
            for (int i = 0; i < mAreaCapModel.size(); i++) {
                // Letters whose group is empty are skipped, so the list does not move and no
                // letter is shown for them.
                if (mAreaCapModel.get(i).getCap().equals(word) && mAreaCapModel.get(i).getCity().size() != 0) {
                    showCurrentIndex(word);
                    AreaModel mTargetModel = mAreaCapModel.get(i).getCity().get(0);
                    // Row is the city's index in the flattened mAreaList plus one for the header;
                    // if A holds 3 cities, the first B city is index 3 and row 4.
                    mChangeCityListView.setSelection(mAreaList.indexOf(mTargetModel) + 1);//+1 跳过头部控件
                    return;
                }
            }
        }
    }

    /**
     * 用户自己选择的城市, 添加到最近访问 去重
     * 最多保留4条
     *
     * @param areaModel 当前选择城市
     */
    private void addToRecentlyVisited(AreaModel areaModel) {
        ArrayList<AreaModel> mRecentVisitedList = DatasStore.getRecentlyVisitedCity();
        // Removes an existing entry with the same area_name, so a city chosen again moves to the
        // front instead of appearing twice.
        for (int i = 0; i < mRecentVisitedList.size(); i++) {
            if (mRecentVisitedList.get(i).area_name.equals(areaModel.area_name)) {
                mRecentVisitedList.remove(i);
                break;
            }
        }
        // With four entries left, the last one is dropped to make room. From [A,B,C,D], picking E
        // gives [E,A,B,C], while picking C gives [C,A,B,D].
        if (mRecentVisitedList.size() >= 4) {
            mRecentVisitedList.remove(3);
        }
        mRecentVisitedList.add(0, areaModel);
        // The list from DatasStore is changed in place and then stored back.
        DatasStore.setRecentlyVisitedCity(mRecentVisitedList);
    }

    /**
     * 城市定位成功 方法
     *
     * @param am 定位到的城市
     * @param ll latlng
     */
    private void onLocationCitySuccess(AreaModel am, LatLng ll) {
        // The indicator is hidden and the text shown in both branches, so a retry always ends the
        // loading state.
        mLocationIndicator.setVisibility(View.GONE);
        mCurLocation.setVisibility(View.VISIBLE);
        if (am != null) {
            mLocation = am;// 保存定位城市, 供点击时选择
            DatasStore.setCurLocation(am);
            DatasStore.setCurLatLng(ll);
            mLocationTV.setText("当前定位城市");
            mCurLocation.setText(am.area_name.replace("市", ""));//当前定位城市
        } else {
            // A null city leaves mLocation and the header text as they were.
            ThtFunctions.ShowToastAtCenter("定位成功，但返回值为空");
        }
    }

    /**
     * 城市定位失败 方法
     */
    private void onLocationCityFailed() {
        mLocationIndicator.setVisibility(View.GONE);
        mCurLocation.setVisibility(View.VISIBLE);
        // The header then reads as a retry button. While mLocation is still null, tapping it calls
        // requestLocationCity again.
        mLocationTV.setText("当前城市定位失败：");
        mCurLocation.setText("重新定位");
    }

    /**
     * 获取所有城市成功, 生成城市列表和热门城市
     */
    private void onRequestAllCitiesDatasSuccess(Object o) {
        onLoaded();
        mAreaList.clear();
        // The callback hands back an untyped object, which is cast to the grouped cap list that
        // the adapter and the index bar work on.
        mAreaCapModel = (ArrayList<AreaModel.AreaCapModel>) o;
        mCityList = new ArrayList<>();
        for (int i = 0; i < mAreaCapModel.size(); i++) {
            ArrayList<AreaModel> mCityUnderCap = mAreaCapModel.get(i).getCity();
            // Cities are appended group by group, which keeps mAreaList and mCityList
            // index-aligned and in the same order as the caps.
            mAreaList.addAll(mCityUnderCap);
            for (int j = 0; j < mCityUnderCap.size(); j++) {
                String mCityName = mCityUnderCap.get(j).area_name;
                mCityList.add(mCityName);
            }
        }
        for (int i = 0; i < mCityList.size(); i++) {
            // Hot cities are chosen by exact full name, including "市", from these eleven names,
            // and keep the order they have in the city list.
            if (mCityList.get(i).equals("北京市") || mCityList.get(i).equals("成都市") || mCityList.get(i).equals("重庆市") || mCityList.get(i).equals("广州市") ||
                    mCityList.get(i).equals("杭州市") || mCityList.get(i).equals("南京市") || mCityList.get(i).equals("上海市") || mCityList.get(i).equals("深圳市") ||
                    mCityList.get(i).equals("天津市") || mCityList.get(i).equals("武汉市") || mCityList.get(i).equals("西安市")) {
                mHotCityList.add(mAreaList.get(i));
            }
        }

        mChangeCityListView.setAdapter(new ChangeCityListViewAdapter(mAreaCapModel, this));

        mFailedView.setVisibility(View.GONE);
        //最近访问
        if (DatasStore.getRecentlyVisitedCity() != null && DatasStore.getRecentlyVisitedCity().size() > 1) {
            mRecent.setVisibility(View.VISIBLE);
            mVisitedGridView.setAdapter(new RecentlyVisitedGridViewAdapter(DatasStore.getRecentlyVisitedCity(), this));
        } else {
            mRecent.setVisibility(View.GONE);
        }
        //热门城市
        mHotCityGridView.setAdapter(new HotCityGridViewAdapter(mHotCityList, this));
    }

    /**
     * 请求全部城市数据失败, 提示失败
     */
    private void onRequestAllCitiesDatasFailed() {
        mLoadingBar.setVisibility(View.GONE);
        mChangeCityListView.setVisibility(View.VISIBLE);
        mCitySearchET.setVisibility(View.VISIBLE);
        // The list stays visible so that the header with the failure view and refresh button can
        // be seen.
        mChangeCityListView.setAdapter(new ChangeCityListViewAdapter(mAreaCapModel, this));
        mFailedView.setVisibility(View.VISIBLE);
        // Refresh repeats the full request, whose start callback shows the loading bar again.
        mHeaderView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCity.this.requestAllCitiesDatas();
            }
        });
    }

    /**
     * 加载城市数据时, 显示加载条
     */
    private void onLoading() {
        // The index bar and search box are hidden while loading, so neither can be used on data
        // that is not there yet.
        mChangeCityListView.setVisibility(View.GONE);
        mLoadingBar.setVisibility(View.VISIBLE);
        mQuickIndexBar.setVisibility(View.GONE);
        mCitySearchET.setVisibility(View.GONE);
    }

    private void onLoaded() {
        mChangeCityListView.setVisibility(View.VISIBLE);
        mLoadingBar.setVisibility(View.GONE);
        mCitySearchET.setVisibility(View.VISIBLE);
        mQuickIndexBar.setVisibility(View.VISIBLE);
    }

    private void doMainAffair() {
        // The two requests are independent and update separate parts of the screen, so their
        // callbacks may arrive in either order.
        requestLocationCity();
        requestAllCitiesDatas();
    }

    /**
     * 定位 存入全局变量
     */
    private void requestLocationCity() {
        BaiduApiSingleton.getInstance().requestLocation(new BaiduApiSingleton.requestLocationListener() {
            @Override
            public void onRequestLocationStart() {
            }

            @Override
            public void onRequestLocationSuccessful(AreaModel am, LatLng ll) {
                ChooseCity.this.onLocationCitySuccess(am, ll);
            }

            @Override
            public void onRequestLocationFinal() {
            }

            @Override
            public void onRequestLocationFailed(int errorcode) {
                ChooseCity.this.onLocationCityFailed();
            }
        });
    }

    /**
     * 从服务器获取所有城市
     */
    private void requestAllCitiesDatas() {
        AreaModel mAreaModel = new AreaModel();
        // StartOp leads to onLoading, then either successful or failed leads to onLoaded or to the
        // failure view.
        mAreaModel.getAllCity(new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                ChooseCity.this.onRequestAllCitiesDatasSuccess(o);
            }

            @Override
            public void StartOp() {
                ChooseCity.this.onLoading();
            }

            @Override
            public void failed(ResultsModel resultModel) {
                ThtFunctions.ShowToastAtCenter("数据加载失败！");
                ChooseCity.this.onRequestAllCitiesDatasFailed();
            }
        });
    }

    /**
     * 选择城市成功, 把城市返回给主页并关闭界面
     */
    private void pop2homeWithAreaModel(AreaModel am) {
        // A null city does nothing, and the screen stays open.
        if (am != null) {
            Intent intent = new Intent(this, TabHomeFm.class);
            String passString = am.toJson();
            // The city is passed as JSON under "FromChooseCityPage", and result code 1 marks a
            // successful choice.
            intent.putExtra("FromChooseCityPage", passString);
            setResult(1, intent);
            finish();
        }
    }
}
