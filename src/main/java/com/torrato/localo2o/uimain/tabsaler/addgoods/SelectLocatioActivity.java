/*
 * Lets the user pick a goods location on a Baidu map and hands it back to the calling activity. A
 * location client centres the map on the device's first fix, then stops. Each time the map
 * finishes moving, the map centre is reverse-geocoded, and a successful result fills the region
 * label, the editable street field and a GoodsLocationModel. The confirm button returns that model
 * as JSON under "selectedLocation", while back just closes. The MapView follows the activity
 * lifecycle, and onDestroy detaches listeners before releasing the map and geocoder.
 */
package com.torrato.localo2o.uimain.tabsaler.addgoods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.GoodsLocationModel;

public class SelectLocatioActivity extends Activity {

    /**
     * Back button: closes the screen without setting a result.
     */
    private Button backBtnButton;
    /**
     * Confirm button: returns the last resolved location through goBack2.
     */
    private Button selectBTN;

    private TextView addressTextBox1;  //省市区
    private EditText addressTextBox;  //街道

    /****************** 百度地图的东西 ******************/
    private MapView mMapView;
    /**
     * Map controller taken from mMapView; its status-change listener drives the reverse geocoding.
     */
    private BaiduMap mBaiduMap;

    /**
     * Created in initLoc, given its listener and started in InitEvent, stopped after the first fix
     * and again in onDestroy.
     */
    private LocationClient mLocClient;

    private GeoCoder geoCoder;
    // 定位相关
    boolean isFirstLoc = true;// 是否首次定位
    /****************** 百度地图的东西 ******************/

    private GoodsLocationModel selectGoodsLocationModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_tab_b_addgoods_chooselocation);
        // InitWdiget creates the map, geocoder and location client that InitEvent then registers
        // listeners on, so the order matters.
        InintDatas();
        InitWdiget();
        InitEvent();
    }

    /**
     * 对MapView的生命周期进行管理
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The MapView must receive the activity's pause and resume calls to suspend and restart
        // its rendering.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 退出Activity时的操作
     */
    @Override
    protected void onDestroy() {
        // Stops location updates and removes listeners before the map and geocoder are destroyed,
        // so no callback reaches a released object. Any exception is logged, and super.onDestroy
        // still runs.
        try {
            mLocClient.stop();
            mBaiduMap.setOnMapStatusChangeListener(null);
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            geoCoder.setOnGetGeoCodeResultListener(null);
            geoCoder.destroy();
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * 初始化变量
     */
    private void InintDatas() {
    }

    private void InitWdiget() {
        backBtnButton = (Button) findViewById(R.id.backBtnId);
        selectBTN = (Button) findViewById(R.id.selectBTN);
        addressTextBox1 = (TextView) findViewById(R.id.addressTextBox1);
        addressTextBox = (EditText) findViewById(R.id.addressTextBox2);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showScaleControl(false);// 不显示比例尺
        mMapView.showZoomControls(false);// 地图缩放controls

        mBaiduMap = mMapView.getMap();

        // Turns on the my-location layer, so the fixes passed to setMyLocationData are drawn on
        // the map.
        mBaiduMap.setMyLocationEnabled(true);
        geoCoder = GeoCoder.newInstance();
        // 初始化定位模式
        initLoc();
    }

    /**
     * 初始化百度定位控制
     */
    private void initLoc() {
        // 定位初始化
        mLocClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Asks for Baidu's bd09ll latitude/longitude, the coordinate type the map itself uses, so
        // fixes land in the right place.
        option.setCoorType("bd09ll");
        // Requests a fix every 5000 ms, though the listener stops the client once the first fix
        // has centred the map.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
    }

    private void InitEvent() {
        selectBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack2();
            }
        });

        backBtnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            // Fires once the map settles after any pan, zoom or animation, and reverse-geocodes
            // whatever point is now at the centre.
            public void onMapStatusChangeFinish(MapStatus arg0) {
                Log.i("地图", "地图状态改变");
                // 反向地理编码
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(getMapCenter()));
            }

            public void onMapStatusChange(MapStatus arg0) {

            }
        });

        mLocClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {

                // map view 销毁后不在处理新接收的位置
                if (location == null || mMapView == null)
                    return;

                // The direction is fixed at 100 degrees rather than read from a sensor, so the
                // marker always points the same way.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);

                // Only the first fix moves the map, to zoom level 16 centred on it; stopping the
                // client then leaves the user free to pan.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
                            ll, 16);
                    if (mBaiduMap != null)
                        mBaiduMap.animateMapStatus(u);
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }
                }
            }
        });

        // Started only after its listener is registered, so the first fix reaches
        // onReceiveLocation.
        mLocClient.start();

        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(
                    ReverseGeoCodeResult result) {
                // On a null or failed result only a toast is shown; the fields and any earlier
                // selectGoodsLocationModel keep their previous values.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(SelectLocatioActivity.this, "抱歉，未能找到结果",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                OnGetGeoCodeResultSuccess(result);
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }
        });
    }

    /**
     * 获取地图中心点
     */
    private LatLng getMapCenter() {
        return mBaiduMap.getMapStatus().target;
    }

    /**
     * 反向地址解析成功的回调
     */
    private void OnGetGeoCodeResultSuccess(ReverseGeoCodeResult result) {

        // Example: province "浙江省", city "杭州市" and district "西湖区" are joined into the label
        // "浙江省杭州市西湖区", and street plus street number goes into the editable field.
        String prinvieceString = result.getAddressDetail().province;
        String cityString = result.getAddressDetail().city;
        String disctritString = result.getAddressDetail().district;
        addressTextBox1.setText(prinvieceString + cityString + disctritString);
        String street = result.getAddressDetail().street
                + result.getAddressDetail().streetNumber;
        addressTextBox.setText(street);

        selectGoodsLocationModel = new GoodsLocationModel();
        // Holds the joined region text for now; goBack2 replaces it with the street field's text
        // just before returning.
        selectGoodsLocationModel.address_name = addressTextBox1.getText()
                .toString();
        selectGoodsLocationModel.province_name = prinvieceString;
        selectGoodsLocationModel.city_name = cityString;
        selectGoodsLocationModel.district_name = disctritString;
        selectGoodsLocationModel.Latitude = result.getLocation().latitude;
        selectGoodsLocationModel.Longitude = result.getLocation().longitude;

        Toast.makeText(SelectLocatioActivity.this,
                "位置：" + result.getAddress(), Toast.LENGTH_LONG).show();
    }

    /**
     * 返回前一个Activity，并将结果返回
     */
    private void goBack2() {
        // With no resolved location the activity simply finishes, and the caller receives the
        // default cancelled result with no data.
        if (selectGoodsLocationModel != null) {
            // Reads the street field at this moment, so any edits the user made after the geocode
            // are included.
            selectGoodsLocationModel.address_name = addressTextBox.getText()
                    .toString();
            Intent mData = new Intent();
            mData.putExtra("selectedLocation",
                    selectGoodsLocationModel.toJson());
            // The caller must check for result code 4 and read the JSON under "selectedLocation".
            setResult(4, mData);
        }
        finish();
    }

}
