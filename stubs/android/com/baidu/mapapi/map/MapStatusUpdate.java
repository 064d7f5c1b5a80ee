// Stand-in for the Baidu map SDK's MapStatusUpdate, which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change to a map status: a new zoom, a new centre, or a whole new status. Parts left unset
 * keep the current value.
 */
public class MapStatusUpdate {
    private final Float zoom;
    private final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    MapStatus apply(MapStatus current) {
        return new MapStatus(zoom != null ? zoom : current.zoom, target != null ? target : current.target);
    }
}
