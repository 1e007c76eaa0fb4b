// Stand-in for the Baidu location SDK: the device's position comes from a setting instead of GPS
// or the network. The system property "baidu.location" holds "latitude,longitude"; without it the
// position is the centre of 北京市 (39.915, 116.404). Fixes go to the registered listeners on the
// main thread: one after start(), one after each requestLocation(), and one every scan span
// (when it is 1000 ms or more) while the client is started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

    public static final String POSITION_PROPERTY = "baidu.location";
    public static final double DEFAULT_LATITUDE = 39.915;
    public static final double DEFAULT_LONGITUDE = 116.404;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    private final Runnable periodicFix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(periodicFix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodicFix);
        handler.removeCallbacks(fix);
    }

    /** Asks for one fix now. Returns 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(fix);
        return 0;
    }

    private void deliver() {
        double[] p = currentPosition();
        BDLocation location = new BDLocation(p[0], p[1], 30f);
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    /** The position setting: "latitude,longitude" from the system property, or the default. */
    public static double[] currentPosition() {
        String s = System.getProperty(POSITION_PROPERTY);
        if (s != null) {
            String[] parts = s.split(",");
            if (parts.length == 2) {
                try {
                    return new double[]{Double.parseDouble(parts[0].trim()),
                            Double.parseDouble(parts[1].trim())};
                } catch (NumberFormatException e) {
                    // falls back to the default below
                }
            }
        }
        return new double[]{DEFAULT_LATITUDE, DEFAULT_LONGITUDE};
    }
}
