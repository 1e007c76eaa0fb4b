// Stand-in for the Baidu map SDK: the map view. It draws no map tiles: a plain background with the
// markers and the own position, placed by BaiduMap's simple projection, and the info window's view
// as a child above its position. Dragging pans the map (status listener: start, change, finish);
// a tap on a marker is a marker click, a tap elsewhere a map click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private static final int TOUCH_SLOP = 12;
    private static final int MARKER_HIT = 30;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoView;
    private InfoWindow infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 236, 224));
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This stub ignores the flag and shows no scale control, unlike the Baidu SDK's MapView, which
     * shows or hides its scale bar.
     */
    public void showScaleControl(boolean show) {
    }

    /**
     * The flag is ignored and no zoom buttons exist here, while the SDK's MapView shows or hides
     * its zoom controls.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty in this stub, while the SDK's MapView pauses map rendering in onPause and resumes it
     * in onResume.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        // This stub only removes overlays and the info window, whereas the SDK's onDestroy also
        // releases the map view's resources.
        map.clear();
    }

    // Before the view is laid out, the projection uses the screen size.
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    void onMapChanged() {
        if (infoView != null) {
            requestLayout();
        }
        invalidate();
    }

    void showInfoView(InfoWindow window) {
        infoWindow = window;
        infoView = window.view;
        if (infoView.getParent() == null) {
            addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    void hideInfoView(InfoWindow window) {
        if (window.view == infoView) {
            removeView(infoView);
            infoView = null;
            infoWindow = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null) {
            // The window's bottom centre sits yOffset pixels above its position.
            Point p = map.getProjection().toScreenLocation(infoWindow.position);
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int l = p.x - w / 2;
            int t = p.y - infoWindow.yOffset - h;
            infoView.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker m : map.getMarkers()) {
            Point p = projection.toScreenLocation(m.getPosition());
            drawIcon(canvas, m.getIcon(), p, Color.rgb(220, 60, 50));
        }
        MyLocationData d = map.getLocationData();
        if (d != null && map.isMyLocationEnabled()) {
            Point p = projection.toScreenLocation(new LatLng(d.latitude, d.longitude));
            paint.setColor(Color.rgb(40, 110, 220));
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }

    // Draws the icon's drawable with its bottom centre on the point, or a dot if it cannot be loaded.
    private void drawIcon(Canvas canvas, BitmapDescriptor icon, Point p, int fallbackColor) {
        Drawable drawable = null;
        if (icon != null) {
            try {
                drawable = getResources().getDrawable(icon.resourceId);
            } catch (Exception e) {
                drawable = null;
            }
        }
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 2 * MARKER_HIT / 3;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : w;
            drawable.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
            drawable.draw(canvas);
        } else {
            paint.setColor(fallbackColor);
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getX() - downX) > TOUCH_SLOP
                        || Math.abs(event.getY() - downY) > TOUCH_SLOP)) {
                    dragging = true;
                    map.notifyStatusStart();
                }
                if (dragging) {
                    panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    map.notifyStatusChanging();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.notifyStatusFinish();
                } else {
                    onTap((int) event.getX(), (int) event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.notifyStatusFinish();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // Moves the centre by the given screen distance.
    private void panBy(float dx, float dy) {
        Projection projection = map.getProjection();
        LatLng centre = projection.fromScreenLocation(
                new Point(Math.round(mapWidth() / 2f + dx), Math.round(mapHeight() / 2f + dy)));
        map.applyStatus(new MapStatus(centre, map.getMapStatus().zoom));
    }

    private void onTap(int x, int y) {
        Projection projection = map.getProjection();
        Marker hit = null;
        for (Marker m : map.getMarkers()) {
            Point p = projection.toScreenLocation(m.getPosition());
            // The marker's icon stands above its point.
            if (Math.abs(p.x - x) <= MARKER_HIT && y <= p.y + MARKER_HIT / 3 && y >= p.y - 2 * MARKER_HIT) {
                hit = m;
            }
        }
        if (hit != null) {
            map.clickMarker(hit);
        } else {
            map.clickMap(projection.fromScreenLocation(new Point(x, y)));
        }
    }
}
