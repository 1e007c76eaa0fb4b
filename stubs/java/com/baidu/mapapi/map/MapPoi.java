// Stand-in for the Baidu map SDK: a point of interest on the base map. The stand-in's map shows
// none, so onMapPoiClick is never called.
package com.baidu.mapapi.map;

public final class MapPoi {
}
