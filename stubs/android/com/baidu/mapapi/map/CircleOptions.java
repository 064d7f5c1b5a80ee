// Stand-in for the Baidu map SDK's CircleOptions, which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;

    /** Nothing is drawn, so the colour is not kept. */
    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    Overlay createOverlay() {
        return new Overlay(this);
    }
}
