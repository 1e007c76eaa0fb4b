// Stand-in for the Baidu map SDK: the result of a forward geocode (address to position). The
// stand-in GeoCoder does no forward geocoding, so only the listener's signature uses it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
