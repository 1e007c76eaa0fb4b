// Stand-in for the Baidu map SDK: the address found for a position.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
        public String street = "";
        public String streetNumber = "";
    }

    private final AddressComponent addressDetail = new AddressComponent();
    private LatLng location;

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** The position that was looked up. */
    public LatLng getLocation() {
        return location;
    }

    /** The whole address in one string: province, city, district, street and number. */
    public String getAddress() {
        AddressComponent a = addressDetail;
        // A city that is its own province (北京市, 上海市) is named once.
        String province = a.province.equals(a.city) ? "" : a.province;
        return province + a.city + a.district + a.street + a.streetNumber;
    }

    void setLocation(LatLng location) {
        this.location = location;
    }
}
