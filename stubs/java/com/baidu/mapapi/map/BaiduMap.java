// Stand-in for the Baidu map SDK: the map controller of a MapView. It keeps the map status (centre
// and zoom), the overlays (markers), the info window and the own-position data, gives a simple
// projection of the view, and calls the app's listeners when the status changes or when a marker or
// the map is clicked (through the view's touch handling, or clickMarker / clickMap from a test).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng position);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener mapClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Changes the status now and tells the status listener (start, change, finish) now. */
    public void setMapStatus(MapStatusUpdate update) {
        applyStatus(update.applyTo(status));
        notifyStatusChange();
    }

    /**
     * Changes the status now; the status listener hears of it (start, change, finish) on the main
     * thread right after, as at the end of an animation.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update.applyTo(status));
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyStatusChange();
            }
        });
    }

    void applyStatus(MapStatus s) {
        status = s;
        view.onMapChanged();
    }

    void notifyStatusStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
    }

    void notifyStatusChanging() {
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void notifyStatusFinish() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    private void notifyStatusChange() {
        notifyStatusStart();
        notifyStatusChanging();
        notifyStatusFinish();
    }

    public Projection getProjection() {
        return new Projection(status, view.mapWidth(), view.mapHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        view.onMapChanged();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
        view.onMapChanged();
    }

    /** The markers on the map, in the order they were added (stand-in helper for drawing and tests). */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : overlays) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.showInfoView(window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.hideInfoView(infoWindow);
            infoWindow = null;
        }
    }

    /** The info window on show, or null (stand-in helper for tests). */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.onMapChanged();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.onMapChanged();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** A click on a marker, as the user's tap makes it: the marker click listener hears it. */
    public boolean clickMarker(Marker marker) {
        return markerListener != null && markerListener.onMarkerClick(marker);
    }

    /** A click on the map away from any marker: the map click listener hears it. */
    public void clickMap(LatLng position) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(position);
        }
    }
}
