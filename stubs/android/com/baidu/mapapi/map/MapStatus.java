// Stand-in for the Baidu map SDK's MapStatus, which is not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Only zoom and centre are kept; the SDK's MapStatus also holds rotation and overlook.
 */
public class MapStatus {
    public final float zoom;
    public final LatLng target;

    MapStatus(float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    public static class Builder {
        private float zoom;
        private LatLng target;

        public Builder(MapStatus status) {
            zoom = status.zoom;
            target = status.target;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(zoom, target);
        }
    }
}
