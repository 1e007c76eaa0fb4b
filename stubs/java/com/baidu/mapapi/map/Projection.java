// Stand-in for the Baidu map SDK: converts between map positions and screen pixels of the map view.
// A plain linear projection: the map centre sits in the middle of the view, and one pixel spans
// 360 / (256 * 2^zoom) degrees both ways (north is up).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final LatLng centre;
    private final double degreesPerPixel;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.centre = status.target;
        this.degreesPerPixel = 360.0 / (256.0 * Math.pow(2, status.zoom));
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng position) {
        int x = (int) Math.round(width / 2.0 + (position.longitude - centre.longitude) / degreesPerPixel);
        int y = (int) Math.round(height / 2.0 - (position.latitude - centre.latitude) / degreesPerPixel);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double lng = centre.longitude + (point.x - width / 2.0) * degreesPerPixel;
        double lat = centre.latitude - (point.y - height / 2.0) * degreesPerPixel;
        return new LatLng(lat, lng);
    }

}
