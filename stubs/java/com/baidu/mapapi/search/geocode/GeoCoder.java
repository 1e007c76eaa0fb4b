// Stand-in for the Baidu map SDK's geocoder. It reverse-geocodes against the small place list
// below: the nearest place wins, whatever the distance. The city names are ones the stub server
// knows. The result goes to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {

    // province, city, district, street, latitude, longitude (the city centre)
    private static final Object[][] PLACES = {
            {"北京市", "北京市", "东城区", "东长安街", 39.915, 116.404},
            {"上海市", "上海市", "黄浦区", "人民大道", 31.230, 121.474},
            {"广东省", "广州市", "越秀区", "府前路", 23.129, 113.264},
            {"广东省", "深圳市", "福田区", "福中三路", 22.543, 114.058},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Looks the position up; returns false when there is no position to look up. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng position = option == null ? null : option.location;
        if (position == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            Object[] nearest = null;
            double best = Double.MAX_VALUE;
            for (Object[] place : PLACES) {
                double d = DistanceUtil.getDistance(position,
                        new LatLng((Double) place[4], (Double) place[5]));
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            ReverseGeoCodeResult.AddressComponent a = result.getAddressDetail();
            a.province = (String) nearest[0];
            a.city = (String) nearest[1];
            a.district = (String) nearest[2];
            a.street = (String) nearest[3];
            result.setLocation(position);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return position != null;
    }

    public void destroy() {
        listener = null;
    }
}
