// Stand-in for the Baidu map SDK's GeoCoder, which is not served here.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * Answers a reverse-geocode request on the main thread with an address written from the point's
 * own coordinates, as no address search service is reachable.
 */
public class GeoCoder {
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

    /**
     * Returns false, and answers nothing, when the option has no point.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (point == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A coder destroyed meanwhile has no listener left.
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(addressOf(point)));
                }
            }
        });
        return true;
    }

    /** For example (30.5, 114.3) gives "北纬30.500000°, 东经114.300000°". */
    static String addressOf(LatLng point) {
        return String.format(Locale.US, "%s%.6f°, %s%.6f°",
                point.latitude < 0 ? "南纬" : "北纬", Math.abs(point.latitude),
                point.longitude < 0 ? "西经" : "东经", Math.abs(point.longitude));
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
