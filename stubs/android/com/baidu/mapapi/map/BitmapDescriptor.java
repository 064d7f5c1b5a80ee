// Stand-in for the Baidu map SDK's BitmapDescriptor, which is not served here.
package com.baidu.mapapi.map;

/** Names the drawable resource a marker shows; no bitmap is loaded. */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** No bitmap is held, so there is nothing to free. */
    public void recycle() {
    }
}
