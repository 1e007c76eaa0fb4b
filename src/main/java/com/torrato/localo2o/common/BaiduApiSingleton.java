/*
 * Runs one location request per call as three asynchronous steps, each started from the callback
 * of the one before. First comes a Baidu fix in bd09ll, then reverse geocoding of that point to a
 * city name, then a server lookup of that name. Each failing step ends the chain through onFailed,
 * which sends Failed and then Final. The singleton holds no request state, because the client and
 * geocoder are locals of each call.
 */
package com.torrato.localo2o.common;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.ResultsModel;

import java.util.ArrayList;

/**
 * 百度定位
 * One-shot location of the current city: a LocationClient fix, the city name of that position by
 * reverse geocoding, and the server's city of that name (AreaModel.getCityIdByName). It writes no
 * DatasStore value; the callers do.
 */
public class BaiduApiSingleton {

    /**
     * Callbacks, all on the main thread: Start first, then Successful or Failed, then Final.
     * Successful gives the server's city, or null when no server city has the located name.
     */
    public interface requestLocationListener {
        void onRequestLocationStart();

        /**
         * ll is the bd09ll point of the fix and is passed even when am is null.
         */
        void onRequestLocationSuccessful(AreaModel am, LatLng ll);

        void onRequestLocationFinal();

        /**
         * errorcode is ERROR_NO_CITY when there is no fix or reverse geocoding fails, and the
         * server's result state when the city lookup fails.
         */
        void onRequestLocationFailed(int errorcode);
    }

    /** Error code when the position has no city (reverse geocoding failed). */
    public static final int ERROR_NO_CITY = -2;

    private static BaiduApiSingleton instance;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized BaiduApiSingleton getInstance() {
        if (instance == null) {
            instance = new BaiduApiSingleton();
        }
        return instance;
    }

    private BaiduApiSingleton() {
    }

    public void requestLocation(final requestLocationListener listener) {
        listener.onRequestLocationStart();

        // Each request gets a new client on the application context from MyApp, so MyApp.onCreate
        // must already have run.
        final LocationClient client = new LocationClient(MyApp.getInstance());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // One fix is enough.
                client.stop();
                // A null fix is reported as ERROR_NO_CITY, the same code as a failed geocode.
                if (location == null) {
                    onFailed(listener, ERROR_NO_CITY);
                    return;
                }
                findCity(new LatLng(location.getLatitude(), location.getLongitude()), listener);
            }
        });
        client.start();
    }

    private void findCity(final LatLng ll, final requestLocationListener listener) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // The geocoder is one-shot: it is released as soon as its answer arrives, before
                // the result is checked.
                geoCoder.destroy();
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    onFailed(listener, ERROR_NO_CITY);
                    return;
                }
                // The server is searched by the city name from the address detail; ll is passed on
                // unchanged.
                requestServerCity(result.getAddressDetail().city, ll, listener);
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
    }

    private void requestServerCity(String cityName, final LatLng ll, final requestLocationListener listener) {
        new AreaModel().getCityIdByName(cityName, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void successful(Object o) {
                ArrayList<AreaModel> cities = (ArrayList<AreaModel>) o;
                // The first matching city wins. A null or empty list still counts as success, with
                // am null.
                AreaModel am = (cities != null && cities.size() > 0) ? cities.get(0) : null;
                listener.onRequestLocationSuccessful(am, ll);
                listener.onRequestLocationFinal();
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                onFailed(listener, resultsModel.getState());
            }
        });
    }

    private void onFailed(requestLocationListener listener, int errorcode) {
        listener.onRequestLocationFailed(errorcode);
        listener.onRequestLocationFinal();
    }
}
