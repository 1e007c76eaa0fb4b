/*
 * Shows goods from the server as markers on a Baidu map, limited to the visible screen area and
 * filtered by keyword and goods class. onCreate builds the views, map and location client, then
 * wires listeners. Each finished map move, search action or class choice calls requestGoodsDatas,
 * which derives a latitude/longitude box from the map center and top-left corner. Each reply
 * replaces curGoodsList and redraws the markers. Marker clicks find their goods in that list by
 * exact coordinates to show an info window, and the list button shows the same list in a dialog.
 */
package com.torrato.localo2o.uimain.tabhome.searchmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.ShopListAdapter;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.widgets.classeschoosefrm.ClassesChooseFrm;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class SearchMap extends Activity {

    private Button backBtnButton;

    private EditText searchTextBox;

    private ImageButton searchBtn;

    private Button allTypeBtn;

    private Button dingweiBtn;

    private Button showListBtn;

    private ClassesChooseFrm classesChooseFrm;

    private String keyWords;

    /**
     * Starts at 0 and is sent as the class filter on every request; a class choice overwrites it.
     */
    private int gc_id = 0;

    private GoodsClassModel selectedClassModel;

    /**
     * Set only after a successful class load, so the class button asks again on each open until
     * one succeeds.
     */
    private boolean gotClasses = false;

    private BaiduMap mBaiduMap;

    private MapView mMapView;

    private LocationClient mLocClient;

    /**
     * True until the first location fix has centered the map.
     */
    boolean isFirstLoc = true;

    /**
     * Set by goCurLoc so the next fix recenters the map, just as the first one did.
     */
    boolean isRequestLoc;

    /**
     * Null until the first successful goods reply, then replaced by each reply. Markers, marker
     * lookup and the list dialog all read this one list.
     */
    private ArrayList<GoodsModel> curGoodsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.tht_tab_a_searchmap);
        } catch (Exception mE) {
            Log.e("aa", mE.getMessage());
        }

        // InitWdiget must run before InitEvent, because InitEvent attaches listeners to the views,
        // mBaiduMap and mLocClient created there.
        InintDatas();
        InitWdiget();
        InitEvent();
    }

    private void InintDatas() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Location updates stop and the status listener is removed before the map view is
            // destroyed, so a late fix or status change does not reach a torn-down map.
            mLocClient.stop();
            mBaiduMap.setOnMapStatusChangeListener(null);
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
        } catch (Exception mE) {
            Log.e("eee", mE.getMessage());
        }

        super.onDestroy();
    }

    public void goCurLoc() {
        // The flag makes onReceiveLocation recenter on the next fix. requestLocation asks for that
        // fix now rather than waiting for the periodic scan.
        isRequestLoc = true;
        mLocClient.requestLocation();
    }

    public void refresh() {

    }

    public void searchByStr(String storStr, String boundStr, int type_id) {


    }

    public void showInList() {

    }

    private void InitWdiget() {
        backBtnButton = (Button) findViewById(R.id.backBtnId);

        searchTextBox = (EditText) findViewById(R.id.searchTextBox);
        searchBtn = (ImageButton) findViewById(R.id.searchBtn);

        allTypeBtn = (Button) findViewById(R.id.allTypeBtn);

        dingweiBtn = (Button) findViewById(R.id.dingweiBtn);

        showListBtn = (Button) findViewById(R.id.showListBtn);

        // InitEvent uses this fragment without a null check, so the layout must contain it.
        classesChooseFrm = (ClassesChooseFrm) getFragmentManager().findFragmentById(R.id.classesChooseFrm);

        initMMap();

        initLoc();

    }

    private void initMMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
    }

    private void initLoc() {
        mLocClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll is the Baidu map's own coordinate type, so fix latitude and longitude can be
        // placed on the map directly.
        option.setCoorType("bd09ll");
        // A fix arrives about every 5000 ms after start. Each one updates the location data, but
        // only a flagged one moves the map.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
    }

    private void InitEvent() {

        backBtnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchTextBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Soft keyboard search actions arrive with a null event, while hardware Enter
                // arrives as a key event; both are accepted. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    requestGoodsDatas();
                    return true;
                }
                return false;
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGoodsDatas();
            }
        });


        allTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class fragment toggles on each tap, and the class list is fetched lazily on
                // first use.
                classesChooseFrm.setVisible(!classesChooseFrm.getVisible());

                if (!gotClasses) {
                    getAllClasses();
                }

            }
        });

        classesChooseFrm.setOnSelectNodeListener(new ClassesChooseFrm.SelectTypeNodeListener() {
            @Override
            public void onSelectTypeNode(GoodsClassModel tm) {
                // The chosen class filters this and every later request, and its name replaces the
                // button label.
                gc_id = tm.gc_id;
                allTypeBtn.setText(tm.gc_name);
                requestGoodsDatas();
            }
        });

        dingweiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCurLoc();
            }
        });

        showListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowInListBtnClick();
            }
        });

        // Only the finish callback requests goods, so a drag or zoom sends one request when it
        // settles rather than one per intermediate status.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                Log.i("地图", "地图状态改变");
                onMapStatusChanged();
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {

            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                onMarkerClicked(marker);
                return false;
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // A tap on empty map area closes any open info window.
                mBaiduMap.hideInfoWindow();
            }
        });

        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                try {
                    if (location == null || mMapView == null) {
                        return;
                    }
                    // The direction is the constant 100, not taken from the fix; accuracy and
                    // position come from the fix.
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                                    // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(100).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);
                    // Both flags are cleared together, so one fix serves either the first run or a
                    // locate-button request. Each such fix adds a dot marker; the next marker
                    // redraw clears it.
                    if (isFirstLoc || isRequestLoc) {
                        isFirstLoc = false;
                        isRequestLoc = false;
                        LatLng ll = new LatLng(location.getLatitude(),
                                location.getLongitude());
                        AddMyLocationAtLatLng(ll);
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
                        if (mBaiduMap != null) {
                            mBaiduMap.animateMapStatus(u);
                        }
                    }
                } catch (Exception mE) {
                }
            }

            public void onReceivePoi(BDLocation poiLocation) {
            }
        });
        // Started after the listener is registered, so the first fix reaches it.
        mLocClient.start();
    }

    private void onMapStatusChanged() {
        requestGoodsDatas();
    }

    private void onMarkerClicked(Marker marker) {
        final GoodsModel gmGoodsModel = getGoodsModelWithMarker(marker);
        // markers without goods (e.g. own location) have no info window
        if (gmGoodsModel == null) {
            return;
        }

        View view = genInfoWindowWithGoods(gmGoodsModel);

        //创建显示对象.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClickedAtGoodsModel(gmGoodsModel);
            }
        });


        // The anchor is lifted 47 pixels on screen so the window sits above the marker icon. For
        // example, a marker at screen (300, 800) gives an anchor at (300, 753), which is converted
        // back to a LatLng.
        LatLng ll = marker.getPosition();
        Point p = mBaiduMap.getProjection().toScreenLocation(ll);
        p.y -= 47;
        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

        // The y offset is 0 because the lift was already applied to the anchor point.
        InfoWindow mInfoWindow = new InfoWindow(view, llInfo, 0);

        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    private void onMarkerClickedAtGoodsModel(GoodsModel gm) {
        jump2DetailPageWithGoods(gm);
    }

    private void onShowInListBtnClick(){

        AlertDialog mDialog = new AlertDialog.Builder(this).create();
        View mShopListView = View.inflate(this, R.layout.tht_map_shoplist, null);
        ListView mListView = (ListView) mShopListView.findViewById(R.id.lv_map_shoplist);
        mListView.setAdapter(new ShopListAdapter(curGoodsList, SearchMap.this));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own list, the one given when the dialog
                // opened; a later reply replaces curGoodsList, not the rows shown.
                jump2DetailPageWithGoods((GoodsModel) parent.getItemAtPosition(position));
            }
        });


        // The dialog is shown before configDialog runs. AlertDialog builds its own content on
        // first show, and that would replace a content view set earlier.
        mDialog.show();

        /// 配置弹窗样式.
        configDialog(mDialog, mShopListView);
    }

    private void configDialog(AlertDialog mDialog, View mShopListView) {
        Window mWindow = mDialog.getWindow();
        mWindow.setContentView(mShopListView);

        mDialog.setCanceledOnTouchOutside(true);

        //设置Gravity
        mWindow.setGravity(Gravity.CENTER);

        //设置大小
        WindowManager m = SearchMap.this.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = mWindow.getAttributes(); // 获取对话框当前的参
        // On a 1080×1920 display this gives a 756×960 dialog.
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
        p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7

        mWindow.setAttributes(p);
    }

    /**
     * @功能描述：根据屏幕范围搜索相关产品
     * @返回值类型：void
     */
    private void requestGoodsDatas() {
        // Trimmed, so a blank box sends an empty keyword.
        String key_words = searchTextBox.getText().toString().trim();

        LatLng centerLatLng = getMapCenter();
        LatLng topLeftLatLng = getTopLeftLatLng();

        // The box mirrors the top-left corner through the center; this holds for an unrotated,
        // untilted map. Example: center (30.00, 120.00) and top-left (30.02, 119.99) give
        // longitude 119.99–120.01 and latitude 29.98–30.02.
        double minLong = topLeftLatLng.longitude;
        double maxLong = centerLatLng.longitude + (centerLatLng.longitude - minLong);
        double maxLat = topLeftLatLng.latitude;
        double minLat = centerLatLng.latitude - (maxLat - centerLatLng.latitude);

        final GoodsModel mGoodsModel = new GoodsModel();
        mGoodsModel.getNearGoodsList(minLong, maxLong, minLat, maxLat, gc_id, key_words, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {

            }

            @Override
            public void successful(Object o) {
                // Replies that arrive after the activity starts finishing are dropped. Otherwise,
                // whichever reply arrives last is what the map shows.
                if (!isFinishing()) {
                    curGoodsList = (ArrayList<GoodsModel>) o;
                    showGoodsMakersInMap(curGoodsList);
                }
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                // The next map move or search asks again.
                ThtFunctions.ShowToastAtCenter("商品信息加载失败！");
            }
        });
    }

    private void getAllClasses() {
        GoodsClassModel mGoodsClassModel = new GoodsClassModel();
        // The class list is scoped to the area of the currently selected state.
        mGoodsClassModel.getAllClasses(DatasStore.getSelectedState().area_id, "",
                new BaseModel.BaseModelIB() {

                    @Override
                    public void successful(Object o) {
                        ArrayList<GoodsClassModel> mGc1 = (ArrayList<GoodsClassModel>) o;
                        classesChooseFrm.bindDatas(mGc1);
                        classesChooseFrm.bindModel(null);

                        // Set only here, so a failed load leaves the flag false for a retry.
                        gotClasses = true;
                    }

                    @Override
                    public void failed(ResultsModel resultsModel) {
                        ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                    }

                    @Override
                    public void StartOp() {
                    }
                });
    }

    private void jump2DetailPageWithGoods(GoodsModel gm) {
        Intent intent = new Intent(SearchMap.this, GoodsDetailsActivity.class);
        // The goods travel as JSON text under the key goodsJson.
        intent.putExtra("goodsJson", gm.toJson());
        startActivity(intent);
    }

    private double getRadiusOfMap() {
        double distance = DistanceUtil.getDistance(getTopLeftLatLng(), getMapCenter());
        distance = 1000;
        return distance;
    }

    private LatLng getTopLeftLatLng() {
        // Screen pixel (0,0) is the map view's top-left corner. Its projection gives the box's
        // minimum longitude and maximum latitude.
        Point p = new Point(0, 0);
        return mBaiduMap.getProjection().fromScreenLocation(p);
    }

    private LatLng getMapCenter() {
        MapStatus mMapStatus = mBaiduMap.getMapStatus();
        // The map status target is the point at the map's center.
        return mMapStatus.target;
    }

    private void showGoodsMakersInMap(ArrayList<GoodsModel> goodsList) {
        // clear removes every overlay, including the location dot, before the new markers are
        // added.
        mBaiduMap.clear();

        // Loops curGoodsList; the only caller passes that same list.
        for (int i = 0; i < curGoodsList.size(); i++) {
            GoodsModel gmGoodsModel = curGoodsList.get(i);
            LatLng llLatLng = new LatLng(gmGoodsModel.goods_latitude, gmGoodsModel.goods_longitude);
            AddMarkerAtLatLng(llLatLng);
        }
    }

    private void AddMarkerAtLatLng(LatLng point) {
        // Markers carry no goods data. A click is matched back to its goods by position in
        // getGoodsModelWithMarker.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    private void AddMyLocationAtLatLng(LatLng point) {
        // Same as a goods marker but with a dot icon. A click on it finds no goods unless one
        // shares its exact coordinates.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.dot_focus);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    private View genInfoWindowWithGoods(GoodsModel gm) {
        View mView = View.inflate(this, R.layout.tht_map_item, null);
        ImageView ivm = (ImageView) mView.findViewById(R.id.iv_img);
        TextView titleTextView = (TextView) mView.findViewById(R.id.tv_goods_title);
        TextView priceTextView = (TextView) mView.findViewById(R.id.tv_now_price);
        TextView storeTextView = (TextView) mView.findViewById(R.id.tv_stock);
        // Picasso fills the image asynchronously, so the window may appear before the picture
        // loads.
        Picasso.with(this).load(gm.goods_image).into(ivm);
        titleTextView.setText(gm.goods_name);
        // One decimal place, with at least one integer digit: 12.34 shows as "12.3" and 0.5 as
        // "0.5". A price string that is not a number makes parseDouble throw.
        DecimalFormat df = new DecimalFormat("######0.0");
        priceTextView.setText(df.format(Double.parseDouble(gm.goods_price)));
        storeTextView.setText(gm.goods_storage);

        return mView;
    }


    private GoodsModel getGoodsModelWithMarker(Marker mk) {
        if (curGoodsList == null) {
            return null;
        }
        // The first goods whose coordinates exactly equal the marker's wins. Exact equality holds
        // because each marker was built from those same values, but two goods at one spot always
        // resolve to the earlier one.
        for (Iterator iterator = curGoodsList.iterator(); iterator.hasNext(); ) {
            GoodsModel gm = (GoodsModel) iterator.next();

            LatLng llLatLng = mk.getPosition();

            if (llLatLng.latitude == gm.goods_latitude.doubleValue() && llLatLng.longitude == gm.goods_longitude.doubleValue()) {
                return gm;
            }
        }

        return null;
    }

}
