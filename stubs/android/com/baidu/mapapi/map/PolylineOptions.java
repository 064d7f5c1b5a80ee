// Stand-in for the Baidu map SDK's PolylineOptions, which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;

    /** Nothing is drawn, so the width is not kept. */
    public PolylineOptions width(int width) {
        return this;
    }

    /** Nothing is drawn, so the colour is not kept. */
    public PolylineOptions color(int color) {
        return this;
    }

    /** The points are copied, so later changes to the caller's list do not move the line. */
    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    Overlay createOverlay() {
        return new Overlay(this);
    }
}
